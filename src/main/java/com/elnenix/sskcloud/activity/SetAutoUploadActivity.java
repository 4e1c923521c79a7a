/*
 * An Android settings screen for automatic upload. It switches the "autoUpload" flag in ShareParam
 * (0 is on, 1 is off) and shows the stored remote and local upload paths. Its apply button reads
 * HTTP headers from ConstantUtils.host through Sardine and compares the "MAC" header with the
 * stored "mac" value. A worker thread reports the outcome to a main-thread Handler: 0 restarts
 * AutoUploadService, 1 asks the user to accept a different device, and 2 shows a Wi-Fi toast. The
 * static uploadService intent lets any later instance stop a service that an earlier one started.
 */
package com.elnenix.sskcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.sskcloud.R;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.listener.BackListener;
import com.elnenix.sskcloud.service.AutoUploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.ShareParam;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;

public class SetAutoUploadActivity extends Activity {

	private ImageView img_upload_y, img_upload_n, back;
	private RelativeLayout set_photo_upload_path,set_downLocalPath, set_upload_path1,
	relative_set_upload_localpath;
	private TextView tv_upload_photo_path, tv_download_path, tv_upload_path1,
	tv_upload_localpath;
	/**
	 * Holds the intent of the last service start, so a later screen can pass it to stopService. It
	 * is replaced on each start.
	 */
	public static Intent uploadService; // 自动上传服务
	private Button btn_action;

	private Sardine sardine;
	private LinearLayout linear_set_upload;
	private WifiManager mWifi;
	/**
	 * The worker thread sets current_mac before it sends message 1, and dialogShow reads it when
	 * the user confirms. WifiMac is written by getWifiWay and getGatewayIp.
	 */
	private String current_mac, WifiMac;

	/**
	 * Built at field initialisation on the thread that creates the activity, so handleMessage runs
	 * there and can show toasts and dialogs for the worker thread.
	 */
	private Handler mhandler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(SetAutoUploadActivity.this, R.string.set_apply, Toast.LENGTH_SHORT)
				.show();
				// Stopping before starting makes this a restart rather than a second start on top
				// of a running service.
				if (uploadService != null) {
					stopService(uploadService);
				}
				uploadService = new Intent(SetAutoUploadActivity.this,
						AutoUploadService.class);
				startService(uploadService);
				break;
				
			case 1:
				dialogShow();
				break;

