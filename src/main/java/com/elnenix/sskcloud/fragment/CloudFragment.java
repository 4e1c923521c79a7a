/*
 * Browses a WebDAV share on a storage box as a pull-to-refresh grid or list, and runs
 * create-folder, move, delete and download on the checked entries. GetDataAsyncTask lists a folder
 * off the UI thread, stores the result in ConstantUtils.RESTEMPLIST and posts it to handler. That
 * handler filters the listing by ConstantUtils.FILTERTYP, builds fresh adapters and wires tap
 * handlers for whichever view arrayType selects. Worker threads report back through mhandler,
 * whose code 3 reloads ConstantUtils.CLOUDCURRENTDIR. Selection lives in the Boolean list the
 * current adapter returns, and updateCheckAllState keeps the action bar and the download and move
 * buttons in step with it. The host URL, current folder and top-of-tree flag are static in
 * ConstantUtils, so other screens read and change them too.
 */
package com.elnenix.sskcloud.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.lidroid.xutils.util.LogUtils;
import com.tutk.IOTC.P2pTunnelAgent;
import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.FileMoveActivity;
import com.elnenix.sskcloud.activity.ImageShowActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.adapter.CloudFileAdapter;
import com.elnenix.sskcloud.adapter.CloudFileListAdapter;
import com.elnenix.sskcloud.music.Music;
import com.elnenix.sskcloud.music.MusicPlayerActivity;
import com.elnenix.sskcloud.service.AutoUploadService;
import com.elnenix.sskcloud.utils.ConnectDialog;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileFilterSort;
import com.elnenix.sskcloud.utils.FileUtils;
import com.elnenix.sskcloud.utils.LoadingProgressDialog;
import com.elnenix.sskcloud.utils.NetworkUitls;
import com.elnenix.sskcloud.utils.ShareParam;
import com.elnenix.sskcloud.utils.WebdavUtils;
import com.elnenix.sskcloud.video.play.MMedia;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.GetResourceListen;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.http.Header;
import org.apache.http.StatusLine;

@SuppressLint({ "ResourceAsColor", "WorkerThread" })
public class CloudFragment extends Fragment {
	// Both views are in the layout; handler shows one and hides the other according to arrayType.
	private PullToRefreshGridView cloudGridView;
	private PullToRefreshListView cloudListView;
	private CloudFileAdapter cloudFileAdapter;
	private CloudFileListAdapter cloudFileListAdapter;
	// Per-position checked flags taken from whichever adapter is current. Their indexes line up
	// with resList, so the code below reads listselected.get(i) for each i below resList.size().
	public List<Boolean> listselected;

	private LinearLayout delete_linearlayout, move_linearlayout,
			add_linearlayout, down_linearlayout, item_liearlayout;
	// resList is the list on screen after any filter; filteredList is rebuilt on each filter pass
	// from ConstantUtils.RESTEMPLIST.
	private ArrayList<DavResource> resList, filteredList;

	// Set to the live fragment in onCreateView so other classes can reach it statically.
	public static CloudFragment instanc = null;
	DavResource resource;
	private EditText editText;
	private String s_editeText;
	// Hrefs gathered for the last download, move or delete. DownBroadcastReceiver reads it later,
	// so it must still hold the download selection when that broadcast arrives.
	private List<String> tempList;

	private Sardine sardine;

	private HttpClient client;
	private HostConfiguration hostConfig;
	private Header[] headers;
	private ArrayList<String> fileNameList;
	private ImageView img_uploadicon, cloudmoveIv;
	private DownloadManager downloadManager;
	private LoadingProgressDialog dialog;
	private TextView tv_upload, cloudmoveTv;
	private FileUtils fileUtils;
	String wifiway;
	private String initHost = "http://192.168.1.1/webdav";
	private P2pTunnelAgent m_P2p = null;

	// false shows the grid, true shows the list; toggleArrayType flips it.
	private boolean arrayType = false;
	private boolean multiSelectMode = false;
	// Cleared whenever the checked set holds a folder, which turns the download button into a
	// toast.
	private Boolean isCanDown = true;
	public static Intent uploadService1;

	View webview;
	WebView webviews;

	WebViewClient webViewClient;
	// Registered in onCreateView and unregistered in onDestroyView.
	private DownBroadcastReceiver downBroadReceiver = null;

