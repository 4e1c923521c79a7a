package com.elnenix.sskcloud.download;

/**
 * One file's download as the transfer list shows it (a download_state row): progressSize in
 * percent (100 = finished), fileSize in bytes, fileDate the finish time.
 */
public class DownloadState {
	private int progressSize;
	private int fileSize;
	private String fileDate;
	private String url;

	public DownloadState(int progressSize, int fileSize, String fileDate, String url) {
		this.progressSize = progressSize;
		this.fileSize = fileSize;
		this.fileDate = fileDate;
		this.url = url;
	}

	public int getProgressSize() {
		return progressSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getFileDate() {
		return fileDate;
	}

	public String getUrl() {
		return url;
	}
}
