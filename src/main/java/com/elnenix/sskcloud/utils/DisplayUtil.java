/*
 * Lazily created, synchronized singleton; its one method reads the width from the given context's
 * display metrics.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;

public class DisplayUtil {
	private static DisplayUtil instance;

	public static synchronized DisplayUtil getInstance() {
		if (instance == null) {
			instance = new DisplayUtil();
		}
		return instance;
	}

	/**
	 * Screen width in pixels.
	 */
	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
