/*
 * Asks for a name for the given suid and stores the pair through Dao.addUid. An empty name shows a
 * toast and stores nothing. Either way the remote access list is refreshed and the dialog closes.
 */
package com.elnenix.sskcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.fragment.RemoteAccessFragment;

public class AddUidDialog extends Dialog {

	private Context context;
	private String suid;
	public AddUidDialog(Context context,String suid) {
		super(context, R.style.dialog_connect);
		this.context = context;
		this.suid=suid;
	}

	private EditText editText;
	private TextView tv_suidName;
	private Button bt_cancel,bt_confirm;
	private Dao dao;
	/**
	 * Views are looked up only after setContentView inflates adduid_dialog. The listener field was
	 * already assigned when the dialog was constructed, so it is ready to attach.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduid_dialog);
		tv_suidName=(TextView) findViewById(R.id.dialog_rename_suid);
		editText=(EditText) findViewById(R.id.dialog_rename_edittextid);
		bt_cancel=(Button) findViewById(R.id.dialog_rename_cancelid);
		bt_confirm=(Button) findViewById(R.id.dialog_rename_confirmid);
		bt_cancel.setOnClickListener(onClickListener);
		bt_confirm.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_rename_confirmid:
					dao=new Dao(context);
					String sName=editText.getText().toString();
					if (TextUtils.isEmpty(sName)) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.uid_not_empty),
								Toast.LENGTH_SHORT).show();
					}else{
						dao.addUid(sName, suid);
					}
					
					// Needs RemoteAccessFragment.remoteInstance to be set by the time confirm is
					// tapped.
					RemoteAccessFragment.remoteInstance.refresh();
					AddUidDialog.this.dismiss();
				break;
			case R.id.dialog_rename_cancelid:
				AddUidDialog.this.dismiss();
				break;
			default:
				break;
			}
			
			
		}
	};

}
