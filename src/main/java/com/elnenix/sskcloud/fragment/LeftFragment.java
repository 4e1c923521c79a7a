/*
 * Lists the downloads held by the xUtils sample DownloadManager, obtained from DownloadService.
 * The adapter keeps a copy of the manager's list and rebuilds it on every notifyDataSetChanged. A
 * Runnable on the main-thread Handler calls that every 500 ms between onResume and onPause. A
 * receiver registered against the activity while the view exists clears the manager on its
 * broadcast.
 */
package com.elnenix.sskcloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载: the downloads CloudFragment handed to the download manager, with progress and state,
 * redrawn every half second while shown; "CLEAR_DOWN" empties the list.
 */
public class LeftFragment extends Fragment {

	private ListView downloadList;
	private DownloadManager downloadManager;
	private DownloadListAdapter adapter;
	private Handler handler = new Handler();
	private ClearDownReceiver clearDownReceiver;

	/**
	 * Reschedules itself after each redraw, so it keeps running until removeCallbacks in onPause
	 * drops it.
	 */
	private Runnable refresher = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_list, container, false);
		downloadList = (ListView) view.findViewById(R.id.download_list);
		downloadManager = DownloadService.getDownloadManager(getActivity());
		adapter = new DownloadListAdapter(getActivity());
		downloadList.setAdapter(adapter);
		clearDownReceiver = new ClearDownReceiver();
		// Registered against the activity here and unregistered in onDestroy, so the receiver
		// stays live while the fragment is paused.
		getActivity().registerReceiver(clearDownReceiver, new IntentFilter("CLEAR_DOWN"));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.post(refresher);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(refresher);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (clearDownReceiver != null) {
			getActivity().unregisterReceiver(clearDownReceiver);
		}
	}

	/**
	 * The manager may return null; an empty list keeps the adapter's size at zero.
	 */
	private List<DownloadInfo> getList() {
		List<DownloadInfo> list = downloadManager.getDownloadInfoList();
		return list == null ? new ArrayList<DownloadInfo>() : list;
	}

	class ClearDownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes every download from the manager; notifyDataSetChanged then re-reads its now
			// empty list.
			downloadManager.removeAll();
			adapter.notifyDataSetChanged();
		}
	}

	class DownloadListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private List<DownloadInfo> list;

		DownloadListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			list = new ArrayList<DownloadInfo>(getList());
		}

		@Override
		public void notifyDataSetChanged() {
			// Copying the manager's list gives getCount and getView the same entries until the
			// next refresh, even if downloads are added or removed meanwhile.
			list = new ArrayList<DownloadInfo>(getList());
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			HolderView holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.transport_item, null);
				holder = new HolderView();
				holder.tv_name = (TextView) view.findViewById(R.id.down_nameid);
				holder.tv_progress = (TextView) view.findViewById(R.id.transport_progressid);
				holder.tv_filesize = (TextView) view.findViewById(R.id.transport_filesizeid);
				holder.tv_state = (TextView) view.findViewById(R.id.transport_stateid);
				// This list offers no retry, so the row's retry control is hidden once, when the
				// row is inflated.
				view.findViewById(R.id.transport_retryid).setVisibility(View.GONE);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}
			DownloadInfo info = list.get(i);
			holder.tv_name.setText(info.getFileName());
			holder.tv_filesize.setText(FileUtils.FormetFileSize(info.getFileLength()));
			// Percent is bytes done over file length, e.g. 512 of 2048 gives 25; an unknown or
			// zero length shows 0.
			long percent = info.getFileLength() > 0 ? info.getProgress() * 100 / info.getFileLength() : 0;
			holder.tv_progress.setText(percent + "%");
			// A null state, or any state not listed below, shows WAITING.
			String state = "WAITING";
			if (info.getState() != null) {
				switch (info.getState()) {
				case STARTED:
				case LOADING:
					state = "DOWNLOADING";
					break;
				case SUCCESS:
					state = "SUCCESS";
					// Success forces 100% whatever the byte counts gave.
					holder.tv_progress.setText("100%");
					break;
				case FAILURE:
				// Cancelled downloads are shown as failures too.
				case CANCELLED:
					state = "FAILURE";
					break;
				default:
					break;
				}
			}
			holder.tv_state.setText(state);
			return view;
		}
	}

	class HolderView {
		TextView tv_name;
		TextView tv_progress;
		TextView tv_filesize;
		TextView tv_state;
	}
}
