/*
 * Binds a list of UidInfo entries to rows showing each uid and its name. Each row has rename and
 * delete controls, which open a RenameDialog or a CancelDialog for that row's uid. The panel
 * holding these controls is visible only on the row whose index equals the static
 * RemoteAccessFragment.pos, shared state that is read on every bind.
 */
package com.elnenix.sskcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.UidInfo;
import com.elnenix.sskcloud.fragment.RemoteAccessFragment;
import com.elnenix.sskcloud.utils.CancelDialog;
import com.elnenix.sskcloud.utils.RenameDialog;

import java.util.List;

public class UidInfoAdapter extends BaseAdapter {
	
	private List<UidInfo> uList;
	private Context context;
	private EditText editText; 

	public UidInfoAdapter(Context context, List<UidInfo> uList)
	{
		this.context = context;
		this.uList = uList;
	}

	@Override
	public int getCount() {
		
		return uList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return uList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		final int pos = position;
		// Child views are looked up once at inflation and cached in the tag, and later binds of a
		// recycled row read them back.
		if(convertView == null)
		{
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.remote_item, null);
			holderView.tv_uid = (TextView) convertView.findViewById(R.id.tv_uidid);
			holderView.linear_change = (LinearLayout) convertView.findViewById(R.id.linear_chageid);
			holderView.tv_rename = (TextView) convertView.findViewById(R.id.tv_renameid);
			holderView.tv_delete = (TextView) convertView.findViewById(R.id.tv_deleteid);
			holderView.tv_uidName = (TextView) convertView.findViewById(R.id.tv_uidNameid);
			holderView.linear_uidName = (LinearLayout) convertView.findViewById(R.id.linear_uidNameid);
			convertView.setTag(holderView);
		}else
		{
			holderView = (HolderView) convertView.getTag();
		}
		holderView.tv_uid.setText(uList.get(position).getUid());
		holderView.tv_uidName.setText(uList.get(position).getUidName());
		//重命名
		holderView.tv_rename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Listeners are replaced on every bind and capture pos, so a recycled row opens
				// the dialog for the uid it currently shows.
				RenameDialog reDialog = new RenameDialog(context,uList.get(pos).getUid());
				reDialog.show();
			}
		});
		//注销
		holderView.tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CancelDialog cdia = new CancelDialog(context,uList.get(pos).getUid());
				cdia.show();
			}
		});
		//点击显示或者隐藏重命名和注销按钮
		if(RemoteAccessFragment.pos == position)
		{
			// Visibility is set in both branches because a recycled row may still carry the panel
			// state of the row it showed before. A change to RemoteAccessFragment.pos appears only
			// after the list binds its rows again.
			holderView.linear_change.setVisibility(View.VISIBLE);	
		}else
		{
			holderView.linear_change.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class HolderView
	{
		public TextView tv_uid;
		public TextView tv_rename;
		public TextView tv_delete;
		public TextView tv_uidName;
		public LinearLayout linear_change;
		public LinearLayout linear_uidName;
	}
}
