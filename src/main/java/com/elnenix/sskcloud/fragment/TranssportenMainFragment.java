/*
 * Hosts the transfer screen, where two title tabs swap the child area R.id.content between the
 * download panel (LeftFragment) and the upload panel (RightFragment). The tab tapped last is kept
 * in pagerCurrent, which also decides what the clear button wipes: after a confirm dialog it
 * broadcasts CLEAR_DOWN for the download tab or CLEAR_UP for the upload tab. Switching tabs also
 * rewrites the shared ConstantUtils.LOCAL and CLOUD values and resets selections in LocalFragment
 * and CloudFragment through their static instances. onCreateView runs initView to wire the views,
 * then dataInit to style the default tab and reach the host's sliding menu.
 */
package com.elnenix.sskcloud.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.utils.ConstantUtils;

/**
 云与本地之间的传输
 */
public class TranssportenMainFragment extends Fragment implements
        View.OnClickListener {

	/**
	 * Static handle to the instance created last, set in onCreateView so other classes can reach
	 * it.
	 */
	public static TranssportenMainFragment pinstant = null;
	public SlidingMenu slidingmenu;
	private FragmentManager fm;
	private TextView downloadTv, uploadTv;
	private ImageView title_left;
	private ViewPager viewPager;
	private TextView tv_clear;
	private int normalColor = R.dimen.abs__dropdownitem_text_padding_left;
	private int seletorColor = Color.WHITE;
	/**
	 * 0 while the download tab is selected and 1 for upload; it starts at 0 to match the panel and
	 * styling set up on creation.
	 */
	private int pagerCurrent = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pinstant = this;
		View view = inflater
				.inflate(R.layout.transsporten_main, container, false);
		initView(view);
		dataInit();
		return view;
	}

	public void initView(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewpagerid);
		title_left = (ImageView) view.findViewById(R.id.title_leftid);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		downloadTv = (TextView) view.findViewById(R.id.title_down);
		uploadTv = (TextView) view.findViewById(R.id.title_up);
		fm = getChildFragmentManager();
		Fragment leftmenu = new LeftFragment();
		// The download panel is shown first, matching pagerCurrent 0.
		fm.beginTransaction().replace(R.id.content, leftmenu).commit();
		// 设置事件
		downloadTv.setOnClickListener(this);
		uploadTv.setOnClickListener(this);
		tv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String iscleardownload = getResources().getString(R.string.is_clear_all_download);
				String sure = getResources().getString(R.string.sure1);
				// The broadcast goes out only when the positive button is pressed; cancel just
				// closes the dialog, and any other pagerCurrent value shows no dialog.
				if(pagerCurrent==0){
					new AlertDialog.Builder(getActivity()).setTitle(iscleardownload).
					setPositiveButton(sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent("CLEAR_DOWN");
							getActivity().sendBroadcast(intent);
						}
					}).setNegativeButton(getResources().getString(R.string.cancle1), null).create().show();
				} else if(pagerCurrent==1){
					new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.is_clear_all_upload)).
					setPositiveButton(sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent("CLEAR_UP");
							getActivity().sendBroadcast(intent);
						}
					}).setNegativeButton(getResources().getString(R.string.cancle1), null).create().show();
				}

			}
		});
	}

	/**
	 * 数据显示
	 */
	@SuppressLint("NewApi")
	private void dataInit() {
		downloadTv.setTextColor(seletorColor);
		downloadTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_bg_press));
        /**
		 得到侧面栏的句柄
		 */
		slidingmenu = ((MainActivity) getActivity()).mSlidingMenu;
		slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

	}


	/**
	 * index为0时（LOCAL=1CLOUD=2）
	 * 否则（LOCAL=2CLOUD=1）
	 */
	public void isChangeTitleState(int index) {
		if (index == 0) {
			downloadTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_bg_press));
			uploadTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.local_bg));
			ConstantUtils.LOCAL=1;
			ConstantUtils.CLOUD=2;
		} else {
			downloadTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.air_bg));
			uploadTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.local_bg_press));
			ConstantUtils.LOCAL=2;
			ConstantUtils.CLOUD=1;
		}
	}
	@Override
	public void onClick(View v) {
		// Each tap builds a new panel that replaces the old one in R.id.content.
		// LocalFragment.instanc and CloudFragment.instanc must already be set, since they are
		// called without a check.
		switch (v.getId()) {
		case R.id.title_down:// 下载
			LocalFragment.instanc.checkAll(false);
			pagerCurrent=0;
			isChangeTitleState(pagerCurrent);
			Fragment leftmenu = new LeftFragment();
			fm.beginTransaction().replace(R.id.content, leftmenu).commit();
			break;
		case R.id.title_up:// 上传
			CloudFragment.instanc.checkAll(false);
			pagerCurrent=1;
			isChangeTitleState(pagerCurrent);
			Fragment rightmenu = new RightFragment();
			fm.beginTransaction().replace(R.id.content, rightmenu).commit();
			break;
		}
	}

}
