/*
 * Browses local storage in a grid or a list and lets the user open, select, delete, move or upload
 * files and create folders. Every load starts a FileThread, which lists one folder on a worker
 * thread and posts the array to the handler. The handler filters the array by
 * ConstantUtils.FILTERTYP, sorts it with folders first, builds both adapters and wires click
 * listeners for whichever view is shown. Selection is the adapter's Boolean list, indexed like
 * files. updateCheckAllState turns that selection into the action bar's visibility and the isCanup
 * flag that gates upload and move. The current folder, the last listed File, the root flag END and
 * the filter live in ConstantUtils statics shared with other screens.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.FileMoveActivity;
import com.elnenix.sskcloud.activity.ImageShowActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.adapter.FileAdapter;
import com.elnenix.sskcloud.adapter.FileListAdapter;
import com.elnenix.sskcloud.music.Music;
import com.elnenix.sskcloud.music.MusicPlayerActivity;
import com.elnenix.sskcloud.upload.UploadManager;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;
import com.elnenix.sskcloud.utils.WebdavUtils;
import com.elnenix.sskcloud.video.play.MMedia;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SDCard Fragment
 */
public class LocalFragment extends Fragment {

	/**
	 * Parent of the external storage directory, used as the browsing root: listing this path sets
	 * ConstantUtils.END, and going back from it loads nothing.
	 */
	private String sdPath = Environment.getExternalStorageDirectory()
			.getParent();
	private PullToRefreshGridView gridView;
	private PullToRefreshListView listView;
	private LinearLayout item_liearlayout;
	private LinearLayout delete_linearlayout, move_linearlayout,
			add_linearlayout, upload_linearlayout;
	private ImageView img_uploadicon, ico_gridview_move;
	private FileAdapter fileAdapter;
	private FileListAdapter ListfileAdapter;
	/**
	 * Count of entries left after filtering; only the filter branches of the handler set it.
	 */
	private int size;
	private FileUtils fileUtils;
	/**
	 * Entries currently on screen, already filtered and sorted; index i here must match adapter
	 * position i and listselected.get(i).
	 */
	private File[] files;
	private List<File> listFiles;
	/**
	 * The current adapter's own selection list, fetched again on each click and changed in place,
	 * so a notifyDataSetChanged on that adapter is enough to redraw the checks.
	 */
	public List<Boolean> listselected;
	private String s_editeText;
	private EditText edittext;
	/**
	 * Paths gathered by the last upload, move or delete click; the broadcast receiver and the
	 * delete dialog read this field later, not a copy.
	 */
	private List<String> tempList;
	private TextView list_tv_uploadid, moveTv;
	private boolean drop = true;
	/**
	 * False shows the grid, true shows the list; toggleArrayType flips it and reloads.
	 */
	private boolean arrayType = false;
	private boolean multiSelectMode = false;
	private UpBroadcastReceiver upBroadReceiver = null;
	/**
	 * False when any selected entry is a directory; upload and move refuse to run while it is
	 * false.
	 */
	private Boolean isCanup = true;
	private   UploadManager uploadManager;
	/**
	 * Set in onCreateView so the receiver and the dialog callbacks can trigger initfresh through
	 * it.
	 */
	public  static LocalFragment  instanc=null;
	private LinearLayout filter_linearlayout;

	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there and may touch
	 * the views that FileThread cannot.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The posted array is never null, because FileThread replaces an unlistable folder
			// with an empty array.
			files = (File[]) msg.obj;
			// Filter codes: 1 keeps pictures, 2 media, 3 music and 4 drops names starting with a
			// dot; any other value leaves every entry, hidden ones included. For example, with 4,
			// [".nomedia", "DCIM"] becomes ["DCIM"].
			switch (ConstantUtils.FILTERTYP) {
			case 1:
				listFiles = new ArrayList<File>();
				for (int i = 0; i < files.length; i++) {
					if (FileUtils.isPicture(files[i].getName())) {
						listFiles.add(files[i]);
					}
				}
				size = listFiles.size(); 
				files = listFiles.toArray(new File[size]);
				break;
			case 2:
				listFiles = new ArrayList<File>();
				for (int i = 0; i < files.length; i++) {
					if (FileUtils.isMedia(files[i].getName())) {
						listFiles.add(files[i]);
					}
				}
				size = listFiles.size();
				files = listFiles.toArray(new File[size]);
				break;
			case 3:

				listFiles = new ArrayList<File>();
				for (int i = 0; i < files.length; i++) {
					if (FileUtils.isMusic(files[i].getName())) {
						listFiles.add(files[i]);
					}
				}
				size = listFiles.size();
				files = listFiles.toArray(new File[size]);
				break;
			case 4:
				listFiles = new ArrayList<File>();
				for (int i = 0; i < files.length; i++) {
					if (!files[i].getName().startsWith(".")) {
						listFiles.add(files[i]);
					}
				}
				size = listFiles.size();
				files = listFiles.toArray(new File[size]);
			}
			// Sorts by File's natural path order first, so the stable folders-first sort that
			// follows keeps names ordered within each group. For example, "b.jpg", dir "c", dir
			// "a" becomes a, b.jpg, c, then a, c, b.jpg.
			Arrays.sort(files);
			Arrays.sort(files, new java.util.Comparator<File>() { public int compare(File x, File y) { return Boolean.compare(y.isDirectory(), x.isDirectory()); } });// folders first
			// Both adapters are rebuilt on every load, which also resets their selection lists, so
			// earlier selections never carry over to a new folder.
			fileAdapter = new FileAdapter(getActivity(), files);
			ListfileAdapter = new FileListAdapter(getActivity(), files);
			if (arrayType) {
				// Ends any pull-to-refresh spinner; it is called on every load, not only after a
				// pull.
				listView.onRefreshComplete();
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(ListfileAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int listPosition, long arg3) {
						// Item positions in the list view run one ahead of the files index, so
						// list position 1 is files[0].
						int position=listPosition-1;
						AirCloudApp.getInstance().getBitmapUtils(getActivity()).configDiskCacheEnabled(false);
 						listselected = ListfileAdapter.getListselected();
						// While any entry is selected, a tap only toggles that entry and refreshes
						// the action bar instead of opening it.
						if(listselected.contains(true)){
							multiSelectMode = true;
							listselected.set(position, !listselected.get(position));
							updateCheckAllState();
						}else{
							View nameView=view.findViewById(R.id.list_file_nameid);
							// The file comes from the row's tag, but the folder path below is read
							// from files[position]; both must point at the same entry.
							File  file =(File) nameView.getTag();
							// A folder whose contents cannot be listed is not entered and falls
							// through to the name checks below.
							if(file.isDirectory()&&file.listFiles()!=null){
								ConstantUtils.END = false;	
								// Sets END to false because the new folder is below the root;
								// FileThread sets it again if the path equals sdPath.
								ConstantUtils.CURRENTDIR=files[position].getPath(); 
								FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
								fileThread.start();
							}else if(FileUtils.isPicture(file.getName())){
								String url =file.getPath();
								listFiles = new ArrayList<File>();
								// Gathers every picture in the current folder so the viewer can
								// page through them, starting at the tapped one given as "url".
								ArrayList<String> aList1 =new ArrayList<String>();
								for (int i = 0; i < files.length; i++) {
									if(FileUtils.isPicture(files[i].getName())){
										aList1.add(files[i].getPath());
									}
								}
								Intent intent =new Intent(getActivity(),ImageShowActivity.class);
								intent.putExtra("aList", aList1);
								intent.putExtra("url", url);
								getActivity().startActivity(intent);
							}else if (FileUtils.isMusic(file.getName())){
								// Builds the playlist from every music file in the current folder,
								// in screen order.
								ArrayList<Music> musicItem =new ArrayList<Music>();
								for(int i=0;i<files.length;i++){
									if(FileUtils.isMusic(files[i].getName())){
									Music  music = new Music();
									music.setMusicPath(files[i].getPath());
									music.setMusicName(files[i].getName());
								    musicItem.add(music);
									}
								}	
								// Stops the shared player first so the player screen starts with
								// the new track.
								if(ConstantUtils.musicIsPlaying){
									AirCloudApp.getMediaPlayer().stop();
								}
								Intent intent=new Intent(getActivity(), MusicPlayerActivity.class);
								// The player receives the playlist and current path both through
								// ConstantUtils statics and through the "mflag" bundle and "url"
								// extra.
								ConstantUtils.musicList=musicItem;
								ConstantUtils.curl =file.getPath();
								Bundle bundle=new Bundle();
								bundle.putSerializable("mflag", musicItem);
								intent.putExtras(bundle);
								intent.putExtra("url", file.getPath());
								startActivity(intent);
							}
							else if (FileUtils.isMedia(file.getName())) {
								String source = file.getPath();
								ArrayList<MMedia> meidaItem =new ArrayList<MMedia>();
								for(int i=0;i<files.length;i++){
									if(FileUtils.isMedia(files[i].getName())){
									MMedia  mmedia = new MMedia();
									mmedia.setMediaPath(files[i].getPath());
									mmedia.setMediaName(files[i].getName());
									meidaItem.add(mmedia);
									}
								}
								Intent mediaIntent = new Intent(getActivity(),
										VideoViewPlayingActivity.class);
								mediaIntent.setData(Uri.parse(source));
								Bundle bundle=new Bundle();
								bundle.putSerializable("mflag", meidaItem);
								mediaIntent.putExtras(bundle);
								startActivity(mediaIntent);
							}else{
								System.out.println("----第三方打开未知的文件---------->");
								// Any other type is handed to FileUtils.openLocalFile to open
								// outside this screen.
								FileUtils.openLocalFile(file,getActivity());
							}
						 
						} 
						// Redraws the list so a toggled check shows at once.
						ListfileAdapter.notifyDataSetChanged();
					}
				});

			} else {
				gridView.onRefreshComplete();
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(fileAdapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Grid taps follow the same rules as list taps, except that position maps
						// directly to files without an offset.
						AirCloudApp.getInstance().getBitmapUtils(getActivity()).configDiskCacheEnabled(false);
						listselected = fileAdapter.getListselected();
						if(listselected.contains(true)){
							// 多选模式下单击切换当前条目的选中状态
							multiSelectMode =true;
							listselected.set(position, !listselected.get(position));
							updateCheckAllState();
						}else{
							multiSelectMode = false;
							if(files[position].isDirectory()&&files[position].listFiles()!=null){
								ConstantUtils.END = false;	
								ConstantUtils.CURRENTDIR=files[position].getPath(); 
								FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
								fileThread.start();
							}else if(FileUtils.isPicture(files[position].getName())){
								listFiles = new ArrayList<File>();
								ArrayList<String> aList =new ArrayList<String>();
								for (int i = 0; i < files.length; i++) {
									if(FileUtils.isPicture(files[i].getName())){ 
										aList.add(files[i].getPath());
									}
								}
								String url = files[position].getPath();
								Intent intent =new Intent(getActivity(),ImageShowActivity.class);
								intent.putExtra("aList", aList);
								intent.putExtra("url", url);
								getActivity().startActivity(intent);
							}else if (FileUtils.isMusic(files[position].getName())){
								ArrayList<Music> musicItem =new ArrayList<Music>();
								for(int i=0;i<files.length;i++){
									if(FileUtils.isMusic(files[i].getName())){
									Music  music = new Music();
									music.setMusicPath(files[i].getPath());
									music.setMusicName(files[i].getName());
								    musicItem.add(music);
									}
								}	
								if(ConstantUtils.musicIsPlaying){
									AirCloudApp.getMediaPlayer().stop();
								}
								Intent intent=new Intent(getActivity(), MusicPlayerActivity.class);
								// Unlike the list branch, the grid passes the music list and path
								// only through ConstantUtils statics, with no extras on the
								// intent.
								ConstantUtils.musicList=musicItem;
								ConstantUtils.curl =files[position].getPath();
								 
								startActivity(intent);
							} else if (FileUtils.isMedia(files[position].getName())) {
								String source = files[position].getPath();
								ArrayList<MMedia> meidaItem =new ArrayList<MMedia>();
								for(int i=0;i<files.length;i++){
									if(FileUtils.isMedia(files[i].getName())){
									MMedia  mmedia = new MMedia();
									mmedia.setMediaPath(files[i].getPath());
									mmedia.setMediaName(files[i].getName());
									meidaItem.add(mmedia);
									}
								}
								Intent mediaIntent = new Intent(getActivity(),
										VideoViewPlayingActivity.class);
								mediaIntent.setData(Uri.parse(source));
								Bundle bundle=new Bundle();
								bundle.putSerializable("mflag", meidaItem);
								mediaIntent.putExtras(bundle);
								startActivity(mediaIntent);

							} else {
								System.out.println("----第三方打开未知的文件---------->");
								FileUtils.openLocalFile(files[position],getActivity());
							}
						} 
						
						 
						// Redraws the grid so a toggled check shows at once.
						fileAdapter.notifyDataSetChanged();
					}
				});
				
				
				// 长按触发多选
				gridView.getRefreshableView()
						.setOnItemLongClickListener(new OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> arg0,
									View arg1, int position, long id) {

								// A long press toggles the pressed entry even when nothing is
								// selected yet; this is how the grid's selection mode starts,
								// since a tap with nothing selected opens the entry.
								listselected = fileAdapter.getListselected();
								listselected.set(position, !listselected.get(position));
								 
								updateCheckAllState();
								 
								multiSelectMode =true;
								fileAdapter.notifyDataSetChanged();

								// Returning true consumes the long press, so no tap is also
								// delivered for it.
								return true;
							}
						});
			}
		};
	};

	/**
	 * Toggles the list-mode selection at position, here an index into files, then refreshes the
	 * action bar and the list.
	 */
	public void listCheck(int position) {
		listselected = ListfileAdapter.getListselected();
		listselected.set(position, !listselected.get(position));
		updateCheckAllState(); 
		multiSelectMode = true;
		ListfileAdapter.notifyDataSetChanged();
  
}
	

	/**
	 * Requires files and listselected to have the same length, because it walks files and reads
	 * listselected at each index.
	 */
	@SuppressLint("NewApi")
	private void updateCheckAllState() {
		
		// 更新全选状态
		if (listselected != null && listselected.contains(true)) {
					// With at least one entry selected, it tells the parent fragment, shows the
					// action bar and first assumes upload and move are allowed.
					PersonCloudFragment.pinstant.check();
					item_liearlayout.setVisibility(View.VISIBLE);
					isCanup = true;
					img_uploadicon.setBackground(getResources().getDrawable(R.drawable.ico_gridview_down_pressed));
					ico_gridview_move.setBackground(getResources().getDrawable(R.drawable.ico_gridview_move));
					list_tv_uploadid.setTextColor(Color.WHITE);
					moveTv.setTextColor(Color.WHITE);
					// One selected directory is enough to gray out upload and move and clear
					// isCanup; the loop stops at the first one found.
					for (int i = 0; i < files.length; i++) {
						File file = new File(files[i].getPath());
						if (listselected.get(i) && file.isDirectory()) {
							img_uploadicon.setBackground(getResources().getDrawable(R.drawable.ico_gridview_not_upload));
							ico_gridview_move.setBackground(getResources().getDrawable(R.drawable.ico_gridview_nomove));
							list_tv_uploadid.setTextColor(Color.GRAY);
							moveTv.setTextColor(Color.GRAY);
							isCanup = false;
							break;
						}
					}
				}
				// A null list changes nothing, while an all-false list hides the bar and tells the
				// parent fragment.
				if (listselected != null && !listselected.contains(true)) {
					PersonCloudFragment.pinstant.uncheck();
					item_liearlayout.setVisibility(View.GONE);
				}

	}

	/**
	 * Acts on the grid adapter only; checkAllList is the list-mode version.
	 */
	@SuppressLint("NewApi")
	public void checkAll(boolean selectAll) {
		// Selecting all marks every entry and then recomputes isCanup the same way
		// updateCheckAllState does, so a folder of only files leaves upload enabled.
		if (selectAll) {
			if (listselected != null) {
				for (int i = 0; i < listselected.size(); i++) {
					listselected.set(i, true);
				}

			}

			fileAdapter.notifyDataSetChanged();
			isCanup = true;
			img_uploadicon.setBackground(getResources().getDrawable(R.drawable.ico_gridview_down_pressed));
			ico_gridview_move.setBackground(getResources().getDrawable(R.drawable.ico_gridview_move));
			list_tv_uploadid.setTextColor(Color.WHITE);
			moveTv.setTextColor(Color.WHITE);
			for (int i = 0; i < files.length; i++) {
				File file = new File(files[i].getPath());
				if (listselected.get(i) && file.isDirectory()) {
					img_uploadicon.setBackground(getResources().getDrawable(R.drawable.ico_gridview_not_upload));
					ico_gridview_move.setBackground(getResources().getDrawable(R.drawable.ico_gridview_nomove));
					list_tv_uploadid.setTextColor(Color.GRAY);
					moveTv.setTextColor(Color.GRAY);
					isCanup = false;
					break;
				}
			}

			return;
		} 
		// Clearing skips the list when it is null, but still hides the action bar and redraws the
		// grid.
		if (listselected != null) {
			for (int i = 0; i < listselected.size(); i++) {
				listselected.set(i, false);
			}
		}
		item_liearlayout.setVisibility(View.GONE);
		fileAdapter.notifyDataSetChanged(); 
	}
	/**
	 * List-mode version of checkAll; selecting all only marks entries and redraws, without
	 * recomputing isCanup or the icons, and it needs listselected to be set.
	 */
	public void checkAllList(boolean selectAll) {
		if (selectAll) {
			for (int i = 0; i < listselected.size(); i++) {
				listselected.set(i, true);
			}
			ListfileAdapter.notifyDataSetChanged(); 
			return;
		} 

			for (int i = 0; i < listselected.size(); i++) {
				listselected.set(i, false);
			}
			
			item_liearlayout.setVisibility(View.GONE);
			ListfileAdapter.notifyDataSetChanged(); 
	}

	/**
	 * Shared by the grid and the list; pulling down clears the parent's check state and reloads
	 * the current folder, and pulling up does nothing.
	 */
	private OnRefreshListener2 onRefreshListener = new OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			System.out.println("--------onRefreshListener-------->");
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
		// Publishes this instance before the first load so callbacks can reach it through instanc.
		instanc=this;
		fileUtils = new FileUtils();
		// Marks this local screen as active in ConstantUtils; onDestroyView sets it back to 1.
		ConstantUtils.LOCAL = 2;
		ConstantUtils.END = true;
		View view_local = inflater.inflate(R.layout.local, container, false);
		initView(view_local);
	
		 // The receiver listens for ConstantUtils.UPBROADRECEIVER, which starts the upload of the
		 // paths in tempList; onDestroyView unregisters it.
		 upBroadReceiver=new UpBroadcastReceiver();

			IntentFilter filter=new IntentFilter();
			filter.addAction(ConstantUtils.UPBROADRECEIVER);
			getActivity().registerReceiver(upBroadReceiver, filter);

		return view_local;
	}

	private void initView(View view) {
		gridView = (PullToRefreshGridView) view.findViewById(R.id.gridviewid);
		listView = (PullToRefreshListView) view.findViewById(R.id.listviewid);
		item_liearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_itemid);
		delete_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_deleteid);
		move_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_moveid);
		add_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_addid);
		upload_linearlayout = (LinearLayout) view
				.findViewById(R.id.gridview_linear_uploadid);
		img_uploadicon = (ImageView) view.findViewById(R.id.list_uploadid);
		ico_gridview_move = (ImageView) view
				.findViewById(R.id.ico_gridview_moveIv);
		list_tv_uploadid = (TextView) view
				.findViewById(R.id.list_tv_uploadid);
		moveTv = (TextView) view.findViewById(R.id.moveTv);

		upload_linearlayout.setOnClickListener(onClickListener);
		add_linearlayout.setOnClickListener(onClickListener);
		delete_linearlayout.setOnClickListener(onClickListener);
		move_linearlayout.setOnClickListener(onClickListener);
	 
		// Starts at the root and loads it at once; the handler fills files when the listing
		// arrives.
		ConstantUtils.CURRENTDIR = sdPath;
		FileThread fileThread = new FileThread(sdPath);
		fileThread.start();

		listView.setOnRefreshListener(onRefreshListener);
		gridView.setOnRefreshListener(onRefreshListener);
		uploadManager=UploadService.getUploadManager(getActivity());
	}

	/**
	 * Clears every selection, then reloads ConstantUtils.CURRENTDIR, so the view shows the
	 * folder's state after a create, delete or upload.
	 */
	public void initfresh() { 
		LocalFragment.this.checkAll(false);
		FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
		fileThread.start();
		
	}

	/**
	 * Switches between grid and list and reloads, because the handler wires listeners only for the
	 * visible view.
	 */
	public void toggleArrayType() { 
		if (arrayType) {
			arrayType = false;
		} else {
			arrayType = true;
		} 
		FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
		fileThread.start();
	}

	/**
	 * Each filter method stores its code in the shared static, so the filter stays in force for
	 * later loads until another filter method runs.
	 */
	public void filterPicture() {
		ConstantUtils.FILTERTYP = 1;
		FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
		fileThread.start();
	}

	public void filterMedia() {
		ConstantUtils.FILTERTYP = 2;
		FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
		fileThread.start();
	}

	public void filterMusic() {
		ConstantUtils.FILTERTYP = 3;
		FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
		fileThread.start();
	}

	public void filterAll() {
		ConstantUtils.FILTERTYP = 4;
		FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
		fileThread.start();
	}

	/**
	 * Goes up one level from ConstantUtils.file, the folder listed last, after clearing selection
	 * and the parent's check state.
	 */
	public void initlocalBack() {
		PersonCloudFragment.pinstant.uncheck();
		LocalFragment.this.checkAll(false);
		String path = ConstantUtils.file.getParent();
		ConstantUtils.CURRENTDIR = path;
		// At the root only END is set and nothing is loaded; below the root the parent folder is
		// listed.
		if (ConstantUtils.file.getPath().equals(sdPath)) {
			ConstantUtils.END = true;
		} else {
			FileThread fileThread = new FileThread(ConstantUtils.CURRENTDIR);
			fileThread.start();
		}
		 
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		 
		// Marks the local screen as inactive for other screens that read ConstantUtils.LOCAL.
		ConstantUtils.LOCAL = 1;
		System.out.println("--------onDestroyView-------->");
		// Exceptions from unregistering are ignored, so destroying the view never fails on them.
		try{
			getActivity().unregisterReceiver(upBroadReceiver);
		}catch(Exception e){
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	   
	}

	/**
	 * Lists one folder off the main thread and hands the result to the handler; each load builds a
	 * new instance.
	 */
	public class FileThread extends Thread {

		private String path;

		public FileThread(String path) {
			this.path = path;

		}

		@Override
		public void run() { 
			// Records the listed folder in the shared ConstantUtils.file, which initlocalBack uses
			// to find the parent.
			ConstantUtils.file = new File(path);
			File[] files = ConstantUtils.file.listFiles();// the handler sets the shown files
			if (files == null) files = new File[0];// a folder that cannot be listed shows empty
			System.out.println("-----run------>"+files.length);
			// Compares the path strings exactly, so END is set only when the listed path equals
			// sdPath.
			if (ConstantUtils.file.getPath().equals(sdPath)) {
				ConstantUtils.END = true;
			}
			// Message.obtain reuses a pooled message; the array is its only payload.
			Message msg = Message.obtain();
			msg.obj = files;
			handler.sendMessage(msg); 
		}
	}
	
	/**
	 * Handles UPBROADRECEIVER by uploading each path in tempList to the "upUrl" extra, then
	 * clearing selection, reloading and showing a toast.
	 */
	class UpBroadcastReceiver extends  BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals(ConstantUtils.UPBROADRECEIVER)){  
				updateCheckAllState();
				
				String upUrl = intent.getExtras().getString("upUrl");
				if (tempList != null && tempList.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						 // A slash is added so each file is placed inside the target folder; paths
						 // are handled one by one in tempList order.
						 WebdavUtils.UpLoadFile(tempList.get(i), upUrl+"/", getActivity());
					}
				}
				// Selection is cleared after the uploads are started, so the next load starts with
				// nothing selected.
				LocalFragment.this.checkAll(false);
				updateCheckAllState();
				LocalFragment.instanc.initfresh();
				
				FileUtils.toastMessage(getActivity(),getActivity().getResources().getString(R.string.upload));
				 
			}
		}
		
		
	}
	
	public class UploadThread extends Thread {
		
		private Context context;
		private String scardurl;
		private String cloudurl;
		
		public UploadThread(String scardurl,String cloudurl) {
			this.scardurl =scardurl;
			this.cloudurl=cloudurl;
			
		}
		
		public UploadThread(String scardurl,String cloudurl,Context context) {
			this.scardurl =scardurl;
			this.cloudurl=cloudurl;
			this.context=context;
			
		}

		@Override
		public void run() {
			
		}
	}
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each case reads the shared files and listselected arrays, so it depends on the last
			// load having finished.
			switch (view.getId()) {

			// 上传
			case R.id.gridview_linear_uploadid:
				// isCanup is false when a directory is selected, so upload shows a message and
				// stops.
				if (!isCanup) {
					Toast.makeText(getActivity(), R.string.cloud_uploadfile,
							Toast.LENGTH_SHORT).show();
					return;
				}
			 
				// Only selected regular files are gathered; directories are skipped even though
				// isCanup already blocks them.
				tempList = new ArrayList<String>();
				for (int i = 0; i < files.length; i++) {
					File file = new File(files[i].getPath());
					if (file != null && listselected.get(i)
							&& !file.isDirectory()) {
						tempList.add(files[i].getPath());
					}
				}
				// With nothing to upload no screen opens; otherwise FileMoveActivity opens with
				// mode 5 and the paths, and tempList stays set for the receiver.
				if (tempList.size() != 0) {
					Intent upintent = new Intent(getActivity(),
							FileMoveActivity.class);
					upintent.putExtra("intflag", 5);
					Bundle upbundle = new Bundle();
					upbundle.putStringArrayList("tempList",
							(ArrayList<String>) tempList);
					upintent.putExtras(upbundle);
					startActivity(upintent);

				}
				break;
			// 添加
			case R.id.gridview_linear_addid:

				edittext = new EditText(getActivity());
				String folderName = getActivity().getResources().getString(
						R.string.new_folder1);

				edittext.setText(folderName);
				// Puts the cursor after the default folder name so typing adds to it.
				edittext.setSelection(folderName.length());
				AlertDialog.Builder ebuilder = new AlertDialog.Builder(
						getActivity());
				ebuilder.setView(edittext);
				ebuilder.setPositiveButton(
						getActivity().getResources()
								.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								s_editeText = edittext.getText().toString();
								// Creates the folder inside the current folder, then clears
								// selection and reloads so it shows.
								FileUtils.createDirs(ConstantUtils.CURRENTDIR
										+ "/" + s_editeText);
								LocalFragment.this.checkAll(false);
								updateCheckAllState();
								instanc.initfresh();
							 
								 
							}
						}).setNegativeButton(
						getActivity().getResources()
								.getString(R.string.cancel), null).show();

				break;
			// 删除
			case R.id.gridview_linear_deleteid:
				System.out.println("-----gridview_linear_deleteid------->");
				// Delete gathers every selected entry, folders included, because delFolder is
				// applied to each path.
				tempList = new ArrayList<String>();
				for (int i = 0; i < files.length; i++) {
					if (listselected.get(i)) {
						tempList.add(files[i].getPath());
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(
						getActivity().getResources().getString(
								R.string.delet_confirm)).setMessage(
						getActivity().getResources().getString(
								R.string.sure_delete)).setPositiveButton(
						getActivity().getResources()
								.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog reads tempList when confirm is pressed; cancel
								// changes nothing and keeps the selection.
								if (tempList.size() > 0) {
									for (int i = 0; i < tempList.size(); i++) {
										FileUtils.delFolder(tempList.get(i));
									}
								}
								LocalFragment.this.checkAll(false);
								updateCheckAllState();
								instanc.initfresh();
								
							}
						}).setNegativeButton(
						getActivity().getResources()
								.getString(R.string.cancel), null).show();

				break;
			// 移动
			case R.id.gridview_linear_moveid:
				// Moving has the same rule as upload: a selected directory blocks it with a
				// message.
				if (!isCanup) {
					Toast.makeText(getActivity(), R.string.cannotmovefile,
							Toast.LENGTH_SHORT).show();
					return;
				}
				tempList = new ArrayList<String>();
				for (int i = 0; i < files.length; i++) {
					File file = new File(files[i].getPath());
					if (file != null && listselected.get(i)
							&& !file.isDirectory()) {
						tempList.add(files[i].getPath());
					}
				}
				if (tempList.size() != 0) {
					Intent intent = new Intent(getActivity(),
							FileMoveActivity.class);
					// FileMoveActivity gets mode 3 for a move, against mode 5 for an upload, with
					// the same "tempList" key.
					intent.putExtra("intflag", 3);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("tempList",
							(ArrayList<String>) tempList);
					intent.putExtras(bundle);
					startActivity(intent);

				}
				break;

			default:
				break;
			}
		}
	};
}
