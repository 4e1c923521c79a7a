/*
 * Shows a device's status: its SSID, firmware version, disk info, LAN and WAN addresses, and a WAN
 * type label. Each onResume starts three HeaderThread workers. Each worker fetches one group of
 * response headers from ConstantUtils.host through sardine, merges them into the shared
 * synchronized map and posts a message whose what equals its flag. The handler then copies only
 * that group's map entries into the views on the main thread. onCreate must run first, because it
 * creates the map, the views and the client the workers use.
 */
package com.elnenix.sskcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenix.sskcloud.utils.ConstantUtils;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class StateQueryActivity extends Activity {
	private TextView tv_ssidName, tv_firmware, tv_diskSize, tv_wanIp, tv_lanIp;
	/**
	 * headers is written by the onCreate thread and by case 2. headers3 is kept so the handler's
	 * case 3 can inspect it.
	 */
	private Header[] headers, headers1, headers3;
	private ImageView backIv;
	private Sardine sardine;
	private Map<String, String> map;
	private TextView tv_wan_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.state_query);
		// Synchronized because up to three worker threads put into it at once while the handler
		// reads it on the main thread.
		map = Collections.synchronizedMap(new HashMap<String, String>());
		initView();

		sardine = SardineFactory.begin();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					headers = sardine.getWifiInformation(ConstantUtils.host);
					System.out.println("-------StateQueryFragment----1---"
							+ headers[0].getValue());
					Message msg = Message.obtain();
					if (headers != null && headers.length > 0) {
						// Sends what 0, which matches no case in handleMessage, so no view
						// changes.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					System.out.println("---e-----StateQueryFragment----->" + e);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onResume() {


		// The three replies can arrive in any order. Each message updates only its own views, so
		// the order does not matter. Every resume fetches everything again.
		new HeaderThread(1).start();
		new HeaderThread(2).start();
		new HeaderThread(3).start();
		super.onResume();
	}

	public void initView() {
		tv_ssidName = (TextView) findViewById(R.id.state_ssid_nameid);
		backIv = (ImageView) findViewById(R.id.backIv);
		tv_firmware = (TextView) findViewById(R.id.state_firmwareid);
		tv_diskSize = (TextView) findViewById(R.id.state_diskSizeid);
		tv_wanIp = (TextView) findViewById(R.id.state_wanipid);
		tv_lanIp = (TextView) findViewById(R.id.state_lanipid);
		tv_wan_type = (TextView) findViewById(R.id.tv_wan_type);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The flag selects which request to send and is reused as msg.what, so the handler knows which
	 * views the new map entries belong to.
	 */
	public class HeaderThread extends Thread {
		private int flag;

		public HeaderThread(int flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			switch (flag) {
			case 1:
				try {
					// This local array shadows the field, so only the map keeps this reply.
					Header[] headers = sardine
							.getWifiInformation(ConstantUtils.host);
					System.out.println("---headers--------->" + headers);
					if (headers != null) {
						for (int i = 0; i < headers.length; i++) {
							System.out
									.println("-getWifiInformation---headers------------->"
											+ headers[i].getName()
											+ "------>"
											+ headers[i].getValue());
							map.put(headers[i].getName(),
									headers[i].getValue());
						}
					}
					// Posted even when the reply had no headers, so the views then show whatever
					// the map already holds for their keys.
					Message msg = Message.obtain();
					msg.what = flag;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					Log.e("ConstantUtils.host---------", ConstantUtils.host);
					// Only headers1 is merged into the map. The second call's reply goes to the
					// headers field.
					headers1 = sardine.getDevinformation(ConstantUtils.host);
					Log.e("ConstantUtils.host====", ConstantUtils.host);
					headers = sardine.getDevinformation(ConstantUtils.host);
					if (headers1 != null) {
						for (int i = 0; i < headers1.length; i++) {
							System.out.println("----headers1------------->"
									+ headers1[i].getName() + "------>"
									+ headers1[i].getValue());
							map.put(headers1[i].getName(),
									headers1[i].getValue());
						}
					}
					Message msg = Message.obtain();
					msg.what = flag;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					// Stored in the field because the handler's case 3 checks its first value.
					headers3 = sardine.getUplevestate(ConstantUtils.host);
					if (headers3 != null) {
						for (int i = 0; i < headers3.length; i++) {
							System.out.println("----headers3------------->"
									+ headers3[i].getName() + "------>"
									+ headers3[i].getValue());
							map.put(headers3[i].getName(),
									headers3[i].getValue());
						}
					}
					Message msg = Message.obtain();
					msg.what = flag;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("---handleMessage---------->");
			switch (msg.what) {
			case 1:
				tv_ssidName.setText(map.get("SSID"));
				break;
			case 2:
				// FirmwareVer, DiskInfo and DEVIP come from the case 2 reply. The message is sent
				// after the puts, so the values are visible here.
				tv_firmware.setText(map.get("FirmwareVer"));
				String size = map.get("DiskInfo");
				if (size != null) {
					size.lastIndexOf(" ");
				}
				tv_diskSize.setText(size);
				tv_lanIp.setText(map.get("DEVIP"));
				break;
			case 3:
				// Only logs when the first upload-state header value is empty; the views are set
				// either way.
				if (headers3 != null && headers3.length > 0 && headers3[0].getValue().equals("")) {
					System.out.println("-----headers3------headers3-->");
				}
				tv_wanIp.setText(map.get("WANIP"));
				String wanValue = map.get("WANIP");
				System.out.println("----GetDevinformationTask-------wanName-1--->"
						+ wanValue);
				// The label depends only on whether the WANIP key exists. Any value, even "",
				// gives "cable", and a missing key gives "Hotspot".
				if (wanValue != null) {
					tv_wan_type.setText("cable");
				} else {
					tv_wan_type.setText("Hotspot");
				}
				break;
			}
		}
	};

}
