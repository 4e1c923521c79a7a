/*
 * Fragment that drives a device-side Baidu cloud sync and backup service through a Sardine client,
 * with login, sign-out, start, cancel and progress polling. Each action runs in an AsyncTask whose
 * request returns HTTP headers; these are copied into a map and checked for Status or PCS_Status
 * values, and the result is posted as an integer code to UIhandler, which updates views, shows
 * toasts and starts polling timers. IsHaveBind, CurrtentStatus and timer are shared between the
 * click handler, the background tasks and the handler. onCreateView must create the client before
 * the first status query, and the login fields exist only after showPopMenu has run once.
 */
package com.elnenix.sskcloud.fragment;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.DisplayUtil;
import com.elnenix.sskcloud.utils.LoadingProgressDialog;
import com.elnenix.sskcloud.utils.RoundProgressBar;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Acts as the click listener for every clickable view it wires up, in InitView and in the login
 * popup, and dispatches on the view id in onClick.
 */
public class BaiduCloudFragment extends Fragment implements OnClickListener {

	
	private TextView tv_singout;// 退出登录按钮
	private ImageView baiduyuniv;//百度登录界面
	private RelativeLayout rl_backup;
	private RelativeLayout rl_synch;// 同步
	private RelativeLayout rl_baiduCloudUser;

	/**
	 * Created once in onCreateView and used by every background task; each request targets
	 * ConstantUtils.host.
	 */
	private Sardine sardine ;
	
