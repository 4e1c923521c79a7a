// Stand-in for xUtils 2 (not served): PreferencesCookieStore, an Apache HttpClient CookieStore kept in SharedPreferences.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferencesCookieStore implements CookieStore {
	private static final String PREFS = "CookiePrefsFile";
	private final SharedPreferences prefs;
	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			String[] p = String.valueOf(e.getValue()).split("\t", -1);
			if (p.length < 5)
				continue;
			BasicClientCookie c = new BasicClientCookie(p[0], p[1]);
			c.setDomain(p[2]);
			c.setPath(p[3]);
			if (p[4].length() > 0)
				c.setExpiryDate(new Date(Long.parseLong(p[4])));
			cookies.put(e.getKey(), c);
		}
		clearExpired(new Date());
	}

	private static String key(Cookie c) {
		return c.getName() + "@" + c.getDomain() + c.getPath();
	}

	@Override
	public void addCookie(Cookie cookie) {
		String key = key(cookie);
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			prefs.edit().remove(key).apply();
			return;
		}
		cookies.put(key, cookie);
		Date exp = cookie.getExpiryDate();
		prefs.edit().putString(key, cookie.getName() + "\t" + cookie.getValue() + "\t" + cookie.getDomain() + "\t"
				+ cookie.getPath() + "\t" + (exp == null ? "" : String.valueOf(exp.getTime()))).apply();
	}

	@Override
	public List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean removed = false;
		SharedPreferences.Editor ed = prefs.edit();
		for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Cookie> e = it.next();
			if (e.getValue().isExpired(date)) {
				it.remove();
				ed.remove(e.getKey());
				removed = true;
			}
		}
		ed.apply();
		return removed;
	}

	@Override
	public void clear() {
		cookies.clear();
		prefs.edit().clear().apply();
	}
}
