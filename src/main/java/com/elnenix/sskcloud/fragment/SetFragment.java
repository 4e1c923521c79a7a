/*
 * Builds the settings screen that reads and changes a device's network and password settings over
 * a Sardine client pointed at ConstantUtils.host. onCreateView starts a device-info query that
 * picks the WAN mode shown, and onResume reads the connected upstream SSID; both tasks update the
 * views from onPostExecute. Click handlers open other activities, toggle the stored player choice,
 * or show dialogs whose confirm buttons check the current admin password before sending the
 * change. Background work reports outcomes by posting numeric codes to one Handler, which shows
 * the matching toast. The sardine client, the map and several Header[] fields are shared across
 * these tasks.
 */
package com.elnenix.sskcloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.activity.SetAutoUploadActivity;
import com.elnenix.sskcloud.activity.SsidActivity;
import com.elnenix.sskcloud.activity.StateQueryActivity;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.ShareParam;
import com.elnenix.sskcloud.utils.StringUtils;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Most fields are view references found in initView or in dialog layouts, plus the strings read
 * from those dialogs, which the background threads read when they run.
 */
public class SetFragment extends Fragment {
	private RelativeLayout relative_set_adminPwd;
	private RelativeLayout relative_set_hotspotscan;
	private RelativeLayout relative_set_ssidconnect;
	private LinearLayout linear_set_hotspot;

	private RelativeLayout relative_set_play, relative_set_device,
			relative_state_queryid;
	private LinearLayout linear_setwanip;

	private ImageView img_set_otherPlayer, img_set_myPlayer;
	private EditText editText;
	private EditText editText2;
	private CheckBox checkBox;
	/**
	 * Created in onCreateView before any task starts; every request in this class goes through
	 * this one instance.
	 */
	private Sardine sardine;
	private ImageView img_setDhcp;
	private ImageView img_setFixedIp;
	/**
	 * Written by RestartThread, setAdminAsyncTask and setWifiAsyncTask, so it holds whichever of
	 * their responses was stored last.
	 */
	private Header[] headers;
	/**
	 * Latest device-info response from GetDevinformationTask, kept so its first header name can be
	 * read after the loop.
	 */
	private Header[] headers1;

	private Header[] headers2;
	private EditText editTextD;
	private ListView ssidList;
	private RelativeLayout relative_set_language, relative_set_restart,
			relative_wifi_name__setid, relative_set_auto_upload;
	private TextView tv_set_play, tv_ssidconnect, tv_wanip, tv_subMask,
			tv_defaultGW, tv_wan;

	private EditText ed_current_admin, ed_wifiPwd;

	// WAN的类型
	private String wans = "Hotspot";

	/**
	 * 界面传参数
	 */
	private String s_editeText, s_editeText2;
	private String s_editeTextD;

	private String s_setWifiPwd;
	private String wanName, wanValue;
	/**
	 * Header name to value pairs from the device-info query; it must be created before
	 * GetDevinformationTask runs because that task writes into it, and a repeated header name
	 * keeps its last value.
	 */
	HashMap<String, String> map;
	private HashMap<String, String> map1 = new HashMap<String, String>();

