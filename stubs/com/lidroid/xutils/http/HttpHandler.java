// Stand-in for xUtils 2 (not served): one running HttpUtils download; callbacks go to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class HttpHandler<T> implements Runnable {
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Progress goes out at most every 500 ms for every callback; xUtils takes the interval from
	 * the RequestCallBack's own rate instead, and this stub's callback has no rate.
	 */
	private static final long RATE = 500;

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection conn;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		if (cancelled || state == State.SUCCESS || state == State.FAILURE)
			return;
		cancelled = true;
		state = State.CANCELLED;
		HttpURLConnection c = conn;
		if (c != null)
			c.disconnect();
		post(new Runnable() {
			public void run() {
				RequestCallBack<T> cb = callBack;
				if (cb != null)
					cb.onCancelled();
			}
		});
	}

	private void post(Runnable r) {
		MAIN.post(r);
	}

	@Override
	public void run() {
		if (cancelled)
			return;
		state = State.STARTED;
		post(new Runnable() {
			public void run() {
				RequestCallBack<T> cb = callBack;
				if (cb != null && !cancelled)
					cb.onStart();
			}
		});
		File file = new File(target);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			long have = autoResume && file.isFile() ? file.length() : 0;
			// One request is made with no retry, so any connection error goes straight to
			// onFailure; xUtils' HttpUtils retries failed requests through its retry handler.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code == 416 && have > 0) {
				finish(file);
				return;
			}
			if (code != 200 && code != 206)
				throw new HttpException(conn.getResponseMessage());
			boolean append = code == 206;
			long current = append ? have : 0;
			long len = conn.getContentLengthLong();
			long total = len < 0 ? -1 : len + current;
			in = conn.getInputStream();
			out = new FileOutputStream(file, append);
			byte[] buf = new byte[8192];
			long last = 0;
			int n;
			if (!cancelled)
				state = State.LOADING;
			while ((n = in.read(buf)) != -1) {
				if (cancelled)
					return;
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - last >= RATE) {
					last = now;
					loading(total, current);
				}
			}
			out.close();
			out = null;
			if (cancelled)
				return;
			loading(total, current);
			if (autoRename) {
				String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
				if (name != null) {
					File renamed = new File(file.getParentFile(), name);
					if (file.renameTo(renamed))
						file = renamed;
				}
			}
			finish(file);
		} catch (final Exception e) {
			if (cancelled)
				return;
			state = State.FAILURE;
			final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			post(new Runnable() {
				public void run() {
					RequestCallBack<T> cb = callBack;
					if (cb != null)
						cb.onFailure(he, String.valueOf(e.getMessage()));
				}
			});
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException ignored) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	private void loading(final long total, final long current) {
		if (total <= 0)
			return;
		post(new Runnable() {
			public void run() {
				RequestCallBack<T> cb = callBack;
				if (cb != null && !cancelled)
					cb.onLoading(total, current, false);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void finish(File file) {
		state = State.SUCCESS;
		final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
		post(new Runnable() {
			public void run() {
				RequestCallBack<T> cb = callBack;
				if (cb != null)
					cb.onSuccess(info);
			}
		});
	}

	/** The file name in a Content-Disposition header, or null; path parts are dropped. */
	private static String fileNameOf(String disposition) {
		if (disposition == null)
			return null;
		int i = disposition.indexOf("filename=");
		if (i < 0)
			return null;
		String name = disposition.substring(i + 9).trim();
		int semi = name.indexOf(';');
		if (semi >= 0)
			name = name.substring(0, semi);
		name = name.replace("\"", "").trim();
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (Exception ignored) {
		}
		name = new File(name).getName();
		return name.length() == 0 || name.equals("..") || name.equals(".") ? null : name;
	}
}
