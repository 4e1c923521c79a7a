/*
 * Binds a list of WebDAV resources to item views that show each entry's name, a type icon or a
 * loaded thumbnail, and a check mark. The name turns red while the download manager has a task
 * with the same file name in the loading state. Picture entries load through the app's shared
 * BitmapUtils, whose callback drives a per-row progress bar and fades the bitmap in when it
 * arrives. Selection lives in listselected, a Boolean list indexed like resList that callers read
 * and replace through its accessors.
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
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.ta.util.bitmap.TABitmapCacheWork;
import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.utils.FileUtils;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 云文件夹的展示适配器
 */
public class CloudFileAdapter extends BaseAdapter {

	/**
	 * The entries shown, in display order; the caller's list reference is stored, so positions
	 * follow whatever that list holds.
	 */
	private ArrayList<DavResource> resList;
	private Context context;
	/**
	 * Shared by every thumbnail request: a placeholder drawable while loading, and RGB_565
	 * decoding at two bytes per pixel.
	 */
	private BitmapDisplayConfig displayConfig;
	private FileUtils fileUtils;
	private File[] files;
	private TABitmapCacheWork imageFetcher;
	private ArrayList<String> list;
    /**
     * Selection flags parallel to resList: index i is true when row i shows its check mark.
     */
    public List<Boolean> listselected;
    private static BitmapUtils bitmaputils;

    public List<Boolean> getListselected() {
		return listselected;
	}

	public void setListselected(List<Boolean> listselected) {
		this.listselected = listselected;
	}
    
	public CloudFileAdapter(Context context, ArrayList<DavResource> resList) {
        this.context=context;
        this.resList = resList;
        displayConfig = new BitmapDisplayConfig();
        displayConfig.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.default_photo));
        displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        fileUtils = new FileUtils();

        // Starts with one false flag per entry present at construction, so nothing is selected;
        // entries added to resList later have no flag, which getView treats as unchecked.
        setListselected(new ArrayList<Boolean>(this.getCount()));
        for (int i = 0; i < this.getCount(); i++)
        {
            getListselected().add(false);
        }
	}

	@Override
	public int getCount() {
		// Both branches yield resList.size(), so an empty list gives 0 rows.
		return resList.size()!=0?resList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return resList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * True only when some download record has exactly this file name and is in the LOADING state;
	 * records in any other state leave it false. A new DownloadManager is built and read on every
	 * call, and getView calls this once per bound row.
	 */
	public boolean ischangeColor(String name){
		DownloadManager mDownloadManager;
		mDownloadManager=new DownloadManager(context);
		List<DownloadInfo> downlist;
		downlist=mDownloadManager.getDownloadInfoList();
		boolean downloading=false;
		// A null record list means no downloads, so the result stays false; the loop checks every
		// record, so any one loading record of that name is enough.
		if(downlist!=null){
			for (int i = 0; i < downlist.size(); i++) {
				HttpHandler.State state=downlist.get(i).getState();
				if(downlist.get(i).getFileName().equals(name)){
					if(state==HttpHandler.State.LOADING){
						downloading=true;
					}
				}
			}
		}
		return downloading;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A recycled row already carries its HolderView as its tag, so inflation and findViewById
		// run only for new rows; every field below must therefore be set on each bind, or a
		// recycled row keeps the previous entry's color, icon, progress bar or check.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.file_item, null);
			holderView = new HolderView();
			holderView.tv_name = (TextView) convertView
					.findViewById(R.id.file_nameid);
			holderView.image = (ImageView) convertView
					.findViewById(R.id.file_imageid);
            holderView.check = (ImageView) convertView.findViewById(R.id.checkid);
            holderView.imgPb = (ProgressBar) convertView.findViewById(R.id.img_pb);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.tv_name.setText(resList.get(position).getName());
		if(ischangeColor(resList.get(position).getName())){
			holderView.tv_name.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holderView.tv_name.setTextColor(context.getResources().getColor(R.color.text_dark));
		}
		holderView.tv_name.setSelected(true);
		// The name view carries its DavResource so the entry can be recovered from the view
		// without its position.
		holderView.tv_name.setTag(resList.get(position));

		// Checks run in order and the first match wins: directories, then name-based types, then
		// the generic icon. Every branch except pictures hides the progress bar, since a recycled
		// row may still show one from an earlier picture.
		if (resList.get(position).isDirectory()) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image
					.setImageResource(R.drawable.folder_ico);
		} else if (FileUtils.isMusic(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.music);
		} else if (FileUtils.isMedia(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.video);
		} else if (FileUtils.isText(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.doc);
		} else if (FileUtils.isPicture(resList.get(position).getName())) {
            // Pictures reset the bar to 0 and load from the href turned into a string; progress
            // and completion come back through a callback bound to this row's holder.
            holderView.imgPb.setVisibility(View.VISIBLE);
            holderView.imgPb.setProgress(0);
			AirCloudApp.getInstance().getBitmapUtils(context)
					.display(holderView.image,""+resList.get(position).getHref(),displayConfig,new CustomBitmapLoadCallBack(holderView));
		} else if (FileUtils.isXls(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.xls);
		} else if (FileUtils.isPpt(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.ppt);
		} else if (FileUtils.isZip(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.zip);
		} else if (FileUtils.isPdf(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.pdf);
		} else if (FileUtils.isTxt(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.txt);
		} else if (FileUtils.isApk(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.apk);
		} else if (FileUtils.isRar(resList.get(position).getName())) {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image.setImageResource(R.drawable.rar);
		} else {
			holderView.imgPb.setVisibility(View.GONE);
			holderView.image
					.setImageResource(R.drawable.other);
		}
		
		// Rows with no flag, such as entries added after construction, show no check instead of
		// failing on get.
		if(listselected.size()>position){
			if (listselected.get(position)) {
				holderView.check.setVisibility(View.VISIBLE);
			} else {
				holderView.check.setVisibility(View.GONE);
			}
		}
		else{
			holderView.check.setVisibility(View.GONE);
		}
		
        return convertView;
	}
	
	class HolderView {
		public TextView tv_hname;
		public TextView tv_name;
		public ImageView image;
        public ImageView check;
        public ProgressBar imgPb;
	}

    /**
     * Routes image-load events to one row's holder, updating its progress bar and showing the
     * bitmap with a fade.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

        private final HolderView holder;

        public CustomBitmapLoadCallBack(HolderView holder) {
            this.holder = holder;
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
            // Percentage of bytes loaded: 250 of 1000 gives 250 * 100 / 1000 = 25. The long
            // multiply keeps large sizes from overflowing before the divide.
            holder.imgPb.setProgress((int)(current * 100l / total));
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Shows the bitmap through the fade, then hides this row's bar.
            fadeInDisplay(container, bitmap);
            holder.imgPb.setVisibility(View.GONE);
        }
    }

    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Cross-fades over 500 ms from a shared transparent layer to the loaded bitmap by setting a
     * two-layer TransitionDrawable on the view and starting it.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

}
