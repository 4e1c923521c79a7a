package com.elnenix.sskcloud.download;

/**
 * One file's download as the transfer list shows it (a download_state row): progressSize in
 * percent (100 = finished), fileSize in bytes.
 */
public class DownloadState {
	private int progressSize;
	private int fileSize;
	private String url;

	public DownloadState(int progressSize, int fileSize, String fileDate, String url) {
		this.progressSize = progressSize;
		this.fileSize = fileSize;
		this.url = url;
	}

	public int getProgressSize() {
		return progressSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getUrl() {
		return url;
	}
}
