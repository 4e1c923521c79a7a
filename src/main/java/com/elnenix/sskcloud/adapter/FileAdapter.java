/*
 * Binds an array of File objects to rows that show the file name, a type icon and a check mark.
 * The check mark is shown when the matching listselected entry is true. A file's name text turns
 * yellow when the upload manager lists an entry with the same name in the uploading state. Picture
 * files are loaded asynchronously through the app-wide BitmapUtils, and CustomBitmapLoadCallBack
 * drives the row's progress bar and fades the bitmap in through fadeInDisplay. listselected is
 * sized to files.length once, in the constructor, and getView indexes it by position, so both must
 * keep the same length.
 */
package com.elnenix.sskcloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.upload.UploadInfo;
import com.elnenix.sskcloud.upload.UploadManager;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private BitmapUtils bitmaputils;
	private FileUtils fileUtils;
	/**
	 * One selection flag per position, read by getView to show or hide the check mark; it is
	 * public and also reachable through the getter and setter below.
	 */
	public List<Boolean> listselected;
	    private BitmapDisplayConfig displayConfig;

		private File[] files;
		/**
		 * Transparent first layer of the fade-in transition; it is static, so one instance is
		 * shared by every adapter and every row.
		 */
		private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
		        Color.TRANSPARENT);
		public FileAdapter(Context context,File[] files) {
			this.context = context;
			this.files = files;
			// Shared by every picture row: the loading drawable is shown until the bitmap arrives,
			// and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
			displayConfig = new BitmapDisplayConfig();
			displayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_photo));
			displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			fileUtils=new FileUtils();
			
			// 初始化listselected
			this.setListselected(new ArrayList<Boolean>(this.getCount()));
			for (int i = 0; i < this.getCount(); i++) {
				this.getListselected().add(false);
			}
		}
		@Override
		public int getCount() {
			return files.length;
		}
		@Override
		public Object getItem(int position) {
			return files[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public List<Boolean> getListselected() {
			return listselected;
		}
		public void setListselected(List<Boolean> listselected) {
			this.listselected = listselected;
		}
		/**
		 * Caches the child views found once per inflated row, so a recycled row skips the
		 * findViewById calls.
		 */
		class HolderView{
			public TextView tv_name;
			public ImageView image;
			public ImageView check;
			public ProgressBar imgPb;
			public TextView tv_hname;
		}
		
		
		/**
		 * Returns true if any upload entry has the same bare file name (not path) and upload state
		 * UPLOAD_STATE_UPLOADING. Every entry is scanned, and a null list gives false.
		 */
		public boolean ischangeUploadColor(String namestr){
			
			// The manager is fetched on every call, and getView calls this once per bound row, so
			// each bind scans the whole upload list.
			UploadManager uploadManager=UploadService.getUploadManager(context);	
	        List<UploadInfo> uploadList=uploadManager.getUpLoadInfoList();
			boolean uploading=false;
			if (uploadList!=null) {
				for (int i = 0; i < uploadList.size(); i++) {
				 	int state=uploadList.get(i).getUploadState();
					 String fileName=uploadList.get(i).getFileName();
					 // Only the bare name is compared, so two files with the same name in
					 // different folders both match while either one uploads.
					 if (fileName.equals(namestr)&&state==UploadManager.UPLOAD_STATE_UPLOADING) {
						 uploading=true;
					 }
				}
			}
			
		 return uploading;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.file_item, null);
			holderView=new HolderView();
			holderView.tv_name=(TextView) convertView.findViewById(R.id.file_nameid);
			holderView.image=(ImageView) convertView.findViewById(R.id.file_imageid);
			holderView.check=(ImageView) convertView.findViewById(R.id.checkid);
			holderView.imgPb = (ProgressBar)convertView.findViewById(R.id.img_pb);
			convertView.setTag(holderView);
		}
		else{
			holderView=(HolderView) convertView.getTag();
		}
		holderView.tv_name.setText(files[position].getName());
		// The colour is set in both branches because a recycled row keeps whatever colour it had
		// from its previous position.
		if (ischangeUploadColor(files[position].getName())) {
			holderView.tv_name.setTextColor(Color.YELLOW);
		}
		else{
			holderView.tv_name.setTextColor(context.getResources().getColor(R.color.text_dark));
		}
		// A TextView with marquee ellipsizing scrolls only while selected, so this lets long names
		// scroll.
		holderView.tv_name.setSelected(true);
		// The first matching test wins, and directories are checked before any name test, so a
		// folder named like a music file still gets the folder icon.
		if (files[position].isDirectory()) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.folder_ico);
		}
		else if(FileUtils.isMusic(files[position].getName())){
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.music);
		}
		else if (FileUtils.isMedia(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.video);
		}
		
		else if (FileUtils.isText(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.doc);
		} 
		else if (FileUtils.isPicture(files[position].getName())) {
			// Only the picture branch shows the progress bar; every other branch hides it because
			// a recycled row may still have it visible.
			holderView.imgPb.setVisibility(View.VISIBLE);
			// The callback captures this row's holder, so progress and the finished bitmap go to
			// the views of the row being bound.
			AirCloudApp.getInstance().getBitmapUtils(context).display(holderView.image,files[position].getPath(), displayConfig, new CustomBitmapLoadCallBack(holderView));
						}
		else if (FileUtils.isXls(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.xls);
		} 
		else if (FileUtils.isPpt(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.ppt);
		} 
		else if (FileUtils.isZip(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.zip);
		} 

		else if (FileUtils.isPdf(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.pdf);
		} 
		else if (FileUtils.isTxt(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.txt);
		} 
		else if (FileUtils.isApk(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.apk);
		} 
		else if (FileUtils.isRar(files[position].getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.rar);
		} 
		else{
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.other);
		}
		// listselected must hold an entry for every position up to getCount(), or get(position)
		// throws.
		if (listselected.get(position)) {
			holderView.check.setVisibility(View.VISIBLE);
		}
		else{
			holderView.check.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Cross-fades over 500 ms from the transparent layer to the loaded bitmap, replacing the
	 * loading drawable.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
	    final TransitionDrawable transitionDrawable = new TransitionDrawable(
	            new Drawable[] {
	                    TRANSPARENT_DRAWABLE,
	                    new BitmapDrawable(imageView.getResources(), bitmap) });
	    imageView.setImageDrawable(transitionDrawable);
	    transitionDrawable.startTransition(500);
	}

	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	    private final HolderView holder;

	    public CustomBitmapLoadCallBack(HolderView holder) {
	        this.holder = holder;
	    }

	    @Override
	    public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
	        // The multiply comes before the divide in long arithmetic, so 3000 of 12000 bytes
	        // gives 300000 / 12000 = 25 percent.
	        holder.imgPb.setProgress((int) (current * 100 / total));
	    }

	    @Override
	    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
	            BitmapDisplayConfig config, BitmapLoadFrom from) {

	        // The bitmap is faded in before the bar is hidden; only a completed load hides the
	        // bar.
	        fadeInDisplay(container, bitmap);
	        holder.imgPb.setVisibility(View.GONE);
	    }

	}

}
