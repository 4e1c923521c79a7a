/*
 * Runs the app's main screen: a left sliding menu whose six entries each switch the single content
 * container to one fragment. onCreate publishes this activity and its context through static
 * fields and sets up folders. On a first run it writes default preferences; on later runs it may
 * start the auto-upload service. It then applies the saved language and builds the menu. Menu
 * clicks always call change_ico_name and then change_fragment, which keep the highlighted entry
 * and the visible fragment in step. The back key either goes to a back handler in the local or
 * cloud fragment, or, when pressed twice within 2 seconds, shuts down services and caches and
 * exits the process.
 */
package com.elnenix.sskcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elnenix.sskcloud.fragment.AboutFragment;
import com.elnenix.sskcloud.fragment.BaiduCloudFragment;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.fragment.LocalFragment;
import com.elnenix.sskcloud.fragment.PersonCloudFragment;
import com.elnenix.sskcloud.fragment.RemoteAccessFragment;
import com.elnenix.sskcloud.fragment.SetFragment;
import com.elnenix.sskcloud.fragment.TranssportenMainFragment;
import com.elnenix.sskcloud.music.MyNotiofation;
import com.elnenix.sskcloud.service.AutoUploadService;
import com.elnenix.sskcloud.service.MusicService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;
import com.elnenix.sskcloud.utils.ShareParam;

import java.io.File;
import java.util.Locale;

public class MainActivity extends FragmentActivity {
	private LayoutInflater layoutInflater;
	public SlidingMenu mSlidingMenu;
	/**
	 * Starts equal to the person-cloud entry id. Because of that, the first change_fragment call
	 * from init commits nothing, and the person-cloud fragment stays visible from the replace in
	 * createSlidingmenu.
	 */
	private int current_fragment_id = R.id.left_person_cloudid;
	private View view_left;
	/**
	 * Each fragment field stays null until its entry is first chosen. After that the same instance
	 * is kept in the container and only hidden or shown, never re-created. personCloudFragment is
	 * already set by createSlidingmenu.
	 */
	private PersonCloudFragment personCloudFragment = null;
	private BaiduCloudFragment baiduCloudFragment = null;
	private TranssportenMainFragment transsportenMainFragment = null;
	private RemoteAccessFragment remoteAccessFragment = null;
	private SetFragment setFragment = null;
	private AboutFragment aboutFragment = null;

