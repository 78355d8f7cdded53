/*
 * Backs a list with a list of string maps, one row per map: getView reuses a recycled row or
 * inflates a new one, then shows that map's "id" and "name" values. The list is held by reference,
 * so changes to it appear after the adapter's data-set-changed notification.
 */
package com.jalreria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import java.util.ArrayList;
import java.util.Map;

/** Law-officer search rows: officer number ("id") and name; the list is kept, not copied. */
public class LawExeSearchAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, String>> lists;

	public LawExeSearchAdapter(Context context, ArrayList<Map<String, String>> lists) {
		this.mContext = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole row map rather than one of its fields.
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lawexesearchadapter_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.lawexesearchadapter_item_id_tv)).setText(lists.get(position).get("id"));
		((TextView) convertView.findViewById(R.id.lawexesearchadapter_item_name_tv)).setText(lists.get(position).get("name"));
		return convertView;
	}
}
