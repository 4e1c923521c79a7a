/*
 * Builds and posts the player's status-bar notification from a custom layout showing the track
 * title with previous, play/pause and next buttons. Each button fires a broadcast PendingIntent,
 * and tapping the body reopens MusicPlayerActivity with flag "notification". The play/pause icon
 * and action follow MusicService.status at the moment of the call, so they reflect status only as
 * of the last post.
 */
package com.elnenix.sskcloud.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.service.MusicService;

public class MyNotiofation {

	/**
	 * Reusing this id makes each notify call replace the earlier notification instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 123321456;

	public static void getNotif(Context context, String mtitle, NotificationManager manager) {
	
		// A null title posts nothing.
		if(mtitle!=null){
		Notification notification = new Notification(android.R.drawable.ic_media_play, mtitle, System.currentTimeMillis());

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
		int nowplaystatus = MusicService.status;
		// 状态 3 为正在播放
		if (nowplaystatus == 3) {
			remoteViews.setImageViewResource(R.id.btnPlay_player, R.drawable.desktop_pause);
		}

		remoteViews.setImageViewResource(R.id.image, com.ericssonlabs.R.drawable.ic_launcher);
		remoteViews.setTextViewText(R.id.no_musicname, mtitle);

		// Previous and next share request code 123321456 but differ in action, so they stay
		// separate PendingIntents; FLAG_ONE_SHOT lets each fire once.
		remoteViews.setOnClickPendingIntent(R.id.btnPrevious_player,
				PendingIntent.getBroadcast(context, 123321456, new Intent("com.cnmobi.aircloud.action.PRE"), PendingIntent.FLAG_ONE_SHOT));

		// 暂停/播放

		remoteViews.setOnClickPendingIntent(R.id.btnPlay_player, getPlayPauseIntent(context, remoteViews, nowplaystatus, manager, mtitle));
		// next
		remoteViews.setOnClickPendingIntent(R.id.btnNext_player,
				PendingIntent.getBroadcast(context, 123321456, new Intent("com.cnmobi.aircloud.action.NEXT"), PendingIntent.FLAG_ONE_SHOT));

		notification.contentView = remoteViews;

		// 点击工具栏播放扭转到音乐播放页面
		Intent startIntent = new Intent(context, MusicPlayerActivity.class);
		// This extra sends the activity's onCreate down its non-null flag branch instead of the
		// start command.
		startIntent.putExtra("flag", "notification");
		
		notification.contentIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 发送该通知标识
		manager.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Picks a PAUSE broadcast with request code 0 when status is 3, otherwise a PLAY broadcast
	 * with code 1, and sets the matching icon, overriding the one set in getNotif.
	 */
	private static PendingIntent getPlayPauseIntent(Context context, RemoteViews remoteViews, int nowplaystatus, NotificationManager manager, String mtitle) {
		System.out.println("------PendingIntent----MusicService.status--->" + MusicService.status);
		PendingIntent pi;
		if (MusicService.status == 3) {
			pi = PendingIntent.getBroadcast(context, 0, new Intent("com.cnmobi.aircloud.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.btnPlay_player, R.drawable.desktop_pause);
		} else {
			pi = PendingIntent.getBroadcast(context, 1, new Intent("com.cnmobi.aircloud.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);

			remoteViews.setImageViewResource(R.id.btnPlay_player, R.drawable.desktop_play);
		}

		return pi;
	}

}
