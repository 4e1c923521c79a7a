// Stand-in for xUtils 2 (not served): PreferencesCookieStore, cookies kept in SharedPreferences.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;

import java.util.Date;

public class PreferencesCookieStore {
	private final SharedPreferences prefs;

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
	}

	public void addCookie(Cookie cookie) {
		String key = cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
		Date exp = cookie.getExpiryDate();
		// Stores just the value and expiry; xUtils serializes the whole cookie instead.
		if (cookie.isExpired(new Date()))
			prefs.edit().remove(key).apply();
		else
			prefs.edit().putString(key, cookie.getValue() + "\t" + (exp == null ? "" : exp.getTime())).apply();
	}
}
