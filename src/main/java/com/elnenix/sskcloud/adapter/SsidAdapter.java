/*
 * Binds a list of network names to rows of the ssid_item layout, one name per row, reusing rows
 * the list hands back.
 */
package com.elnenix.sskcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;

import java.util.ArrayList;

/**
 * The SSIDs found by the box's hotspot scan, one row each.
 */
public class SsidAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public SsidAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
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
		// Rows have no id of their own, so the position serves; it changes if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered; parent is passed for layout params,
			// but the row is not attached to it.
			convertView = LayoutInflater.from(context).inflate(R.layout.ssid_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.ssid_nameid)).setText(list.get(position));
		return convertView;
	}
}
