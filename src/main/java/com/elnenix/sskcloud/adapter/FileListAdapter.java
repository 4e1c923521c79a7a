/*
 * Binds an array of File objects to list rows showing the name, a line with the last-modified time
 * and size, a type icon, and a drop button whose icon follows listselected. Every bind replaces
 * the click handlers on the row. The drop button calls LocalFragment.instanc.listCheck with the
 * position. Upload sends the file on a worker thread through WebdavUtils to ConstantUtils.host
 * plus "upload/". Move starts FileMoveActivity with the old path. Remove asks for confirmation,
 * deletes the file through FileUtils.delFolder, then calls LocalFragment.instanc.initfresh.
 */
package com.elnenix.sskcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.FileMoveActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.fragment.LocalFragment;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;
import com.elnenix.sskcloud.utils.WebdavUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private BitmapUtils bitmaputils;
	private FileUtils fileUtils;
	private ImageView dropButton;
	private LinearLayout linear_temp;
	private boolean arrayType;
	private SimpleDateFormat sdf;
	/**
	 * One flag per position, built in the constructor; getView uses it to pick the drop button's
	 * icon.
	 */
	public List<Boolean> listselected;

	    private BitmapDisplayConfig displayConfig;
		private File[] files;
		public FileListAdapter(Context context,File[] files) {
			this.context = context;
			this.files = files;
			// One formatter per adapter, used for each row's last-modified time with year-first,
			// 24-hour fields.
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
		
		class HolderView{
			public TextView tv_name;
			public TextView tv_content;
			public TextView tv_hname;
			public ImageView image;
			public ImageView dropDownd;
			public LinearLayout linear_item;
			public ImageView upLoad;
			public LinearLayout linear_upload;
			public LinearLayout linear_move;
			public LinearLayout linear_remove;

		}
        
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listeners below capture pos; since they are replaced on every bind, a recycled row
		// always acts on the position it currently shows.
		final int pos=position;
		HolderView holderView=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.file_item0, null);
			holderView=new HolderView();
			holderView.tv_content=(TextView) convertView.findViewById(R.id.list_file_contentid);
			holderView.tv_name=(TextView) convertView.findViewById(R.id.list_file_nameid);
			holderView.image=(ImageView) convertView.findViewById(R.id.lsit_file_imageid);
			holderView.dropDownd=(ImageView) convertView.findViewById(R.id.list_dropid);
			holderView.linear_item=(LinearLayout) convertView.findViewById(R.id.linear_itemid);
			holderView.upLoad=(ImageView) convertView.findViewById(R.id.list_uploadid);
			holderView.linear_upload=(LinearLayout) convertView.findViewById(R.id.linear_uploadid);
			holderView.linear_move=(LinearLayout) convertView.findViewById(R.id.linear_moveid);
			holderView.linear_remove=(LinearLayout) convertView.findViewById(R.id.linear_removeid);
			// Hidden only when the row is first inflated; a recycled row keeps whatever visibility
			// its views already had.
			holderView.linear_item.setVisibility(View.GONE);
			convertView.setTag(holderView);
		}
		else{
			holderView=(HolderView) convertView.getTag();
		}
		// 列表主体内容 

		String file_content = sdf.format(files[position]
		                     .lastModified())
		                     + " " + FileUtils.FormetFileSize(files[position].length());
		holderView.tv_content.setText(file_content);
		holderView.tv_name.setText(files[position].getName());
		holderView.tv_name.setSelected(true);
		// The File is stored as the name view's tag, so code that holds that view can recover the
		// file without the position.
		holderView.tv_name.setTag(files[position]);
		// The first matching test wins, and directories come first, so a folder is never treated
		// by its name's extension.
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

			// No callback is passed, so this row has no progress display; displayConfig supplies
			// the loading drawable and RGB_565.
			AirCloudApp.getInstance().getBitmapUtils(context).display(holderView.image,files[position].getPath(), displayConfig);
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
		// The background is set in both branches so a recycled row never keeps the previous
		// position's icon.
		if (listselected.get(position)) {
			holderView.dropDownd.setBackgroundResource(R.drawable.ico_check1);
		}
		else{
			holderView.dropDownd.setBackgroundResource(R.drawable.ico_list_drop);
		}
		
		holderView.dropDownd.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				System.out.println("-----holderView.dropDownd------------>");
				// The fragment is reached through its static instanc field, so it must have been
				// assigned before a click, or this throws.
				LocalFragment.instanc.listCheck(pos);
			}
		});
		
		// 上传
		
		holderView.linear_upload.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("---------upLoad------------->"+ConstantUtils.host+"upload/");
				// The upload runs on a new thread so it never blocks the UI thread; its result is
				// only printed.
				new Thread(new Runnable() {
					
					public void run() {
						// The host and "upload/" are joined directly, so host must supply any
						// separator in front of it.
						String toPathCloud=ConstantUtils.host+"upload/";
						String result=WebdavUtils.UpLoadFile(files[pos].getPath(),toPathCloud,context);
						System.out.println("---------upLoad------s------->"+result);
					}
				}).start();
			}
		});
		// 移动
		holderView.linear_move.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("---------linear_move------------->");
				String oldPath=files[pos].getPath();
				Intent intent =new Intent(context, FileMoveActivity.class);
				// FileMoveActivity receives the flag value 2 together with the path of the file to
				// move.
				intent.putExtra("intflag", 2);
				intent.putExtra("oldPath", oldPath);
				context.startActivity(intent);
			}
		});
		// 删除
		holderView.linear_remove.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("---------linear_remove------------->");
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.delet_confirm))
					.setMessage(context.getResources().getString(R.string.sure_delete))
					.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// This adapter's files array still holds the deleted entry; the
							// displayed list changes only through the fragment's initfresh.
							FileUtils.delFolder(files[pos].getPath());
							LocalFragment.instanc.initfresh();
						}
					})
					.setNegativeButton(context.getResources().getString(R.string.cancel), null)
					.show();
			}
		});
		return convertView;
	}
	

	
}
