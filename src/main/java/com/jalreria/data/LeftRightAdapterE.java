/*
 * Fills a list view with icon-and-text rows taken from the string array map_left_right_liste.
 * getView recycles row views and caches their children in a holder set as the view tag. Exactly
 * one row, the index last passed to setPosition, is drawn with the selected background.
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

public class LeftRightAdapterE extends BaseAdapter {
	private String[] items_text=null;
	private int[] items_img=null;
	private  LayoutInflater inflater=null;
	private Context context=null;
	/**
	 * Highlight index. -1 is outside every position, so nothing is highlighted until setPosition
	 * runs.
	 */
	private int pos=-1;
	public LeftRightAdapterE(Context context){
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		getdata();
	}
	/**
	 * 设置点击position
	 * @param position 点击所在的position
	 */
	public void setPosition(int position){
		// Just stores the value. The list shows it only after it rebinds its rows.
		pos=position;
	}
	private void getdata() {
		items_text=context.getResources().getStringArray(R.array.map_left_right_liste);
		// Ten icons matched to map_left_right_liste by index. Some icons also appear in other
		// adapters' arrays. The string array must not be longer than this one.
		items_img=new int[]{
				R.drawable.plane,R.drawable.map_railway,R.drawable.vehicle_administration_office,R.drawable.wash,
				R.drawable.ssss,R.drawable.rent,R.drawable.automobile_decoration,R.drawable.club,
				R.drawable.rural_bus,R.drawable.rural_transport};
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
		// Setting the plain background in the else branch clears any highlight left on a recycled
		// view.
		if (position==pos) {
			convertView.setBackgroundResource(R.drawable.left_btn_select);
		}else {
			convertView.setBackgroundResource(R.drawable.left_btn);
		}
		return convertView;
	}

}
