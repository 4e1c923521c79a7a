/*
 * Binds WebDAV resources to list rows showing name, creation date and size, a type icon or
 * thumbnail, a check toggle and download, move and remove actions. A download tap starts a thread
 * that URL-decodes the href's file name into a path under the download directory, checks it with
 * isInDownloadDir, and runs a Downloader kept per href in downloaders. Move opens FileMoveActivity
 * with the source href; remove asks for confirmation, deletes the resource with Sardine on a new
 * thread and then asks CloudFragment to refresh. The check toggle hands its position to
 * CloudFragment, and listselected picks the toggle's icon.
 */
package com.elnenix.sskcloud.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.ta.util.bitmap.TABitmapCacheWork;
import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.FileMoveActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Downloader;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表形式的云文件夹展示适配器
 */
public class CloudFileListAdapter extends BaseAdapter {

	private ArrayList<DavResource> resList;
	private Context context;
	private BitmapDisplayConfig displayConfig;
	private FileUtils fileUtils;
	private TABitmapCacheWork imageFetcher;
	private ImageView dropButton;
	private LinearLayout linear_temp;
	private ArrayList<String> list;
	private boolean arrayType;
	private BitmapUtils bitmaputils;
	/**
	 * Maps each href to its Downloader so repeated taps reuse one instance; tap threads share it
	 * and synchronize on the map itself.
	 */
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();//所有已下载或正在下载的任务
	private SimpleDateFormat formatter;
	private Map<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();// 存储进度条

	public List<Boolean> getListselected() {
		return listselected;
	}

	public void setListselected(List<Boolean> listselected) {
		this.listselected = listselected;
	}

