/*
 * Downloads one URL on a background thread into the shared download folder, after URL-decoding its
 * file name and refusing any target that resolves outside that folder. The new Downloader is
 * registered in the app-wide lists in ConstantUtils and started only when it reports that it is
 * not already downloading.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.os.Handler;

import com.elnenix.sskcloud.download.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class FileDownloadThread extends Thread {
	private Handler mhandler;
	private Context context;
	private int threadcount = 4;
	private HashMap<String, Downloader> downloaders = new HashMap<String, Downloader>();
	private String url;
	private String decodedName;
	private String localfile;

	public FileDownloadThread(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void run() {
		// downloaders is a fresh map for each thread object, so on the first run this lookup finds
		// nothing and a Downloader is built below.
		Downloader downloader = downloaders.get(url);
		String fileName = FileUtils.getFileName(url);
		try {
			// 中文解码
			decodedName = URLDecoder.decode(fileName, "UTF-8");
			localfile = ConstantUtils.DOWN_SDPATH + decodedName;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			System.out.println("---UnsupportedEncodingException--------->" + e);
		}
		// A name such as ..%2Fx decodes to ../x, whose canonical path leaves DOWN_SDPATH, so the
		// thread exits without downloading.
		if (localfile != null
				&& !isInsideDir(ConstantUtils.DOWN_SDPATH, localfile)) {
			return;
		}
		if (downloader == null) {
			downloader = new Downloader(url, localfile, threadcount, context);
			downloaders.put(url, downloader);
			synchronized (ConstantUtils.listdownloader) {// threads started together share these
				ConstantUtils.tempdownloaders = downloaders;
				ConstantUtils.listdownloader.add(downloaders);
			}
		}
		System.out.println("-------downloader.isdownloading()--------------->"
				+ downloader.isdownloading());
		if (!downloader.isdownloading()) {// 判断当前没有在下载任务
			downloader.getDownloaderInfors();
			downloader.download();// 开始下载
		}

	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling such as .../AirDownX from matching the
			// prefix .../AirDown, and rejects the folder itself; an IOException during
			// canonicalization counts as outside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
