/*
 * Lists the uploads held by the UploadManager from UploadService, one row per entry, and keeps the
 * rows current through broadcasts. The adapter reads its count and rows straight from the manager,
 * so each redraw shows what the manager holds at that moment. A CHANE_PROGRESS broadcast updates
 * only the visible row whose id matches, and CLEAR_UP empties the manager and the list. A row
 * drawn in the finished state is broadcast as action.uploaded and removed from the manager. The
 * receiver is registered in onCreateView and unregistered in onDestroy, where the manager also
 * backs up its list.
 */
package com.elnenix.sskcloud.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.upload.UploadInfo;
import com.elnenix.sskcloud.upload.UploadManager;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.FileUtils;
import com.elnenix.sskcloud.utils.OpenLocalFileUtils;

import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;

@SuppressLint("NewApi")
public class UpLoadTransportenumFragment extends Fragment{

	/**
	 * Static handle to the instance created last, set in onCreateView.
	 */
	public static UpLoadTransportenumFragment instanc = null;
	private UploadManager uploadManager;
	/**
	 * Written by getView with the entry of the row it is drawing, and read by Openlistener.
	 */
	private UploadInfo uploadInfo;
	private int selectedPosition;//选择文件位置
	private Context mAppContext;
	@ViewInject(R.id.upload_list)
	private ListView uploadList;
	private UploadListAdapter uploadListAdapter;
	String urlstr = "http://192.168.1.1/webdav/test.mp4";
	
	
	/**
	 * State codes compared against UploadInfo.getUploadState() in updateView, refresh and stop;
	 * NORMAL and PAUSE both display WAITING.
	 */
	public static final int UPLOAD_STATE_NORMAL = 0;
	public static final int UPLOAD_STATE_PAUSE = 1;
	public static final int UPLOAD_STATE_UPLOADING = 2;
	public static final int UPLOAD_STATE_FINISH = 3;
	private UpChangeBroadcastReceiver upChangeBroadReceiver=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view_transportenum = inflater.inflate(R.layout.upload_list,
				container, false);
		// Injection fills uploadList from the inflated view, so it must run before the adapter is
		// set on that list.
		ViewUtils.inject(this, view_transportenum);
		instanc = this;
		mAppContext = getActivity().getApplicationContext();
		// Adds a cookie named test to a preferences-backed cookie store on the application
		// context.
		PreferencesCookieStore preferencesCookieStore = new PreferencesCookieStore(mAppContext); 		
		BasicClientCookie cookie = new BasicClientCookie("test", "hello"); 
		cookie.setDomain("192.168.1.5"); 
		cookie.setPath("/"); 	
		preferencesCookieStore.addCookie(cookie); 
		uploadManager = UploadService.getUploadManager(getActivity());
		uploadListAdapter = new UploadListAdapter(mAppContext);
		uploadList.setAdapter(uploadListAdapter);
		ItemOnLongClick();//长按菜单("删除")

