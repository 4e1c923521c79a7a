/*
 * Binds an array of File objects to rows from layout file_item1, showing only the name and a type
 * icon. Unlike the other adapters, it loads pictures through its own BitmapUtils created in the
 * constructor, with that instance's default settings. The icon is picked by the same series of
 * tests: directory first, then the FileUtils name tests in a fixed order. Any name that matches no
 * test gets the generic icon.
 */
package com.elnenix.sskcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.utils.FileUtils;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.util.ArrayList;

public class LocalMoveFileListAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<String> list;
	private FileUtils fileUtils;
	private ImageView dropButton;
	private LinearLayout linear_temp;
	private boolean arrayType;
    private BitmapUtils bitmapUtils;

		private File[] files;
		private ArrayList<DavResource> resList;
		public LocalMoveFileListAdapter(Context context,File[] files) {
			this.context = context;
			this.files = files;
			fileUtils=new FileUtils();
			// A separate instance per adapter, with no loading drawable or bitmap config set here,
			// unlike the app-wide one the other adapters use.
			bitmapUtils = new BitmapUtils(context);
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

		/**
		 * Only tv_name and image are looked up in getView; the other fields stay null for every
		 * row.
		 */
		class HolderView{
			public TextView tv_name;
			public TextView tv_upload;
			public TextView tv_hname;
			public ImageView image;
			public ImageView dropDownd;
			public ImageView upLoad;
			public LinearLayout linear_item;
			public LinearLayout linear_upload;
			public LinearLayout linear_move;
			public LinearLayout linear_remove;

		}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		HolderView holderView=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.file_item1, null);
			holderView=new HolderView();
			holderView.tv_name=(TextView) convertView.findViewById(R.id.move_list_file_nameid);
			holderView.image=(ImageView) convertView.findViewById(R.id.move_lsit_file_imageid);
			convertView.setTag(holderView);
			
		}
		else{
			holderView=(HolderView) convertView.getTag();
		}

		holderView.tv_name.setText(files[position].getName());
		// The first matching test wins, so a folder gets the folder icon whatever its name.
		if (files[position].isDirectory()) {
			
			holderView.image.setImageResource(R.drawable.folder_ico);
		}
		else if(FileUtils.isMusic(files[position].getName())){
		
			holderView.image.setImageResource(R.drawable.music);
		}
		else if (FileUtils.isMedia(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.video);
		}
		
		else if (FileUtils.isText(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.doc);
		} 
		else if (FileUtils.isPicture(files[position].getName())) {
			// A picture row sets no resource first, so while loading it shows whatever this
			// BitmapUtils uses by default, not a recycled row's earlier icon.
			bitmapUtils.display(holderView.image, files[position].getPath());
						}
		
		else if (FileUtils.isXls(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.xls);
		} 
		else if (FileUtils.isPpt(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.ppt);
		} 
		else if (FileUtils.isZip(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.zip);
		} 

		else if (FileUtils.isPdf(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.pdf);
		} 
		else if (FileUtils.isTxt(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.txt);
		} 
		else if (FileUtils.isApk(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.apk);
		} 
		else if (FileUtils.isRar(files[position].getName())) {
			
			holderView.image.setImageResource(R.drawable.rar);
		} 
		else{
			
			holderView.image.setImageResource(R.drawable.other);
		}

		
		return convertView;
	}
}
