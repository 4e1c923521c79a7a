/*
 * Pages through a list of image paths, one PhotoView per page, in a ViewPager. Each page is
 * inflated fresh in instantiateItem, added to the container, and returned as its own key;
 * destroyItem removes it again, and isViewFromObject compares by identity. Images load through the
 * BitmapUtils returned by BitmapHelp, which the constructor configures with a loading image,
 * RGB_565 and a size cap. CustomBitmapLoadCallBack updates the page's progress bar and fades each
 * bitmap in.
 */
package com.elnenix.sskcloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.sample.download.BitmapHelp;
import com.elnenix.sskcloud.activity.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ShowPictureAdapter extends PagerAdapter{
	private List<String> alist;
	private Context context;
	private BitmapUtils bitmapUtils;
	    class HolderView{
	      PhotoView photoView;
	      ProgressBar imgPb;
	    }
	    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
	    		        Color.TRANSPARENT);
	    
	public ShowPictureAdapter(Context context,List<String> alist) {
		this.alist = alist;
		this.context = context;
		bitmapUtils=BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded bitmaps at the screen size divided by 3 in each dimension, so a 1080x1920
		// screen gives at most 360x640.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
	}
		
	@Override
	public int getCount() {
		return alist.size();
	}
	
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// There is no view recycling here; every call builds a new page and holder.
		HolderView holderView=new HolderView();
		View v=LayoutInflater.from(context).inflate(R.layout.viewpager_item, null);
		holderView.photoView=(PhotoView) v.findViewById(R.id.photoviewid);
		holderView.imgPb = (ProgressBar)v.findViewById(R.id.img_pb);
			bitmapUtils.display(holderView.photoView, alist.get(position), new CustomBitmapLoadCallBack(holderView));
			container.addView(v);
      // The view itself is returned as the page key, which is why isViewFromObject can compare by
      // identity.
      return v;
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
	    final TransitionDrawable transitionDrawable = new TransitionDrawable(
	            new Drawable[]{
	                    TRANSPARENT_DRAWABLE,
	                    new BitmapDrawable(imageView.getResources(), bitmap)
	            });
	    imageView.setImageDrawable(transitionDrawable);
	    transitionDrawable.startTransition(500);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view ==object;
	}
	
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private final HolderView holder;
	    public CustomBitmapLoadCallBack(HolderView holder) {
			super();
			this.holder = holder;
		}

	    @Override
	    public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
	        // Computed in long before the cast, so 512 of 2048 bytes gives 51200 / 2048 = 25
	        // percent.
	        holder.imgPb.setProgress((int) (current * 100 / total));
	    }

	    @Override
	    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
	    	fadeInDisplay(container, bitmap);
	        // Unlike FileAdapter, the bar is set to 100 here rather than hidden.
	        holder.imgPb.setProgress(100);
	    }
	}
}
