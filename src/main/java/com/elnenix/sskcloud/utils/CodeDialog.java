/*
 * Shows the suid as text and as a QR code built by EncodingHandler at size 300. A long press on
 * the text opens a one-item menu whose copy entry reads the text back from the view, trims it and
 * puts it on the clipboard.
 */
package com.elnenix.sskcloud.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.elnenix.sskcloud.activity.R;
import com.zxing.encoding.EncodingHandler;

public class CodeDialog extends Dialog {

	private Context context;
	private String suid;

	public CodeDialog(Context context, String suid) {
		super(context, R.style.dialog_connect);
		this.context = context;
		this.suid = suid;
	}

	private TextView tv_uid;
	private ImageView img_code;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_code);
		tv_uid = (TextView) findViewById(R.id.dialog_code_uidid);
		img_code = (ImageView) findViewById(R.id.dialog_code_imageid);

		tv_uid.setText(suid);
		
		tv_uid.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				showCopyDialog();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// suid must be non-null here. An empty suid skips the code and leaves the image view as
		// the layout set it.
		if (!suid.equals("")) {
			Bitmap bitmap;
			try {
				bitmap = EncodingHandler.createQRCode(suid, 300);
				img_code.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}

	}
	
	public Dialog showCopyDialog() {
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(
						context.getResources().getString(
								R.string.hint))
				.setNegativeButton(context.getResources().getString(
						R.string.cancel), null)
				.setItems(
					new String[] { context.getResources().getString(
								R.string.copy) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String string = tv_uid.getText().toString();
							copy(string,context);
							Toast.makeText(context, context.getResources().getString(R.string.copyed), 2000).show();
						}
					}).create();
		// Touches outside the menu are ignored; it closes through its cancel button or by picking
		// copy.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Trims before storing, so spaces around the text are not copied.
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

}
