/*
 * Keeps a list of device UIDs stored through Dao, and asks the box at ConstantUtils.host for its
 * own UID and remote-access switch state through Sardine calls. It also lets the user flip that
 * switch, add UIDs by dialog or QR scan, and open a P2P tunnel to a chosen UID. Background threads
 * and SetRemoteAsyncTask report back by posting codes to reHandler: 1 and 2 set the switch state,
 * 3 and 4 end a connection attempt, and 6 delivers the box UID. A successful tunnel points
 * ConstantUtils.host and CLOUDCURRENTDIR at a loopback URL, so later WebDAV calls go through the
 * tunnel. onCreateView must run first: it creates the Sardine client and Dao that the other
 * methods use.
 */
package com.elnenix.sskcloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.P2pTunnelAgent;
import com.tutk.IOTC.sP2PTunnelSessionInfo;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.adapter.UidInfoAdapter;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.download.UidInfo;
import com.elnenix.sskcloud.utils.AddUidDialog;
import com.elnenix.sskcloud.utils.CancelDialog;
import com.elnenix.sskcloud.utils.CodeDialog;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.NetworkUitls;
import com.elnenix.sskcloud.utils.RenameDialog;
import com.zxing.activity.CaptureActivity;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 启动远程连接
 */
@SuppressLint("ValidFragment")
public class RemoteAccessFragment extends Fragment implements
		View.OnClickListener, P2PTunnelAPIs.IP2PTunnelCallback {
	/**
	 * Static, so all instances share it; refresh resets it to -1.
	 */
	public static int pos =-1;
	private Sardine sardine;
	private LinearLayout llPopup;
	private PopupWindow mpopupWindow;
	private View popView;
	public static boolean fresh = false;
	private Button btnCancel,btConfirm;
	private ImageView img_check1, img_check2;
	private EditText  ed_password;
	/**
	 * checkLeft is the "remember password" box and starts checked; P2pStart reads it to decide
	 * whether to store the password. checkright is the "show password" box.
	 */
	private boolean checkLeft = true, checkright = false;
	private TextView tv_suid;
	private ListView remoteList;
	/**
	 * Static pointer to the most recently created view of this fragment, set in onCreateView.
	 */
	public static RemoteAccessFragment remoteInstance = null;
	private RelativeLayout rlLoading;
	/**
	 * Created on the first connect and reused afterwards; P2pStart also copies it into
	 * ConstantUtils.m_P2p, and the worker thread starts the tunnel through that copy.
	 */
	private P2pTunnelAgent m_P2p = null;
	
	private RelativeLayout relative_uid_local,relative_scan,relative_uid;
	private RelativeLayout addUidRl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view_remote_access = inflater.inflate(R.layout.remote_access,
				container, false);
		// The client must exist before initView, because initView calls initData, whose threads
		// use sardine right away.
		sardine = SardineFactory.begin();
		initView(view_remote_access);
	    remoteInstance = this;
		return view_remote_access;
	}
    /**
     * Loads every stored UID again and builds a new adapter rather than updating the old one.
     * Handler case 6 and onActivityResult call it after saving a new UID.
     */
    public void refresh(){
    	pos = -1;
    	 uidList = dao.getUidInfos();
    	 uidAdapter=new UidInfoAdapter(getActivity(), uidList);
    	 remoteList.setAdapter(uidAdapter);
    }


	UidInfo info;
	TextView uidTv;
	private EditText edt_uid_input;
	/**
	 * Shows a one-item list; picking it copies the current text of uidTv, not the UID field, to
	 * the clipboard.
	 */
	public Dialog showCopyDialog(){

		Dialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle(getActivity().getResources().getString(R.string.hint))
			.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null)
		.setItems(new String[]{getActivity().getResources().getString(R.string.copy)}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				              String string = uidTv.getText().toString();
							   copy(string, getActivity());
							   Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.copyed), 2*1000).show();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
       return dialog;
	}

	/**
	 * content must be non-null; it is trimmed before it is stored, so " ABC " is copied as "ABC".
	 */
	public static void copy(String content,Context context)
	{
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
	
	/**
	 * All clickable rows use the fragment itself as listener, so every click goes through the id
	 * switch in onClick.
	 */
	private void initView(View view) {
		rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		addUidRl=(RelativeLayout) view.findViewById(R.id.addUidRl);
		relative_uid = (RelativeLayout) view.findViewById(R.id.remote_uidid);
		relative_uid.setOnClickListener(this);

		relative_scan = (RelativeLayout) view.findViewById(R.id.remote_scanid);
		relative_scan.setOnClickListener(this);
		
		relative_uid_local = (RelativeLayout) view.findViewById(R.id.rl_uid_local);
	    uidTv = (TextView) view.findViewById(R.id.uid);
		relative_uid_local.setOnClickListener(this);
		remoteList = (ListView) view.findViewById(R.id.remote_listviewid);
		imgSwitchRemote = (ImageView) view.findViewById(R.id.img_switch_remote);
		imgSwitchRemote.setOnClickListener(this);
		addUidRl.setOnClickListener(this);

		// initData fills uidList at once from Dao, so the adapter built next already has the
		// stored UIDs; only the remote queries finish later.
		initData();
        uidAdapter=new UidInfoAdapter(getActivity(), uidList);
    	remoteList.setAdapter(uidAdapter);
    	ItemOnLongClick();
	    
        remoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Without a network connection, tapping a row does nothing and shows no message.
			boolean connected = NetworkUitls.getInstance().isNetworkConnected(getActivity());
			if(connected){
				showPopMenu(uidList.get(position).getUid());
			}
		}
	});
	}
	
	/**
	 * Menu item ids 0 (rename) and 1 (delete) are the values that onContextItemSelected switches
	 * on.
	 */
	private void ItemOnLongClick() {
		remoteList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				    menu.add(0,0,0,RemoteAccessFragment.this.getResources().getString(R.string.updateuid));
					menu.add(0,1,0,RemoteAccessFragment.this.getResources().getString(R.string.deleteuid));
			}
	
	});
	}
	
	private int selectedPosition;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row id from the menu info is used directly as an index into uidList.
		selectedPosition = (int)info.id;
		switch (item.getItemId()) {
		case 0:
			new RenameDialog(getActivity(), uidList.get(selectedPosition).getUid()).show();
			break;
		case 1:
			new CancelDialog(getActivity(), uidList.get(selectedPosition).getUid()).show();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private ImageView imgSwitchRemote;
	/**
	 * Holds the state the icon shows; onClick sets it before the request, and handler cases 1 and
	 * 2 set it from the box's answer.
	 */
	private Boolean isOpenRemote = false;		//标识开启远程访问
	private Header[] headers;
	@Override
	public void onResume() {
		super.onResume();
		// Shows the box UID again when the view comes back, if the info thread has already found
		// it.
		if(!TextUtils.isEmpty(uid)){
		    uidTv.setText(uid);
		}
	}
	private String uid;
	private Dao dao;
	private List<UidInfo> uidList = new ArrayList<UidInfo>();
	private UidInfoAdapter uidAdapter;
	/**
	 * Runs two independent threads against the same host with no set order between them; each
	 * posts its result to reHandler.
	 */
	private void initData() {
		dao=new Dao(ConstantUtils.context);
		uidList=dao.getUidInfos();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The box UID is the value of the fourth header. With fewer than four headers
					// uid keeps its old value, null the first time, yet message 6 is still sent;
					// the handler then skips the text but still sets up the long-click.
					headers = sardine.getDevinformation(ConstantUtils.host);
					if (headers != null && headers.length > 0) {
						if(headers.length > 3){
							uid = headers[3].getValue();
						}
						Message msg = Message.obtain(reHandler, 6, uid);
						msg.sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The first header named "Switch" with the value "ON" or "OFF" decides the
					// icon; a "Switch" header with any other value is passed over and the search
					// goes on.
					Header[] headers = sardine
							.getRemotoSwitch(ConstantUtils.host);
					if (headers.length > 0) {
						for (int i = 0; i < headers.length; i++) {
							if ("Switch".equals(headers[i].getName())) {
								if ("ON".equals(headers[i].getValue())) {
									reHandler.sendEmptyMessage(1);
									break;
								} else if ("OFF".equals(headers[i].getValue())) {
									reHandler.sendEmptyMessage(2);
									break;
								}
							}
						}
					}
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	class SetRemoteAsyncTask extends AsyncTask<Object, Object, Object> {

		/**
		 * "ON" or "OFF", as passed by onClick.
		 */
		private String Switch;
		public SetRemoteAsyncTask(String Switch) {
			this.Switch = Switch;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				Header[] headers = sardine.setRemotoSwitch(ConstantUtils.host,
						Switch);
				// "Success" re-posts the state onClick already set in isOpenRemote; "Failed" and a
				// failed request post the other one, so the icon switches back.
				if (headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						System.out.println("---setAdminAsyncTask--headers-i-->"+ i + "--" + headers[i]);
						if ("Status".equals(headers[i].getName())) {
							if ("Success".equals(headers[i].getValue())) {
								if (isOpenRemote) {
									reHandler.sendEmptyMessage(1);
									break;
								} else {
									reHandler.sendEmptyMessage(2);
									break;
								}
							} else if ("Failed".equals(headers[i].getValue())) {
								if (isOpenRemote) {
									reHandler.sendEmptyMessage(2);
									break;
								} else {
									reHandler.sendEmptyMessage(1);
									break;
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				reHandler.sendEmptyMessage(isOpenRemote ? 2 : 1);
			}
			// There is no onPostExecute; all results reach the UI through reHandler.
			return null;
		}

	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
	 * worker messages are handled on that thread.
	 */
	@SuppressLint("NewApi")
	private Handler reHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Cases 1 and 2 only change the flag and the icon; they send no request.
			case 1:
				isOpenRemote = true;
				imgSwitchRemote.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_open));
				break;
			case 2:
				isOpenRemote = false;
				imgSwitchRemote.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_close));
				break;
			// Closes the loading overlay, switches MainActivity to the personal cloud view and
			// makes CloudFragment reload from the new tunnel host.
			case 3:
				rlLoading.setVisibility(View.GONE);
				remoteList.setEnabled(true);
				
				((MainActivity)getActivity()).switchPersonCloud();
				CloudFragment.instanc.initfresh();
				Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.remote_connectsuccess),Toast.LENGTH_SHORT).show();
				break;
			case 4:
				rlLoading.setVisibility(View.GONE);
				remoteList.setEnabled(true);
				Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.remote_connectfailure),Toast.LENGTH_SHORT).show();
				break;
				
			// A UID that Dao does not know yet is stored with the name "Uid" and an empty
			// password, and the list is rebuilt; a known UID is only shown. The long-click copy
			// listener is set again on every message 6.
			case 6:
				uid = (String)msg.obj;
				if(!TextUtils.isEmpty(uid)){
					uidTv.setText(uid);
					if(dao.isNewUid(uid))
					{
						info=new UidInfo();
						info.setUid(uid);
						info.setUidName("Uid");
						info.setUidPassword("");
						dao.saveUidInfos(info);
						refresh();
					}
				}
				uidTv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
					showCopyDialog();
						return false;
					}
				});
				break;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_left_checkid:
			// Flips only the stored choice and the icon; the choice takes effect when P2pStart
			// succeeds.
			if (checkLeft) {		//记住密码
				img_check1.setBackgroundResource(R.drawable.ico_check_false);
				checkLeft = false;
			} else {
				img_check1.setBackgroundResource(R.drawable.ico_check_true);
				checkLeft = true;
			}
			break;
		case R.id.dialog_right_checkid:		//显示密码
			// Changing the input type switches between masked and plain display of the same text.
			if (checkright) {
				img_check2.setBackgroundResource(R.drawable.ico_check_false);
				ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				checkright = false;
			} else {
				img_check2.setBackgroundResource(R.drawable.ico_check_true);
				ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				checkright = true;
			}
			break;
		case R.id.dialog_connect_cancelid:		//取消
			mpopupWindow.dismiss();
			break;
		case R.id.dialog_connect_confirmid:
			
			// The popup closes before the check, so an empty password leaves it closed with a
			// message, and the user must tap the row again.
			mpopupWindow.dismiss();
		
			if (!TextUtils.isEmpty(ed_password.getText().toString().trim())) {
				rlLoading.setVisibility(View.VISIBLE);
				remoteList.setEnabled(false);
				// The UID shown in the popup is passed as P2pStart's username.
				P2pStart(tv_suid.getText().toString().trim(),ed_password.getText().toString().trim());
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(R.string.remote_pwdnotnull),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.remote_uidid:
			// Does nothing until the info thread has supplied a UID.
			if (uid != null) {
				new CodeDialog(getActivity(), uid).show();
			}
			break;
		case R.id.img_switch_remote:		//开关远程连接
			// The flag and icon are flipped before the request is sent; SetRemoteAsyncTask
			// confirms that choice, or flips them back when the box refuses or cannot be reached.
			if (isOpenRemote) {
				isOpenRemote = false;
					imgSwitchRemote.setBackground(getResources().getDrawable(R.drawable.ico_close));
				new SetRemoteAsyncTask("OFF").execute(null, null, null);
			} else {
				isOpenRemote = true;
					imgSwitchRemote.setBackground(getResources().getDrawable(R.drawable.ico_open));
				new SetRemoteAsyncTask("ON").execute(null, null, null);
			}
			break;
		case R.id.remote_scanid:		//扫描二维码
			// Request code 0; onActivityResult does not check the request code and acts on any
			// RESULT_OK.
			Intent  scanInten = new Intent(this.getActivity(), CaptureActivity.class); 
		    startActivityForResult(scanInten, 0);
			break;
		case R.id.rl_uid_local:
			View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.local_password_set, null);
			edt_uid_input = (EditText)view2.findViewById(R.id.edt_uid_input);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
			builder2.setView(view2);
			builder2.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.remote_notfinish),Toast.LENGTH_SHORT).show();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			break;

		case R.id.addUidRl:
			new AddUidDialog(getActivity(), "Uid").show();
			break;
		}
	}


	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * The popup views are built on the first call and reused; each call fills in the chosen UID
	 * and its saved password. An empty saved password clears the field, so the text typed for one
	 * UID is not carried over to another.
	 */
	public void showPopMenu(String uid) {
		if (popView == null) {
			popView = View.inflate(getActivity(),R.layout.dialog_remote_connect, null);
			llPopup = (LinearLayout) popView.findViewById(R.id.ll_popup);
			
			tv_suid = (TextView) popView.findViewById(R.id.dialog_connect_suid);
			btnCancel = (Button) popView.findViewById(R.id.dialog_connect_cancelid);
			btConfirm = (Button) popView.findViewById(R.id.dialog_connect_confirmid);
			ed_password = (EditText) popView.findViewById(R.id.dialog_connect_edittextid);
			ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			img_check1 = (ImageView) popView.findViewById(R.id.dialog_left_checkid);
			img_check2 = (ImageView) popView.findViewById(R.id.dialog_right_checkid);
			
			btnCancel.setOnClickListener(this);
			btConfirm.setOnClickListener(this);
			img_check1.setOnClickListener(this);
			img_check2.setOnClickListener(this);
		}
		tv_suid.setText(uid);
		Dao dao=new Dao(getActivity());
		String savedPassword=dao.getPasswordUid(uid);
		if(!TextUtils.isEmpty(savedPassword))
		{
			ed_password.setText(savedPassword);
			// Puts the cursor after the filled-in password.
			ed_password.setSelection(savedPassword.length());
		}
		else
		{
			ed_password.setText("");
		}

			
		popView.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.fade_in));

		llPopup.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.push_bottom_in));
		
		// Created once and kept; the background drawable, focus and outside touch together let a
		// touch outside or the back key close it.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(getActivity());
			mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mpopupWindow.setOutsideTouchable(true);
		}
		
		mpopupWindow.setContentView(popView);
		mpopupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
		
		mpopupWindow.update();
		
	}

	@Override
	public void onTunnelStatusChanged(int nErrCode, int nSID) {
		// Only logs the change; no state here depends on tunnel status callbacks.
		Log.d("Sample_P2PTunnel", "TunnelStatusCB: SID[ " + nSID + "] ErrorCode["+ nErrCode + "]"); 
	}
	
	@Override
	public void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sessionInfo) {
		
	}
	
	/**
	 * Reuses one agent and stops any running tunnel before a new start. The start itself runs on a
	 * worker thread, and a return value of zero or more counts as success.
	 */
	private void P2pStart(String username,String password)
	{
		if (m_P2p == null) {
			m_P2p = new P2pTunnelAgent();
			ConstantUtils.m_P2p = m_P2p;
		}
		else 
		{
			ConstantUtils.m_P2p = m_P2p;
			m_P2p.P2pTunnelStop();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				int p = ConstantUtils.m_P2p.P2pTunnelStart(username,password);
				if (p >= 0)
				{
					CloudFragment.instanc.switchConnect();
					ConstantUtils.isFirst = false;
					ConstantUtils.P2P_HOSTURL = "http://127.0.0.1:" + ConstantUtils.localport;
					ConstantUtils.host = ConstantUtils.P2P_HOSTURL + "/webdav/";
					// With "remember" checked, the trimmed text of the password field is stored
					// for this UID; otherwise the stored password for it is cleared.
					if(checkLeft)
					{
						Dao dao=new Dao(getActivity());
						String sPassword=ed_password.getText().toString().trim();
						dao.updataUidPassword(username, sPassword);
					}
					else
					{
						Dao dao=new Dao(getActivity());
						dao.updataUidPassword(username, "");
					}
					ConstantUtils.isFirst = false;
					ConstantUtils.CLOUDCURRENTDIR = ConstantUtils.P2P_HOSTURL + "/webdav/";
					// Sent last, after host and CLOUDCURRENTDIR are set, so the CloudFragment
					// refresh in case 3 sees the tunnel URL.
					reHandler.sendEmptyMessage(3);
				}
				else
				{
					reHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanned UID arrives under the "result" extra; it is saved with the name "Uid" only
		// when Dao does not know it yet, which relies on initData having set dao.
		if (resultCode == Activity.RESULT_OK) {  
		     Bundle bundle = data.getExtras();  
		     String scanResult = bundle.getString("result");
		     if(dao.isNewUid(scanResult))
		     {
					info=new UidInfo();
					info.setUid(scanResult);
					info.setUidName("Uid");
					info.setUidPassword("");
					dao.saveUidInfos(info);
					refresh();
		    }
		  }
		}
}