		upChangeBroadReceiver = new UpChangeBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Both actions arrive on the same receiver; CLEAR_UP is what TranssportenMainFragment's
		// clear dialog sends while its upload tab is selected.
		filter.addAction("CHANE_PROGRESS");
		filter.addAction("CLEAR_UP");
		getActivity().registerReceiver(upChangeBroadReceiver, filter);
		return view_transportenum;
	}
	/**
	 * 删除菜单（长按事件）
	 */
	private void ItemOnLongClick() {
		uploadList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				
				menu.add(0, 0, 0, getResources().getString(R.string.deleteuid));
				
			}});
	}
	
	/**
	 * 记录长按项的位置
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// getItemId returns the position, so this id is the list index of the long-pressed row.
		selectedPosition = (int)menuInfo.id;
		switch(item.getItemId())
		{
		default:
			return super.onContextItemSelected(item);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the manager each time the fragment comes back, picking up entries added or
		// finished while it was hidden.
		uploadListAdapter.refresh(uploadManager.getList());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		/**
		 *  保存需要持久化的信息
		 **/
		if (uploadListAdapter != null && uploadManager != null) {
			uploadManager.backupUploadInfoList();
		}
		getActivity().unregisterReceiver(upChangeBroadReceiver);
	}
	/**
	 * 清除上传列表中的item
	 */
	public void ClearUploader() {
		// Has the same effect as the CLEAR_UP broadcast, for callers holding instanc.
		uploadManager.removeUploadAll();
		if (uploadListAdapter != null) {
			uploadListAdapter.refresh(uploadManager.getList());
		}
	}
	/**
	 * 上传进度改变
	 * @param upload
	 */
	private void updateView(UploadInfo upload) {
		if(uploadList!=null){
			// 计算需要刷性的view的index
			if (upload.getUploadState() == UPLOAD_STATE_FINISH) uploadListAdapter.notifyDataSetChanged();// redraw: getView hands it to the history
			// Converts the list index to a child index, because ListView has children only for
			// visible rows, numbered from the first visible one. With first visible 3 and the
			// match at index 5, offset is 2. A match at index 1 gives -2 and is skipped, and no
			// match keeps the start value, which is at most -1.
			int visiblePos = uploadList.getFirstVisiblePosition();
			int offset = -1 - visiblePos;
			for (int i = 0; i < uploadManager.getUploadInfoListCount(); i++)
				if (uploadManager.getUploadInfo(i).getId() == upload.getId()) offset = i - visiblePos;// the row holding this id
			// 如果在可见区域内，更新可见项
			if (offset >= 0) {
				// 得到需要刷新的view
				View view = uploadList.getChildAt(offset);
				// A row past the visible range makes getChildAt return null, and a child without a
				// tag has not been bound by getView.
				if (view == null || view.getTag() == null) return;
				// 更新该view的进度
				UploadItemViewHolder holder = (UploadItemViewHolder) view.getTag();
				holder.progressBar.setProgress(upload.getProgressSize());
				int state=upload.getUploadState();
				switch (state){
				case UPLOAD_STATE_NORMAL:
					holder.state.setText("WAITING");
					break;
				case UPLOAD_STATE_PAUSE:
					holder.state.setText("WAITING");
					break;
				case UPLOAD_STATE_UPLOADING:
					holder.state.setText("UPLOADING");
					break;
				case UPLOAD_STATE_FINISH:
					holder.state.setText("SUCCESS");
					break;
				}
			}

		}
	}

	public class UploadListAdapter extends BaseAdapter {

		private List<UploadInfo> upLoadInfoList;
		private final Context mContext;
		private final LayoutInflater mInflater;

		private UploadListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.upLoadInfoList = uploadManager.getList();
		}

		/**
		 * Stores the list and redraws; getCount and getView read uploadManager, not this field.
		 */
		public void refresh(List<UploadInfo> upLoadInfoList) {
			this.upLoadInfoList = upLoadInfoList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return uploadManager.getUploadInfoListCount();
		}

		@Override
		public Object getItem(int i) {
			return uploadManager.getUploadInfo(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, which onContextItemSelected relies on.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			uploadInfo =uploadManager.getUploadInfo(i);
			
			// A new row gets a holder injected and kept as its tag, while a recycled row reuses
			// its holder and only swaps the entry; this is how updateView finds holders.
			if (view == null) {
				view = mInflater.inflate(R.layout.upload_item, null);
				UploadItemViewHolder holder = new UploadItemViewHolder(uploadInfo);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
				holder.refresh();
			} else {
				UploadItemViewHolder holder = (UploadItemViewHolder) view.getTag();
				holder.update(uploadInfo);
			}
			return view;
		}
	}

	public class UploadItemViewHolder {

		@ViewInject(R.id.upload_label)
		TextView label;
		@ViewInject(R.id.upload_pb)
		ProgressBar progressBar;
		@ViewInject(R.id.upload_state)
		TextView state;
		@ViewInject(R.id.transport_filesizeid)
		TextView tv_filesize;
		private UploadInfo uploadInfo;
		
		public UploadItemViewHolder(UploadInfo uploadInfo) {
			this.uploadInfo = uploadInfo;
		}

		/**
		 * Tapping the state text stops a NORMAL or UPLOADING entry, resumes a PAUSE one and opens
		 * the local file of a FINISH one.
		 */
		@OnClick(R.id.upload_state)
		public void stop(View view) {
			int state = uploadInfo.getUploadState();
			
			switch (state){
				case UPLOAD_STATE_NORMAL:
				case UPLOAD_STATE_UPLOADING:
					uploadManager.stopUpload(uploadInfo);
					break;
				case UPLOAD_STATE_PAUSE:
					uploadManager.resumeUpload(uploadInfo);
					break;
				case UPLOAD_STATE_FINISH:
					OpenLocalFileUtils.getInstance().OpenFile(uploadInfo.getLocalUrl(), getActivity());
				break;
			}
		}

		public void update(UploadInfo uploadInfo) {
			this.uploadInfo = uploadInfo;
			refresh();
		}

		public void refresh() {
			label.setText(uploadInfo.getFileName());
			//文件的大小单位转换
			tv_filesize.setText(FileUtils.FormetFileSize(uploadInfo.getFileLength()));
			// A length of 0 or less forces the bar to 0.
			if(uploadInfo.getFileLength()>0){
				progressBar.setProgress(uploadInfo.getProgressSize());
			}else{
				progressBar.setProgress(0);
			}
			int upstate=uploadInfo.getUploadState();
			switch (upstate){
				case UPLOAD_STATE_NORMAL:
					state.setText("WAITING");
					break;
				case UPLOAD_STATE_PAUSE:
					state.setText("WAITING");
					break;
				case UPLOAD_STATE_UPLOADING:
					state.setText("UPLOADING");
					break;
				case UPLOAD_STATE_FINISH:
					state.setText("SUCCESS");

					// The entry goes out as a Parcelable under the key uploadInfo before it is
					// dropped from the manager.
					Intent intent = new Intent();
					intent.setAction("action.uploaded");
					Bundle bundle = new Bundle();
					bundle.putParcelable("uploadInfo", uploadInfo);
					intent.putExtras(bundle);
					getActivity().sendBroadcast(intent);
					
					try {
						// This runs inside getView, so any exception is only printed and the row
						// is still returned.
						uploadManager.removeFromList(uploadInfo);
						uploadListAdapter.refresh(uploadManager.getList());
						uploadList.post(new Runnable() { public void run() { uploadListAdapter.notifyDataSetChanged(); } });// rows after it: a layout pass ignores the refresh above
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}
	
	 class Openlistener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			OpenLocalFileUtils.getInstance().OpenFile(uploadInfo.getLocalUrl(), getActivity());
		}

	}
	 class UpChangeBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("CHANE_PROGRESS")){
				// The progress extra is read under the key upload, not the uploadInfo key used for
				// action.uploaded.
				UploadInfo upload = intent.getParcelableExtra("upload");
				updateView(upload);
			}else if(action.equals("CLEAR_UP")){
				uploadManager.removeUploadAll();
				uploadListAdapter.refresh(uploadManager.getList());
			}
		}
		
	}
}
