/*
 * Shows a modal loading dialog with a message. The static show method stores the message in mMsg
 * before calling Dialog.show. onCreate runs during that first show and puts the message into the
 * layout's message view.
 */
package com.elnenix.sskcloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;

/**
 * A loading dialog with a message (layout dialog_loading, like LoadingDialog).
 */
public class LoadingProgressDialog extends Dialog {
	/**
	 * This is read only in onCreate, so changing it after the first show does not change the shown
	 * text.
	 */
	private CharSequence mMsg;

	public LoadingProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Creates the dialog, shows it and returns it.
	 */
	public static LoadingProgressDialog show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		LoadingProgressDialog dialog = new LoadingProgressDialog(context);
		dialog.mMsg = message;
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because a window feature can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		if (mMsg != null) {
			((TextView) findViewById(R.id.id_dialog_loading_msg)).setText(mMsg);
		}
	}
}
