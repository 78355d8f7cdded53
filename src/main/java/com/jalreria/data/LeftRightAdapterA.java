/*
 * Feeds labelled icons into a list view, one row per entry of the string array
 * map_left_right_lista. Rows reuse recycled views through a holder kept in the view tag. The row
 * whose index was passed to setPosition gets the selected background, and every other row gets the
 * plain one.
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

public class LeftRightAdapterA extends BaseAdapter {
	private String[] items_text=null;
	private int[] items_img=null;
	private  LayoutInflater inflater=null;
	private Context context=null;
	/**
	 * Index of the highlighted row. -1 matches no position, so nothing is highlighted until
	 * setPosition is called.
	 */
	private int pos=-1;
	public LeftRightAdapterA(Context context){
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		getdata();
	}
	/**
	 * 设置点击position
	 * @param position 点击所在的position
	 */
	public void setPosition(int position){
		// Only stores the index. Rows show it once the list rebinds them, for example after
		// notifyDataSetChanged.
		pos=position;
	}
	private void getdata() {
		items_text=context.getResources().getStringArray(R.array.map_left_right_lista);
		// These 8 icons pair with the strings by index, so the string array must not hold more
		// entries than this.
		items_img=new int[]{
				R.drawable.service,R.drawable.toll_station,R.drawable.entrance,R.drawable.exit,
				R.drawable.bridge,R.drawable.tell_each_other,R.drawable.rural_transport,R.drawable.rural_bus};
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleQueryViewHolder holder=null;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.slidebar_list_child, null,false);
			holder=new ScheduleQueryViewHolder();
			holder.queryIv1=(ImageView)convertView.findViewById(R.id.list_child_img);
			holder.queryTv1=(TextView)convertView.findViewById(R.id.list_child_text);
			convertView.setTag(holder);
		}else {
			holder=(ScheduleQueryViewHolder)convertView.getTag();
		}
		holder.queryTv1.setText(items_text[position]);
		holder.queryIv1.setImageResource(items_img[position]);
		// Both branches set the background because a recycled view may still carry the previous
		// highlight.
		if (position==pos) {
			convertView.setBackgroundResource(R.drawable.left_btn_select);
		}else {
			convertView.setBackgroundResource(R.drawable.left_btn);
		}
		return convertView;
	}

}
