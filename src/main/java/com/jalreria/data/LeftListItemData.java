/*
 * Adapter for the left side menu: each row pairs a text from the string array map_left_lista with
 * the icon at the same index, and the row at pos gets the selected background. The icon array
 * holds nine entries, so a string array longer than that makes getView throw.
 */
package com.jalreria.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

/**
 * 左边列表数据管理类
 */
public class LeftListItemData extends BaseAdapter {

	/**
	 * -1 means no row is highlighted.
	 */
	private int pos = -1;
	private String[] items_text;
	private int[] items_img;
	private LayoutInflater inflater;
	private Context context;


	public LeftListItemData(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		getdata();
	}

	/**
	 * Only stores the index; the highlight changes the next time the list calls getView, for
	 * example after notifyDataSetChanged.
	 */
	public void setPosition(int i) {
		pos = i;
	}

	private void getdata() {
		items_text = context.getResources().getStringArray(
				R.array.map_left_lista);
		items_img = new int[] { R.drawable.map_bus,
				R.drawable.rural_transport, R.drawable.map_railway,
				R.drawable.plane, R.drawable.left_expressway,
				R.drawable.left_city, R.drawable.nearby, R.drawable.left_water,
				R.drawable.more };

	}

	@Override
	public int getCount() {
		return items_text.length;
	}

	@Override
	public Object getItem(int position) {
		return items_text[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ScheduleQueryViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.slidebar_list_child, null, false);
			viewHolder = new ScheduleQueryViewHolder();
			viewHolder.queryIv1 = (ImageView) view
					.findViewById(R.id.list_child_img);
			viewHolder.queryTv1 = (TextView) view
					.findViewById(R.id.list_child_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleQueryViewHolder) view.getTag();
		}
		viewHolder.queryTv1.setText(items_text[position]);
		viewHolder.queryIv1.setImageResource(items_img[position]);
		// Every row sets its background in both cases, so a recycled view never keeps another
		// row's highlight.
		if (position == pos) {
			view.setBackgroundResource(R.drawable.left_btn_select);
		} else {
			view.setBackgroundResource(R.drawable.left_btn);
		}
		return view;
	}
}