	private LinearLayout left_person_cloud,left_baidu_cloud, left_transport_enum,
			left_remote_access, left_set, left_about , left_state_query;
	private ImageView person_cloud_image,baiduyunIv, transportIv, remoteIv,setIv, aboutIv;
	private TextView tv_person_cloud,tv_baidu_cloud, tv_transport, tv_remote,tv_set, tv_about,tv_state_query;
	/**
	 * Public static reference to the most recently created instance, assigned in onCreate.
	 */
	public static MainActivity instanc = null;
	private Context context;
	private FileUtils fileUtils;
	@Override     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ConstantUtils.loginFirt = true;
		instanc = this;
		context = this;
		ConstantUtils.context = context ;
		fileUtils = new FileUtils();
		fileUtils.createPersonCloud();
		fileUtils.createImageCache();
	 // Later launches: an autoUpload value of 0 starts AutoUploadService. Its Intent is kept in
	 // SetAutoUploadActivity's static field so the back-key exit and onDestroy can stop it.
	 if(ShareParam.getBooleanParam(context, "isNotFirst")){
		int auto = ShareParam.getIntParam(context, "autoUpload");
		if(auto==0){
			SetAutoUploadActivity.uploadService = new Intent(MainActivity.this, AutoUploadService.class);
			startService(SetAutoUploadActivity.uploadService);
		}
	 }else{
		// First launch: autoUpload is written as 1, so the service is not started on this run.
		// isNotFirst is written as true, so the next launch takes the other branch.
		ShareParam.putIntParam(context, "autoUpload", 1);
		ShareParam.putStringParam(context, "mac", "0");
		ShareParam.putStringParam(context, "setPlay", "otherPlayer");
		ShareParam.putStringParam(context, "adminPassword", "");
		ShareParam.putBooleanParam(context, "isNotFirst", true);
		ShareParam.putStringParam(context, "uploadPath", "/webdav/upload");
		ShareParam.putStringParam(context, "uploadPath1", "/webdav/upload");
		ShareParam.putStringParam(context, "uploadLocalPath", ConstantUtils.DOWN_SDPATH);
		ShareParam.putStringParam(context, "downLocalPath", ConstantUtils.DOWN_SDPATH);
		ShareParam.putIntParam(context, "languageType", 0);
	 }
		// languageType is 0 after the first run, which chageLanguage maps to the device's default
		// locale.
		int id = ShareParam.getIntParam(context, "languageType");
		// Runs before createSlidingmenu inflates the left menu, so that menu's text is resolved
		// after the locale has been set.
		chageLanguage(id);
		AirCloudApp.getInstance();
		AirCloudApp.getMediaPlayer();
		layoutInflater = LayoutInflater.from(context);
		createSlidingmenu();
	}

	/**
	 * 设置语言
	 **/
	private void chageLanguage(int id){
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		switch(id){
			case 0://默认
				configuration.locale = Locale.getDefault();
				break;
			case 1://中文
				configuration.locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 2://英文
				configuration.locale = Locale.ENGLISH;
				break;
			default:
				configuration.locale = Locale.getDefault();
				break;
		}
		resources.updateConfiguration(configuration, dm);
	}

	@SuppressWarnings("deprecation")
	private void createSlidingmenu() {
		personCloudFragment = new PersonCloudFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.slidingmenu_linear_container, personCloudFragment)
				.commit();

		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setFadeDegree(0.40f);

		view_left = this.layoutInflater.inflate(R.layout.main_left, null);
		mSlidingMenu.setMenu(view_left);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setFadeEnabled(true);
		init();
	}

	/**
	 * Opens the menu with animation; the View parameter fits the click-handler signature.
	 */
	public void leftClick(View v) {
		mSlidingMenu.showMenu(true);

	}

	/**
	 * All lookups go through view_left, the inflated menu, not the activity's content view. Only
	 * the six menu entries get the shared click listener.
	 */
	private void init() {
		person_cloud_image = (ImageView) view_left.findViewById(R.id.person_cloud_image);
		// 切换的视图
		baiduyunIv = (ImageView) view_left.findViewById(R.id.baiduyunIv);
		transportIv = (ImageView) view_left.findViewById(R.id.transportIv);
		remoteIv = (ImageView) view_left.findViewById(R.id.remoteIv);
		setIv = (ImageView) view_left.findViewById(R.id.setIv);
		aboutIv = (ImageView) view_left.findViewById(R.id.aboutIv);

		left_person_cloud = (LinearLayout) view_left.findViewById(R.id.left_person_cloudid);
		left_baidu_cloud = (LinearLayout) view_left.findViewById(R.id.left_baidu_cloud);
		left_transport_enum = (LinearLayout) view_left.findViewById(R.id.left_transportenumid);
		left_remote_access = (LinearLayout) view_left.findViewById(R.id.left_remote_accessid);
		left_set = (LinearLayout) view_left.findViewById(R.id.left_setid);
		left_about = (LinearLayout) view_left.findViewById(R.id.left_aboutid);

		tv_person_cloud = (TextView) view_left.findViewById(R.id.tv_person_cloudid);
		tv_baidu_cloud = (TextView) view_left.findViewById(R.id.tv_baidu_cloud);
		tv_transport = (TextView) view_left.findViewById(R.id.tv_transportenumid);
		tv_remote = (TextView) view_left.findViewById(R.id.tv_remoteid);
		tv_set = (TextView) view_left.findViewById(R.id.tv_setid);
		tv_about = (TextView) view_left.findViewById(R.id.tv_aboutid);

		left_person_cloud.setOnClickListener(onClickListener);
		left_transport_enum.setOnClickListener(onClickListener);
		left_remote_access.setOnClickListener(onClickListener);
		left_set.setOnClickListener(onClickListener);
		left_about.setOnClickListener(onClickListener);
		left_baidu_cloud.setOnClickListener(onClickListener);
		change_ico_name(left_person_cloud.getId());
		change_fragment(left_person_cloud.getId());
	}

	/**
	 * Lets outside callers select the remote-access page with the same highlight-then-switch pair
	 * that a menu click uses.
	 */
	public void switchRemote() {
		change_ico_name(left_remote_access.getId());
		change_fragment(left_remote_access.getId());
	}

	/**
	 * Same as switchRemote, for the person-cloud page. If that page is already current, only the
	 * highlight is refreshed.
	 */
	public void switchPersonCloud() {
		change_ico_name(left_person_cloud.getId());
		change_fragment(left_person_cloud.getId());
	}

	/**
	 * Hides every created fragment, then adds the target on first use or shows it otherwise, all
	 * in one transaction. Example: from person cloud, choosing settings the first time hides
	 * person cloud, adds SetFragment, commits, and stores left_setid. Choosing person cloud later
	 * hides both and shows person cloud.
	 */
	public void change_fragment(int viewID) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		hideFragment(fragmentTransaction);
		// Choosing the page that is already current leaves the transaction uncommitted, so the
		// queued hides are dropped and nothing changes.
		if (viewID != current_fragment_id) {
			switch (viewID) {
				// 个人云
				case R.id.left_person_cloudid:
					if (personCloudFragment == null) {
						personCloudFragment = new PersonCloudFragment();
						fragmentTransaction.add(R.id.slidingmenu_linear_container, personCloudFragment);
					} else {
						fragmentTransaction.show(personCloudFragment);
					}
					break;
				// 百度云
				case R.id.left_baidu_cloud:
					if (baiduCloudFragment == null) {
						baiduCloudFragment = new BaiduCloudFragment();
						fragmentTransaction.add(R.id.slidingmenu_linear_container, baiduCloudFragment);
					} else {
						fragmentTransaction.show(baiduCloudFragment);
					}
					break;
				// 传输列表
				case R.id.left_transportenumid:
					if (transsportenMainFragment == null) {
						transsportenMainFragment = new TranssportenMainFragment();
						fragmentTransaction.add(R.id.slidingmenu_linear_container, transsportenMainFragment);
					} else {
						fragmentTransaction.show(transsportenMainFragment);
					}
					break;

				// 远程访问
				case R.id.left_remote_accessid:
					if (remoteAccessFragment == null) {
						remoteAccessFragment = new RemoteAccessFragment();
						fragmentTransaction.add(R.id.slidingmenu_linear_container, remoteAccessFragment);
					} else {
						fragmentTransaction.show(remoteAccessFragment);
					}
					break;

				// 设置
				case R.id.left_setid:
					if (setFragment == null) {
						setFragment = new SetFragment();
						fragmentTransaction.add(R.id.slidingmenu_linear_container, setFragment);
					} else {
						fragmentTransaction.show(setFragment);
					}
					break;

				// 关于
				case R.id.left_aboutid:
					if (aboutFragment == null) {
						aboutFragment = new AboutFragment();
						fragmentTransaction.add(R.id.slidingmenu_linear_container, aboutFragment);
					} else {
						fragmentTransaction.show(aboutFragment);
					}
					break;

				// An id outside the switch still commits the hides and becomes current, leaving no
				// fragment visible.
				default:
					break;
			}
			fragmentTransaction.commit();
			current_fragment_id = viewID;
		}
	}

	/**
	 * Only queues hide operations on the caller's transaction; they take effect when the caller
	 * commits. Fragments that were never created are skipped.
	 */
	protected void hideFragment(FragmentTransaction fragmentTransaction) {
		if (personCloudFragment != null) {
			fragmentTransaction.hide(personCloudFragment);
		}
		if (baiduCloudFragment != null) {
			fragmentTransaction.hide(baiduCloudFragment);
		}
		if (transsportenMainFragment != null) {
			fragmentTransaction.hide(transsportenMainFragment);
		}
		if (remoteAccessFragment != null) {
			fragmentTransaction.hide(remoteAccessFragment);
		}
		if (setFragment != null) {
			fragmentTransaction.hide(setFragment);
		}
		if (aboutFragment != null) {
			fragmentTransaction.hide(aboutFragment);
		}
	}

	@SuppressLint("ResourceAsColor")
	public void change_ico_name(int id) {
		switch (id) {
			case R.id.left_person_cloudid:
				person_cloud_image.setImageResource(R.drawable.ico_person_cloud_press);
				baiduyunIv.setImageResource(R.drawable.ico_baidu_cloud);
				transportIv.setImageResource(R.drawable.ico_transportenum);
				remoteIv.setImageResource(R.drawable.ico_remote_access);
				setIv.setImageResource(R.drawable.ico_set);
				aboutIv.setImageResource(R.drawable.ico_about);

				tv_person_cloud.setTextColor(getResources().getColor(R.color.blue));
				// The second setTextColor call on the same view replaces the first, so person
				// cloud ends up blueColor.
				tv_person_cloud.setTextColor(getResources().getColor(R.color.blueColor));
				tv_baidu_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_transport.setTextColor(getResources().getColor(R.color.white));
				tv_remote.setTextColor(getResources().getColor(R.color.white));
				tv_set.setTextColor(getResources().getColor(R.color.white));
				tv_about.setTextColor(getResources().getColor(R.color.white));
				break;

			case R.id.left_baidu_cloud:
				person_cloud_image.setImageResource(R.drawable.ico_person_cloud);
				baiduyunIv.setImageResource(R.drawable.ico_baidu_cloud_selected);
				transportIv.setImageResource(R.drawable.ico_transportenum);
				remoteIv.setImageResource(R.drawable.ico_remote_access);
				setIv.setImageResource(R.drawable.ico_set);
				aboutIv.setImageResource(R.drawable.ico_about);

				tv_person_cloud.setTextColor(getResources().getColor(R.color.blueColor));
				// Here the later call leaves person cloud white.
				tv_person_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_baidu_cloud.setTextColor(getResources().getColor(R.color.blueColor));
				tv_transport.setTextColor(getResources().getColor(R.color.white));
				tv_remote.setTextColor(getResources().getColor(R.color.white));
				tv_set.setTextColor(getResources().getColor(R.color.white));
				tv_about.setTextColor(getResources().getColor(R.color.white));
				break;

			case R.id.left_transportenumid:
				person_cloud_image.setImageResource(R.drawable.ico_person_cloud);
				baiduyunIv.setImageResource(R.drawable.ico_baidu_cloud);
				transportIv.setImageResource(R.drawable.ico_transportenum_press);
				remoteIv.setImageResource(R.drawable.ico_remote_access);
				setIv.setImageResource(R.drawable.ico_set);
				aboutIv.setImageResource(R.drawable.ico_about);

				tv_baidu_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_person_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_transport.setTextColor(getResources().getColor(R.color.blueColor));
				tv_remote.setTextColor(getResources().getColor(R.color.white));
				tv_set.setTextColor(getResources().getColor(R.color.white));
				tv_about.setTextColor(getResources().getColor(R.color.white));
				break;

			case R.id.left_remote_accessid:
				person_cloud_image.setImageResource(R.drawable.ico_person_cloud);
				baiduyunIv.setImageResource(R.drawable.ico_baidu_cloud);
				transportIv.setImageResource(R.drawable.ico_transportenum);
				remoteIv.setImageResource(R.drawable.remoteselected);
				setIv.setImageResource(R.drawable.ico_set);
				aboutIv.setImageResource(R.drawable.ico_about);

				tv_person_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_baidu_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_transport.setTextColor(getResources().getColor(R.color.white));
				tv_remote.setTextColor(getResources().getColor(R.color.blueColor));
				tv_set.setTextColor(getResources().getColor(R.color.white));
				tv_about.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.left_setid:
				person_cloud_image.setImageResource(R.drawable.ico_person_cloud);
				baiduyunIv.setImageResource(R.drawable.ico_baidu_cloud);
				transportIv.setImageResource(R.drawable.ico_transportenum);
				remoteIv.setImageResource(R.drawable.ico_remote_access);
				setIv.setImageResource(R.drawable.ico_set_press);
				aboutIv.setImageResource(R.drawable.ico_about);

				tv_person_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_baidu_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_transport.setTextColor(getResources().getColor(R.color.white));
				tv_remote.setTextColor(getResources().getColor(R.color.white));
				tv_set.setTextColor(getResources().getColor(R.color.blueColor));
				tv_about.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.left_aboutid:
				person_cloud_image.setImageResource(R.drawable.ico_person_cloud);
				baiduyunIv.setImageResource(R.drawable.ico_baidu_cloud);
				transportIv.setImageResource(R.drawable.ico_transportenum);
				remoteIv.setImageResource(R.drawable.ico_remote_access);
				setIv.setImageResource(R.drawable.ico_set);
				aboutIv.setImageResource(R.drawable.ico_about_press);

				tv_person_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_baidu_cloud.setTextColor(getResources().getColor(R.color.white));
				tv_transport.setTextColor(getResources().getColor(R.color.white));
				tv_remote.setTextColor(getResources().getColor(R.color.white));
				tv_set.setTextColor(getResources().getColor(R.color.white));
				tv_about.setTextColor(getResources().getColor(R.color.blueColor));
				break;
			default:
				break;
		}
	}

	/**
	 * Highlights and switches using the clicked entry's own id, then closes the menu so the new
	 * page is visible.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			change_ico_name(v.getId());
			change_fragment(v.getId());
			mSlidingMenu.showContent();
		}
	};


	/**
	 * Time of the last back press that showed the exit tip. It starts at 0, so the first press is
	 * always more than 2000 ms later and shows the tip.
	 */
	long firstTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			System.out.println("---ConstantUtils.LOCAL--1-------->"+ConstantUtils.LOCAL);
			long secondTime = System.currentTimeMillis();
			// Local browsing takes precedence. When LOCAL is 2 and END is false, the back press
			// goes to LocalFragment's handler. Otherwise, when CLOUD is 2 and CLOUDEND is false,
			// it goes to CloudFragment's handler. Only if neither applies does the exit logic run.
			if(ConstantUtils.LOCAL==2&&!ConstantUtils.END){
				System.out.println("---onKeyDown--1-------->"+ConstantUtils.END);
				LocalFragment.instanc.initlocalBack();
			}else if(ConstantUtils.CLOUD==2&&!ConstantUtils.CLOUDEND){
				System.out.println("---onKeyDown--2-------->"+ConstantUtils.END);
				CloudFragment.instanc.initCloudBack();
			} else{
				System.out.println("---onKeyDown--2-------->"+ConstantUtils.END);
			    // Double-press exit. With firstTime at 10000, a press at 11500 (gap 1500) exits. A
			    // press at 12500 (gap 2500) shows the tip again and moves firstTime to 12500.
			    if(secondTime - firstTime > 2000) {
					FileUtils.toastMessage(MainActivity.this, getResources().getString(R.string.exit_tip));
			        firstTime = secondTime;
			    }else{
			    	// Teardown before exit. It stops the P2P tunnel, removes the music
			    	// notification, deletes the cache folder, stops both upload services, and
			    	// empties the disk cache.
			    	if (ConstantUtils.m_P2p != null) {
						ConstantUtils.m_P2p.P2pTunnelStop();
					}
					if (MusicService.ms != null&&MusicService.manager != null) {
						MusicService.manager.cancel(MyNotiofation.NOTIFICATION_ID);
					}
					File file  = new File(ConstantUtils.CACHE_PATH);
					if(file.exists()){
						FileUtils.delFolder(ConstantUtils.CACHE_PATH);
					}
					if (CloudFragment.uploadService1 != null) {
						MainActivity.this.stopService(CloudFragment.uploadService1);
					}
					if (SetAutoUploadActivity.uploadService != null) {
						MainActivity.this.stopService(SetAutoUploadActivity.uploadService);
					}
					FileUtils.delAllFile(ConstantUtils.DISKCACHEPATH);
					// Ends the process directly, so onDestroy will not run; any cleanup has to be
					// done above.
					System.exit(0); 
			    }
			}
			flag = true;
		}
		return flag;
	}


	/**
	 * Finishes through the stored context, which onCreate set to this activity.
	 */
	public void mFinish() {
		((Activity) context).finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("---main----onDestroy-------->");
		if (SetAutoUploadActivity.uploadService != null) {
			MainActivity.this.stopService(SetAutoUploadActivity.uploadService);
		}
	}
}
