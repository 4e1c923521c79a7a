package com.lidroid.xutils.sample.download;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads through HttpUtils and keeps them in a list. The list is kept in memory only and is
 * shared by every instance, so a manager built with new DownloadManager(context) sees the live
 * states of the one from DownloadService. Call on the main thread.
 */
public class DownloadManager {

	private static final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

	private HttpUtils http = new HttpUtils();

	public DownloadManager(Context appContext) {
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	/**
	 * Starts fetching url into target and adds it to the list; callback (may be null) gets the
	 * HttpUtils callbacks after the list entry is updated.
	 */
	public void addNewDownload(Context context, String url, String fileName, String target,
			boolean autoResume, boolean autoRename, final RequestCallBack<File> callback) throws DbException {
		final DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		start(downloadInfo, callback);
		downloadInfoList.add(downloadInfo);
	}

	private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
		HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
				downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
	}

	public void stopDownload(DownloadInfo downloadInfo) {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		if (downloadInfo.getState() != HttpHandler.State.SUCCESS && downloadInfo.getState() != HttpHandler.State.FAILURE) {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
		}
	}

	public void stopAllDownload() {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			stopDownload(downloadInfo);
		}
	}

	/** Stops every download and empties the list (the transfer screen's clear-all). */
	public void removeAll() {
		stopAllDownload();
		downloadInfoList.clear();
	}

	/**
	 * Keeps the list entry in step with its handler, then passes each call on to the base
	 * callback.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		private final RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void onStart() {
			downloadInfo.setState(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onCancelled() {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			downloadInfo.setState(HttpHandler.State.LOADING);
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			downloadInfo.setState(HttpHandler.State.SUCCESS);
			File file = responseInfo.result;
			if (file != null) {
				downloadInfo.setFileSavePath(file.getPath());
				downloadInfo.setFileLength(file.length());
				downloadInfo.setProgress(file.length());
			}
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			downloadInfo.setState(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}
	}
}
