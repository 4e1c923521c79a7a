/*
 * Opens a local file path in a viewer chosen by type: pictures in ImageShowActivity, media in
 * VideoViewPlayingActivity, music in MusicPlayerActivity, and any other file through
 * FileUtils.openLocalFile. Each of the first three branches wraps the single path in a one-element
 * list passed as an extra. The music branch also updates the shared playback state in
 * ConstantUtils before launching.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.ImageShowActivity;
import com.elnenix.sskcloud.music.Music;
import com.elnenix.sskcloud.music.MusicPlayerActivity;
import com.elnenix.sskcloud.video.play.MMedia;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;

import java.io.File;
import java.util.ArrayList;

public class OpenLocalFileUtils {
	private FileUtils filUtils;
	private static OpenLocalFileUtils openLocalFile = null;

	public static OpenLocalFileUtils getInstance() {
		if (openLocalFile == null) {
			openLocalFile = new OpenLocalFileUtils();
		}
		return openLocalFile;
	}

	/**
	 * Checks run in the order picture, media, music, so a path accepted by more than one FileUtils
	 * test opens in the first matching viewer.
	 */
	public void OpenFile(String LocalUrl,Context context) {
		filUtils = new FileUtils();
		if (FileUtils.isPicture(LocalUrl)) {

			ArrayList<String> aList1 = new ArrayList<String>();
			aList1.add(LocalUrl);
			Intent intent = new Intent(context,
					ImageShowActivity.class);
			intent.putExtra("aList", aList1);
			intent.putExtra("url", LocalUrl);

			context.startActivity(intent);
		} else if (FileUtils.isMedia(LocalUrl)) {
			ArrayList<MMedia> meidaItem = new ArrayList<MMedia>();
			MMedia mmedia = new MMedia();
			mmedia.setMediaPath(LocalUrl);
			mmedia.setMediaName(FileUtils.getFileName(LocalUrl));
			meidaItem.add(mmedia);
			Intent mediaIntent = new Intent(context,
					VideoViewPlayingActivity.class);
			// The video path is passed both as the intent data URI and inside the MMedia list
			// under the mflag key.
			mediaIntent.setData(Uri.parse(LocalUrl));
			Bundle bundle = new Bundle();
			bundle.putSerializable("mflag", meidaItem);
			mediaIntent.putExtras(bundle);
			context.startActivity(mediaIntent);

		} else if (FileUtils.isMusic(LocalUrl)) {
			ArrayList<Music> musicItem = new ArrayList<Music>();
			Music music = new Music();
			music.setMusicPath(LocalUrl);
			music.setMusicName(FileUtils.getFileName(LocalUrl));
			musicItem.add(music);
			// A track already flagged as playing is stopped on the shared MediaPlayer before the
			// new one-track list replaces ConstantUtils.musicList and curl.
			if (ConstantUtils.musicIsPlaying) {
				AirCloudApp.getMediaPlayer().stop();
			}
			Intent intent = new Intent(context,
					MusicPlayerActivity.class);
			ConstantUtils.musicList = musicItem;
			ConstantUtils.curl = LocalUrl;
			Bundle bundle = new Bundle();
			bundle.putSerializable("mflag", musicItem);
			intent.putExtras(bundle);
			intent.putExtra("url", LocalUrl);

			context.startActivity(intent);
		} else {
			File file = new File(LocalUrl);
			FileUtils.openLocalFile(file, context);
		}

	}
}
