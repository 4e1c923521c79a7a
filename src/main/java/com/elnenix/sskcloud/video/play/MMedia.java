package com.elnenix.sskcloud.video.play;

import java.io.Serializable;

/**
 * One video of the folder's play list ("mflag"): its path or URL and its shown name.
 */
public class MMedia implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mediaPath;
	private String mediaName;

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}
}
