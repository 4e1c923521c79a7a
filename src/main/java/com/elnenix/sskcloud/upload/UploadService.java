package com.elnenix.sskcloud.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the one UploadManager that the upload screens, the local page and AutoUploadService share;
 * the service itself only keeps the process alive while uploads run.
 */
public class UploadService extends Service {

	private static UploadManager UPLOAD_MANAGER;

	public static synchronized UploadManager getUploadManager(Context context) {
		if (UPLOAD_MANAGER == null) {
			Context appContext = context.getApplicationContext();
			UPLOAD_MANAGER = new UploadManager(appContext);
			appContext.startService(new Intent(appContext, UploadService.class));
		}
		return UPLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (UPLOAD_MANAGER != null) {
			UPLOAD_MANAGER.backupUploadInfoList();
		}
		super.onDestroy();
	}
}
