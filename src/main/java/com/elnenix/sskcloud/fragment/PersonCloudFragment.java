/*
 * Hosts a two-page ViewPager (a cloud page and a local page) under a title bar with two tabs, a
 * drop-down filter panel, an arrangement button and select-all/unselect-all buttons. onCreateView
 * runs initView before dataInit, because dataInit uses viewPager and title_tv that initView fills
 * in. User actions are passed on through the static instanc fields of CloudFragment and
 * LocalFragment. pagerCurrent, updated on each page selection, decides which page gets the
 * select-all actions. A page change also restyles the tabs and writes ConstantUtils.LOCAL and
 * CLOUD.
 */
package com.elnenix.sskcloud.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.adapter.FragmentViewPagerAdapter;
import com.elnenix.sskcloud.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonCloudFragment extends Fragment {
	/**
	 * Tab view ids. Position i matches ViewPager page i, in the order dataInit adds the pages (0
	 * cloud, 1 local).
	 */
	private int[] title_tvID = { R.id.title_airid, R.id.title_localid };
	private TextView[] title_tv;
	/**
	 * This is a color resource id, not a color value, so isChangeTitleState resolves it with
	 * getResources().getColor. seletorColor is already an ARGB value and is used directly.
	 */
	private int normalColor = R.color.text_dark;// 默认字体颜色
	private int seletorColor = Color.WHITE;// 选中的字体颜色
	private ImageView array_type, title_left;
	private ViewPager viewPager;
	private List<Fragment> listData;
	public SlidingMenu slidingmenu;
	private ImageView filter;
	private LinearLayout filter_linearlayout;
	private ImageView filter_picture;
	private ImageView filter_media;
	private ImageView filter_music;
	private ImageView filter_all;
	/**
	 * True while the filter panel is hidden; toggleDrop flips it on every call.
	 */
	private boolean drop = true;
	/**
	 * Starts at 0 to match the page shown first; after that only onPageSelected sets it.
	 */
	private int pagerCurrent = 0; // 0为网络，1为本地
	private TextView tv_all_check, tv_un_check;

	/**
	 * Static handle to the instance whose view was created most recently; null until onCreateView
	 * first runs.
	 */
	public static PersonCloudFragment pinstant = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pinstant = this;
		View view = inflater.inflate(R.layout.person_cloud, container, false);

		initView(view);
		dataInit();

		return view;
	}

	// 初始化组件
	public void initView(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewpagerid);
		array_type = (ImageView) view.findViewById(R.id.array_typeid);
		filter = (ImageView) view.findViewById(R.id.dropid);
		title_left = (ImageView) view.findViewById(R.id.title_leftid);
		filter_linearlayout = (LinearLayout) view.findViewById(R.id.filter_linearlayoutid);
		filter_picture = (ImageView) view.findViewById(R.id.filter_pictureid);
		filter_media = (ImageView) view.findViewById(R.id.filter_mediaid);
		filter_music = (ImageView) view.findViewById(R.id.filter_musicid);
		filter_all = (ImageView) view.findViewById(R.id.filter_allid);
		tv_all_check = (TextView) view.findViewById(R.id.tv_all_checkid);
		tv_un_check = (TextView) view.findViewById(R.id.tv_un_checkid);

		tv_all_check.setOnClickListener(onClickListenerFilter);
		tv_un_check.setOnClickListener(onClickListenerFilter);
		filter_picture.setOnClickListener(onClickListenerFilter);
		filter_media.setOnClickListener(onClickListenerFilter);
		filter_music.setOnClickListener(onClickListenerFilter);
		filter_all.setOnClickListener(onClickListenerFilter);

		// 标题
		title_tv = new TextView[2];
		// The loop bound comes from title_tvID, so title_tv needs a slot for each id; it is sized
		// 2 for the two ids.
		for (int i = 0; i < title_tvID.length; i++) {
			title_tv[i] = (TextView) view.findViewById(title_tvID[i]);
			title_tv[i].setOnClickListener(onClickListener);
		}

		filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDrop();
			}
		});

		array_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both pages switch together so they stay in the same arrangement whichever one is
				// shown; both child fragments must already exist.
				LocalFragment.instanc.toggleArrayType();
				CloudFragment.instanc.toggleArrayType();
			}
		});
	}

	// 全选或未全选状态下切换标题栏布局
	public void check() {
		// check swaps the normal title controls for the select-all pair, and uncheck swaps them
		// back.
		array_type.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
		title_left.setVisibility(View.GONE);
		tv_all_check.setVisibility(View.VISIBLE);
		tv_un_check.setVisibility(View.VISIBLE);
	}

	public void uncheck() {
		array_type.setVisibility(View.VISIBLE);
		filter.setVisibility(View.VISIBLE);
		title_left.setVisibility(View.VISIBLE);
		tv_all_check.setVisibility(View.GONE);
		tv_un_check.setVisibility(View.GONE);
	}

	// 过滤下拉
	@SuppressLint("NewApi")
	public void toggleDrop() {
		// The panel visibility and the button background change together, and drop records which
		// state is now showing.
		if (drop) {
			filter.setBackgroundDrawable(getResources().getDrawable(R.drawable.drop_bg_press));
			filter_linearlayout.setVisibility(View.VISIBLE);
			drop = false;
		} else {
			filter.setBackgroundDrawable(getResources().getDrawable(R.drawable.drop_bg));
			filter_linearlayout.setVisibility(View.GONE);
			drop = true;
		}
	}

	// 过滤图标点击事件
	OnClickListener onClickListenerFilter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Select-all and unselect-all act only on the page given by pagerCurrent, and unselect
			// also restores the title bar. Filter choices apply to both pages and then close the
			// panel through toggleDrop. This relies on the panel being open, since a GONE view
			// gets no clicks.
			switch (v.getId()) {
			case R.id.tv_all_checkid:
				if (pagerCurrent == 0) {
					CloudFragment.instanc.checkAll(true);
					CloudFragment.instanc.checkAllList(true);
				} else if (pagerCurrent == 1) {
					LocalFragment.instanc.checkAll(true);
					LocalFragment.instanc.checkAllList(true);
				}
				break;
			case R.id.tv_un_checkid:
				if (pagerCurrent == 0) {
					CloudFragment.instanc.checkAll(false);
					CloudFragment.instanc.checkAllList(false);
				} else if (pagerCurrent == 1) {
					LocalFragment.instanc.checkAll(false);
					LocalFragment.instanc.checkAllList(false);
				}
				uncheck();
				break;
			case R.id.filter_pictureid:
				LocalFragment.instanc.filterPicture();
				CloudFragment.instanc.filterPicture();
				toggleDrop();
				break;
			case R.id.filter_mediaid:
				LocalFragment.instanc.filterMedia();
				CloudFragment.instanc.filterMedia();
				toggleDrop();
				break;
			case R.id.filter_musicid:
				LocalFragment.instanc.filterMusic();
				CloudFragment.instanc.filterMusic();
				toggleDrop();
				break;
			case R.id.filter_allid:
				LocalFragment.instanc.filterAll();
				CloudFragment.instanc.filterAll();
				toggleDrop();
				break;
			}
		}
	};

	// 标题点击事件
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped id is matched against title_tvID to get the page index. For example,
			// tapping title_localid (index 1) shows page 1.
			for (int i = 0; i < title_tvID.length; i++) {
				if (v.getId() == title_tvID[i]) {
					viewPager.setCurrentItem(i);
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void dataInit() {
		// The order in which pages are added sets their index: cloud is 0 and local is 1, matching
		// title_tvID and pagerCurrent.
		listData = new ArrayList<Fragment>();
		Fragment cloud = new CloudFragment();
		Fragment local = new LocalFragment();
		listData.add(cloud);
		listData.add(local);

		FragmentViewPagerAdapter pagerAdapter = new FragmentViewPagerAdapter(this.getActivity().getSupportFragmentManager(), viewPager, listData);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// ViewPager raises limits below 1 to 1, so with two pages neither is dropped while the
		// other is shown.
		viewPager.setOffscreenPageLimit(0);

		// The first tab is styled by hand here, because setting the starting page does not go
		// through onPageSelected.
		title_tv[0].setTextColor(seletorColor);
		title_tv[0].setBackgroundDrawable(getResources().getDrawable(R.drawable.air_bg_press));
		// The host must be MainActivity with mSlidingMenu already set; otherwise the cast or the
		// next call fails.
		slidingmenu = ((MainActivity) getActivity()).mSlidingMenu;
		slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Clears the selection on the page being left (choosing page 0 clears local, page 1
			// clears cloud) and then resets the title bar to normal mode.
			if (index == 0) {
				LocalFragment.instanc.checkAll(false);
			} else if (index == 1) {
				CloudFragment.instanc.checkAll(false);
			}
			pagerCurrent = index;
			isChangeTitleState(index);
			uncheck();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	// 改变标题的样式
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	public void isChangeTitleState(int index) {
		// Example with index 1: tab 0 gets air_bg, tab 1 gets local_bg_press, LOCAL becomes 2 and
		// CLOUD becomes 1, tab 1 text turns white and tab 0 text goes back to normal. An index
		// outside 0..1 matches no tab, so every text becomes normal and the backgrounds and
		// ConstantUtils stay as they were.
		for (int i = 0; i < title_tvID.length; i++) {
			if (i == index) {
				if (i == 0) {
					title_tv[0].setBackgroundDrawable(getResources().getDrawable(R.drawable.air_bg_press));
					title_tv[1].setBackgroundDrawable(getResources().getDrawable(R.drawable.local_bg));
					ConstantUtils.LOCAL = 1;
					ConstantUtils.CLOUD = 2;
				} else {
					title_tv[0].setBackgroundDrawable(getResources().getDrawable(R.drawable.air_bg));
					title_tv[1].setBackgroundDrawable(getResources().getDrawable(R.drawable.local_bg_press));
					ConstantUtils.LOCAL = 2;
					ConstantUtils.CLOUD = 1;
				}
				title_tv[i].setTextColor(seletorColor);
			} else {
				title_tv[i].setTextColor(getResources().getColor(normalColor));
			}
		}
	}
}
