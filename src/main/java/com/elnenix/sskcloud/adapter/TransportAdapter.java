/*
 * Binds a list of transfer records to list rows, each record a map holding url, progress, filedate
 * and filesize strings. For each row it decodes a file name from the url and then picks one of
 * three looks. A finished row (progress 100) shows its completion date and time. An active row
 * shows its percentage in green. Any other unfinished row shows in red as failed, with a retry
 * control. A row counts as active when a Downloader is registered for its url in one of the maps
 * in the shared ConstantUtils.listdownloader, and retry starts a FileDownloadThread for that url.
 */
package com.elnenix.sskcloud.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Downloader;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileDownloadThread;
import com.elnenix.sskcloud.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TransportAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private Context context;
	/**
	 * Reassigned during binding to whichever map of ConstantUtils.listdownloader is being
	 * searched, so its initial empty map is replaced on the first search.
	 */
	private HashMap<String, Downloader> downloaders = new HashMap<String, Downloader>();
	private String decName;
	private View.OnClickListener click;
	private String tempProgress;
	private Handler mhandler;

	public TransportAdapter(Context context,
			ArrayList<HashMap<String, String>> list, Handler mhandler) {
		this.context = context;
		this.list = list;
		this.mhandler = mhandler;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderView holderView;
		final int pos = position;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// views cached in its tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.transport_item, null);
			holderView.tv_name = (TextView) convertView
					.findViewById(R.id.down_nameid);
			holderView.tv_progress = (TextView) convertView
					.findViewById(R.id.transport_progressid);
			holderView.tv_filesize = (TextView) convertView
					.findViewById(R.id.transport_filesizeid);
			holderView.tv_state = (TextView) convertView
					.findViewById(R.id.transport_stateid);
			holderView.tv_retry = (TextView) convertView
					.findViewById(R.id.transport_retryid);
			// Visibility is set here for new rows. Each later bind sets it again in its branch.
			holderView.tv_retry.setVisibility(View.GONE);
			holderView.tv_progress.setVisibility(View.VISIBLE);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		String urlString = list.get(position).get("url");
		String textName = FileUtils.getFileName(urlString);
		try {
			// The file name taken from the url may be percent-encoded; decoding with UTF-8 turns a
			// name such as a%20b.txt into a b.txt.
			decName = URLDecoder.decode(textName, "UTF-8");
			holderView.tv_name.setText(decName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The stored progress is a whole-number percentage string, so a value of 100 becomes 100%
		// and selects the finished look, while a missing value gives null% and falls into the
		// unfinished branch.
		String progressString = list.get(position).get("progress") + "%";

		String fileDate = list.get(position).get("filedate");// 完成日期时间
		if (progressString.equals("100%")) {
			// For a finished row the state view shows the date part of filedate and the progress
			// view shows its hour and minute, both formatted by FileUtils.
			String ymd = FileUtils.getYMDformat(fileDate);
			String hm = FileUtils.getHMformat(fileDate);
			holderView.tv_state.setText(ymd);
			holderView.tv_progress.setText(hm);
			holderView.tv_progress.setVisibility(View.VISIBLE);
			holderView.tv_retry.setVisibility(View.GONE);
			holderView.tv_name.setTextColor(context.getResources().getColor(
					R.color.text_dark));
			holderView.tv_filesize.setTextColor(context.getResources()
					.getColor(R.color.text_grey));
			holderView.tv_state.setTextColor(context.getResources().getColor(
					R.color.text_grey));
			holderView.tv_progress.setTextColor(context.getResources().getColor(
					R.color.bgColorD3));
		} else {
			// An unfinished row is shown as downloading only if one of the registered maps has a
			// downloader for this url. If none matches, the row is shown as failed, with retry.
			boolean found = false;
			if(ConstantUtils.listdownloader.size() > 0)
			{
				// The search does not stop at the first match; each matching map applies the same
				// green downloading look and percentage text.
				for(int i = 0 ; i < ConstantUtils.listdownloader.size(); i++)
				{
					downloaders = ConstantUtils.listdownloader.get(i);
					Downloader downloader = downloaders.get(urlString);
					if(downloader != null)
					{
						found = true;
						System.out.println("---TransportAdapter-----decName----->"+decName);
						holderView.tv_state.setText("下载中");
						holderView.tv_progress.setVisibility(View.VISIBLE);
						holderView.tv_retry.setVisibility(View.GONE);
						holderView.tv_filesize.setTextColor(context.getResources()
								.getColor(R.color.brightGreen));
						holderView.tv_name.setTextColor(context.getResources()
								.getColor(R.color.brightGreen));
						holderView.tv_state.setTextColor(context.getResources()
								.getColor(R.color.brightGreen));
						holderView.tv_progress.setTextColor(context.getResources()
								.getColor(R.color.brightGreen));
						holderView.tv_progress.setText(progressString);
					}
				}
			}
			if(!found)
			{
				holderView.tv_name.setTextColor(context.getResources().getColor(
						R.color.red));
				holderView.tv_filesize.setTextColor(context.getResources()
						.getColor(R.color.red));
				holderView.tv_state.setText("传输失败");
				holderView.tv_state.setTextColor(context.getResources().getColor(
						R.color.red));
				holderView.tv_progress.setVisibility(View.GONE);
				holderView.tv_retry.setVisibility(View.VISIBLE);
			}
			
		}
		
		// filesize must hold a decimal byte count; Long.parseLong throws NumberFormatException for
		// a missing or non-numeric value, which ends the bind.
		String fileSize = FileUtils.FormetFileSize(Long.parseLong(list.get(position)
				.get("filesize")));
		holderView.tv_filesize.setText(fileSize);
		
		// A new listener is set on every bind and captures pos, so a recycled view always retries
		// the url of the row it currently shows.
		holderView.tv_retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("----tv_retry-------->");
				FileDownloadThread fdt = new FileDownloadThread(list.get(pos).get("url"), context);
				fdt.start();
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag so that findViewById runs only when the row is
	 * first inflated.
	 */
	class HolderView {
		public TextView tv_name;
		public TextView tv_progress;
		public TextView tv_filesize;
		public TextView tv_state;
		public TextView tv_retry;
		public Button startDownload;
		public Button pauseDownload;
	}

}
