package com.elnenix.sskcloud.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads the file at urlstr into localfile with threadcount threads, each fetching its own
 * byte range (HTTP Range). Each thread's progress is kept in download_info, so a later
 * getDownloaderInfors() + download() continues where it stopped; the file's percent, size and
 * finish time ("yyyy-MM-dd HH:mm:ss") go to download_state for the transfer list.
 * A server that answers a Range request with 200 gets one thread reading the whole body.
 */
public class Downloader {
	private static final int INIT = 1;// 下载的状态：初始化状态，正在下载状态
	private static final int DOWNLOADING = 2;

	private String urlstr;// 下载的地址
	private String localfile;// 保存路径
	private int threadcount;// 线程数
	private Dao dao;
	private int fileSize;// 所要下载的文件的大小
	private List<DownloadInfo> infos;// 存放下载信息类的集合
	private int[] complete;// bytes done per thread, same order as infos
	private volatile int state = INIT;
	private final AtomicLong done = new AtomicLong();
	private final AtomicInteger running = new AtomicInteger();
	private volatile boolean failed;
	private int lastPercent = -1;

	public Downloader(String urlstr, String localfile, int threadcount, Context context) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		dao = new Dao(context);
	}

	/**
	 * 判断是否正在下载
	 */
	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 得到downloader里的信息: the saved thread ranges of this url, or (first time, or when the
	 * local file is gone) the server's length split into threadcount ranges and saved. Does
	 * network I/O; returns null when the length cannot be had.
	 */
	public synchronized List<DownloadInfo> getDownloaderInfors() {
		if (state == DOWNLOADING || running.get() > 0)
			return infos;
		if (!dao.isNewDownload(urlstr)) {
			List<DownloadInfo> saved = dao.getInfos(urlstr);
			if (!saved.isEmpty() && new File(localfile).length() == saved.get(0).getFileSize()) {
				fileSize = saved.get(0).getFileSize();
				use(saved);
				saveState();
				return infos;
			}
			dao.delete(urlstr);
		}
		HttpURLConnection conn = null;
		boolean ranged;
		long length;
		try {
			conn = open(0, 0);
			int code = conn.getResponseCode();
			ranged = code == 206;
			if (ranged) {
				String cr = conn.getHeaderField("Content-Range");
				length = cr == null ? -1 : Long.parseLong(cr.substring(cr.indexOf('/') + 1).trim());
			} else if (code == 200) {
				length = conn.getContentLengthLong();
			} else {
				return null;
			}
			if (length < 0 || length > Integer.MAX_VALUE)
				return null;
			fileSize = (int) length;
			File file = new File(localfile);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(fileSize);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		int threads = ranged ? Math.max(1, Math.min(threadcount, fileSize)) : 1;
		int range = fileSize / threads;
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (int i = 0; i < threads; i++) {
			int end = i == threads - 1 ? fileSize - 1 : (i + 1) * range - 1;
			list.add(new DownloadInfo(i, i * range, end, 0, 0, fileSize, urlstr));
		}
		if (fileSize > 0)
			dao.saveInfos(list);
		use(list);
		saveState();
		return infos;
	}

	private void use(List<DownloadInfo> list) {
		infos = list;
		complete = new int[list.size()];
		long sum = 0;
		for (int i = 0; i < list.size(); i++) {
			complete[i] = list.get(i).getCompeleteSize();
			sum += complete[i];
		}
		done.set(sum);
		lastPercent = -1;
	}

	/** Makes sure download_state has this url's row, at the current percent. */
	private void saveState() {
		if (dao.getDownloadState(urlstr).isEmpty())
			dao.saveDownloadState(Collections.singletonList(new DownloadState(0, fileSize, null, urlstr)));
		progress();
	}

	/**
	 * 开始下载: one thread per range still missing bytes; returns at once.
	 */
	public synchronized void download() {
		if (infos == null || state == DOWNLOADING || running.get() > 0)
			return;
		state = DOWNLOADING;
		failed = false;
		running.set(infos.size());
		if (infos.isEmpty()) {
			end();
			return;
		}
		for (int i = 0; i < infos.size(); i++) {
			Thread t = new MyThread(i);
			t.setDaemon(true);
			t.start();
		}
	}

	private HttpURLConnection open(long start, long end) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		return conn;
	}

	private int percent() {
		return fileSize == 0 ? 100 : (int) (done.get() * 100 / fileSize);
	}

	/** Writes the percent to download_state when it changed; 100 only once the file is done. */
	private synchronized void progress() {
		int p = Math.min(percent(), 99);
		if (p != lastPercent) {
			lastPercent = p;
			dao.updataDownloadState(p, urlstr);
		}
	}

	private void end() {
		if (!failed && done.get() >= fileSize) {
			dao.updataDownloadStateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), urlstr);
			dao.updataDownloadState(100, urlstr);
			dao.delete(urlstr);
			infos = null;
			state = INIT;
		} else if (state == DOWNLOADING) {
			state = INIT;
		}
	}

	private class MyThread extends Thread {
		private final int index;

		MyThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			DownloadInfo info = infos.get(index);
			long start = (long) info.getStartPos() + complete[index];
			long remaining = info.getEndPos() - start + 1;
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream in = null;
			try {
				if (remaining <= 0)
					return;
				conn = open(start, info.getEndPos());
				int code = conn.getResponseCode();
				if (code != 200 && code != 206)
					throw new IOException("HTTP " + code);
				in = conn.getInputStream();
				// A 200 answer is the whole file from byte 0: skip to this thread's start.
				for (long skip = code == 200 ? start : 0; skip > 0;) {
					long n = in.skip(skip);
					if (n <= 0) {
						if (in.read() == -1)
							throw new IOException("short body");
						n = 1;
					}
					skip -= n;
				}
				raf = new RandomAccessFile(localfile, "rw");
				raf.seek(start);
				byte[] buffer = new byte[8192];
				long last = System.currentTimeMillis();
				int length;
				while (remaining > 0 && state == DOWNLOADING
						&& (length = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
					raf.write(buffer, 0, length);
					remaining -= length;
					complete[index] += length;
					done.addAndGet(length);
					progress();
					if (System.currentTimeMillis() - last > 500) {
						last = System.currentTimeMillis();
						dao.updataInfos(info.getThreadId(), complete[index], percent(), urlstr);
					}
				}
				if (remaining > 0 && state == DOWNLOADING)
					throw new IOException("short body");
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			} finally {
				try {
					if (in != null)
						in.close();
					if (raf != null)
						raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null)
					conn.disconnect();
				dao.updataInfos(info.getThreadId(), complete[index], percent(), urlstr);
				synchronized (Downloader.this) {
					if (running.decrementAndGet() == 0)
						end();
				}
			}
		}
	}
}
