/*
 * Supplies icon-and-label rows for a list view from the string array map_left_right_listb, bound
 * by position. Row views are recycled, with their child views cached in a holder stored as the
 * tag. One row, chosen through setPosition, is drawn with the selected background.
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

public class LeftRightAdapterB extends BaseAdapter {
	private String[] items_text=null;
	private int[] items_img=null;
	private  LayoutInflater inflater=null;
	private Context context=null;
	/**
	 * -1 is never a valid position, so no row is highlighted until setPosition stores a real
	 * index.
	 */
	private int pos=-1;
	public LeftRightAdapterB(Context context){
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		getdata();
	}
	/**
	 * 设置点击position
	 * @param position 点击所在的position
	 */
	public void setPosition(int position){
		// Nothing is redrawn here. The new highlight appears only when the list rebinds its rows.
		pos=position;
	}
	private void getdata() {
		items_text=context.getResources().getStringArray(R.array.map_left_right_listb);
		// Six icons matched to the strings by index. map_left_right_listb must not be longer than
		// this array.
		items_img=new int[]{
				R.drawable.left_parking_white,R.drawable.ticket_office,R.drawable.map_gas,R.drawable.pit,
				R.drawable.check_station,R.drawable.vehicle_administration_office};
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
		// A row is inflated only when there is no view to recycle. Its child views are looked up
		// once and kept in the holder.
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
		// Both backgrounds are set explicitly because a reused view may still carry an earlier
		// highlight.
		if (position==pos) {
			convertView.setBackgroundResource(R.drawable.left_btn_select);
		}else {
			convertView.setBackgroundResource(R.drawable.left_btn);
		}
		return convertView;
	}

}
