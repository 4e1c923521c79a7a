/*
 * Confirm dialog that deletes the stored suid through Dao.deleteUid and then refreshes the remote
 * access list before it closes. Cancel only closes it.
 */
package com.elnenix.sskcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.fragment.RemoteAccessFragment;

public class CancelDialog extends Dialog {

	private Context context;
	private String suid;

	public CancelDialog(Context context, String suid) {
		super(context, R.style.dialog_connect);
		this.context = context;
		this.suid = suid;
	}

	private Button btConfirm, btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cancel);
		btnCancel = (Button) findViewById(R.id.dialog_cancelid);
		btConfirm = (Button) findViewById(R.id.dialog_confirmid);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dao dao = new Dao(context);
				dao.deleteUid(suid);
				// Needs RemoteAccessFragment.remoteInstance to be set. It runs after the delete,
				// so the refresh comes after the change.
				RemoteAccessFragment.remoteInstance.refresh();
				CancelDialog.this.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelDialog.this.dismiss();
			}
		});

	}

}
