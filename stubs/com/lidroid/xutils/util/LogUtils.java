// Stand-in for xUtils 2 (not served): LogUtils, logging under the calling class's name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private LogUtils() {
	}

	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String cls = caller.getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName();
	}

	public static void e(String msg, Throwable tr) {
		Log.e(tag(), String.valueOf(msg), tr);
	}
}