			case 2:
				Toast.makeText(SetAutoUploadActivity.this,
						R.string.conn_wifi, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_upload);
		// One WebDAV client per screen, reused by each apply's worker thread.
		sardine = SardineFactory.begin();
		initView();
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.backid);
		back.setOnClickListener(new BackListener(this));
		img_upload_y = (ImageView) findViewById(R.id.img_upload_check1id);
		img_upload_n = (ImageView) findViewById(R.id.img_upload_check2id);
		set_photo_upload_path = (RelativeLayout) findViewById(R.id.relative_set_photo_pathid);
		set_upload_path1 = (RelativeLayout) findViewById(R.id.relative_set_upload_path1id);
		relative_set_upload_localpath = (RelativeLayout) findViewById(R.id.relative_set_upload_localpathid);
		linear_set_upload = (LinearLayout) findViewById(R.id.linear_set_uploadid);

		tv_upload_path1 = (TextView) findViewById(R.id.tv_upload_path1);
		tv_upload_photo_path = (TextView) findViewById(R.id.tv_upload_photo_pathid);
		tv_upload_localpath = (TextView) findViewById(R.id.tv_upload_localpathid);
		btn_action = (Button) findViewById(R.id.btn_actionid);

		btn_action.setOnClickListener(onClickListener);
		set_photo_upload_path.setOnClickListener(onClickListener);
		img_upload_y.setOnClickListener(onClickListener);
		img_upload_n.setOnClickListener(onClickListener);
		set_upload_path1.setOnClickListener(onClickListener);
		relative_set_upload_localpath.setOnClickListener(onClickListener);
		int auto = ShareParam.getIntParam(SetAutoUploadActivity.this,
				"autoUpload");
		// Only 0 counts as enabled; any other stored value shows the disabled state and hides the
		// path settings.
		if (auto == 0) {
			img_upload_y.setImageResource(R.drawable.ico_check1);
			img_upload_n.setImageResource(R.drawable.ico_check2);
			linear_set_upload.setVisibility(View.VISIBLE);
		} else {
			img_upload_y.setImageResource(R.drawable.ico_check2);
			img_upload_n.setImageResource(R.drawable.ico_check1);
			linear_set_upload.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so paths chosen in SetUploadPathActivity appear when the
		// user returns here.
		String storedUploadPath = ShareParam.getStringParam(
				SetAutoUploadActivity.this, "uploadPath");
		String mUploadPath = "";
		String storedUploadPath1 = ShareParam.getStringParam(
				SetAutoUploadActivity.this, "uploadPath1");
		String mUploadPath1 = "";
		// The paths are stored URL-encoded. UTF-8 is a charset every Java platform must support,
		// so the catch is not reached in practice and both strings get their decoded values.
		try {
			mUploadPath1 = URLDecoder.decode(storedUploadPath1, "UTF-8");
			mUploadPath = URLDecoder.decode(storedUploadPath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String uploadLocalPath = ShareParam.getStringParam(
				SetAutoUploadActivity.this, "uploadLocalPath");
		ShareParam.getStringParam(
				SetAutoUploadActivity.this, "downLocalPath");

		// Only the display drops the "/webdav" prefix, and the stored value is unchanged. For
		// example, a stored value that decodes to "/webdav/photos" is shown as "/photos".
		tv_upload_path1.setText(mUploadPath1.replace("/webdav", ""));
		tv_upload_photo_path.setText(mUploadPath.replace("/webdav", ""));
		tv_upload_localpath.setText(uploadLocalPath);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_upload_check1id: // 开启自动上传
				ShareParam.putIntParam(SetAutoUploadActivity.this, "autoUpload", 0);
				img_upload_y.setImageResource(R.drawable.ico_check1);
				img_upload_n.setImageResource(R.drawable.ico_check2);
				linear_set_upload.setVisibility(View.VISIBLE);
				break;
			// Both services are stopped, the one started from CloudFragment and the one started
			// here, before auto upload is recorded as off.
			case R.id.img_upload_check2id: // 关闭自动上传并停止服务
				if (CloudFragment.uploadService1 != null) {
					stopService(CloudFragment.uploadService1);
				}
				if (uploadService != null) {
					stopService(uploadService);
				}
				ShareParam.putIntParam(SetAutoUploadActivity.this, "autoUpload", 1);
				img_upload_y.setImageResource(R.drawable.ico_check2);
				img_upload_n.setImageResource(R.drawable.ico_check1);
				linear_set_upload.setVisibility(View.GONE);

				break;
			// Both services are stopped first, and only the handler or the confirm dialog starts
			// one again. If the response has no "MAC" header or no headers at all, no message is
			// sent and the services stay stopped.
			case R.id.btn_actionid: // 应用
				if (CloudFragment.uploadService1 != null) {
					stopService(CloudFragment.uploadService1);
				}
				if (uploadService != null) {
					stopService(uploadService);
				}
				
				// The header query is network I/O, which Android refuses on the main thread. The
				// result therefore reaches the UI only through mhandler messages.
				new Thread(new Runnable() {					
					@Override
					public void run() {
						Header[] headers1 = null;
						try {
							headers1 = sardine.getDevinformation(ConstantUtils.host);
							if (headers1 != null) {
							for (int i = 0; i < headers1.length; i++) {
								System.out.println("----headers1------------->"
										+ headers1[i].getName() + "------>"
										+ headers1[i].getValue());

								if ("MAC".equals(headers1[i].getName())) {
									String mac_current = ShareParam.getStringParam(SetAutoUploadActivity.this, "mac");
									System.out.println("====mac_current===="+mac_current);

									String mac = headers1[i].getValue();
									// A stored "0" means no device is recorded yet, so the first
									// MAC seen is saved and the service restarts without asking.
									if ("0".equals(mac_current)) {
										ShareParam.putStringParam(SetAutoUploadActivity.this, "mac", headers1[i].getValue());
										mhandler.sendEmptyMessage(0);
									} else {
										// Same device as before: restart at once. A different MAC
										// goes to the confirmation dialog instead.
										if (mac_current.equals(mac)) {
											mhandler.sendEmptyMessage(0);
										} else {
											// 设备不一致，弹窗确认
											current_mac = mac;
											mhandler.sendEmptyMessage(1);
										}
									}
								} 
							}
							}
						} catch (IOException e) {
							// Any I/O failure, in the query or while handling its headers, ends
							// with the Wi-Fi toast and no service restart.
							mhandler.sendEmptyMessage(2);
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case R.id.relative_set_photo_pathid: // 上传手机照片的路径
				Intent intent1 = new Intent(SetAutoUploadActivity.this,
						SetUploadPathActivity.class);
				// All three path rows open the same SetUploadPathActivity and differ only in the
				// intflag extra: 1 here, 4 for the upload path, 2 for the local path.
				intent1.putExtra("intflag", 1);
				startActivity(intent1);
				break;
			case R.id.relative_set_upload_path1id: // 上传路径
				Intent intent2 = new Intent(SetAutoUploadActivity.this,
						SetUploadPathActivity.class);
				intent2.putExtra("intflag", 4);
				startActivity(intent2);
				break;
			case R.id.relative_set_upload_localpathid: // 本地上传路径
				Intent intent = new Intent(SetAutoUploadActivity.this,
						SetUploadPathActivity.class);
				intent.putExtra("intflag", 2);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Confirming stops both upload services, records the MAC that the device query found as
	 * "mac", restarts the upload and closes the screen. Cancel changes nothing.
	 */
	private void dialogShow() {
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(this);
		TextView tv =new TextView(this);
		tv.setText(R.string.is_set_supload);
		builder.setView(tv);
		builder.setPositiveButton(
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("------dialogShow------->");
						if (CloudFragment.uploadService1 != null) {
							stopService(CloudFragment.uploadService1);
						}
						if (uploadService != null) {
							stopService(uploadService);
						}
						String ip = getGatewayIp();
						String mac_current = current_mac;
						System.out.println("=========="+mac_current);

						// With the new MAC saved, the next apply against the same device matches
						// and restarts directly without this dialog.
						ShareParam.putStringParam(SetAutoUploadActivity.this, "mac", mac_current);
						uploadService = new Intent(SetAutoUploadActivity.this,  AutoUploadService.class);
						startService(uploadService);
						
						// Closes the settings screen once the service has been restarted with the
						// accepted device.
						finish();
					}
				}).setNegativeButton(
						getResources().getString(R.string.cancel), null)
				.show();
	}
	
	/**
	 * Runs the nbtstat command for remoteIP and reads at most 99 lines of its output, skipping
	 * null lines. It takes the text after the first "MAC Address" found past index 1. If nothing
	 * matches or the command fails, it returns "".
	 */
	public static String getMacAddressIP(String remoteIP) {  
        String mac = "";  
        try {  
            String[] command = { "nbtstat", "-A", remoteIP }; // windows
            Process pp = Runtime.getRuntime().exec(command);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
            LineNumberReader input = new LineNumberReader(ir);  
            for (int i = 1; i < 100; i++) {  
                String line = input.readLine();  
                if (line != null) {  
                    int index = line.indexOf("MAC Address");  
                    if (index > 1) {  
                        // Skips the label plus three separator characters. For "    MAC Address =
                        // 00-11", the index is 4, so the text starts at 4+11+3 = 18, which gives
                        // "00-11".
                        mac = line.substring(index + "MAC Address".length() + 3, line.length());  
                        break;  
                    }  
                }  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return mac;  
    }  

	
	    public String getWifiWay() {
		/* 取得WIFI服务 */
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		/* 判断WIFI状态 */
		if (mWifi.isWifiEnabled()) {
		} else {
			mWifi.setWifiEnabled(true);
		}

		/* 取得WifiInfo对象 */
		WifiInfo wifiInfo = mWifi.getConnectionInfo();

		WifiMac = wifiInfo.getMacAddress();
		if (WifiMac == null) {
			WifiMac = "No Wifi Device";
		}
		DhcpInfo dhcpInfo = mWifi.getDhcpInfo();
		return "http://" + FormatIP(dhcpInfo.gateway);
	    }
	    
	    /**
	     * Returns the DHCP gateway address without a scheme, not this device's own address.
	     */
	    public String getGatewayIp() {
			/* 取得WIFI服务 */
			mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			/* 判断WIFI状态 */
			if (mWifi.isWifiEnabled()) {
			} else {
				mWifi.setWifiEnabled(true);
			}

			/* 取得WifiInfo对象 */
			WifiInfo wifiInfo = mWifi.getConnectionInfo();

			// Has the same side effect as getWifiWay: WifiMac is overwritten with this device's
			// own adapter MAC, not the gateway's.
			WifiMac = wifiInfo.getMacAddress();
			if (WifiMac == null) {
				WifiMac = "No Wifi Device";
			}
			DhcpInfo dhcpInfo = mWifi.getDhcpInfo();
			return FormatIP(dhcpInfo.gateway);
		    }

	/* 将取得的int转为Sting */
	public static String FormatIP(int IpAddress) {
		return Formatter.formatIpAddress(IpAddress);
	}

}