	/**
	 * Selection flags indexed like resList; getView reads the flag at each position without a
	 * bounds check, so there must be one entry per row.
	 */
	public List<Boolean> listselected;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String url = (String) msg.obj;
				int length = msg.arg1;
				System.out.println("-------mHandler-----length------>" + length);
			}
		}
	};

	public CloudFileListAdapter(Context context, ArrayList<DavResource> resList)
	{
		this.context = context;
		this.resList = resList;
		displayConfig = new BitmapDisplayConfig();
		displayConfig
				.setLoadingDrawable(context.getResources().getDrawable(
						R.drawable.default_photo));
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		fileUtils = new FileUtils();
		
		// One false flag per entry at construction, so no row starts checked.
		setListselected(new ArrayList<Boolean>(CloudFileListAdapter.this
				.getCount()));
		for (int i = 0; i < CloudFileListAdapter.this.getCount(); i++) {
			getListselected().add(false);
		}
		// Creation dates show as year-month-day numbers, with no time part.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int getCount() {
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

	/**
	 * True only when a download record with exactly this name is in the LOADING state; a null
	 * record list gives false.
	 */
	public boolean ischangeColor(String name) {
		DownloadManager mDownloadManager;
		mDownloadManager = new DownloadManager(context);
		List<DownloadInfo> downlist;
		downlist = mDownloadManager.getDownloadInfoList();
		boolean downloading = false;
		if (downlist != null) {
			for (int i = 0; i < downlist.size(); i++) {
				HttpHandler.State state = downlist.get(i).getState();
				if (downlist.get(i).getFileName().equals(name)) {
					if (state == HttpHandler.State.LOADING) {
						downloading = true;
					}
				}
			}
		}
		return downloading;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final int position=pos;
		HolderView holderView;
		// Listeners are reattached on every bind below, so a recycled row's buttons act on the
		// position it now shows. The hidden item panel and the download icon and label are set
		// only at inflation, since no bind changes them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.file_item0, null);
			holderView = new HolderView();
			holderView.tv_name = (TextView) convertView
					.findViewById(R.id.list_file_nameid);
			holderView.image = (ImageView) convertView
					.findViewById(R.id.lsit_file_imageid);
			holderView.dropDownd = (ImageView) convertView
					.findViewById(R.id.list_dropid);
			holderView.linear_item = (LinearLayout) convertView
					.findViewById(R.id.linear_itemid);
			holderView.upLoad = (ImageView) convertView
					.findViewById(R.id.list_uploadid);
			holderView.tv_upload = (TextView) convertView
					.findViewById(R.id.list_tv_uploadid);
			holderView.linear_upload = (LinearLayout) convertView
					.findViewById(R.id.linear_uploadid);
			holderView.linear_move = (LinearLayout) convertView
					.findViewById(R.id.linear_moveid);
			holderView.linear_remove = (LinearLayout) convertView
					.findViewById(R.id.linear_removeid);
			holderView.tv_file_msg = (TextView) convertView
					.findViewById(R.id.list_file_contentid);
			holderView.linear_item.setVisibility(View.GONE);
			holderView.upLoad.setBackgroundResource(R.drawable.ico_list_download);
			holderView.tv_upload.setText(R.string.download);
			convertView.setTag(holderView);

		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.tv_name.setText(resList.get(position).getName());
		if (ischangeColor(resList.get(position).getName())) {
			holderView.tv_name.setTextColor(Color.RED);
		} else {
			holderView.tv_name.setTextColor(context.getResources().getColor(R.color.text_dark));
		}
		holderView.tv_name.setSelected(true);
		holderView.tv_name.setTag(resList.get(position));
		// The info line is the creation date, or empty when the resource has none; files add their
		// formatted content length after a space, folders show only the date.
		String filemsg = "";
		if (resList.get(position).getCreation() != null) {
			filemsg = formatter.format(resList.get(position).getCreation());
		}
		if (resList.get(position).isDirectory()) {
			holderView.tv_file_msg.setText(filemsg);
		} else {
			String filesize = FileUtils.FormetFileSize(resList.get(position)
					.getContentLength());
			holderView.tv_file_msg.setText(filemsg + " " + filesize);
		}

		// First match wins, directories before the name tests; pictures load from the href through
		// the shared BitmapUtils with the placeholder config, without a progress callback.
		if (resList.get(position).isDirectory()) {
			holderView.image.setImageResource(R.drawable.folder_ico);
		} else if (FileUtils.isMusic(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.music);
		} else if (FileUtils.isMedia(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.video);
		} else if (FileUtils.isText(resList.get(position).getName())) {
			holderView.image.setImageResource(R.drawable.doc);
		} else if (FileUtils.isPicture(resList.get(position).getName())) {
			AirCloudApp.getInstance().getBitmapUtils(context)
					.display(holderView.image, "" + resList.get(position).getHref(), displayConfig);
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
		// A checked row swaps the drop icon for a check icon.
		if (listselected.get(position)) {
			holderView.dropDownd
					.setBackgroundResource(R.drawable.ico_check1);
		} else {
			holderView.dropDownd
					.setBackgroundResource(R.drawable.ico_list_drop);
		}
		// Uses the pos captured by this bind and leaves the toggle to CloudFragment's shared
		// instance.
		holderView.dropDownd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudFragment.instanc.listCheck(pos);
			}
		});
		holderView.linear_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("---------down------------->");
				// Runs on its own thread so the tap returns at once; each tap makes a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "" + resList.get(pos).getHref();
						System.out.println("-------download--------------->");
						int threadcount = 4;
						// One Downloader is kept per href. A second tap finds the existing one,
						// and while it is downloading the method returns without starting another
						// transfer. Taps run on their own threads, so the map is used under its
						// lock and the local path is this thread's own.
						Downloader downloader;
						// The local name is the decoded file name FileUtils.getFileName takes from
						// the URL, e.g. a%20b.jpg becomes a b.jpg, placed directly under
						// ConstantUtils.DOWN_SDPATH.
						String sFileName = FileUtils.getFileName(url);
						String localfile = null;// 创建下载文件的路径
						try {
							String decodedName = URLDecoder.decode(sFileName, "UTF-8");
							localfile = ConstantUtils.DOWN_SDPATH + decodedName;
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// A decoded name that resolves outside the download directory, such as one
						// with .. segments, ends the task before any Downloader is made or stored.
						if (localfile != null && !isInDownloadDir(localfile))
							return;
						synchronized (downloaders) {
							downloader = downloaders.get(url);
							if (downloader == null) {
								downloader = new Downloader(url, localfile,
										threadcount, context);
								downloaders.put(url, downloader);
							}
						}
						System.out
								.println("-------downloader.isdownloading()--------------->"
										+ downloader.isdownloading());
						if (downloader.isdownloading())
							return;
						downloader.getDownloaderInfors();// 获取下载信息
						downloader.download();// 开始下载任务
					}
				}).start();
			}
		});
		// Opens FileMoveActivity with intflag 1 and the entry's full href as souceUrl.
		holderView.linear_move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("---------linear_move------------->"
						+ resList.get(pos).getHref());
				String souceUrl = "" + resList.get(pos).getHref();
				Intent intent = new Intent(context, FileMoveActivity.class);
				intent.putExtra("intflag", 1);
				intent.putExtra("souceUrl", souceUrl);
				context.startActivity(intent);
			}
		});
		// Asks before deleting; only the positive button starts the delete, and cancel just closes
		// the dialog.
		holderView.linear_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.delet_confirm))
						.setMessage(context.getResources().getString(R.string.sure_delete))
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												System.out.println("---------linear_remove------------->"
														+ resList.get(pos).getName());
												Sardine sardine = SardineFactory
														.begin();
												String url = ""
														+ resList.get(pos)
																.getHref();
												try {
													// The delete blocks this thread; the fragment
													// refresh runs only if it returns without throwing,
													// otherwise the error is printed and the list is
													// left as it was.
													sardine.delete(url);
													CloudFragment.instanc
															.initfresh();
												} catch (Exception e) {
													e.printStackTrace();
													System.out
															.println("----e-------->"
																	+ e);
												}
											}
										}).start();
									}
			
								})
						.setNegativeButton(context.getResources().getString(R.string.cancel), null)
						.show();

			}
		});
		return convertView;
	}

	/**
	 * Resolves both paths canonically, following .. segments and symbolic links, and accepts the
	 * target only if it lies strictly inside the base. The separator is appended so a base of
	 * /sd/down does not accept /sd/downloads/x; the base itself also fails. An IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInDownloadDir(String path) {
		try {
			String base = new File(ConstantUtils.DOWN_SDPATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class HolderView {
		public TextView tv_hname;
		public TextView tv_name;
		public TextView tv_upload;
		public TextView tv_file_msg;
		public ImageView image;
		public ImageView dropDownd;
		public ImageView upLoad;
		public LinearLayout linear_item;
		public LinearLayout linear_upload;
		public LinearLayout linear_move;
		public LinearLayout linear_remove;
	}
}
