/*
 * Shows the picture list as swipeable pages: each page is an ImageView made on demand, filled
 * through the app's BitmapUtils from the entry at its position, added to the pager and returned as
 * that page's key, which destroyItem later removes.
 */
package com.elnenix.sskcloud.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenix.sskcloud.activity.AirCloudApp;

import java.util.List;

/**
 * Pager adapter with one full-screen picture per entry of alist, a local path or a box URL, both
 * loaded through the shared BitmapUtils.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private List<String> alist;
	private Context context;

	public ImagePagerAdapter(List<String> alist, Context context) {
		this.alist = alist;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of a crash.
		return alist == null ? 0 : alist.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		AirCloudApp.getInstance().getBitmapUtils(context).display(imageView, alist.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so identity decides.
		return view == object;
	}
}
