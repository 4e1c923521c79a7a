/*
 * Shows a list of images in a swipeable pager, starting at the entry that matches the decoded
 * "url" intent extra, with a "current/total" counter that is hidden a second after each page
 * change. The share button shares the current entry: a local path is shared directly, and an http
 * address is first downloaded into the cache directory, but only if the target resolves inside it.
 * The position field links these parts: onCreate sets it, page changes update it, and both the
 * share click and the title refresh read it.
 */
package com.elnenix.sskcloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnenix.sskcloud.adapter.ImagePagerAdapter;
import com.elnenix.sskcloud.listener.BackListener;
import com.elnenix.sskcloud.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ImageShowActivity extends Activity {
	private ImagePagerAdapter imgAdapter;
	private ViewPager viewPager;
	private ArrayList<String> aList;
	private String url;
	/**
	 * Stays 0 when no entry matches, so the pager then opens at the first image.
	 */
	private int position=0;
	private ImageView img_share;
	private ImageView back;
	private TextView tv_title;
	FileUtils fileUtils;
	private String cacheDown = Environment.getExternalStorageDirectory() + "/AirCloud/cache/";
	private TextView tv_imgName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pager_image);
		aList=getIntent().getStringArrayListExtra("aList");
		String urlCode=getIntent().getStringExtra("url");
		try {
			url=URLDecoder.decode(urlCode, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if(aList!=null&&aList.size()>0){
			for(int i=0;i<aList.size();i++){
				try {
					// Each entry is decoded before comparing because url was decoded too, so an
					// entry "a%20b.jpg" matches a url of "a b.jpg"; the break keeps the first
					// match among duplicates.
					String entry = URLDecoder.decode(aList.get(i), "UTF-8");
					if(entry.equals(url)){
						position=i;
						break;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		tv_title = (TextView) findViewById(R.id.tv_titleid);
		back = (ImageView) findViewById(R.id.backid);
		back.setOnClickListener(new BackListener(this));
		
		tv_imgName = (TextView) findViewById(R.id.tv_img_name);
		
		fileUtils = new FileUtils();
		img_share = (ImageView) findViewById(R.id.show_shareid);
		img_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Uses the raw, undecoded entry of the current page, shadowing the decoded url
				// field.
				String url=aList.get(position);
				fileUtils.createCache();
				// Any entry containing "http" anywhere is treated as remote.
				if(url.contains("http")){
					String fileName = FileUtils.getFileName(url);
					try {
						fileName=URLDecoder.decode(fileName, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					final String downPath=cacheDown+fileName;
					// The decoded name can contain separators such as "../", so a path that leaves
					// the cache directory ends the click without downloading or sharing.
					if(!isInCacheDir(downPath)){
						System.out.println("---img_share---onFailure------>");
						return;
					}
					
					System.out.println("---img_share---downPath------>"+downPath);
					HttpUtils http = new HttpUtils();
					
					// The download runs asynchronously, and sharing happens only in onSuccess.
					http.download(url,downPath,
							false, // 目标文件存在时不续传，重新下载。
							true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
							new RequestCallBack<File>() {

								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									System.out.println("---img_share---onSuccess------>");
									// The finished file, renamed if the response named it.
									final File file = responseInfo.result;
									FileUtils.shareFile(ImageShowActivity.this, file);
								}
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									super.onLoading(total, current, isUploading);
									if(total!=0){
										// For example, current 512 of total 2048 gives 25; the
										// total check avoids division by zero.
										int  i=(int) (current*100/total);
										System.out.println("---img_share---onSuccess------>"+i);
									}
								}

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									System.out.println("---img_share---onFailure------>");
								}
							});
				}else{
					File file=new File(aList.get(position));
					FileUtils.shareFile(ImageShowActivity.this, file);
				}
				
			}
		});
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		imgAdapter = new ImagePagerAdapter(aList, this);
		viewPager.setAdapter(imgAdapter);
		// The adapter must already be set for this index to exist.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				position=page;
				reFreshTitleMsg();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The listener was attached after setCurrentItem, so it never reports the starting page;
		// this call fills in the title for it.
		reFreshTitleMsg();
	}
	
	private boolean isInCacheDir(String path) {
		try {
			// Canonical paths resolve ".." and links; adding the separator stops a sibling such as
			// "cache2" from passing, and an IOException counts as outside.
			String base = new File(cacheDown).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 刷新title的头部信息
	 */
	private void reFreshTitleMsg() {
		// For a non-negative position, this means position < size, so an empty list shows nothing.
		if (aList.size()!=position&&aList.size() >=position) {
			int allNum = aList.size();
			tv_imgName.setVisibility(View.VISIBLE);
			String totalinfo = (position+1) + "/" + allNum;
			tv_imgName.setText(totalinfo);
			
			// The title is the decoded last path segment, or a single space if decoding fails.
			File name = new File(aList.get(position));
			String imageName = " ";
			try {
				imageName = URLDecoder.decode(name.getName(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tv_title.setText(imageName);	
			// Earlier hide messages are not removed, so after quick swipes the counter can hide
			// sooner than one second.
			mUIHandler.sendEmptyMessageDelayed(1, 1000);
		} 
	}
	
	/**
	 * Ignores the message code, so any message hides the counter.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tv_imgName.setVisibility(View.GONE);
		};
	};
}
