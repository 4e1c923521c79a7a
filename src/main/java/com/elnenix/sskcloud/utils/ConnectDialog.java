/*
 * Gives three choices from a connect prompt: open the system Wi-Fi settings, switch the host
 * activity to remote access, or go back. Every button closes the dialog.
 */
package com.elnenix.sskcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;

public class ConnectDialog extends Dialog{

	private Button connectWifi, connecRemote,connectBack;
	private Context context;

	/**
	 * The context must be a MainActivity, because the remote button casts it to call switchRemote.
	 */
	public ConnectDialog(Context context) {
		super(context,R.style.dialog_connect);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		connectWifi = (Button) findViewById(R.id.connect_wifiid);
		connecRemote = (Button) findViewById(R.id.connect_remoteid);
		connectBack = (Button) findViewById(R.id.connect_back);
		

		connectWifi.setOnClickListener(onClickListener);
		connecRemote.setOnClickListener(onClickListener);
		connectBack.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.connect_wifiid:
				System.out.println("---btn1id---------->");
				context.startActivity(new Intent(
						Settings.ACTION_WIFI_SETTINGS));
				dismiss();
				break;
			case R.id.connect_remoteid:
				((MainActivity)context).switchRemote();
				dismiss();
				break;
			case R.id.connect_back:
				dismiss();
				break;
			default:
				break;
			}
			// This close follows every branch, including ids the switch does not name.
			dismiss();
		}
	};
}
