package com.elnenix.sskcloud.download;

/**
 * One download thread's range of a file (a download_info row): bytes startPos..endPos of the
 * file at url, compeleteSize of them done, progressSize the file's percent when last saved.
 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private int progressSize;
	private int fileSize;
	private String url;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, int progressSize, int fileSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.progressSize = progressSize;
		this.fileSize = fileSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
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
