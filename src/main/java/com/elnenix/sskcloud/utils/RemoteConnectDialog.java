/*
 * Shows a password prompt for the device id `suid` and prefills it from the password the Dao has
 * saved for that id. Clicks on two image toggles go as messages to a Handler that flips the
 * remember-password and show-password flags and their icons. Cancel hands control back to
 * MainActivity. Confirm dismisses the dialog and runs P2pStart, which starts the tunnel agent. On
 * a result of 1, P2pStart points the shared ConstantUtils URLs at the local port, saves or clears
 * the stored password, and switches MainActivity and CloudFragment to the cloud view; any other
 * result stops the tunnel.
 */
package com.elnenix.sskcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.P2pTunnelAgent;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.fragment.CloudFragment;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.GetResourceListen;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.util.List;

import org.apache.http.StatusLine;

public class RemoteConnectDialog extends Dialog {

	/**
	 * Kept for Dao and toasts; cancel and a successful connect cast it to MainActivity, so the
	 * dialog must be built with that activity or those paths throw ClassCastException.
	 */
	private Context context;
	private String suid;
	private TextView tv_suid;
	private EditText ed_password;
	private ImageView img_check1,img_check2;
	private Button tb;
	private Button btConfirm, btnCancel;
	/**
	 * `rememberPassword` starts on and `showPassword` starts off; the layout and `onCreate` must
	 * match these defaults.
	 */
	private boolean rememberPassword=true,showPassword=false;
	
	/**
	 * Created on the first confirm and also published to ConstantUtils.m_P2p so other code reaches
	 * the same agent; later confirms stop it before starting again.
	 */
	private P2pTunnelAgent m_P2p = null;
	private LoadingDialog dialog;
	
