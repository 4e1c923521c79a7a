package com.elnenix.sskcloud.listener;

import android.app.Activity;
import android.view.View;

/**
 * The back arrow of a screen: a click finishes the activity that set it.
 */
public class BackListener implements View.OnClickListener {
	private Activity activity;

	public BackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