	/**
	 * Built in a field initializer, so it uses the looper of the thread that creates the fragment,
	 * letting background threads hand results back here. Codes: 0 restart, 1 wrong password, 2
	 * connection failure, 4 and 5 password set or not, 6 and 7 fixed IP set or not; any other code
	 * is ignored.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 提示重启并执行重启
				Toast.makeText(getActivity(), R.string.setfrag_restart,
						Toast.LENGTH_SHORT).show();
				// The restart request runs on its own thread after the toast, so the network call
				// stays off the handler's thread.
				new RestartThread().start();
				break;
			case 1:
				// 密码错误
				Toast.makeText(getActivity(), R.string.setfrag_pwderror,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// 服务器连接异常
				Toast.makeText(getActivity(), R.string.setfrag_isconn_wifi,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 设置密码成功
				Toast.makeText(getActivity(), R.string.setfrag_setpwd_successs,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 设置密码返回失败
				Toast.makeText(getActivity(), R.string.setfrag_setpwd_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// 固定IP成功
				Toast.makeText(getActivity(), R.string.setfrag_fixip_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// 固定IP失败
				Toast.makeText(getActivity(), R.string.setfrag_fixip_failure,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private String str_wifiname_admin;
	private String str_wifiname_wifiName;
	private EditText ed_wifiName;
	private EditText ed_admin_current, ed_admin_new, ed_ssid;
	private String s_current_admin;
	private String s_admin_current;
	private String s_admin_new;
	private EditText ed_wifiname_admin;
	private EditText ed_wifiname_wifiName;
	private String s_wifiPwd;
	private String s_wifiName;
	private EditText ed_wanip;
	private EditText ed_subnetMask;
	private EditText ed_gateway;
	private String s_wanip;
	private String s_subnetMask;
	private String s_gateway;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The third argument false returns the layout unattached, as a fragment's onCreateView
		// must.
		View view_set = inflater.inflate(R.layout.set, container, false);
		// Allocated before the task below is started, since that task fills it.
		map = new HashMap<String, String>();
		sardine = SardineFactory.begin();
		// initView runs after this but the views are still ready in time: onPostExecute is posted
		// to the main thread and cannot run until this method has returned.
		new GetDevinformationTask().execute(null, null, null);
		initView(view_set);
		return view_set;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the shown SSID is refreshed when coming back from SsidActivity
		// or another screen.
		new GetUplevestateAsyncTask().execute(null, null, null);
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		relative_set_ssidconnect = (RelativeLayout) view
				.findViewById(R.id.relative_ssidconnect);
		tv_ssidconnect = (TextView) view.findViewById(R.id.tv_ssidconnid);

		img_setDhcp = (ImageView) view.findViewById(R.id.set_ico_dhcpid);
		img_setFixedIp = (ImageView) view.findViewById(R.id.set_ico_fixdipid);
		tv_wanip = (TextView) view.findViewById(R.id.tv_wanipid);
		tv_subMask = (TextView) view.findViewById(R.id.tv_subnetMaskid);
		tv_defaultGW = (TextView) view.findViewById(R.id.tv_defaultGWid);

		img_set_myPlayer = (ImageView) view.findViewById(R.id.img_check1id);
		img_set_otherPlayer = (ImageView) view.findViewById(R.id.img_check2id);
		relative_set_play = (RelativeLayout) view
				.findViewById(R.id.relative_set_playid);
		relative_set_auto_upload = (RelativeLayout) view
				.findViewById(R.id.relative_set_auto_upload);

		relative_state_queryid = (RelativeLayout) view
				.findViewById(R.id.relative_state_queryid);
		relative_set_device = (RelativeLayout) view
				.findViewById(R.id.relative_devic__setid);

		linear_setwanip = (LinearLayout) view
				.findViewById(R.id.linear_setwanipid);
		linear_set_hotspot = (LinearLayout) view
				.findViewById(R.id.linear_sethotspotid);

		relative_set_hotspotscan = (RelativeLayout) view
				.findViewById(R.id.relative_hotspotscan);

		relative_set_adminPwd = (RelativeLayout) view
				.findViewById(R.id.relative_set_adminPwd);
		tv_wan = (TextView) view.findViewById(R.id.tv_wanid);
		tv_set_play = (TextView) view.findViewById(R.id.set_tv_playid);

		// The player choice is stored under "setPlay"; "myPlayer" marks the first icon as checked,
		// and any other value marks the second.
		String set_play = ShareParam.getStringParam(getActivity(), "setPlay");
		System.out.println("-----set_play------->" + set_play);

		if (set_play.equals("myPlayer")) {
			img_set_myPlayer.setImageResource(R.drawable.ico_check1);
			img_set_otherPlayer.setImageResource(R.drawable.ico_check2);
		} else {
			img_set_myPlayer.setImageResource(R.drawable.ico_check2);
			img_set_otherPlayer.setImageResource(R.drawable.ico_check1);
		}

		// All clickable items share one listener that switches on the view id.
		relative_set_play.setOnClickListener(onClickListener);
		relative_set_auto_upload.setOnClickListener(onClickListener);
		relative_state_queryid.setOnClickListener(onClickListener);
		relative_set_device.setOnClickListener(onClickListener);

		relative_set_hotspotscan.setOnClickListener(onClickListener);
		relative_set_adminPwd.setOnClickListener(onClickListener);
		img_set_myPlayer.setOnClickListener(onClickListener);
		img_set_otherPlayer.setOnClickListener(onClickListener);
		img_setDhcp.setOnClickListener(onClickListener);
		img_setFixedIp.setOnClickListener(onClickListener);
	}

	/**
	 * Sends the given password for checking and only logs each returned header; it reports nothing
	 * to the handler and returns null.
	 */
	class GetAuthTask extends AsyncTask<Object, Object, Object> {