	private String	bindUseName;
	/**
	 * Expected directory pair: when the status query reports a different LocalDir or NetDiskDir
	 * while idle, BaiduCreatFolder is started to send this pair.
	 */
	private String localDir = "/tmp/run/mountd/sda1/baidu";
	private String NetDiskDir = "/aircloud";
	private TextView tv_use_name;
	/**
	 * At most one polling timer exists at a time: every starter checks for null before creating
	 * one, and every stop cancels it and sets it to null so a later start can build a fresh Timer.
	 */
	private Timer timer;
	/**
	 * Written from background tasks (login, sign-out, status query) and read on clicks; it decides
	 * whether backup and sync may run or the login popup opens instead.
	 */
	private Boolean IsHaveBind = false;
	/**
	 * Set to 2 or 3 by handler cases 5 and 11 or by the status query, and back to 1 on cancel or
	 * by cases 14 and 15; case 13 reads it to pick which progress bar to update.
	 */
	private int CurrtentStatus = 1;//1表示默认为未同步或备份状态，2.同步状态，3.备份状态
	private PopupWindow mpopupWindow;
	private View popView;
	private LinearLayout llPopup;
	private Button btn_login;
	private EditText edt_baidu_name;
	private EditText edt_baidu_password;
	/**
	 * Created on the first login attempt and reused; dismissed by handler cases 4 and 16 or by the
	 * status query when the device reports IDLE.
	 */
	private LoadingProgressDialog dialog;
	private RoundProgressBar roundProgressbar_backup;
	private RoundProgressBar roundProgressbar_syns;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baidu_cloud, container,
				false);
		// The client must exist before the status query below starts, because that task calls
		// sardine straight away.
		sardine = SardineFactory.begin();
		InitView(view);
		// Initial status query: it decides whether the user is already bound and whether a job is
		// running, and resumes polling if so.
		new getBaiduCloudMsgAsyncTask(1).execute(null, null, null);

		return view;
	}

	private void InitView(View view) {
		rl_baiduCloudUser = (RelativeLayout)view.findViewById(R.id.rl_baidu_cloud_user);
		int ScreenWidth = DisplayUtil.getInstance().getScreenWidth(getActivity());
		LayoutParams param = (LayoutParams) rl_baiduCloudUser.getLayoutParams();
		param.width = ScreenWidth;
		// The user panel keeps a 7:4 shape; for a 1080 px wide screen, 4*1080/7 = 4320/7 = 617 px
		// high after integer division.
		param.height = 4*ScreenWidth/7;
		rl_baiduCloudUser.setLayoutParams(param);
		// 登录按钮
		tv_singout = (TextView) view.findViewById(R.id.tv_singout);//退出按钮
		tv_singout.setOnClickListener(this);
		rl_synch = (RelativeLayout)view.findViewById(R.id.rl_syns);
		rl_synch.setOnClickListener(this);
		rl_backup = (RelativeLayout)view.findViewById(R.id.rl_baidu_backup);
		rl_backup.setOnClickListener(this);
		tv_use_name = (TextView) view.findViewById(R.id.tv_use_name);//登录百度云的显示的用户名
		baiduyuniv = (ImageView) view.findViewById(R.id.baiduyunid);
		baiduyuniv.setOnClickListener(this);
		//初始化RoundProgressBar
		roundProgressbar_backup = (RoundProgressBar) view.findViewById(R.id.roundProgressBar1);
		roundProgressbar_syns = (RoundProgressBar) view.findViewById(R.id.roundProgressBar2);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_singout:
			// The same text view is both sign-out and login: when bound it signs out, otherwise it
			// clears both progress bars and opens the login popup.
			if (IsHaveBind) {
				new SingOutBaiduAsyncTask().execute(null, null, null);
			} else {
				roundProgressbar_syns.setProgress(0);
				roundProgressbar_backup.setProgress(0);
				showPopMenu();
			}
			break;
		case R.id.baiduyunid://百度界面，点击登录出现登录界面
			if(!IsHaveBind){
				 roundProgressbar_syns.setProgress(0);
				roundProgressbar_backup.setProgress(0);
				showPopMenu();
			}
			break;
		case R.id.rl_baidu_backup:// 备份
			if (IsHaveBind) {
				 // While a backup runs, the sync tile is greyed and made unclickable so both jobs
				 // can't be started together.
				 rl_synch.setClickable(false);
				 rl_synch.setBackgroundColor(Color.rgb(204, 204, 204));
				// A second tap during a running backup (status 3) cancels it and restores the sync
				// tile at once, without waiting for the cancel result.
				if (CurrtentStatus == 3) {
					new SingoutSyncBackUpAsyncTask().execute(null, null, null);
					roundProgressbar_backup.setProgress(0);
					 rl_synch.setClickable(true);
					 rl_synch.setBackgroundColor(Color.WHITE);
				} else {
					new BackupBaiduAsyncTask().execute(null, null, null);
				}
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.isloginbaiduyun), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.rl_syns:// 同步
			if (IsHaveBind) {
				// Mirror of the backup case: the backup tile is locked while a sync runs, and a
				// tap during a running sync (status 2) cancels it.
				rl_backup.setClickable(false);
				rl_backup.setBackgroundColor(Color.rgb(204, 204, 204));
				if (CurrtentStatus == 2) {
					new SingoutSyncBackUpAsyncTask().execute(null, null, null);
					roundProgressbar_syns.setProgress(0);
					rl_backup.setClickable(true);
					rl_backup.setBackgroundColor(Color.WHITE);
				} else {
					new SynchronousBaiduAsyncTask().execute(null, null, null);
				}
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.isloginbaiduyun), Toast.LENGTH_SHORT)
						.show();
			}
			break;
			// This button exists only once showPopMenu has inflated the popup, so the two edit
			// fields are set whenever this branch runs.
			case R.id.btn_login:
				     // The popup is closed before the login request starts; the loading dialog
				     // shown by the task takes its place.
				     mpopupWindow.dismiss();
					new LogInBaiduAsyncTask(edt_baidu_name.getText().toString(),edt_baidu_password.getText().toString())
					.execute(null, null, null);
				break;
		default:
			break;
		}

	}

	// 显示登录popwindow
	public void showPopMenu() {
		// The popup view is inflated once and reused, so typed text stays in the fields until
		// handler case 4 clears them.
		if (null == popView) {
			popView = View.inflate(getActivity(), R.layout.baidu_login, null);
			llPopup = (LinearLayout) popView.findViewById(R.id.ll_popup);
			 btn_login = (Button) popView.findViewById(R.id.btn_login);
			 btn_login.setOnClickListener(this);
			 edt_baidu_name = (EditText) popView.findViewById(R.id.edt_baidu_name);
			 edt_baidu_password = (EditText) popView.findViewById(R.id.edt_baidu_password);
			// Clicks on this layout reach onClick and fall into its default branch, which does
			// nothing.
			llPopup.setOnClickListener(this);
		}

		popView.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fade_in));

		llPopup.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.push_bottom_in)); // 设置动画
		// The PopupWindow is built once and then only gets its content set and is shown again on
		// later calls.
		if (null == mpopupWindow) {
			// 实例化PopupWindow
			mpopupWindow = new PopupWindow(getActivity());
			// 需要设置一下属性，pop才能响应outside事件
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			//点击外面的控件也可以使得PopUpWindow dimiss
			mpopupWindow.setOutsideTouchable(true);
		}
		// 设置PopupWindow的View
		mpopupWindow.setContentView(popView);
		// 从底部弹出
		mpopupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
	@Override
	public void onResume() {
		super.onResume();

	}
 
	
	/**
	 * 设置本地目录和网盘目录
	 *
	 */
	class BaiduCreatFolder extends AsyncTask<Object, Object, Object>{

		/**
		 * Holds the directory pair passed in by the status query.
		 */
		private String LocalDir;
		private String NetDiskDir;
		public BaiduCreatFolder(String localDir,String netDiskDir){
			this.LocalDir = localDir;
			this.NetDiskDir = netDiskDir;
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Sends the directory settings and, only when the reply's Status header equals
			// Success, posts 16 so the handler dismisses the dialog and confirms.
			Header[] headers = sardine.setBaiduCloudMsg(ConstantUtils.host,localDir,NetDiskDir);
			if(headers != null && headers.length > 0){
				HashMap<String, String> headerMap = new HashMap<String, String>();
				for (int i = 0; i < headers.length; i++) {
					headerMap.put(headers[i].getName(), headers[i].getValue());
				}
				if(headerMap.get("Status") != null && headerMap.get("Status").equals("Success")){
					UIhandler.sendEmptyMessage(16);
				}
			}
			return null;
		}
	}
	
	/**
	 * 登陆百度
	 *
	 */
	class LogInBaiduAsyncTask extends AsyncTask<Object, Object, Object>{
		
		private String userName;
		private String password;
		public LogInBaiduAsyncTask(String userName,String password){
			this.password =  password;
			this.userName = userName;
		}
      
		/**
		 * Runs on the UI thread before the request, so the loading dialog is visible for the whole
		 * login.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog == null){
				new LoadingProgressDialog(getActivity());
				dialog = LoadingProgressDialog.show(getActivity(),getResources().getString(R.string.loginbaiduyuning), true, null);
			}
			dialog.show();
		};
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Any failure path (no headers, a Status other than Success, or an IOException)
				// posts 4, which toasts and clears both fields.
				Header[] headers = sardine.LoginBaidu(ConstantUtils.host,userName,password);
				if(headers != null && headers.length > 0){
					HashMap<String, String> headerMap = new HashMap<String, String>();
					for (int i = 0; i < headers.length; i++) {
						headerMap.put(headers[i].getName(), headers[i].getValue());
					}
					if(headerMap.get("Status") != null && headerMap.get("Status").equals("Success")){
						// On success the task does not post a UI message itself; it chains a
						// status query with argument 2, whose IDLE branch shows the user name and
						// dismisses the dialog.
						IsHaveBind = true;
						bindUseName = userName;
						new getBaiduCloudMsgAsyncTask(2).execute(null, null, null);
					}else {
						IsHaveBind = false;
						UIhandler.sendEmptyMessage(4);
					}
				} else {
					UIhandler.sendEmptyMessage(4);
				}
			} catch (IOException e) {
				e.printStackTrace();
				UIhandler.sendEmptyMessage(4);
			}
			return null;
		}
		
	}
	
	
	/**
	 * 退出百度云登录
	 * 
	 */
	class SingOutBaiduAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Only a Success reply changes state; an IOException or an empty header list posts
				// nothing, so the screen stays as it was.
				Header[] headers = sardine.SignOutBaidu(ConstantUtils.host);
				if (headers != null && headers.length > 0) {
					HashMap<String, String> headerMap = new HashMap<String, String>();
					for (int i = 0; i < headers.length; i++) {
						headerMap.put(headers[i].getName(),
								headers[i].getValue());
					}
					if ("Success".equals(headerMap.get("Status"))) {
						IsHaveBind = false;
						// Posts 9 to show the unbound labels, then asks the device to stop any
						// sync or backup still running.
						UIhandler.sendEmptyMessage(9);
						//如果退出登录后，做异步同步终止操作处理
						new SingoutSyncBackUpAsyncTask().execute(null, null,null);
						
					} else {
						UIhandler.sendEmptyMessage(10);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	
	/**
	 * 同步操作中取消操作. 同步和备份的界面中均可点击取消按钮
	 *
	 */
	class SingoutSyncBackUpAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Used for both sync and backup, since the device runs only one job at a time.
				Header[] headers = sardine
						.SingoutSyncBackUp(ConstantUtils.host);
				if (headers != null && headers.length > 0) {
					HashMap<String, String> headerMap = new HashMap<String, String>();
					for (int i = 0; i < headers.length; i++) {
						headerMap.put(headers[i].getName(),
								headers[i].getValue());
					}
					if ("Success".equals(headerMap.get("Status"))) {
						// Polling stops whether or not the device accepts the cancel; only a
						// Success reply resets the status here before posting 14.
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						CurrtentStatus = 1;
						UIhandler.sendEmptyMessage(14);
					} else {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						UIhandler.sendEmptyMessage(15);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * 点击同步按钮后的操作
	 * 
	 */
	class SynchronousBaiduAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// A leftover timer is stopped before the request so handler case 5 can create a
				// fresh one; its null check would skip creation otherwise.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				Header[] headers = sardine.syncBaidu(ConstantUtils.host);
				if (headers != null && headers.length > 0) {
					HashMap<String, String> headerMap = new HashMap<String, String>();
					for (int i = 0; i < headers.length; i++) {
						headerMap.put(headers[i].getName(),
								headers[i].getValue());
					}
					if ("Success".equals(headerMap.get("Status"))) {
						// 5 starts progress polling; 6 reports the failure and re-enables the
						// backup tile.
						UIhandler.sendEmptyMessage(5);
					} else {
						UIhandler.sendEmptyMessage(6);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Starts a backup on the device; mirrors the sync task but posts 11 on success and 12 on
	 * failure.
	 */
	class BackupBaiduAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				Header[] headers = sardine.BackupBaidu(ConstantUtils.host);
				if (headers != null && headers.length > 0) {
					HashMap<String, String> headerMap = new HashMap<String, String>();
					for (int i = 0; i < headers.length; i++) {
						headerMap.put(headers[i].getName(),
								headers[i].getValue());
					}
					if ("Success".equals(headerMap.get("Status"))) {
						UIhandler.sendEmptyMessage(11);
					} else {
						UIhandler.sendEmptyMessage(12);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	
	/**
	 * 同步备份--进度监测
	 *
	 */
	class checkOutProgressAsyncTask extends
			AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			try {
				Header[] headers = sardine.BaiduProgress(ConstantUtils.host);
				if (headers != null && headers.length > 0) {
					HashMap<String, String> headerMap = new HashMap<String, String>();
					for (int i = 0; i < headers.length; i++) {
						headerMap.put(headers[i].getName(),
								headers[i].getValue());

					}
					if ("Success".equals(headerMap.get("Status"))) {
						
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// ComplPercn and Stats are passed through as raw strings; handler case 13
						// parses them.
						bundle.putString("ComplPercn", headerMap.get("ComplPercn"));
						bundle.putString("Stats", headerMap.get("Stats"));
						msg.setData(bundle);
						msg.what = 13;
						UIhandler.sendMessage(msg);
					}else{
						// A reply without Success ends polling, so the progress bar keeps its last
						// value.
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * 首次与百度云的连接
	 * 
	 */
	class getBaiduCloudMsgAsyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Passed in as 1 from onCreateView and as 2 from the login task.
		 */
		private int Msgtimer;
		public getBaiduCloudMsgAsyncTask(int msgtimer){
			this.Msgtimer = msgtimer;
		}
		@Override
		protected Object doInBackground(Object... params) {
			try {
				Header[] headers =  sardine.getBaiduCloudMsg(ConstantUtils.host);
				if (headers.length > 0) {
					HashMap<String, String> headerMap = new HashMap<String, String>();
					for(int i=0;i<headers.length;i++){
						headerMap.put(headers[i].getName(),
								headers[i].getValue());
					}
					// Maps the device's PCS_Status to local state: UNLOG means not bound; IDLE
					// means bound with no job; BACKUPING and RESTOREING mean bound with a running
					// job, and polling resumes. Any other value changes nothing.
					if (headerMap.get("PCS_Status") != null
							&& headerMap.get("PCS_Status").equals("UNLOG")) {
						CurrtentStatus = 1;
						IsHaveBind = false;
						UIhandler.sendEmptyMessage(2);
					} else if (headerMap.get("PCS_Status") != null
							&& headerMap.get("PCS_Status").equals("IDLE")) {
						
						if(("".equals(headerMap.get("LocalDir"))) &&  headerMap.get("LocalDir") == null){
							new BaiduCreatFolder(localDir, NetDiskDir).execute(null, null, null);
						}
						if(("".equals(headerMap.get("NetDiskDir"))) &&  headerMap.get("NetDiskDir") == null){
							new BaiduCreatFolder(localDir, NetDiskDir).execute(null, null, null);
						}
						// Each check that finds the reported directory different from the expected
						// one starts its own BaiduCreatFolder; a missing key also counts as
						// different, since equals(null) returns false.
						if(!localDir.equals(headerMap.get("LocalDir"))){
							new BaiduCreatFolder(localDir, NetDiskDir).execute(null, null, null);
						}
						if(!NetDiskDir.equals(headerMap.get("NetDiskDir"))){
							new BaiduCreatFolder(localDir, NetDiskDir).execute(null, null, null);
						}
						if(!NetDiskDir.equals(headerMap.get("NetDiskDir")) && !localDir.equals(headerMap.get("LocalDir"))){
							new BaiduCreatFolder(localDir, NetDiskDir).execute(null, null, null);
							UIhandler.sendEmptyMessage(16);
						}
						
						// 说明已经绑定不需要登录了
						bindUseName = headerMap.get("UserName");
						IsHaveBind = true;
						UIhandler.sendEmptyMessage(1);
						// Closes the login dialog when this query was chained from a successful
						// login.
						if(dialog != null){
							dialog.dismiss();
						}
					} else if (headerMap.get("PCS_Status") != null
							&& headerMap.get("PCS_Status").equals("BACKUPING")) {
						// BACKUPING maps to status 3, so handler case 13 feeds the backup bar.
						CurrtentStatus = 3;
						if (timer == null) {
							timer = new Timer(true);
							// Resuming a running job starts polling after 4 s and then polls every
							// 4 s. A TimerTask is scheduled once, so each timer gets a new one.
							timer.schedule(new TimerTask() { public void run() { task.run(); } }, 4000, 4000);
						}
						bindUseName = headerMap.get("UserName");
						IsHaveBind = true;
						UIhandler.sendEmptyMessage(1);

					} else if (headerMap.get("PCS_Status") != null
							&& headerMap.get("PCS_Status").equals("RESTOREING")) {
						// RESTOREING maps to status 2, the sync state, so progress goes to the
						// sync bar.
						CurrtentStatus = 2;
						bindUseName = headerMap.get("UserName");
						IsHaveBind = true;
						UIhandler.sendEmptyMessage(1);
							if (timer == null) {
								timer = new Timer(true);
								timer.schedule(new TimerTask() { public void run() { task.run(); } }, 4000, 4000);
							}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	
	
	/**
	 * This shared task's run is what polls when resuming a job that was already running at start.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			new checkOutProgressAsyncTask().execute(null, null, null);
		}
	};


	/**
	 * Runs each message on the thread whose Looper it was created with; background tasks reach
	 * views only through these codes.
	 */
	private Handler UIhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1: shows the bound user name and turns the text button into sign-out.
				tv_use_name.setText(bindUseName);
				tv_singout.setText(getResources().getString(R.string.singout));
				break;
			case 2:
				tv_use_name.setText(getResources().getString(R.string.unbind));
				tv_singout.setText( getResources().getString(R.string.login));
				break;
			case 4:
				// Message 4, login failure: toasts, clears both fields and closes the loading
				// dialog.
				Toast.makeText(getActivity(),
						getResources().getString(R.string.loginfail), Toast.LENGTH_SHORT).show();
						edt_baidu_password.setText("");
						edt_baidu_name.setText("");
						dialog.dismiss();
				break;
			case 5:
				// Message 5, sync accepted: marks status 2 and polls after 1 s, then every 4 s,
				// unless a timer is already running.
				CurrtentStatus = 2;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.synchronousing), Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						new checkOutProgressAsyncTask().execute(null, null, null);
					}
				};
				if (timer == null) {
					timer = new Timer(true);
					timer.schedule(task, 1000, 4000);
				}

				break;
			case 6:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.synchronousfail), Toast.LENGTH_SHORT).show();
				 // Message 6: re-enables the backup tile that was locked when sync was tapped.
				 rl_backup.setClickable(true);
				break;
			case 9:
				tv_use_name.setText(getResources().getString(R.string.unbind));
				tv_singout.setText(getResources().getString(R.string.login));
				break;
			case 10:
				Toast.makeText(getActivity(),getResources().getString(R.string.exitbaiduyunfail), Toast.LENGTH_SHORT)
						.show();
				break;
			case 11:
				// Message 11, backup accepted: marks status 3 and starts polling with the same 1 s
				// delay and 4 s period.
				CurrtentStatus = 3;
				Toast.makeText(getActivity(),getResources().getString(R.string.backuping), Toast.LENGTH_SHORT).show();
				TimerTask task1 = new TimerTask() {
					@Override
					public void run() {
						new checkOutProgressAsyncTask().execute(null, null,
								null);
					}
				};
				if (timer == null) {
					timer = new Timer(true);
					timer.schedule(task1, 1000, 4000);
				}

				break;
			case 12:
				Toast.makeText(getActivity(),
						getResources().getString(R.string.backrequestfail), Toast.LENGTH_SHORT).show();
				 // Message 12: re-enables the sync tile that was locked when backup was tapped.
				 rl_synch.setClickable(true);
				break;
			case 13:
				Bundle b = msg.getData();
				String Strprogress = b.getString("ComplPercn");
				String stats = b.getString("Stats");
				Map<String, Object> map = new HashMap<String, Object>();
				String[] tokens = null;
				if(stats != null){
					tokens = stats.split(" ");
				}
				// Stats is a space-separated list of key:value tokens. For example, "a:1 b:2"
				// gives {a=1, b=2}. Every token must contain a colon, or keyValue[1] throws.
				for (int i = 0; tokens != null && i < tokens.length; i++) {
					String[] keyValue = tokens[i].split(":");
					map.put(keyValue[0], keyValue[1]);
					
				}
				// ComplPercn is read as a whole-number percentage; for example "75" gives 75, and
				// the bar receives 75/10 = 7.
				final int progress = Integer.parseInt(Strprogress);
				if(CurrtentStatus == 2){
					Log.e("同步进度为-----------------", progress+"");
                    rl_backup.setClickable(false);
                  //开启一个线程去更新进度条
                    new Thread(new Runnable() {
						@Override
						public void run() {
							//设置进度条进度

							roundProgressbar_syns.setProgress(progress/10);
		 
						}
					}).start();
                    // Polling stops only when the percentage is exactly 100; a job stuck below 100
                    // keeps polling until it is cancelled.
                    if(progress == 100  && timer != null){
    					timer.cancel();
						timer = null;
    				}
              }else if(CurrtentStatus == 3){
            	  Log.d("备份进度为==========", progress+"");
            	// 开启一个线程去更新进度条
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 设置进度条进度
                        roundProgressbar_backup.setProgress(progress/10);  
					}
				}).start();

				if (progress == 100 && timer != null) {
					timer.cancel();
					timer = null;
				}
            }
				
				break;
			case 14:
				// Message 14, cancel accepted: returns to the idle status.
				CurrtentStatus = 1;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.backupsuccess), Toast.LENGTH_SHORT).show();
							break;
			case 15:
				// Message 15: the device refused the cancel; polling has already stopped and the
				// status returns to 1 anyway.
				CurrtentStatus = 1;
				Toast.makeText(getActivity(),
						getResources().getString(R.string.backupfail), Toast.LENGTH_SHORT).show();

				break;
			case 16:
				// Message 16: directory settings confirmed; closes the dialog if one exists.
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(getActivity(), getResources().getString(R.string.isbackorsynok), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	//验证语言问题
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		// True when the locale's language code ends in "zh", for example "zh" gives true and "en"
		// gives false.
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

}