	// Posted to from worker threads. 1 shows the duplicate-name toast, 2 shows the connection
	// dialog, 3 lists the folder again once the box has made a change, and 4 reports a failed one.
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.cloud_rename),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				new ConnectDialog(getActivity()).show();
				break;
			case 3:
				initfresh();
				break;
			case 4:
				Toast.makeText(getActivity(), R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	// Receives every listing, from GetDataAsyncTask, FileThread, toggleArrayType and the filter
	// methods. When ConstantUtils.RESTEMPLIST is set and FILTERTYP is 1 to 4, the shown list is
	// rebuilt from RESTEMPLIST, and msg.obj only stays for any other FILTERTYP. Because each pass
	// starts from the full listing, choosing pictures and then music does not narrow an already
	// filtered list. Adapters are rebuilt and tap listeners attached again on every message.
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			resList = (ArrayList<DavResource>) msg.obj;
			if (ConstantUtils.RESTEMPLIST != null) {
				switch (ConstantUtils.FILTERTYP) {
				// 1, 2 and 3 keep only the names that FileUtils.isPicture, isMedia or isMusic
				// accept; 4 keeps every entry and sorts them with FileFilterSort.FilesFoldersSort.
				case 1:
					filteredList = new ArrayList<DavResource>();
					for (int i = 0; i < ConstantUtils.RESTEMPLIST.size(); i++) {
						if (FileUtils.isPicture(ConstantUtils.RESTEMPLIST
								.get(i).getName())) {
							filteredList.add(ConstantUtils.RESTEMPLIST.get(i));
						}
					}
					if (filteredList != null)
						resList = filteredList;
					break;
				case 2:
					filteredList = new ArrayList<DavResource>();
					for (int i = 0; i < ConstantUtils.RESTEMPLIST.size(); i++) {
						if (FileUtils.isMedia(ConstantUtils.RESTEMPLIST.get(i)
								.getName())) {
							filteredList.add(ConstantUtils.RESTEMPLIST.get(i));
						}
					}
					if (filteredList != null)
						resList = filteredList;
					break;
				case 3:
					filteredList = new ArrayList<DavResource>();
					for (int i = 0; i < ConstantUtils.RESTEMPLIST.size(); i++) {
						if (FileUtils.isMusic(ConstantUtils.RESTEMPLIST.get(i)
								.getName())) {
							filteredList.add(ConstantUtils.RESTEMPLIST.get(i));
						}
					}
					if (filteredList != null)
						resList = filteredList;
					break;
				case 4:
					filteredList = new ArrayList<DavResource>();
					for (int i = 0; i < ConstantUtils.RESTEMPLIST.size(); i++) {
						filteredList.add(ConstantUtils.RESTEMPLIST.get(i));
					}
					if (filteredList != null) {
						FileFilterSort sort = new FileFilterSort();
						resList = sort.FilesFoldersSort(filteredList);
					}
					break;
				}
			} else {
				// With no listing stored, the connection dialog appears only while a network is
				// up, and resList stays as msg.obj.
				if (NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
					new ConnectDialog(getActivity()).show();
				}
			}

			// Both adapters get the same resList, so a later toggle only has to swap which view is
			// attached.
			cloudFileAdapter = new CloudFileAdapter(getActivity(), resList);
			cloudFileListAdapter = new CloudFileListAdapter(getActivity(),
					resList);

			// The shown view also has its pull-to-refresh spinner stopped here, which ends a pull
			// started in onRefreshListener.
			if (arrayType) {
				cloudListView.onRefreshComplete();
				cloudGridView.setVisibility(View.GONE);
				cloudListView.setVisibility(View.VISIBLE);
				cloudListView.setAdapter(cloudFileListAdapter);

				cloudListView
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View view, int position, long arg3) {

								// list positions are offset by the pull-to-refresh header
								position = position - 1;
								AirCloudApp
										.getInstance()
										.getBitmapUtils(getActivity())
										.configDiskCacheEnabled(true);
								// Re-read after every rebuild, because the rows draw their check
								// marks from the adapter's flag list.
								listselected = cloudFileListAdapter
										.getListselected();
								if (!NetworkUitls.getInstance()
										.isNetworkConnected(getActivity())) {
									new ConnectDialog(getActivity()).show();
								} else {
									// While any row is checked, a tap toggles that row's flag
									// instead of opening it. Unchecking the last one leaves
									// multi-select, so the next tap opens the entry.
									if (listselected.contains(true)) {
										multiSelectMode = true;
										listselected.set(position,
												!listselected.get(position));
										updateCheckAllState();
									} else {
										multiSelectMode = false;
										// The row's name view carries its DavResource as tag; this
										// local shadows the resource field used by the grid.
										DavResource resource = (DavResource) view
												.findViewById(
														R.id.list_file_nameid)
												.getTag();

										if (resource.isDirectory()) {
											// Entering a folder means the view is no longer at the
											// top, so Back should climb instead of leaving. The
											// loading dialog is shown for this listing.
											ConstantUtils.CLOUDEND = false;
											ConstantUtils.CLOUDCURRENTDIR = ""
													+ resource.getHref();
											new GetDataAsyncTask(
													ConstantUtils.CLOUDCURRENTDIR,
													true).execute(null, null, null);
										} else if (FileUtils.isPicture(resource
												.getName())) {

											// Every picture href in the shown list goes along as
											// aList, with the tapped one as url, so the viewer can
											// page through the folder's pictures.
											ArrayList<String> aList = new ArrayList<String>();
											for (int i = 0; i < resList.size(); i++) {
												if (FileUtils
														.isPicture(resList
																.get(i)
																.getName())) {
													aList.add(resList.get(i)
															.getHref() + "");
												}
											}
											String url = "" + resource.getHref();

											Intent intent = new Intent(
													getActivity(),
													ImageShowActivity.class);
											intent.putExtra("aList", aList);
											intent.putExtra("url", url);

											getActivity().startActivity(intent);
										} else if (FileUtils.isMedia(resource
												.getName())) {
											ArrayList<MMedia> meidaItem = new ArrayList<MMedia>();

											for (int i = 0; i < resList.size(); i++) {
												if (FileUtils.isMedia(resList
														.get(i).getName())) {
													MMedia mmedia = new MMedia();
													mmedia.setMediaPath(resList
															.get(i).getHref()
															+ "");
													mmedia.setMediaName(resList
															.get(i).getName());
													meidaItem.add(mmedia);
												}
											}

											String source = "" + resource.getHref();
											// The stored setPlay choice picks the built-in player,
											// which gets the folder's media as the mflag playlist
											// and the tapped href as data. Any other value hands
											// the href to FileUtils.openFile.
											if (ShareParam.getStringParam(
													getActivity(), "setPlay")
													.equals("myPlayer")) {
												Intent mediaIntent = new Intent(
														getActivity(),
														VideoViewPlayingActivity.class);

												Bundle bundle = new Bundle();
												bundle.putSerializable("mflag",
														meidaItem);
												mediaIntent.putExtras(bundle);

												mediaIntent.setData(Uri
														.parse(source));
												startActivity(mediaIntent);
											} else {
												FileUtils.openFile(source,
														getActivity());
											}
										} else if (FileUtils.isMusic(resource
												.getName())) {

											ArrayList<Music> musicItem = new ArrayList<Music>();

											for (int i = 0; i < resList.size(); i++) {
												if (FileUtils.isMusic(resList
														.get(i).getName())) {
													Music music = new Music();
													music.setMusicPath(resList
															.get(i).getHref()
															+ "");
													music.setMusicName(resList
															.get(i).getName());
													musicItem.add(music);
												}

											}

											// Any playing track is stopped first. The player
											// screen gets its playlist and start href from
											// ConstantUtils.musicList and curl, not from the
											// intent.
											if (ConstantUtils.musicIsPlaying) {
												AirCloudApp.getMediaPlayer()
														.stop();
											}
											ConstantUtils.musicList = musicItem;
											ConstantUtils.curl = ""
													+ resource.getHref();
											Intent intent = new Intent(
													getActivity(),
													MusicPlayerActivity.class);
											startActivity(intent);
										} else {
											Log.d("resource.getHref()==",
													"" + resource.getHref());
											FileUtils.openOther("" + resource.getHref(),
													getActivity());
										}
									}
									// Redraws the check marks after a toggle.
									cloudFileListAdapter.notifyDataSetChanged();
								}
							}
						});
			} else {
				cloudGridView.onRefreshComplete();
				cloudGridView.setVisibility(View.VISIBLE);
				cloudListView.setVisibility(View.GONE);
				cloudGridView.setAdapter(cloudFileAdapter);

				// Grid taps use position as it comes, since the grid has no header row to skip.
				cloudGridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {

						AirCloudApp
								.getInstance()
								.getBitmapUtils(getActivity())
								.configDiskCacheEnabled(true);

						listselected = cloudFileAdapter.getListselected();
						if (!NetworkUitls.getInstance().isNetworkConnected(
								getActivity())) {
							new ConnectDialog(getActivity()).show();
						} else {
							if (listselected.contains(true)) {
								multiSelectMode = true;
								listselected.set(position, !listselected.get(position));
								updateCheckAllState();

							} else {
								multiSelectMode = false;
								resource = (DavResource) view.findViewById(
										R.id.file_nameid).getTag();

								if (resource.isDirectory()) {
									ConstantUtils.CLOUDEND = false;
									ConstantUtils.CLOUDCURRENTDIR = ""
											+ resource.getHref();
									System.out.println("--setOnItemClickListener------>"+ConstantUtils.CLOUDCURRENTDIR);
									new GetDataAsyncTask(
											ConstantUtils.CLOUDCURRENTDIR,true).execute(null, null, null);
								} else if (FileUtils.isPicture(resource
										.getName())) {
									ArrayList<String> aList = new ArrayList<String>();
									for (int i = 0; i < resList.size(); i++) {
										if (FileUtils.isPicture(resList.get(i)
												.getName())) {
											aList.add(resList.get(i).getHref()
													+ "");
										}
									}
									String url = "" + resource.getHref();
									Intent intent = new Intent(getActivity(),
											ImageShowActivity.class);
									intent.putExtra("aList", aList);
									intent.putExtra("url", url);

									getActivity().startActivity(intent);
								} else if (FileUtils.isMedia(resource.getName())) {

									ArrayList<MMedia> meidaItem = new ArrayList<MMedia>();
									for (int i = 0; i < resList.size(); i++) {
										if (FileUtils.isMedia(resList.get(i)
												.getName())) {
											MMedia mmedia = new MMedia();
											mmedia.setMediaPath(resList.get(i)
													.getHref()
													+ "");
											mmedia.setMediaName(resList.get(i)
													.getName());
											meidaItem.add(mmedia);
										}
									}
									String source = "" + resource.getHref();
									if (ShareParam.getStringParam(getActivity(),
											"setPlay").equals("myPlayer")) {
										Intent mediaIntent = new Intent(
												getActivity(),
												VideoViewPlayingActivity.class);

										Bundle bundle = new Bundle();
										bundle.putSerializable("mflag",
												meidaItem);
										mediaIntent.putExtras(bundle);

										mediaIntent.setData(Uri.parse(source));
										startActivity(mediaIntent);
									} else {
										FileUtils.openFile(source,
												getActivity());
									}
								} else if (FileUtils
										.isMusic(resource.getName())) {
									ArrayList<Music> musicItem = new ArrayList<Music>();

									for (int i = 0; i < resList.size(); i++) {
										if (FileUtils.isMusic(resList.get(i)
												.getName())) {
											Music music = new Music();
											music.setMusicPath(resList.get(i)
													.getHref()
													+ "");
											music.setMusicName(resList.get(i)
													.getName());
											musicItem.add(music);
										}

									}

									if (ConstantUtils.musicIsPlaying) {
										AirCloudApp.getMediaPlayer().stop();
									}
									Intent intent = new Intent(getActivity(),
											MusicPlayerActivity.class);
									ConstantUtils.musicList = musicItem;// 好用的音乐播放列表
									ConstantUtils.curl = ""
											+ resource.getHref();
									startActivity(intent);
								} else {
									Log.d("lll", "" + resource.getHref());
									FileUtils.openOther("" + resource.getHref(),
											getActivity());
								}

							}
							cloudFileAdapter.notifyDataSetChanged();
						}
					}
				});

				// A long press starts multi-select on the grid and returns true, so the press is
				// consumed there.
				cloudGridView.getRefreshableView()
						.setOnItemLongClickListener(new OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> arg0, View arg1, int position,
									long arg3) {
								listselected = cloudFileAdapter
										.getListselected();
								listselected.set(position, !listselected.get(position));
								updateCheckAllState();
								multiSelectMode = true;
								cloudFileAdapter.notifyDataSetChanged();
								return true;
							}
						});

			}
		}
	};

	// Bottom action bar buttons. Each one works on the entries checked in listselected, matched to
	// resList by index.
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.gridview_linear_downloadid:
				// isCanDown is false when the checked set holds a folder, so only a toast is
				// shown.
				if (!isCanDown) {
					Toast.makeText(
							getActivity(),
							new StringBuilder(getResources().getString(
									R.string.cloud_downloadfile)).toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					// Builds the download folder path from the downLocalPath preference with a
					// separator appended.
					ConstantUtils.DOWN_SDPATH1 = new StringBuilder(String.valueOf(ShareParam
							.getStringParam(getActivity(), "downLocalPath")))
							.append(File.separator).toString();
					if (ConstantUtils.DOWN_SDPATH1 == null
							|| ConstantUtils.DOWN_SDPATH1.equals("")) {
						ConstantUtils.DOWN_SDPATH1 = ConstantUtils.DOWN_SDPATH;
					}
					// Only file hrefs are kept. FileMoveActivity is opened with intflag 6 and the
					// list, and the downloads start only when DownBroadcastReceiver gets a
					// down_url.
					tempList = new ArrayList<String>();
					for (int i = 0; i < resList.size(); i++) {
						if (listselected.get(i)) {
							if (!resList.get(i).isDirectory())
								tempList.add(resList.get(i).getHref() + "");
						}
					}
					if (tempList.size() != 0) {
						Intent downintent = new Intent(getActivity(),
								FileMoveActivity.class);
						downintent.putExtra("intflag", 6);
						Bundle downbundle = new Bundle();
						downbundle.putStringArrayList("tempList",
								(ArrayList<String>) tempList);
						downintent.putExtras(downbundle);
						startActivity(downintent);
					}
				}
				break;

			case R.id.gridview_linear_addid:
				// The input is prefilled with the default new-folder name, with the cursor placed
				// after it.
				editText = new EditText(getActivity());
				String folderName = getActivity().getResources().getString(
						R.string.new_folder1);
				editText.setText(folderName);
				editText.setSelection(folderName.length());

				AlertDialog.Builder ebuilder = new AlertDialog.Builder(
						getActivity());
				ebuilder.setView(editText);
				ebuilder.setPositiveButton(getActivity().getResources()
						.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int which) {
								s_editeText = editText.getText().toString()
										.trim();
								// Runs off the UI thread because the WebDAV calls block; results
								// come back through mhandler.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {

											// A folder of the same name in the shown list aborts
											// with message 1. Only directories are compared, and
											// the match is exact and case-sensitive.
											if (resList != null
													&& resList.size() != 0) {
												for (DavResource res : resList) {
													if (res.isDirectory()) {
														if (res.getName()
																.equals(s_editeText)) {
															mhandler.sendEmptyMessage(1);
															return;
														}
													}
												}
											}
											Sardine sardine = SardineFactory
													.begin();
											// Spaces are encoded by hand, so a name of 'New
											// folder' becomes CLOUDCURRENTDIR + '/New%20folder'.
											// Success posts 3 to list the folder again, and any
											// exception posts 4.
											String url = new StringBuilder(
													String.valueOf(ConstantUtils.CLOUDCURRENTDIR))
													.append("/")
													.append(s_editeText)
													.toString()
													.replaceAll(" ", "%20");
											sardine.createDirectory(url);
											mhandler.sendEmptyMessage(3);
										} catch (Exception e) {
											e.printStackTrace();
											mhandler.sendEmptyMessage(4);
										}
									}
								}).start();

								// Runs straight away, before the worker thread finishes.
								checkAll(false);
								updateCheckAllState();
							}
						});
				ebuilder.setNegativeButton(getActivity().getResources()
						.getString(R.string.cancel), null);
				ebuilder.show();
				break;

			case R.id.gridview_linear_moveid:
				// Folders can't be moved. The first checked folder stops the scan with a toast,
				// but files gathered before it are still sent: for checked [file A, folder B, file
				// C], only A goes to FileMoveActivity with intflag 4.
				tempList = new ArrayList<String>();
				for (int i = 0; i < resList.size(); i++) {
					if (listselected.get(i)) {
						if (!resList.get(i).isDirectory())
							tempList.add(resList.get(i).getHref() + "");
						else {
							Toast.makeText(
									getActivity(),
									getActivity().getResources()
											.getString(R.string.cannotmovefile),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}

				if (tempList.size() != 0) {
					Intent intent = new Intent(getActivity(),
							FileMoveActivity.class);
					intent.putExtra("intflag", 4);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("tempList",
							(ArrayList<String>) tempList);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;

			case R.id.gridview_linear_deleteid:
				// Folders are included here, unlike download and move.
				tempList = new ArrayList<String>();
				for (int i = 0; i < resList.size(); i++) {
					if (listselected.get(i)) {
						tempList.add(resList.get(i).getHref() + "");
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(
						getActivity().getResources().getString(
								R.string.delet_confirm))
						.setMessage(
								getActivity().getResources().getString(
										R.string.sure_delete))
						.setPositiveButton(
								getActivity().getResources().getString(
										R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if (tempList.size() > 0) {
											for (int i = 0; i < tempList.size(); i++) {
												new DeleteThread(tempList
														.get(i)).start();
												new DeleteThread(tempList
														.get(i)).start();
											}
										}
										// The selection is cleared at once while the deletes run
										// in the background.
										checkAll(false);
										updateCheckAllState();
									}
								})
						.setNegativeButton(
								getActivity().getResources().getString(
										R.string.cancel), null).show();
				break;
			}
		}
	};

	// Deletes one href off the UI thread and then posts 3, so each finished delete triggers its
	// own reload of the current folder.
	public class DeleteThread extends Thread {
		private String url;

		public DeleteThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			WebdavUtils.deleteFile(url);
			mhandler.sendEmptyMessage(3);
		}
	}

	// Lists url on its own thread and posts the result to handler. On failure an empty list is
	// posted, and RESTEMPLIST keeps its earlier value.
	public class FileThread extends Thread {
		private String url;

		public FileThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			ArrayList<DavResource> resList = new ArrayList<DavResource>();
			Sardine sardine = SardineFactory.begin();
			try {
				List<DavResource> resources = sardine
						.list(new GetResourceListen() {
							@Override
							public void getResponse(
									StatusLine httpResponse) {

							}
						}, url);
				for (DavResource res : resources) {
					resList.add(res);
				}
				ConstantUtils.RESTEMPLIST = resList;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("----resources--e----->" + e);
				e.toString().contains("501");
			}
			Message msg = Message.obtain();
			msg.obj = resList;
			handler.sendMessage(msg);
		}
	}

	// Pull-down clears the parent fragment's check state and reloads the current folder without
	// the loading dialog. Pull-up does nothing.
	private OnRefreshListener2 onRefreshListener = new OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			PersonCloudFragment.pinstant.uncheck();
			initfresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ConstantUtils.CLOUD is 2 while this view exists and goes back to 1 in onDestroyView.
		sardine = SardineFactory.begin();
		instanc = this;
		ConstantUtils.CLOUD = 2;
		ConstantUtils.CLOUDEND = true;
		fileUtils = new FileUtils();
		wifiway = FileUtils.getWifiWay(getActivity());
		// On Wi-Fi, host becomes the Wi-Fi address plus /webdav/ and host1 becomes the bare
		// address; otherwise host1 keeps its old value.
		if (!wifiway.equals("")) {
			System.out.println("--onCreateView----wifiway---1---->");
			ConstantUtils.host = wifiway + "/webdav/";
			ConstantUtils.host1 = wifiway;
		} else {

			ConstantUtils.host = wifiway + "/webdav/";
		}
		View view_cloud = inflater.inflate(R.layout.cloud, container, false);
		webview = inflater.inflate(R.layout.webview, container, false);
		initView(view_cloud);
		webviews = (WebView) webview.findViewById(R.id.webview);
		webviews.setWebViewClient(webViewClient);
		downloadManager = DownloadService.getDownloadManager(getActivity());
		int autoUpload = ShareParam.getIntParam(getActivity(), "autoUpload");
		ShareParam.getStringParam(getActivity(), "mac");
		// Auto-upload is checked once per login, and only when the autoUpload preference is 0.
		if (ConstantUtils.loginFirt) {
			if (autoUpload == 0) {
				checkAutoUpload();
			}
			ConstantUtils.loginFirt = false;
		}
		// Listens for ConstantUtils.DOWNBROADRECEIVER, whose down_url extra is the folder that
		// tempList gets downloaded into.
		downBroadReceiver = new DownBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtils.DOWNBROADRECEIVER);
		getActivity().registerReceiver(downBroadReceiver, filter);
		return view_cloud;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(View view) {
		cloudGridView = (PullToRefreshGridView) view
				.findViewById(R.id.cloud_gridviewid);
		cloudListView = (PullToRefreshListView) view
				.findViewById(R.id.cloud_listviewid);
		item_liearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_itemid);
		delete_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_deleteid);
		move_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_moveid);
		add_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_addid);
		down_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_downloadid);
		img_uploadicon = (ImageView) view.findViewById(R.id.list_uploadid);
		tv_upload = (TextView) view.findViewById(R.id.tv_upload);
		cloudmoveIv = (ImageView) view.findViewById(R.id.cloudmoveIv);
		cloudmoveTv = (TextView) view.findViewById(R.id.cloudmoveTv);

		delete_linearlayout.setOnClickListener(onClickListener);
		move_linearlayout.setOnClickListener(onClickListener);
		add_linearlayout.setOnClickListener(onClickListener);
		down_linearlayout.setOnClickListener(onClickListener);

		cloudListView.setOnRefreshListener(onRefreshListener);
		cloudGridView.setOnRefreshListener(onRefreshListener);
		// Every new view starts at the host's top folder.
		ConstantUtils.CLOUDCURRENTDIR = ConstantUtils.host;
		
		new LoadingProgressDialog(getActivity());
		// Created here and shown or dismissed by each GetDataAsyncTask, so it must exist before
		// the first task runs.
		dialog = LoadingProgressDialog.show(getActivity(),
				getResources().getString(R.string.cloud_load), false, null);

		// While isFirst is false, the listing goes through the loopback P2P tunnel on
		// ConstantUtils.localport. isFirst is then set, so later views list host directly.
		if (ConstantUtils.isFirst) {
			new GetDataAsyncTask(ConstantUtils.CLOUDCURRENTDIR,true).execute(null,
					null, null);
		} else {
			ConstantUtils.P2P_HOSTURL = "http://127.0.0.1:"
					+ ConstantUtils.localport;
			ConstantUtils.CLOUDCURRENTDIR = ConstantUtils.P2P_HOSTURL
					+ "/webdav/";
			new GetDataAsyncTask(ConstantUtils.CLOUDCURRENTDIR,true).execute(null,
					null, null);
			ConstantUtils.isFirst = true;
		}
	}

	// Points host at the loopback tunnel without reloading; the next GetDataAsyncTask uses it
	// through the Wi-Fi and tunnel checks there.
	public void switchConnect() {
		ConstantUtils.P2P_HOSTURL = "http://127.0.0.1:"
				+ ConstantUtils.localport;
		ConstantUtils.host = ConstantUtils.P2P_HOSTURL + "/webdav/";
		Log.d("ddd", "dad");
	}

	// Reposts the current list so handler rebuilds the adapters into the other view.
	public void toggleArrayType() {
		if (arrayType) {
			arrayType = false;
		} else {
			arrayType = true;
		}
		Message msg = Message.obtain();
		msg.obj = resList;
		handler.sendMessage(msg);
	}

	// Queues one href for download into the folder downUrl. The last path segment is URL-decoded,
	// so 'my%20song.mp3' is saved as 'my song.mp3', and if decoding throws, the raw name is kept.
	// A name that would resolve outside downUrl is skipped with a warning.
	public void download(String url, String downUrl) {

		String sFileName = FileUtils.getFileName(url);
		String decodedName = sFileName;
		try {
			decodedName = URLDecoder.decode(sFileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String target = new StringBuilder(String.valueOf(downUrl)).append(
				"/").append(decodedName).toString();
		if (!isInsideFolder(String.valueOf(downUrl) + "/", target)) {
			Log.w("download", "skipping " + decodedName);
			return;
		}
		try {
			downloadManager
					.addNewDownload(
							getActivity(),
							url,
							decodedName,
							target, true,
							false, null);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// Compares canonical paths, so '..' segments are resolved first. With folder '/sdcard/Down/'
	// and path '/sdcard/Down/a.txt', base is '/sdcard/Down/' and the target starts with it and is
	// longer, so the result is true. '/sdcard/Down/../x' resolves to '/sdcard/x' and gives false,
	// and any IOException also counts as outside.
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			// The length check rejects a target that resolves to the folder itself.
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private void updateCheckAllState() {
		if (listselected != null && listselected.contains(true)) {
			PersonCloudFragment.pinstant.check();
			item_liearlayout.setVisibility(View.VISIBLE);
			isCanDown = true;
			img_uploadicon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ico_gridview_down));

			tv_upload.setTextColor(getResources().getColor(R.color.white));
			cloudmoveIv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ico_gridview_move));
			cloudmoveTv
					.setTextColor(getResources().getColor(R.color.white));
			for (int i = 0; i < resList.size(); i++) {
				if (listselected.get(i) && resList.get(i).isDirectory()) {
					img_uploadicon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ico_list_download));
					cloudmoveIv.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ico_gridview_nomove));
					tv_upload.setTextColor(Color.GRAY);
					cloudmoveTv.setTextColor(Color.GRAY);
					isCanDown = false;
					break;
				}
			}

		}

		if (listselected != null && !listselected.contains(true)) {
			PersonCloudFragment.pinstant.uncheck();
			item_liearlayout.setVisibility(View.GONE);
		}
	}

	// Toggles one row of the list view using the position as given, with no header offset.
	public void listCheck(int position) {
		listselected = cloudFileListAdapter.getListselected();
		listselected.set(position, !listselected.get(position));
		updateCheckAllState();
		multiSelectMode = true;
		cloudFileListAdapter.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	public void checkAll(boolean selectAll) {
		if (selectAll) {
			if (listselected != null) {
				for (int i = 0; i < listselected.size(); i++) {
					listselected.set(i, true);
				}
			}
			if (cloudFileAdapter != null) {
				cloudFileAdapter.notifyDataSetChanged();
			}
			isCanDown = true;
			img_uploadicon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ico_gridview_down));

			tv_upload.setTextColor(getResources().getColor(R.color.white));
			cloudmoveIv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ico_gridview_move));
			cloudmoveTv
					.setTextColor(getResources().getColor(R.color.white));
			for (int i = 0; i < resList.size(); i++) {
				if (listselected.get(i) && resList.get(i).isDirectory()) {
					img_uploadicon.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ico_list_download));
					tv_upload.setTextColor(Color.GRAY);
					cloudmoveIv.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ico_gridview_nomove));
					cloudmoveTv.setTextColor(Color.GRAY);
					isCanDown = false;
					break;
				}
			}
		} else {
			if (listselected != null) {
				for (int i = 0; i < listselected.size(); i++) {
					listselected.set(i, false);
				}
			}
			item_liearlayout.setVisibility(View.GONE);
			if (cloudFileAdapter != null) {
				cloudFileAdapter.notifyDataSetChanged();
			}
		}
	}

	// List-view counterpart of checkAll. It sets the flags and hides the bar on clear, but leaves
	// isCanDown and the icons untouched.
	public void checkAllList(boolean selectAll) {
		if (selectAll) {
			for (int i = 0; i < listselected.size(); i++) {
				listselected.set(i, true);
			}
			cloudFileListAdapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < listselected.size(); i++) {
				listselected.set(i, false);
			}
			item_liearlayout.setVisibility(View.GONE);
			cloudFileListAdapter.notifyDataSetChanged();
		}
	}

	// Each filter method sets ConstantUtils.FILTERTYP and reposts resList, so handler redraws from
	// the full listing in RESTEMPLIST.
	public void filterPicture() {
		ConstantUtils.FILTERTYP = 1;
		Message msg = Message.obtain();
		msg.obj = resList;
		handler.sendMessage(msg);
	}

	public void filterMedia() {
		ConstantUtils.FILTERTYP = 2;
		Message msg = Message.obtain();
		msg.obj = resList;
		handler.sendMessage(msg);
	}

	public void filterMusic() {
		ConstantUtils.FILTERTYP = 3;
		Message msg = Message.obtain();
		msg.obj = resList;
		handler.sendMessage(msg);
	}

	public void filterAll() {
		ConstantUtils.FILTERTYP = 4;
		Message msg = Message.obtain();
		msg.obj = resList;
		handler.sendMessage(msg);
	}

	// Steps up one level. Reaching the box's top folder (host) sets CLOUDEND, so the next Back
	// leaves the browser; a parent without "webdav" is stored but nothing is listed.
	public void initCloudBack() {
		PersonCloudFragment.pinstant.uncheck();
		checkAll(false);
		String curl = FileUtils.getParentDir(ConstantUtils.CLOUDCURRENTDIR);
		ConstantUtils.CLOUDCURRENTDIR = curl;
		if (curl.contains("webdav")) {
			// With host ending in '/webdav/', a parent equal to host minus its trailing slash
			// gives true, while any deeper parent gives false.
			ConstantUtils.CLOUDEND = (curl + "/").equals(ConstantUtils.host);
			new GetDataAsyncTask(ConstantUtils.CLOUDCURRENTDIR,false).execute(null,
					null, null);
		} else {
			ConstantUtils.CLOUDEND = true;
		}
	}

	// Reloads the current folder without the loading dialog, clearing any selection first.
	// Offline, it only stops both refresh spinners and shows the connection dialog.
	public void initfresh() {
		if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
			cloudListView.onRefreshComplete();
			cloudGridView.onRefreshComplete();
			new ConnectDialog(getActivity()).show();
		} else {
			checkAll(false);
			new GetDataAsyncTask(ConstantUtils.CLOUDCURRENTDIR,false).execute(null,
					null, null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ConstantUtils.CLOUD = 1;
		// Unregister failures, such as a receiver that was never registered, are ignored.
		try {
			getActivity().unregisterReceiver(downBroadReceiver);
		} catch (Exception e) {
			
		}

	}
	
	// Asks the box for its uplink state and stores the value of the first UP_SSID header in
	// ConstantUtils.SSIDConn. It shares the headers field with GetDevinfogetAsyncTask.
	class GetUplevestateAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				headers = sardine.getUplevestate(ConstantUtils.host);
				if (headers != null) {
					for (int i = 0; i < headers.length; i++) {
						String name = headers[i].getName();
						String value = headers[i].getValue();
						if ("UP_SSID".equals(name)) {
							ConstantUtils.SSIDConn = value;
							return null;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
	// Reads the device info headers. The first MAC header sets ConstantUtils.MAC, and it is saved
	// to the mac preference only while that preference still holds '0'.
	class GetDevinfogetAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				headers = sardine.getDevinformation(ConstantUtils.host);

				if (headers != null) {
					for (int i = 0; i < headers.length; i++) {
						String name = headers[i].getName();
						String value = headers[i].getValue();

						if ("MAC".equals(name)) {
							ConstantUtils.MAC = value;
							String sMac = ShareParam.getStringParam(getActivity(),
									"mac");
							if ("0".equals(sMac))
								ShareParam.putStringParam(getActivity(), "mac",
										ConstantUtils.MAC);
							return null;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
	// On its own thread, starts AutoUploadService when the box's MAC header matches the saved mac
	// preference, and keeps the intent in uploadService1. It uses a local headers array, not the
	// shared field.
	private void checkAutoUpload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers;
				try {
					headers = sardine.getDevinformation(ConstantUtils.host);
					if (headers != null)
						for (int i = 0; i < headers.length; i++) {
							if ("MAC".equals(headers[i].getName())) {
								String mac = ShareParam.getStringParam(
										getActivity(), "mac");
								if (mac.equals(headers[i].getValue())) {
									uploadService1 = new Intent(getActivity(),
											AutoUploadService.class);
									getActivity().startService(uploadService1);
								}
							}
						}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	};

	// Lists one folder off the UI thread. code stays 1 unless the listing succeeds. onPostExecute
	// then posts either the fetched list or an empty one to handler, which still draws from
	// RESTEMPLIST when that is set. IsShowDialog decides whether the loading dialog appears, but
	// it is dismissed either way.
	class GetDataAsyncTask extends AsyncTask<Object, Object, Object> {
		int code = 1;
		String url;
		ArrayList<DavResource> resList; // the task's own list; the fragment's resList stays as shown
		private Boolean IsShowDialog;
		public GetDataAsyncTask(String surl,Boolean IsShowDialog) {
			this.url = surl;
			this.IsShowDialog=IsShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (IsShowDialog) {
				dialog.show();
			}
		}

		@Override
		@SuppressWarnings("unused")
		protected Object doInBackground(Object... params) {

			System.out.println("-cl--doInBackground---url-->"+url.contains("webdav"));
			// The task's resList is filled here on the worker thread. The UI only sees it through
			// the message posted from onPostExecute.
			resList = new ArrayList<DavResource>();

			String wifiway = FileUtils.getWifiWay(getActivity());
			// A URL without webdav is not listed at all, so code stays 1.
			if(url.contains("webdav")){
			ConstantUtils.P2P_HOSTURL = "http://127.0.0.1:"
					+ ConstantUtils.localport;
			// URLs already on the loopback tunnel are left alone.
			if (!url.contains(ConstantUtils.P2P_HOSTURL)) {
				// on Wi-Fi, rewrite the path onto the local WebDAV host
				if (!wifiway.equals("")) {
					// parts[1] is the text between the first and second 'webdav':
					// 'X/webdav/music/a' gives '/music/a' and becomes wifiway + '/webdav/music/a'.
					// A URL that ends in 'webdav' splits into one part and is left unchanged. host
					// is moved to the Wi-Fi address as well.
					String[] parts = url.split("webdav");
					if (parts.length >= 2) {
						String path = parts[1];
						url = wifiway + "/webdav" + path;
						ConstantUtils.host = wifiway + "/webdav" + "/";
					}
				}
			}
			Sardine sardine = SardineFactory.begin();

			try {

				List<DavResource> resources = sardine
						.list(new GetResourceListen() {
							@Override
							public void getResponse(
									StatusLine httpResponse) {
								if(httpResponse.getStatusCode()==200){
									mhandler.sendEmptyMessage(2);
								}
							}
						}, url);
				for (DavResource res : resources) {
					resList.add(res);
				}
				ConstantUtils.RESTEMPLIST = resList;
				// Only a complete listing gets here, so code 0 marks success for onPostExecute.
				code = 0;
			} catch (Exception e) {
				if(e==null){
					return 0;
				}else{
				e.printStackTrace();
				System.out.println("----resources--e----->" + e);
				// An error whose text mentions 501 keeps the previous RESTEMPLIST; any other error
				// replaces it with an empty list, which handler then draws.
				if (!e.toString().contains("501")) {
					if(e.toString().equals("java.lang.NullPointerException")){
						resList = new ArrayList<DavResource>();
						ConstantUtils.RESTEMPLIST = resList;
					}else{
						resList = new ArrayList<DavResource>();
						ConstantUtils.RESTEMPLIST = resList;
					}
				}
				}
			}
		}
			return code;
			
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (code == 0) {
				Message msg = Message.obtain();
				msg.obj = resList;
				handler.sendMessage(msg);

			} else {
				// With code 1 an empty list is posted, but handler still shows RESTEMPLIST when
				// that is set and FILTERTYP is 1 to 4.
				resList=new ArrayList<DavResource>();
				Message msg = Message.obtain();
				msg.obj = resList;
				handler.sendMessage(msg);
			}
			dialog.dismiss();
		}
	}
	
	// Handles the download broadcast. Each href in tempList is queued into the down_url folder, a
	// toast confirms it, the selection is cleared and the folder is reloaded.
	class DownBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals(ConstantUtils.DOWNBROADRECEIVER)) {
				updateCheckAllState();
				String downUrl = intent.getExtras().getString("down_url");
				if (tempList != null && tempList.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						download(tempList.get(i), downUrl);
					}
				}
				FileUtils
						.toastMessage(getActivity(),
								getActivity().getResources().getString(
										R.string.download));
				checkAll(false);
				updateCheckAllState();
				initfresh();

			}
		}
	}



}