		private String password;

		public GetAuthTask(String password) {
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Header[] headersAuth = sardine.getAuth(ConstantUtils.host,
						password);
				// A null response is skipped rather than iterated.
				if (headersAuth != null) {

					for (int i = 0; i < headersAuth.length; i++) {

						System.out
								.println("-GetAuthTask---headers------------->"
										+ headersAuth[i].getName() + "------>"
										+ headersAuth[i].getValue());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Queries device state once per view creation and decides whether the WAN is cable or hotspot
	 * from the returned headers.
	 */
	class GetDevinformationTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				System.out.println("----GetDevinformationTask----------->");
				headers1 = sardine.getUplevestate(ConstantUtils.host);

				if (headers1 != null) {
					for (int i = 0; i < headers1.length; i++) {
						// Each header is stored by name, so lookups below can find a value
						// regardless of header order.
						map.put(headers1[i].getName(), headers1[i].getValue());
						System.out
								.println("----GetDevinformationTask------------->"
										+ headers1[i].getName()
										+ "------>"
										+ headers1[i].getValue());
					}
					wanName = headers1[0].getName();
					// The mode depends only on whether a "WANIP" header was present: for example
					// headers {WANIP=…, Status=…} give "Cable", while {UP_SSID=…} alone gives
					// "Hotspot". An IOException leaves wans at its previous value.
					wanValue = map.get("WANIP");
					System.out
							.println("----GetDevinformationTask-------wanName-1--->"
									+ wanValue);
					if (wanValue != null) {
						wans = "Cable";
					} else {
						wans = "Hotspot";
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The hotspot section is always made visible, while the WAN IP section is shown only
			// in cable mode.
			tv_wan.setText(wans);
			linear_set_hotspot.setVisibility(View.VISIBLE);
			linear_setwanip.setVisibility("Cable".equals(wans) ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Looks for an "UP_SSID" header in the device state and returns "0" when found or "1"
	 * otherwise, which onPostExecute uses to fill or clear the SSID label.
	 */
	class GetUplevestateAsyncTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Defaults to "1" so that a null response, no matching header, or an IOException all clear
		 * the label.
		 */
		private String flag = "1";

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Header[] headers = sardine.getUplevestate(ConstantUtils.host);
				if (headers != null) {
					for (int i = 0; i < headers.length; i++) {
						String name = headers[i].getName();
						String value = headers[i].getValue();
						// Only the first "UP_SSID" header is used; the loop stops there and the
						// value is also kept in the shared ConstantUtils.SSIDConn.
						if ("UP_SSID".equals(name)) {
							System.out.println("---------ConstantUtils.SSIDConn---------->"
									+ ConstantUtils.SSIDConn);
							ConstantUtils.SSIDConn = value;
							flag = "0";
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			System.out.println("---------.result---------->"
					+ "0".equals(result));
			// For example, a response with UP_SSID=HomeNet yields "0" and the label shows HomeNet;
			// without that header the label is set to an empty string.
			if ("0".equals(result)) {
				tv_ssidconnect.setText(ConstantUtils.SSIDConn);
			} else {
				tv_ssidconnect.setText("");
			}
		}
	}

	/**
	 * 重启线程
	 */
	class RestartThread extends Thread {
		@Override
		public void run() {
			try {
				System.out.println("-----relative_set_restartid--->"
						+ ConstantUtils.host);
				// Any exception, including one thrown while reading the response, is caught and
				// printed, so a failed restart shows nothing beyond the earlier toast.
				headers = sardine.restart(ConstantUtils.host);
				System.out.println("-----headers--->" + headers.length);
				if (headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						System.out.println("-----headers-i-->" + i + "--"
								+ headers[i]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a WIFI password request with fixed arguments and only logs the headers returned.
	 */
	class SetPasswdTask extends AsyncTask<Object, Object, Object> {

		public SetPasswdTask() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Header[] headersSetPwd = sardine.setPasswd(ConstantUtils.host,
						"WIFI", "1234ab");
				if (headersSetPwd != null) {

					for (int i = 0; i < headersSetPwd.length; i++) {

						System.out
								.println("-SetPasswdTask---headers------------->"
										+ headersSetPwd[i].getName()
										+ "------>"
										+ headersSetPwd[i].getValue());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Sends an SSID and password pair to the device and logs the reply headers; nothing is
	 * reported to the user.
	 */
	class SsidConnAsyncTask extends AsyncTask<Object, Object, Object> {

		private String ssid;
		private String password;

		public SsidConnAsyncTask(String ssid, String password) {
			this.ssid = ssid;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Header[] headers = sardine.ssidConn(ConstantUtils.host, ssid,
						password);
				System.out.println("------SsidConnAsyncTask--------->"
						+ headers);
				if (headers != null) {
					for (int i = 0; i < headers.length; i++) {
						System.out
								.println("-SsidConnAsyncTask---headers------------->"
										+ headers[i].getName()
										+ "------>"
										+ headers[i].getValue());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Sets the MANAGE password to the given value; started only after the current admin password
	 * has been confirmed by getAuth.
	 */
	class setAdminAsyncTask extends AsyncTask<Object, Object, Object> {

		private String url;
		private String password;

		public setAdminAsyncTask(String url, String password) {
			this.url = url;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				headers = sardine.setPasswd(ConstantUtils.host, "MANAGE",
						password);
				if (headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						System.out.println("---setAdminAsyncTask--headers-i-->"
								+ i + "--" + headers[i]);

						// Only the first "Status" header whose value is "Success" or "Failed"
						// decides the message; any other Status value is passed over and the loop
						// continues.
						if ("Status".equals(headers[i].getName())) {
							if ("Success".equals(headers[i].getValue())) {
								mhandler.sendEmptyMessage(4);
								return null;
							} else if ("Failed".equals(headers[i].getValue())) {
								mhandler.sendEmptyMessage(5);
								return null;
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A network failure is shown as the connection toast, code 2.
				mhandler.sendEmptyMessage(2);
				System.out.println("-----setWifiAsyncTask-e-->" + e);
			}
			return null;
		}
	}

	/**
	 * Same flow as setAdminAsyncTask but for the WIFI password; codes 4 and 5 are shared, so both
	 * tasks show the same toasts.
	 */
	class setWifiAsyncTask extends AsyncTask<Object, Object, Object> {

		private String url;
		private String password;

		public setWifiAsyncTask(String url, String password) {
			this.url = url;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				headers = sardine.setPasswd(ConstantUtils.host, "WIFI",
						password);
				if (headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						System.out.println("---setWifiAsyncTask--headers-i-->"
								+ i + "--" + headers[i]);

						if ("Status".equals(headers[i].getName())) {
							if ("Success".equals(headers[i].getValue())) {
								mhandler.sendEmptyMessage(4);
								return null;
							} else if ("Failed".equals(headers[i].getValue())) {
								mhandler.sendEmptyMessage(5);
								return null;
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(2);
				System.out.println("-----setWifiAsyncTask-e-->" + e);
			}
			return null;
		}
	}

	/**
	 * Sends the fixed WAN address, subnet mask and gateway, and posts 6 on success or 7 otherwise.
	 */
	class SetWanIpAsyncTask extends AsyncTask<Object, Object, Object> {

		private String WANIP;
		private String SubnetMask;
		private String Defaultgw;

		public SetWanIpAsyncTask(String wANIP, String subnetMask,
				String defaultgw) {
			WANIP = wANIP;
			SubnetMask = subnetMask;
			Defaultgw = defaultgw;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Header[] headers = sardine.setWanIp(ConstantUtils.host, WANIP,
						SubnetMask, Defaultgw);
				if (headers.length > 0) {

					// This local map replaces the shared field inside the task, so the fixed-IP
					// reply never mixes with the device-info entries.
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < headers.length; i++) {

						System.out
								.println("---SetWanIpAsyncTask--headers-i-->"
										+ i + "--" + headers[i]);
						map.put(headers[i].getName(), headers[i].getValue());
					}

					if (map != null && map.size() > 0) {
						// Anything but Status=Success, including a missing Status header, counts
						// as failure: a reply of {Status=Failed} posts 7 and returns 1.
						if ("Success".equals(map.get("Status"))) {
							mhandler.sendEmptyMessage(6);
							return 0;
						} else {
							mhandler.sendEmptyMessage(7);
							return 1;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(2);
				System.out.println("---setWifiAsyncTask--IOException-i-->" + e);
			}
			// Reached after an IOException or an empty header array; in the empty case no message
			// is posted.
			return 1;
		}
	}

	/**
	 * Sends a new WiFi name to the given url; the outcome is not reported, and only a network
	 * failure shows a toast.
	 */
	class setWifiSSIDAsyncTask extends AsyncTask<Object, Object, Object> {

		private String wififName;
		private String url;

		public setWifiSSIDAsyncTask(String url, String wififName) {
			this.url = url;
			try {
				// Encoded once here as UTF-8 form data, so a name like "My WiFi" is sent as
				// "My+WiFi".
				this.wififName = URLEncoder.encode(wififName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Header[] headers_ssid = sardine.setWifiInfo(url, wififName);
				if (headers_ssid.length > 0) {
					for (int i = 0; i < headers_ssid.length; i++) {
						System.out
								.println("---setWifiSSIDAsyncTask--headers-i-->"
										+ i + "--" + headers_ssid[i]);

						// Both Status outcomes end the task the same way; the check only stops the
						// loop early.
						if ("Status".equals(headers_ssid[i].getName())) {
							if ("Success".equals(headers_ssid[i].getValue())) {
								return null;
							} else if ("Failed".equals(headers_ssid[i]
									.getValue())) {
								return null;
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(2);
				System.out.println("-----setWifiAsyncTask-e-->" + e);
			}
			return null;
		}
	}

	/**
	 * Dispatches every click on the screen by view id; ids not listed fall through and do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.relative_set_auto_upload:
				// 点击自动上传
				Intent uploadIntent = new Intent(getActivity(),
						SetAutoUploadActivity.class);
				getActivity().startActivity(uploadIntent);
				break;

			case R.id.relative_set_playid:
				// 播放器设置
				String set_play = ShareParam.getStringParam(getActivity(),
						"setPlay");
				System.out.println("-----set_play------->" + set_play);

				// Flips the stored choice: when "myPlayer" is stored, it shows the
				// setfrag_inner_player text and stores "otherPlayer", and any other value shows
				// setfrag_third_player and stores "myPlayer". The check icons are not redrawn
				// here.
				if (set_play.equals("myPlayer")) {
					tv_set_play.setText(R.string.setfrag_inner_player);
					ShareParam
							.putStringParam(getActivity(), "setPlay",
									"otherPlayer");
				} else {
					tv_set_play.setText(R.string.setfrag_third_player);
					ShareParam
							.putStringParam(getActivity(), "setPlay",
									"myPlayer");
				}
				break;

			// The two icons act as a radio pair: each click stores its own value and swaps both
			// images.
			case R.id.img_check1id:
				ShareParam.putStringParam(getActivity(), "setPlay", "myPlayer");
				img_set_myPlayer.setImageResource(R.drawable.ico_check1);
				img_set_otherPlayer.setImageResource(R.drawable.ico_check2);
				break;

			case R.id.img_check2id:
				ShareParam
						.putStringParam(getActivity(), "setPlay", "otherPlayer");
				img_set_myPlayer.setImageResource(R.drawable.ico_check2);
				img_set_otherPlayer.setImageResource(R.drawable.ico_check1);
				break;

			case R.id.relative_state_queryid:
				// 状态信息查询
				Intent intent = new Intent(getActivity(),
						StateQueryActivity.class);
				getActivity().startActivity(intent);
				break;

			case R.id.relative_devic__setid:
				// 修改WiFi密码
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.wifi_set, null);
				// The dialog views are kept in fields so the confirm listener below can read them
				// after the dialog is shown.
				ed_current_admin = (EditText) view.findViewById(R.id.ed_adminid);
				ed_wifiPwd = (EditText) view.findViewById(R.id.ed_passwd);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setView(view);
				builder.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Reads the typed current admin password and the new WiFi
								// password; the background thread reads these fields when it runs.
								s_current_admin = ed_current_admin.getText()
										.toString();
								s_wifiPwd = ed_wifiPwd.getText().toString();

								StringUtils strUtil = new StringUtils();
								// 判断输入密码信息是否为空
								if (!strUtil.checkBlank(s_wifiPwd)) {

									// A password must have at least 8 characters: "abc12345"
									// passes while "abc1234" shows the length toast and the dialog
									// closes with no request.
									if (s_wifiPwd.length() < 8) {
										Toast.makeText(
												getActivity(),
												R.string.setfrag_wifi_trim_length,
												Toast.LENGTH_SHORT).show();
										return;
									}

									// The authentication request runs on a new thread because
									// network calls are not allowed on the main thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Header[] headers1 = sardine
														.getAuth(
																ConstantUtils.host,
																s_current_admin);
												HashMap<String, String> map = new HashMap<String, String>();
												if (headers1.length > 0) {
													for (int i = 0; i < headers1.length; i++) {
														System.out
																.println("---setWifiAsyncTask--headers-i-->"
																		+ i
																		+ "--"
																		+ headers1[i]
																				.getName());
														map.put(headers1[i]
																.getName(),
																headers1[i]
																		.getValue());
													}
													if (map != null
															&& map.size() > 0) {
														// Only Status=Success from getAuth goes on to change
														// the WiFi password; any other status posts code 1,
														// and an empty response posts nothing.
														if ("Success"
																.equals(map
																		.get("Status"))) {
															new setWifiAsyncTask(
																	ConstantUtils.host,
																	s_wifiPwd)
																	.execute(
																			null,
																			null,
																			null);
														} else {
															mhandler.sendEmptyMessage(1);
														}
													}
												}
											} catch (IOException e) {
												e.printStackTrace();
												mhandler.sendEmptyMessage(2);
												System.out
														.println("---setWifiAsyncTask--IOException-i-->"
																+ e);
											}
										}
									}).start();

								} else {
									// A blank password gets the same length toast as a short one.
									Toast.makeText(
											getActivity(),
											R.string.setfrag_wifi_trim_length,
											Toast.LENGTH_SHORT).show();
									return;
								}

							}
						}).setNegativeButton(
						getResources().getString(R.string.cancel), null).show();
				break;

			case R.id.relative_set_adminPwd:
				// 点击修改管理员密码
				View view2 = LayoutInflater.from(getActivity()).inflate(
						R.layout.wifi_admin_set, null);
				ed_admin_current = (EditText) view2.findViewById(R.id.ed_adminid);
				ed_admin_new = (EditText) view2.findViewById(R.id.ed_passwd);
				ed_ssid = (EditText) view2.findViewById(R.id.ed_ssidid);
				// The admin layout has an SSID field, which is hidden so only the current and new
				// passwords are asked for.
				ed_ssid.setVisibility(View.GONE);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
				builder2.setView(view2);
				builder2.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								s_admin_current = ed_admin_current.getText().toString();
								s_admin_new = ed_admin_new.getText().toString();

								// Unlike the WiFi dialog, the new admin password is sent without
								// blank or length checks, after getAuth confirms the current one.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Header[] headers1 = sardine
													.getAuth(
															ConstantUtils.host,
															s_admin_current);
											if (headers1.length > 0) {
												HashMap<String, String> map = new HashMap<String, String>();
												for (int i = 0; i < headers1.length; i++) {
													map.put(headers1[i]
															.getName(),
															headers1[i]
																	.getValue());
												}
												if (map != null
														&& map.size() > 0) {
													if ("Success".equals(map
															.get("Status"))) {
														new setAdminAsyncTask(
																ConstantUtils.host,
																s_admin_new)
																.execute(null,
																		null,
																		null);
													} else {
														mhandler.sendEmptyMessage(1);
													}
												}
											}
										} catch (IOException e) {
											e.printStackTrace();
											mhandler.sendEmptyMessage(2);
											System.out
													.println("---setWifiAsyncTask--IOException-i-->"
															+ e);
										}
									}
								}).start();

							}
						})
						.setNegativeButton(
								getResources().getString(R.string.cancel),
								null).show();

				break;

			case R.id.relative_hotspotscan:
				// WiFi热点扫描
				System.out.println("----relative_hotspotscan------------->");
				// Opens the hotspot scan screen; when the user returns, onResume refreshes the
				// connected SSID.
				Intent intent2 = new Intent(getActivity(), SsidActivity.class);
				getActivity().startActivity(intent2);
				break;

			// Choosing DHCP only swaps the check icons; no request is sent to the device.
			case R.id.set_ico_dhcpid:
				// 选择DHCP
				img_setDhcp.setImageResource(R.drawable.ico_check1);
				img_setFixedIp.setImageResource(R.drawable.ico_check2);
				break;

			// Marks fixed IP as chosen and asks for the address, mask and gateway in a dialog.
			case R.id.set_ico_fixdipid:
				// 选择固定IP
				img_setDhcp.setImageResource(R.drawable.ico_check2);
				img_setFixedIp.setImageResource(R.drawable.ico_check1);
				View view1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.fixed_ip, null);

				ed_wanip = (EditText) view1.findViewById(R.id.ed_wanipid);
				ed_subnetMask = (EditText) view1
						.findViewById(R.id.ed_sunbnetMaskid);
				ed_gateway = (EditText) view1.findViewById(R.id.ed_gatewayid);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setView(view1);
				builder1.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The three values are passed to SetWanIpAsyncTask exactly as
								// typed; cancelling the dialog leaves the icons showing fixed IP.
								s_wanip = ed_wanip.getText().toString();
								s_subnetMask = ed_subnetMask.getText()
										.toString();
								s_gateway = ed_gateway.getText().toString();
								// 固定IP设置
								new SetWanIpAsyncTask(s_wanip, s_subnetMask,
										s_gateway).execute(null, null, null);

							}
						})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.show();
				break;
			}
		}
	};

}
