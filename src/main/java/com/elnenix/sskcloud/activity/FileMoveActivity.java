/*
 * Lets the user browse to a destination folder, on the WebDAV server through Sardine or on device
 * storage, and then act on it in the mode given by the intflag extra. FileThread and
 * LocalFileThread list a folder and post the result to handler, which rebuilds the list adapter;
 * tapping a folder records it and starts another listing. The current folder lives in the static
 * ConstantUtils.CLOUDMOVEDIR and LOCALMOVEDIR, which onCreate resets, taps and the back key
 * change, and the confirm button reads. Messages 3 and 4 report success or failure: both show a
 * toast and close the screen, and they refresh the fragment in the move modes.
 */
package com.elnenix.sskcloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenix.sskcloud.adapter.CloudMoveFileListAdapter;
import com.elnenix.sskcloud.adapter.LocalMoveFileListAdapter;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.fragment.LocalFragment;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.GetResourceListen;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.StatusLine;

/**
 * intflag picks the mode: 1 moves souceUrl on the server, 2 moves oldPath locally, 3 and 4 move
 * every path in tempList locally or on the server, and 5 and 6 only broadcast the chosen cloud or
 * local folder. Other values, including the default -1, match no branch.
 */
public class FileMoveActivity extends Activity {
	
	private WifiManager mWifi;
	private String initHost = "http://192.168.1.1/webdav";
	private String WifiMac;
	private Context context;
	private ListView moveListView;
	private TextView tv_cancel,move_new_folderid;
	private FileUtils fileUtils;
	private EditText editText;
	private String s_editeText;
	private int intflag;
	private String souceUrl,oldPath;
	private List<String> tempList;
	private ArrayList<DavResource> resList ;
	private LinearLayout llConfirm,llNewFolder;
	private ImageView backIv;
	private File[] files;
	/**
	 * Root of local browsing and the point where back closes the screen. It is the parent of the
	 * external storage directory, not that directory itself.
	 */
	private String sdPath= Environment.getExternalStorageDirectory().getParent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.file_move);
		
		context = this;
		fileUtils = new FileUtils();
		// -1 when the extra is missing, which starts no listing and leaves confirm doing nothing.
		intflag = this.getIntent().getIntExtra("intflag", -1);
		souceUrl = this.getIntent().getStringExtra("souceUrl");
		oldPath = this.getIntent().getStringExtra("oldPath");
		// Read only by modes 3 and 4; null when the extra is absent.
		tempList = this.getIntent().getStringArrayListExtra("tempList");
		
		System.out.println("---onCreate--------->"+intflag);

		moveListView = (ListView) findViewById(R.id.move_listviewid);
		llConfirm=(LinearLayout) findViewById(R.id.ll_move_confirm);
		llNewFolder=(LinearLayout) findViewById(R.id.ll_move_new_folderid);
		move_new_folderid=(TextView) findViewById(R.id.move_new_folderid);
		backIv = (ImageView) findViewById(R.id.backid);
		backIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//--------------windows cloud or N7cloud upload---------------
				if(intflag==1||intflag==4||intflag==5){
					initCloudBack();
					//--------------windows local or N7local download---------------
				}else if(intflag==2||intflag==3||intflag==6){
					initLocalBack();
				}
				
			}
		});
		tv_cancel = (TextView) findViewById(R.id.move_cancelid);
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without moving or broadcasting. The chosen folder stays in the static
				// fields until the next onCreate resets it.
				finish();
			}
		});
		llConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("-------tv_confirm------------>" + ConstantUtils.CLOUDMOVEDIR);
					//--------------windows cloud move---------------
					if (intflag == 1) {
						// Mode 1 runs on a worker because Sardine does blocking network I/O, which
						// the UI thread may not do. The target keeps the source's file name inside
						// the browsed folder: moving .../a/b.txt while browsing .../dir targets
						// .../dir/b.txt.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Sardine sardine = SardineFactory.begin();
									System.out.println("-------souceUrl---------->"+souceUrl);
									String fileName = FileUtils.getFileName(souceUrl);
									sardine.move(souceUrl,ConstantUtils.CLOUDMOVEDIR+File.separator+fileName);
									// handler belongs to the UI thread, so posting to it is how
									// the worker hands back its result.
									handler.sendEmptyMessage(3);
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("-------e----move-------->" + e);
									handler.sendEmptyMessage(4);
								}
							}
						}).start();
						
						//--------------windows local move---------------
					}else if(intflag==2){
						try {
							// Mode 2 moves on the UI thread. A path that is not an existing
							// directory, including one that does not exist, goes to moveFile.
							File file = new File(oldPath);
							if(file.isDirectory()){
								FileUtils.moveFolder(oldPath, ConstantUtils.LOCALMOVEDIR+File.separator+file.getName());
								handler.sendEmptyMessage(3);
							}else{
								FileUtils.moveFile(oldPath, ConstantUtils.LOCALMOVEDIR+File.separator+file.getName());
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							System.out.println("----moveFolder----e----->"+e);
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					} else if(intflag==3){
						// An empty list sends no message, so the screen stays open. A failing item
						// is printed and skipped; the rest still move and failure is reported.
						if (tempList.size() > 0) {
							boolean failed = false;
							for (int i = 0; i < tempList.size(); i++) {
								try {
									File file = new File(tempList.get(i));
									if(file.isDirectory()){
										FileUtils.moveFolder(tempList.get(i), ConstantUtils.LOCALMOVEDIR+File.separator+file.getName());
									}else{
										FileUtils.moveFile(tempList.get(i), ConstantUtils.LOCALMOVEDIR+File.separator+file.getName());
									}
								} catch (Exception e) {
									e.printStackTrace();
									failed = true;
								}
							}
							handler.sendEmptyMessage(failed ? 4 : 3);
						}
						//-----------------N7cloudmove------------------
					}else if(intflag==4){
						// The moves run one after another off the UI thread; the result is sent once
						// all are done, so the refresh shows them. One failed move reports failure.
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean failed = false;
								for (int i = 0; i < tempList.size(); i++) {
									// run() is called directly rather than start(), so each move
									// finishes on this worker before the next begins, and its
									// failed flag is ready to read.
									MoveFileThread move = new MoveFileThread(tempList.get(i));
									move.run();
									// |= keeps failed true once any item has failed.
									failed |= move.failed;
								}
								handler.sendEmptyMessage(failed ? 4 : 3);
							}
						}).start();
					//-----------------实现本地上传后广播到ClouFragment更新视图-----------------
					}else if(intflag==5){
						// Mode 5 moves nothing here. It hands the chosen cloud folder, under key
						// upUrl, to receivers of UPBROADRECEIVER and closes.
						Intent intent = new Intent(ConstantUtils.UPBROADRECEIVER);
						Bundle bundle = new Bundle();
						bundle.putString("upUrl", ConstantUtils.CLOUDMOVEDIR);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						finish();
					//-----------------实现N7云下载后广播到LocalFragment更新视图-----------------
					}else if(intflag==6){
						// Mode 6 does the same with the local folder, under key down_url.
						Intent intent = new Intent(ConstantUtils.DOWNBROADRECEIVER);
						Bundle bundle = new Bundle();
						bundle.putString("down_url", ConstantUtils.LOCALMOVEDIR);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						finish();
					}
			}
		});
		move_new_folderid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh field is made each time, prefilled with the default name and with the
				// cursor at its end. The name is read only when confirm is pressed.
				editText = new EditText(FileMoveActivity.this);
				String s = getResources().getString(R.string.new_folder1);
				editText.setText(s);
				editText.setSelection(s.length());
				 AlertDialog.Builder builder = new AlertDialog.Builder(FileMoveActivity.this);
				builder.setView(editText);
				builder.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Kept in a field so the worker thread below can read it.
								s_editeText = editText.getText().toString();
								System.out.println("----s_editeText------->"+ConstantUtils.CLOUDMOVEDIR);
								//--------------windows cloud or N7cloud move to new folder---------------
								if (intflag == 1||intflag==4||intflag==5) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Sardine sardine = SardineFactory.begin();
												// The new folder is made inside the folder being
												// browsed, and that folder is then listed again so
												// it appears. If creation throws, no relist happens.
												sardine.createDirectory(ConstantUtils.CLOUDMOVEDIR+ "/"+ s_editeText);
												new FileThread(ConstantUtils.CLOUDMOVEDIR, context).start();
											} catch (Exception e) {
												e.printStackTrace();
												System.out.println("---tv_new_folder----e------------>"+ e);
											}
										}
									}).start();
									//--------------windows local or N7local move to new folder---------------
								}else if(intflag==2||intflag==3||intflag==6){
										// Local creation runs on the UI thread before the relist
										// starts, so the listing sees the new folder.
										FileUtils.createDirs(ConstantUtils.LOCALMOVEDIR+"/"+s_editeText);
										new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
								}
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			}
		});

		//-------------cloud move/upload--------------
		if(intflag==1||intflag==4||intflag==5){
			// Each opening starts cloud browsing at ConstantUtils.host, overwriting whatever
			// folder an earlier screen left in the static field.
			ConstantUtils.CLOUDMOVEDIR = ConstantUtils.host;
			new FileThread(ConstantUtils.CLOUDMOVEDIR, context).start();
		}else if(intflag==2){
			// Modes 2, 3 and 6 all start at sdPath; the two branches differ only in grouping.
			ConstantUtils.LOCALMOVEDIR = sdPath;
			new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
		}else if(intflag==3 || intflag==6){
			ConstantUtils.LOCALMOVEDIR = sdPath;
			new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
		}

	}

	/**
	 * Back goes up one folder, or closes the screen at the root. The method does not call super
	 * and returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//--------------windows cloud or N7cloud upload---------------
			if(intflag==1||intflag==4||intflag==5){
				initCloudBack();
				//--------------windows local or N7local download---------------
			}else if(intflag==2||intflag==3||intflag==6){
				initLocalBack();
			}
		}
		return false;
	}

	
	private void initLocalBack(){
		// The root is detected by an exact string match with sdPath.
		if(ConstantUtils.LOCALMOVEDIR.equals(sdPath)){
			FileMoveActivity.this.finish();
		}else{
			String curl = FileUtils.getParentDir(ConstantUtils.LOCALMOVEDIR);
			LocalFileThread fileThread = new LocalFileThread(curl);
			fileThread.start();
			// The listing thread gets curl directly, so updating the field after start() does not
			// change what it lists.
			ConstantUtils.LOCALMOVEDIR = curl;
		}
	}
	
	private void initCloudBack(){
		// The cloud root is recognised as the http URL of the Wi-Fi gateway built by getWifiWay,
		// compared as an exact string.
		if (ConstantUtils.CLOUDMOVEDIR.equals(getWifiWay())) {
			FileMoveActivity.this.finish();
		} else {
			String curl = FileUtils.getParentDir(ConstantUtils.CLOUDMOVEDIR);
			FileThread fileThread = new FileThread(curl,FileMoveActivity.this);
			fileThread.start();
			ConstantUtils.CLOUDMOVEDIR = curl;
		}
	}
	
	/**
	 * Lists one cloud folder and posts it as message 1. A failed listing is printed and still
	 * posted with whatever entries were added, so the screen shows an empty or partial list.
	 */
	public class FileThread extends Thread {
		private String url;
		private Context context;

		public FileThread(String url, Context context) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void run() {
			// Replaced on each run. The same list object is sent to handler, which stores it back
			// into this field.
			resList = new ArrayList<DavResource>();
			Sardine sardine = SardineFactory.begin();
			try {
				// The status-line callback is left empty; only the returned resources are used.
				List<DavResource> resources = sardine.list(
						new GetResourceListen() {
							@Override
							public void getResponse(StatusLine statusLine) {
							}
						}, url);

				for (DavResource res : resources) {
					resList.add(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("------e----->" + e);
			}
			// Message.obtain takes a message from the shared pool instead of allocating one.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = resList;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * One per cloud item in mode 4; it moves that item into the folder being browsed. Errors are
	 * printed and marked in failed.
	 */
	public class MoveFileThread extends Thread {
		private String url;
		/**
		 * Stays false unless the move throws an IOException; other exceptions are not caught here.
		 */
		private boolean failed;

		public MoveFileThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				Sardine sardine = SardineFactory.begin();
				System.out.println("-------souceUrl---------->"+souceUrl);
				String fileName = FileUtils.getFileName(url);
				// Same target rule as mode 1: the item's file name inside the folder being
				// browsed.
				sardine.move(url,ConstantUtils.CLOUDMOVEDIR+File.separator+fileName);
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}

		}

	}
	
	/**
	 * Lists one local folder, skipping hidden entries, and posts the array as message 2.
	 */
	public class LocalFileThread extends Thread {
		private String url;

		public LocalFileThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			File file = new File(url);
			// listFiles returns null when url is not a directory or cannot be read, and that null
			// is posted as it is.
			File[] files = file.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// Names starting with a dot are treated as hidden and left out.
					return !((pathname.getName()).startsWith("."));
				}
			});

			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = files;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so it runs messages there. The
	 * what values are 1 for a cloud listing, 2 for a local listing, 3 for success and 4 for
	 * failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				// Stored in the field so the click listener below indexes the array behind the
				// current adapter.
				files = (File[]) msg.obj;
				LocalMoveFileListAdapter localMoveAdapter = new LocalMoveFileListAdapter(FileMoveActivity.this,files);
				moveListView.setAdapter(localMoveAdapter);
				moveListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (files[position].isDirectory()) {
							// Only folders with a readable listing are opened. Taps on files and
							// on unreadable folders are ignored.
							if (files[position].listFiles() != null) {
								// The current folder is set before the listing starts, so confirm
								// targets it even while the list is loading.
								ConstantUtils.LOCALMOVEDIR = files[position].getPath();
								LocalFileThread fileThread = new LocalFileThread(ConstantUtils.LOCALMOVEDIR);
								fileThread.start();
							}
						} 
					}
				});

			} else if (msg.what == 1) {
				resList = (ArrayList<DavResource>) msg.obj;
				CloudMoveFileListAdapter moveAdapter = new CloudMoveFileListAdapter(FileMoveActivity.this,resList);
				moveListView.setAdapter(moveAdapter);
				moveListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {
						TextView moveFileName = (TextView) view.findViewById(R.id.move_list_file_nameid);
						// The row's name view carries its DavResource as its tag; the list
						// position is not used.
						DavResource resource = (DavResource) moveFileName.getTag();
						if (resource.isDirectory()) {
							// + "" turns the href into a String. Taps on anything that is not a
							// folder are ignored.
							ConstantUtils.CLOUDMOVEDIR = resource.getHref()+ "";
							FileThread fileThread = new FileThread(resource.getHref() + "",FileMoveActivity.this.context);
							fileThread.start();
						} 
					}
				});
			} else if(msg.what==3){
				// Only modes 1 to 4 send success. The current folder is listed again,
				// CloudFragment or LocalFragment is refreshed through its static instance, and the
				// screen closes.
				if (intflag == 1 || intflag == 4) {
					FileThread fileThread = new FileThread(ConstantUtils.CLOUDMOVEDIR,context);
					fileThread.start();
					CloudFragment.instanc.initfresh();
				} else if(intflag == 2 || intflag == 3){
					LocalFileThread fileThread = new LocalFileThread(ConstantUtils.LOCALMOVEDIR);
					fileThread.start();
					LocalFragment.instanc.initfresh();
				}
				fileUtils.toastMessage(FileMoveActivity.this,FileMoveActivity.this.getResources().getString(R.string.success));
				FileMoveActivity.this.finish();
			}else if(msg.what==4){
				// Modes 3 and 4 may have moved some items before one failed.
				if (intflag == 4) {
					CloudFragment.instanc.initfresh();
				} else if (intflag == 3) {
					LocalFragment.instanc.initfresh();
				}
				fileUtils.toastMessage(FileMoveActivity.this,FileMoveActivity.this.getResources().getString(R.string.failure));
				FileMoveActivity.this.finish();
			}
		}
	};
	
	public String getWifiWay() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);
		}

		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		WifiMac = wifiInfo.getMacAddress();
		if (WifiMac == null) {
			WifiMac = "No Wifi Device";
		}
		return "http://" + FormatIP(mWifi.getDhcpInfo().gateway);
	}
	
	/**
	 * Formatter.formatIpAddress treats the int's lowest byte as the first octet, which matches how
	 * DhcpInfo stores addresses.
	 */
	public static String FormatIP(int IpAddress) { 
		return Formatter.formatIpAddress(IpAddress); 
	}

}
