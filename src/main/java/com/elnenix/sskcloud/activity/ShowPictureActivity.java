/*
 * Shows the image paths or URLs passed in the "aList" extra in a ViewPager and lets the user share
 * the image on screen. onCreate wires the views and calls init, which sets the pager adapter and
 * tracks the selected page in curPos. The share button reads curPos: a remote image is downloaded
 * into a cache folder with a progress bar and then shared, while a local path is shared directly.
 */
package com.elnenix.sskcloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnenix.sskcloud.adapter.ShowPictureAdapter;
import com.elnenix.sskcloud.listener.BackListener;
import com.elnenix.sskcloud.utils.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示查看图片
 */
public class ShowPictureActivity extends Activity{
	/**
	 * Ends with "/" so a file name can be appended directly.
	 */
	private String cacheDown = Environment.getExternalStorageDirectory()+ "/"
			+ "AirCloud" + "/" + "cache" + "/";
	/** 返回和分享按钮 */
	private ImageView back,img_share;
	private ArrayList<String> aList;
	private BitmapUtils bitmapUtils;
	
	/** 显示图片的ViewPager */
	private ViewPager pager;
	private ProgressBar downProgress;
	private int offset;
	private List<View> guides = new ArrayList<View>();
	/** 页面改变的常量 */
	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;
	/**
	 * Index of the page on screen; 0 matches the pager's first page before any selection event.
	 */
	private int curPos = 0;
	FileUtils fileUtils;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_picture);
		fileUtils = new FileUtils();
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		
		// The extra must be present, since the next line calls size() on it.
		aList = getIntent().getStringArrayListExtra("aList");
		
		System.out.println("---PictureShowActivity-------------->"+aList.size());
		
		pager = (ViewPager) findViewById(R.id.contentPager);
		downProgress = (ProgressBar) findViewById(R.id.show_progressid);
		back = (ImageView) findViewById(R.id.backid);
		back.setOnClickListener(new BackListener(this));
		img_share = (ImageView) findViewById(R.id.show_shareid);
		img_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = aList.get(curPos);
				fileUtils.createCache();
				// Any entry containing "http" counts as remote, https included.
				if(url.contains("http")){
					downProgress.setVisibility(View.VISIBLE);
					downProgress.setProgress(0);
					String sFileName = FileUtils.getFileName(url);
					try {
						// Undoes percent-encoding, e.g. "my%20pic.jpg" becomes "my pic.jpg".
						sFileName = URLDecoder.decode(sFileName, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Keeps only the last path segment, so a decoded name such as "a/../b.jpg"
					// becomes "b.jpg" and the download stays inside cacheDown; empty, "." and ".."
					// are refused and the progress bar is hidden again.
					sFileName = new File(sFileName).getName();
					if (sFileName.length() == 0 || ".".equals(sFileName) || "..".equals(sFileName)) {
						downProgress.setVisibility(View.GONE);
						return;
					}
					final String downPath = cacheDown+sFileName;
					System.out.println("---img_share---downPath------>"+downPath);
					HttpUtils http = new HttpUtils();
					http.download(url,downPath,false,true, new RequestCallBack<File>() {
						 
					    @Override
					    public void onSuccess(ResponseInfo<File> arg0) {
					    	System.out.println("---img_share---onSuccess------>");
					    	downProgress.setVisibility(View.GONE);
					    	 File file = new File(downPath);
							FileUtils.shareFile(ShowPictureActivity.this, file);
					    }
					 
					    @Override
					    public void onFailure(HttpException arg0, String arg1) {
					    	System.out.println("---img_share---onFailure------>");
					    }
					    
					    @Override  
			            public void onLoading(long total, long current, boolean isUploading) {  
			                super.onLoading(total, current, isUploading); 
			                // Multiplying before dividing keeps integer precision, e.g. 512 of
			                // 2048 bytes gives 51200 / 2048 = 25.
			                int i = (int) ((current*100)/total);
							downProgress.setProgress(i);
			                System.out.println("---img_share---onSuccess------>"+i);
			            }
					});
				}else{
					File file = new File(aList.get(curPos));
					FileUtils.shareFile(ShowPictureActivity.this, file);
				}
			}
		});
		init();
	}
	
	/**
	 * 创建新的imageView载入图片
	 */
	private ImageView buildImageView(String url) {
		// BitmapUtils loads the image into the view and shows default_photo if loading fails.
		ImageView iv = new ImageView(this);
		bitmapUtils.display(iv, url);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(params);
		return iv;
	}
	
	private void init() {
		/** 创建显示图片的适配器 */
		guides.clear();
		// One ImageView is built for each entry, in list order.
		for(int i =0;i<aList.size();i++){
			ImageView iv = buildImageView(aList.get(i));
			guides.add(iv);
		}
		System.out.println("guild_size="+guides.size());
		ShowPictureAdapter adapter = new ShowPictureAdapter(this,aList);
		pager.setAdapter(adapter);
		
		pager.clearAnimation();
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The modulo keeps pos within 0..size-1, e.g. position 7 with 5 images gives 2.
				int pos =position % aList.size();
				moveCursorTo(pos);
				if(pos != aList.size() - 1){
					aList.size();
				}
				// Set after moveCursorTo, which uses the old curPos as its starting point.
				curPos = pos;
				super.onPageSelected(position);
			}
		});
	}
	
	/**
	 * Builds a 300 ms horizontal translation from offset*curPos to offset*position, kept at its
	 * end position after it finishes.
	 */
	private void moveCursorTo(int position) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation tAnim = new TranslateAnimation(offset*curPos, offset*position,
				0, 0);
		animationSet.addAnimation(tAnim);
		animationSet.setDuration(300);
		animationSet.setFillAfter(true);
	}
}
