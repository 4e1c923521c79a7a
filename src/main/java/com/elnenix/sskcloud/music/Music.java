package com.elnenix.sskcloud.music;

import java.io.Serializable;

/**
 * One track of the folder's play list: its path or URL and its shown name.
 */
public class Music implements Serializable {
	private static final long serialVersionUID = 1L;
	private String musicPath;
	private String musicName;

	public String getMusicPath() {
		return musicPath;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
}
