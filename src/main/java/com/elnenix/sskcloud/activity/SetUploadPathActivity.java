/*
 * Lets the user browse either a WebDAV server or the device's file system and pick a folder, whose
 * path the confirm button then saves as a preference. The "intflag" extra read in onCreate picks
 * the side: FileThread lists cloud resources and LocalFileThread lists local directories on
 * background threads, and each posts its result to the shared handler. The handler rebuilds the
 * list adapter and makes a click on a folder start a new listing thread for it. The folder being
 * shown is kept in the static ConstantUtils.CLOUDMOVEDIR or LOCALMOVEDIR, which the confirm button
 * and the new-folder dialog both read.
 */
package com.elnenix.sskcloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenix.sskcloud.adapter.CloudMoveFileListAdapter;
import com.elnenix.sskcloud.adapter.LocalMoveFileListAdapter;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.fragment.LocalFragment;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;
import com.elnenix.sskcloud.utils.ShareParam;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.GetResourceListen;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.StatusLine;

/**
 * 用于选择上传/下载的路径
 */
public class SetUploadPathActivity extends Activity {
	/**
	 * The activity itself, set in onCreate and handed to FileThread.
	 */
	private Context context;
	private String initHost = "http://192.168.1.1/webdav";
	private TextView tv_cancel, tv_confirm, tv_new_folder;
	private ListView moveListView;
	private ArrayList<DavResource> resList;
	private String WifiMac;
	private WifiManager mWifi;
	/**
	 * Browsing starts one level above external storage, e.g. "/storage/emulated/0" gives
	 * "/storage/emulated".
	 */
	private String sdPath = Environment.getExternalStorageDirectory().getParent();
	private String oldPath, souceUrl;
	private File[] files;
	/**
	 * Mode taken from the intent; -1 when the extra is missing.
	 */
	private int intflag;
	private FileUtils fileUtils;

