/*
 * Lets the user enter a new name for the device id `suid`, which is shown in the header. Confirm
 * saves the text through the Dao, asks the static RemoteAccessFragment.remoteInstance to refresh
 * its list, and then dismisses; cancel only dismisses.
 */
package com.elnenix.sskcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.fragment.RemoteAccessFragment;

public class RenameDialog extends Dialog{

	private TextView tv_suidName;
	private EditText editText;
	private Button bt_cancel,bt_confirm;
	private Context context;
	private String suid;
	private Dao dao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rename);

		
		tv_suidName=(TextView) findViewById(R.id.dialog_rename_suid);
		editText=(EditText) findViewById(R.id.dialog_rename_edittextid);
		bt_cancel=(Button) findViewById(R.id.dialog_rename_cancelid);
		bt_confirm=(Button) findViewById(R.id.dialog_rename_confirmid);
		
		tv_suidName.setText(suid);
		
		bt_cancel.setOnClickListener(onClickListener);
		bt_confirm.setOnClickListener(onClickListener);
		
	}
	
	public RenameDialog(Context context, String suid) {
		super(context, R.style.dialog_connect);
		this.context = context;
		this.suid = suid;
	}
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.dialog_rename_cancelid:
				dismiss();
				break;

			case R.id.dialog_rename_confirmid:
				dao = new Dao(context);
				// The text is stored untrimmed and unchecked, so an empty entry saves an empty
				// name.
				String sName = editText.getText().toString();
				dao.updataUidName(suid, sName);
				// remoteInstance is a static reference that must be set when confirm is clicked;
				// if it is null this throws before dismiss runs, after the name is already saved.
				RemoteAccessFragment.remoteInstance.refresh();
				dismiss();
				break;

			}
		}
	};
	
}
