// Stand-in for xUtils 2 (not served): BitmapUtils, loading local files and http URLs into views off the main thread,
// with a memory cache (LruCache) and a disk cache folder for http images.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context context;
	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;
	private final long diskCacheSize;
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	/** The uri each view is to show now (main thread only): a late result for a recycled view is dropped. */
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private boolean memoryCacheEnabled = true;
	private volatile boolean diskCacheEnabled = true;
	private int threadPoolSize = 3;
	private ExecutorService executor;

	public BitmapUtils(Context context) {
		this(context, null, 0, 0);
	}

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (memoryCacheSize <= 0)
			memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		diskCacheDir = diskCachePath != null ? new File(diskCachePath) : new File(this.context.getCacheDir(), "bitmap_cache");
		this.diskCacheSize = diskCacheSize > 0 ? diskCacheSize : 50L * 1024 * 1024;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
		defaultConfig.setShowOriginal(showOriginal);
		return this;
	}

	public synchronized BitmapUtils configThreadPoolSize(int size) {
		if (size > 0 && size != threadPoolSize) {
			threadPoolSize = size;
			if (executor != null) {
				executor.shutdown();
				executor = null;
			}
		}
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultConfig.setBitmapConfig(config);
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
		defaultConfig.setBitmapMaxSize(size);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	public <T extends View> void display(T container, String uri, DefaultBitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	/** Call on the main thread; the callback runs there too. */
	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config, DefaultBitmapLoadCallBack<T> callBack) {
		if (container == null)
			return;
		final BitmapDisplayConfig cfg = config != null ? config : defaultConfig;
		final DefaultBitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		pending.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			cb.onLoadFailed(container, uri, pick(cfg.getLoadFailedDrawable(), defaultConfig.getLoadFailedDrawable()));
			return;
		}
		// The memory cache is keyed by the uri alone, so one uri shown with two different configs
		// reuses whichever bitmap was decoded first; xUtils adds the display config to its memory
		// cache key.
		Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
		if (cached != null) {
			cb.onLoadCompleted(container, uri, cached, cfg, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		Drawable loading = pick(cfg.getLoadingDrawable(), defaultConfig.getLoadingDrawable());
		if (loading != null) {
			if (container instanceof ImageView)
				((ImageView) container).setImageDrawable(loading);
			else
				container.setBackground(loading);
		}
		executor().execute(() -> load(container, uri, cfg, cb));
	}

	private synchronized ExecutorService executor() {
		if (executor == null)
			executor = Executors.newFixedThreadPool(threadPoolSize, r -> {
				Thread t = new Thread(r, "BitmapUtils");
				t.setDaemon(true);
				return t;
			});
		return executor;
	}

	private static <V> V pick(V first, V fallback) {
		return first != null ? first : fallback;
	}

	private <T extends View> void load(final T container, final String uri, final BitmapDisplayConfig cfg, final DefaultBitmapLoadCallBack<T> cb) {
		BitmapLoadFrom from = BitmapLoadFrom.URI;
		Bitmap bitmap = null;
		try {
			byte[] data;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				File cacheFile = new File(diskCacheDir, md5(uri));
				if (diskCacheEnabled && cacheFile.isFile()) {
					data = readAll(new FileInputStream(cacheFile), -1, null);
					cacheFile.setLastModified(System.currentTimeMillis());
					from = BitmapLoadFrom.DISK_CACHE;
				} else {
					data = fetch(container, uri, cfg, cb);
					if (diskCacheEnabled)
						writeDiskCache(cacheFile, data);
				}
			} else {
				data = readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri), -1, null);
			}
			bitmap = decode(data, cfg);
			if (bitmap != null && memoryCacheEnabled)
				memoryCache.put(uri, bitmap);
		} catch (Exception e) {
			bitmap = null;
		}
		final Bitmap result = bitmap;
		final BitmapLoadFrom loadFrom = from;
		MAIN.post(() -> {
			if (!uri.equals(pending.get(container)))
				return;
			pending.remove(container);
			if (result != null)
				cb.onLoadCompleted(container, uri, result, cfg, loadFrom);
			else
				cb.onLoadFailed(container, uri, pick(cfg.getLoadFailedDrawable(), defaultConfig.getLoadFailedDrawable()));
		});
	}

	private <T extends View> byte[] fetch(final T container, final String uri, final BitmapDisplayConfig cfg, final DefaultBitmapLoadCallBack<T> cb) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200)
				throw new IOException("HTTP " + conn.getResponseCode());
			final long total = conn.getContentLengthLong();
			return readAll(conn.getInputStream(), total, current -> MAIN.post(() -> {
				if (uri.equals(pending.get(container)))
					cb.onLoading(container, uri, cfg, total, current);
			}));
		} finally {
			conn.disconnect();
		}
	}

	private interface Progress {
		void at(long current);
	}

	private static byte[] readAll(InputStream in, long total, Progress progress) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? (int) total : 16384);
			byte[] buf = new byte[8192];
			long last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				long now = System.currentTimeMillis();
				if (progress != null && total > 0 && (now - last >= 200 || out.size() == total)) {
					last = now;
					progress.at(out.size());
				}
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private Bitmap decode(byte[] data, BitmapDisplayConfig cfg) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Boolean original = pick(cfg.getShowOriginal(), defaultConfig.getShowOriginal());
		if (original == null || !original) {
			BitmapSize max = pick(cfg.getBitmapMaxSize(), defaultConfig.getBitmapMaxSize());
			if (max == null)
				max = BitmapCommonUtils.getScreenSize(context);
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (max.getWidth() > 0 && max.getHeight() > 0
					&& (opts.outWidth / sample > max.getWidth() || opts.outHeight / sample > max.getHeight()))
				sample *= 2;
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		Bitmap.Config config = pick(cfg.getBitmapConfig(), defaultConfig.getBitmapConfig());
		if (config != null)
			opts.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private synchronized void writeDiskCache(File file, byte[] data) {
		try {
			diskCacheDir.mkdirs();
			File tmp = new File(diskCacheDir, file.getName() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file))
				tmp.delete();
			File[] files = diskCacheDir.listFiles();
			long size = 0;
			for (File f : files)
				size += f.length();
			Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
			for (int i = 0; size > diskCacheSize && i < files.length; i++) {
				size -= files[i].length();
				files[i].delete();
			}
		} catch (IOException ignored) {
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