	/**
	 * Created with no looper argument while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread, where adapters may be replaced.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Kept in the field so the click listener indexes the same array the adapter
				// shows.
				files = (File[]) msg.obj;
				LocalMoveFileListAdapter localMoveAdapter = new LocalMoveFileListAdapter(SetUploadPathActivity.this, files);
				moveListView.setAdapter(localMoveAdapter);
				moveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Only directories with a non-null listing are opened; a click on a file
						// or an unreadable folder does nothing.
						if (files[position].isDirectory() && files[position].listFiles() != null) {
							ConstantUtils.LOCALMOVEDIR = files[position].getPath();
							new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
						}
					}
				});

			} else if (msg.what == 1) {

				resList = (ArrayList<DavResource>) msg.obj;
				// 设置显示的适配器
				CloudMoveFileListAdapter moveAdapter = new CloudMoveFileListAdapter(SetUploadPathActivity.this, resList);
				moveListView.setAdapter(moveAdapter);
				moveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
						// The clicked entry is read from the tag on the row's name view.
						DavResource resource = (DavResource) view.findViewById(R.id.move_list_file_nameid).getTag();
						if (resource.isDirectory()) {
							// The current folder is updated before the listing starts, so confirm
							// and new-folder act on the folder now shown.
							ConstantUtils.CLOUDMOVEDIR = resList.get(position).getHref() + "";
							new FileThread(resource.getHref() + "", context).start();
						}
					}
				});
			} else if (msg.what == 3) {
				// Message 3 relists the current folder and also refreshes the matching main
				// fragment, cloud for modes 1 and 4 and local for modes 2 and 3.
				if (intflag == 1 || intflag == 4) {
					new FileThread(ConstantUtils.CLOUDMOVEDIR, context).start();
					CloudFragment.instanc.initfresh();
				} else if (intflag == 2 || intflag == 3) {
					new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
					LocalFragment.instanc.initfresh();
				}
				FileUtils.toastMessage(SetUploadPathActivity.this, getResources().getString(R.string.success));
			} else if (msg.what == 4) {
				FileUtils.toastMessage(SetUploadPathActivity.this, getResources().getString(R.string.failure));
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_move);
		this.context = this;
		fileUtils = new FileUtils();

		// 1、4：选择云端目录；2、3、5：选择本地目录
		intflag = getIntent().getIntExtra("intflag", -1);
		// Kept only for logging in MoveFileThread.
		souceUrl = getIntent().getStringExtra("souceUrl");
		oldPath = getIntent().getStringExtra("oldPath");
		System.out.println("---onCreate--------->" + intflag);
		// 目录列表
		moveListView = (ListView) findViewById(R.id.move_listviewid);
		tv_confirm = (TextView) findViewById(R.id.move_confirm);
		tv_new_folder = (TextView) findViewById(R.id.move_new_folderid);
		tv_cancel = (TextView) findViewById(R.id.move_cancelid);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// Each mode writes its own preference key; mode 3 saves nothing and just closes.
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (intflag == 1) {
					String s = ConstantUtils.CLOUDMOVEDIR;
					int index = s.indexOf("/webdav");
					System.out.println("----s.substring(20)-->" + s.substring(index));
					ShareParam.putStringParam(SetUploadPathActivity.this, "uploadPath", s.substring(index));
					System.out.println("----ConstantUtils.CLOUDMOVEDIR-------->" + ConstantUtils.CLOUDMOVEDIR);
				} else if (intflag == 4) {
					String s = ConstantUtils.CLOUDMOVEDIR;
					int index = s.indexOf("/webdav");
					System.out.println("----s.substring(20)-->" + s.substring(index));
					ShareParam.putStringParam(SetUploadPathActivity.this, "uploadPath1", s.substring(index));
					System.out.println("----ConstantUtils.CLOUDMOVEDIR-------->" + ConstantUtils.CLOUDMOVEDIR);
				} else if (intflag == 2) {
					String s = ConstantUtils.LOCALMOVEDIR;
					System.out.println("-------" + s + "--------");
					ShareParam.putStringParam(SetUploadPathActivity.this, "uploadLocalPath", s);
				} else if (intflag == 5) {
					String d = ConstantUtils.LOCALMOVEDIR;
					// Stores the part after the first "/0", e.g. "/storage/emulated/0/DCIM"
					// becomes "/DCIM"; a path without "/0" is stored whole.
					int index = d.indexOf("/0");
					ShareParam.putStringParam(SetUploadPathActivity.this, "downLocalPath", index < 0 ? d : d.substring(index + 2));
				}
				finish();
			}
		});
		tv_new_folder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Held in a field so the dialog's confirm listener can read it later.
				editText = new EditText(SetUploadPathActivity.this);
				// The field starts with a default name and the cursor after it.
				String s = getResources().getString(R.string.new_folder1);
				editText.setText(s);
				editText.setSelection(s.length());
				AlertDialog.Builder builder = new AlertDialog.Builder(SetUploadPathActivity.this);
				builder.setView(editText);
				builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Copied to a field because the background runnable reads it after this
						// listener returns.
						s_editeText = editText.getText().toString();
						System.out.println("----s_editeText------->" + ConstantUtils.CLOUDMOVEDIR);
						if (intflag == 1 || intflag == 4) {
							// Directory creation is network I/O, so it runs off the UI thread; on
							// success the folder is relisted so the new entry appears, on failure
							// it is only logged.
							new Thread(new Runnable() {
								public void run() {
									try {
										Sardine sardine = SardineFactory.begin();
										sardine.createDirectory(ConstantUtils.CLOUDMOVEDIR + "/" + s_editeText);
										new FileThread(ConstantUtils.CLOUDMOVEDIR, context).start();
									} catch (Exception e) {
										e.printStackTrace();
										System.out.println("---tv_new_folder----e------------>" + e);
									}
								}
							}).start();
						} else if (intflag == 2 || intflag == 3) {
							// Local creation runs on the UI thread, then the folder is relisted in
							// the background.
							FileUtils.createDirs(ConstantUtils.LOCALMOVEDIR + "/" + s_editeText);
							new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			}
		});
		// Cloud modes start at ConstantUtils.host, and local modes 2, 3 and 5 start at sdPath; any
		// other value, such as -1, starts no listing and leaves the list empty.
		if (intflag != 1 && intflag != 4) {
			if (intflag == 2) {
				ConstantUtils.LOCALMOVEDIR = sdPath;
				new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
			} else if (intflag == 3) {
				ConstantUtils.LOCALMOVEDIR = sdPath;
				new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
			} else if (intflag == 5) {
				ConstantUtils.LOCALMOVEDIR = sdPath;
				new LocalFileThread(ConstantUtils.LOCALMOVEDIR).start();
			}
		} else {
			ConstantUtils.CLOUDMOVEDIR = ConstantUtils.host;
			new FileThread(ConstantUtils.CLOUDMOVEDIR, this).start();
		}
	}

	// 获得WIFI网关的地址
	public String getWifiWay() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifi.isWifiEnabled() == false)
			mWifi.setWifiEnabled(true);
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		WifiMac = wifiInfo.getMacAddress();
		if (WifiMac == null)
			WifiMac = "No Wifi Device";
		// The gateway arrives as an int; Formatter turns it into dotted-decimal text.
		return "http://" + FormatIP(mWifi.getDhcpInfo().gateway);
	}

	public static String FormatIP(int IpAddress) {
		return Formatter.formatIpAddress(IpAddress);
	}

	// 开启线程加载云文件列表
	public class FileThread extends Thread {
		private String url;
		private Context context;

		public FileThread(String url, Context context) {
			this.url = url;
			this.context = context;
		}

		public void run() {
			// A new list, handed to the UI thread in message 1, which is always sent, so after a
			// failed listing the adapter gets whatever was collected, possibly an empty list.
			ArrayList<DavResource> resList = new ArrayList<DavResource>();
			Sardine sardine = SardineFactory.begin();
			try {
				// The status callback is left empty, so only the returned resources matter.
				List<DavResource> resources = sardine.list(new GetResourceListen( ) {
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
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = resList;
			// Hands the list to the UI thread, where message 1 replaces the adapter.
			handler.sendMessage(msg);
		}
	}

	// 开启线程加载本地文件列表
	public class LocalFileThread extends Thread {
		private String url;

		public LocalFileThread(String url) {
			this.url = url;
		}

		public void run() {
			File file = new File(url);
			// listFiles returns null when the path is not a readable directory; the null is passed
			// on as it is.
			File[] files = file.listFiles();
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = files;
			handler.sendMessage(msg);
		}
	}

	// 文件移动线程
	public class MoveFileThread extends Thread {
		private String url;

		public MoveFileThread(String url) {
			this.url = url;
		}

		/**
		 * Moves the resource at url into the current cloud folder under its own file name; an
		 * IOException is only logged and no message is posted.
		 */
		public void run() {
			try {
				Sardine sardine = SardineFactory.begin();
				System.out.println("-------souceUrl---------->" + souceUrl);
				String fileName = FileUtils.getFileName(url);
				// File.separator is "/" on Android, so the target is the folder URL plus "/" plus
				// the name.
				sardine.move(url, ConstantUtils.CLOUDMOVEDIR + File.separator + fileName);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String s_editeText;
	private EditText editText;
}
