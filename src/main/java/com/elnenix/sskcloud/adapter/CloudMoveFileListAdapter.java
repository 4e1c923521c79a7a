/*
 * Binds WebDAV resources to plain rows of name and type icon, with no selection flags or row
 * actions. Picture entries load a thumbnail from their href through a BitmapUtils instance this
 * adapter creates for itself.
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

import java.util.ArrayList;

/**
 * 文件移动或复制时列表形式的云文件夹展示适配器
 */
public class CloudMoveFileListAdapter extends BaseAdapter {

	private ArrayList<DavResource> resList;
	private Context context;
	
	private FileUtils fileUtils;
	private ImageView dropButton;
	private LinearLayout linear_temp;
	private ArrayList<String> list;
	private boolean arrayType;
	/**
	 * Made once in the constructor rather than taken from the app-wide instance, so pictures load
	 * with its default display settings.
	 */
	private BitmapUtils bitmapUtils;

	public CloudMoveFileListAdapter(Context context,
			ArrayList<DavResource> resList) {
		this.context = context;
		this.resList = resList;
		fileUtils = new FileUtils();
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// Counts the caller's list directly, so the row count tracks that list.
		return resList.size();
	}

	@Override
	public Object getItem(int position) {
		return resList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final int position = pos;
		HolderView holderView;
		// Only new rows inflate and look up views; recycled rows reuse the tagged holder, so the
		// name, tag and icon are all set again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.file_item1, null);
			holderView = new HolderView();
			holderView.tv_name = (TextView) convertView
					.findViewById(R.id.move_list_file_nameid);
			holderView.image = (ImageView) convertView
					.findViewById(R.id.move_lsit_file_imageid);

			convertView.setTag(holderView);

		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The name view carries its DavResource so the entry can be found from the view; the
		// second setTag below stores the same object.
		holderView.tv_name.setTag(resList.get(position));
		holderView.tv_name.setText(resList.get(position).getName());

		holderView.tv_name.setTag(resList.get(position));

		// First match wins: directory, then name-based types in this fixed order, then the generic
		// icon, so a name passing two tests gets the earlier icon.
		if (resList.get(position).isDirectory()) {
			holderView.image.setImageResource(R.drawable.folder_ico);
		} else if (FileUtils.isMusic(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.music);
		} else if (FileUtils.isMedia(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.video);
		} else if (FileUtils.isText(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.doc);
		} else if (FileUtils.isPicture(resList.get(position).getName())) {
			// Pictures load their thumbnail from the href string instead of showing a fixed icon.
			bitmapUtils.display(holderView.image, "" + resList.get(position).getHref());
		} else if (FileUtils.isXls(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.xls);
		} else if (FileUtils.isPpt(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.ppt);
		} else if (FileUtils.isZip(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.zip);
		} else if (FileUtils.isPdf(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.pdf);
		} else if (FileUtils.isTxt(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.txt);
		} else if (FileUtils.isApk(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.apk);
		} else if (FileUtils.isRar(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.rar);
		} else {
			holderView.image.setImageResource(R.drawable.other);
		}

		return convertView;
	}

	class HolderView {
		public TextView tv_hname;
		public TextView tv_name;
		public TextView tv_upload;
		public ImageView image;
		public ImageView dropDownd;
		public ImageView upLoad;
		public LinearLayout linear_item;
		public LinearLayout linear_upload;
		public LinearLayout linear_move;
		public LinearLayout linear_remove;
	}
}