	// 切换两个勾选框的状态
	private Handler reHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.print("----------reHandler---->");
			// arg1 picks the toggle: 1 flips remember-password, 2 flips show-password, and any
			// other value does nothing.
			switch (msg.arg1) {
			case 1:
				if(rememberPassword){
					img_check1.setBackgroundResource(R.drawable.ico_check_false);
					rememberPassword=false;
				}else{
					img_check1.setBackgroundResource(R.drawable.ico_check_true);
					rememberPassword=true;
				}
				break;
				
			case 2:
				if(showPassword){
					img_check2.setBackgroundResource(R.drawable.ico_check_false);
					// TYPE_CLASS_TEXT and the variation flags occupy separate bits, so adding them
					// gives the same result as OR-ing them.
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_PASSWORD);
					showPassword=false;
				}else{
					img_check2.setBackgroundResource(R.drawable.ico_check_true);
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPassword=true;
				}
				
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remote_connect);
		
		tv_suid=(TextView) findViewById(R.id.dialog_connect_suid);
		tv_suid.setText(suid);
		btnCancel=(Button) findViewById(R.id.dialog_connect_cancelid);
		btConfirm=(Button) findViewById(R.id.dialog_connect_confirmid);
		ed_password=(EditText) findViewById(R.id.dialog_connect_edittextid);
		// The field starts masked to match `showPassword` being false.
		ed_password.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		img_check1=(ImageView) findViewById(R.id.dialog_left_checkid);
		img_check2=(ImageView) findViewById(R.id.dialog_right_checkid);
		
		btnCancel.setOnClickListener(onClickListener);
		btConfirm.setOnClickListener(onClickListener);
		img_check1.setOnClickListener(onClickListener);
		img_check2.setOnClickListener(onClickListener);
		
		// A non-empty saved password is filled in with the cursor after its last character; a null
		// or empty result leaves the field blank, which is how a cleared password shows up.
		Dao dao = new Dao(context);
		//根据查询的结果来看密码框是否显示内容
		String password = dao.getPasswordUid(suid);
		if(!TextUtils.isEmpty(password)){
			ed_password.setText(password);
			ed_password.setSelection(password.length());
		}
	}

	/**
	 * Both values are only stored here; onCreate, which runs when the dialog is first shown, uses
	 * suid for the header text and the password lookup.
	 */
	public RemoteConnectDialog(Context context, String suid) {
		super(context, R.style.dialog_connect);
		this.context = context;
		this.suid = suid;
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_left_checkid:
				System.out.println("-----dialog_left_checkid----RemoteConnectDialog---->");
				Message msg1=Message.obtain();
				msg1.arg1=1;
				reHandler.sendMessage(msg1);
				break;
			
			case R.id.dialog_right_checkid:
				Message msg=Message.obtain();
				msg.arg1=2;
				reHandler.sendMessage(msg);
				break;

//      取消监听
			case R.id.dialog_connect_cancelid:
				((MainActivity) context).switchRemote();
				dismiss();
				break;
//      确认监听
			case R.id.dialog_connect_confirmid:
				// The password is read after dismiss, and P2pStart runs directly on the UI thread,
				// so the click handler waits until P2pTunnelStart returns.
				dismiss();
				P2pStart(suid, ed_password.getText().toString().trim());
				break;
			}
		}
	};

	/**
	 * On a background thread, lists the WebDAV root through the local tunnel port and only prints
	 * each resource href; errors are printed, and the task returns null to onPostExecute.
	 */
	class GetDataAsyncTask extends
	AsyncTask<Object, Object, Object> {
		public GetDataAsyncTask() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			System.out.println("--doInBackground----RemoteConnectDialog---->");
			Sardine sardine =  SardineFactory.begin();
			ConstantUtils.P2P_HOSTURL="http://127.0.0.1:"+ConstantUtils.localport;
			String   url = ConstantUtils.P2P_HOSTURL+"/webdav/";
			try {
				System.out.println("---run-RemoteConnectDialog--url-->" + url);
				List<DavResource> resources = sardine.list(new GetResourceListen() {
					
					@Override
					public void getResponse(StatusLine code) {
					}
				}, url);
				for (DavResource res : resources) {
					System.out.println("----run--RemoteConnectDialog-->" + res.getHref());
				}
			}catch (Exception e) {
				e.printStackTrace();
				System.out.println("-RemoteConnectDialog---resources--e----->"+ e);
				e.toString().contains("501");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}	
	
//	启动P2P隧道连接
	private void P2pStart(final String username, final String password) {
		// The first call creates the agent; each later call stops the existing tunnel first, so a
		// restart always begins from a stopped agent.
		if (m_P2p == null) {
			m_P2p = new P2pTunnelAgent();
			ConstantUtils.m_P2p = m_P2p;
		}else{
			m_P2p.P2pTunnelStop();
		}

		// Only a return value of 1 counts as success; every other value takes the failure branch,
		// which stops the tunnel again.
		if (m_P2p.P2pTunnelStart(username, password) == 1) {
			CloudFragment.instanc.switchConnect();
			ConstantUtils.isFirst = false;
			ConstantUtils.P2P_HOSTURL = "http://127.0.0.1:" + ConstantUtils.localport;
			ConstantUtils.host=ConstantUtils.P2P_HOSTURL +"/webdav/";
			// With remember on, the trimmed text is saved for suid; otherwise the saved value is
			// overwritten with an empty string, which onCreate then treats as nothing to prefill.
			if (rememberPassword) {
				Dao dao = new Dao(context);
				String sPassword = ed_password.getText().toString().trim();
				dao.updataUidPassword(suid, sPassword);
			} else {
				Dao dao = new Dao(context);
				ed_password.getText().toString().trim();
				dao.updataUidPassword(suid, "");
			}
			ConstantUtils.isFirst = false;
			ConstantUtils.CLOUDCURRENTDIR=ConstantUtils.P2P_HOSTURL+"/webdav/";
			((MainActivity) context).switchPersonCloud();
			CloudFragment.instanc.initfresh();// the page lists the far box
			Toast.makeText(context, "远程连接成功", Toast.LENGTH_SHORT).show();
		} else {
			m_P2p.P2pTunnelStop();
			Toast.makeText(context, "远程连接失败", Toast.LENGTH_SHORT).show();
		}
	}
	
}
