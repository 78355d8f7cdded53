/*
 * Feeds a grid from two parallel arrays: the count and each item come from names, and getView
 * inflates the item layout only when no recycled view is given, then sets the icon and the text
 * from the same index. icons must be at least as long as names, since its entries are read by the
 * same position.
 */
package com.jalreria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreria.gzcx.R;

/** Home-screen grid: item i is the icon icons[i] over the name names[i]. */
public class IndexGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private String[] names;
	private int[] icons;

	public IndexGridViewAdapter(Context context, String[] names, int[] icons) {
		this.mContext = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; both the icon and the text are set on every call, so
		// nothing from the item it showed before remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.indexgridviewadapter_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.indexgridviewadapter_item_iv)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.indexgridviewadapter_item_tv)).setText(names[position]);
		return convertView;
	}
}
