/*
 * Shows the list of finished uploads stored through the Dao and keeps it current while the
 * fragment lives. onCreateView injects the views, registers a receiver for the "action.uploaded"
 * broadcast and fills the ListView through refresh(). Each broadcast UploadInfo is appended to the
 * shown list and saved through the Dao. A long press opens a one-item context menu whose selection
 * deletes that record from the Dao and reloads the list. The receiver registered in onCreateView
 * is unregistered in onDestroy.
 */
package com.elnenix.sskcloud.fragment;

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
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.upload.UploadInfo;
import com.elnenix.sskcloud.upload.UploadManager;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadedFragment extends Fragment implements View.OnClickListener {

    private Context mAppContext;
    /**
     * Rows backing the adapter; after refresh() the adapter holds this same List object, so
     * additions here appear once notifyDataSetChanged is called.
     */
    private List<UploadInfo> list;
    @ViewInject(R.id.uploaded_list)
    private ListView uploadedList;
    private UpLoadListAdapter uploadListAdapter;
    /**
     * Row index of the last context-menu selection; it equals menuInfo.id because the adapter's
     * getItemId returns the position.
     */
    private int  selectedPosition;
    Dao dao;
    /**
     * Set to the latest fragment in onCreateView; this class never clears it.
     */
    public static UploadedFragment instanc=null;
	UploadManager uploadManager;
	private UploadInfo uploadInfo;
	
    /**
     * Runs on the main thread for each matching broadcast; the received extra is kept in the
     * uploadInfo field as well as in the list.
     */
    private BroadcastReceiver uploadedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if (intent.getAction().equals("action.uploaded")) {
        		uploadInfo = intent.getParcelableExtra("uploadInfo");
				if (uploadInfo != null) {
					// Adding here also changes the adapter's data, since both refer to the same
					// List after refresh().
					list.add(uploadInfo);
					dao.saveUploaded(uploadInfo);
					uploadListAdapter.notifyDataSetChanged();
				}
        	}
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.uploaded_list,
                container, false);
        // Injection must come before ItemOnLongClick and refresh, which both use uploadedList.
        ViewUtils.inject(this, view);
        instanc=this;
        dao=new Dao(getActivity());
        mAppContext=getActivity().getApplicationContext();
        uploadManager = UploadService.getUploadManager(mAppContext);
        list = new ArrayList<UploadInfo>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.uploaded");
        // Registered on the activity, so onDestroy unregisters through the same activity.
        getActivity().registerReceiver(uploadedBroadcastReceiver, intentFilter);
        ItemOnLongClick();
        refresh();
        return view;
    }
    
	private void refresh()
	{
		// Reloads from the Dao and swaps in a new adapter, so the field and the adapter again
		// share one new List.
		list = dao.getUploadedListInfo();
		uploadListAdapter = new UpLoadListAdapter(mAppContext, list);
		uploadedList.setAdapter(uploadListAdapter);
	}
	
	private void ItemOnLongClick()
	{
		uploadedList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

		    @Override
		    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		    	// Item id 0 here is the id handled by case 0 in onContextItemSelected.
		    	menu.add(0, 0, 0,getResources().getString(R.string.deleteuid));
		    }
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    // Context item selections are delivered to every fragment in the activity, so selections
	    // from other lists are passed on untouched.
	    if (menuInfo.targetView.getParent() != uploadedList) return super.onContextItemSelected(item);// the uploading list's menu
	    // For example, long-pressing the third row gives id 2, which indexes list directly.
	    selectedPosition = (int) menuInfo.id;
		switch (item.getItemId())
		{
		
		case 0:
			try {
				// The record's id is sent to the Dao as a string; if any step throws, such as an
				// out-of-range position, the error is logged and the remaining steps are skipped.
				dao.deleteUploaded(String.valueOf(list.get(selectedPosition).getId()));
				list.remove(list.get(selectedPosition));
				refresh();
			}
			catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}
	

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(uploadedBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		
	}

    class UpLoadListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private List<UploadInfo> list;
        private final Context mContext;

        private UpLoadListAdapter(Context context, List<UploadInfo> list) {
            this.list = list;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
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
            UploadItemViewHolder holder;
            if (view == null) {
                // Inflated with a null parent, so the item root's layout params from XML are not
                // applied.
                view = mInflater.inflate(R.layout.uploaded_item, null);
                holder = new UploadItemViewHolder();
                holder.label = (TextView) view.findViewById(R.id.upload_label);
                holder.tv_filesize = (TextView) view.findViewById(R.id.transport_filesizeid);
                holder.state = (TextView) view.findViewById(R.id.upload_state);
                view.setTag(holder);
            } else {
                holder = (UploadItemViewHolder) view.getTag();
            }

            holder.label.setText(list.get(i).getFileName());
            // The first matching check wins, in the order video, music, text, picture, otherwise
            // other; the category comes from the file name alone.
            if (FileUtils.isMedia(list.get(i).getFileName())) {
              	holder.state.setText(getResources().getString(R.string.videos));
			}
            else if (FileUtils.isMusic(list.get(i).getFileName())) {
            	holder.state.setText(getResources().getString(R.string.musics));
			}
            else if (FileUtils.isText(list.get(i).getFileName())) {
            	holder.state.setText(getResources().getString(R.string.text));
			}
            else if (FileUtils.isPicture(list.get(i).getFileName())) {
            	holder.state.setText(getResources().getString(R.string.pic));
			}
            else 
            	holder.state.setText(getResources().getString(R.string.other));
            
            // FileUtils turns the byte length into the displayed size text.
            holder.tv_filesize.setText(FileUtils.FormetFileSize(list.get(i).getFileLength()));
            return view;
        }

        class UploadItemViewHolder {
            TextView label;
            TextView state;
			TextView tv_filesize;
        }
    }

}
