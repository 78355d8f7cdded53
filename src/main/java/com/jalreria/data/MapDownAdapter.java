/*
 * Supplies icon-and-label rows for a list view, with the data set chosen by the flag passed to the
 * constructor. getdata fills the label and icon arrays once. getView binds them by position onto
 * recycled views whose children are cached in a holder.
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

public class MapDownAdapter extends BaseAdapter {
	private String[] items_text=null;
	private int[] items_img=null;
	private  LayoutInflater inflater=null;
	private Context context=null;
	/**
	 * Selects the data set. Only 3 is handled, and any other value leaves both arrays null.
	 */
	private int flag=-1;
	public MapDownAdapter(Context context,int flag){
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		this.flag=flag;
		getdata();
	}
	
	private void getdata() {
		switch (flag) {
		case 3:
			items_text=context.getResources().getStringArray(R.array.my_nearby);
			// Eighteen icons paired with my_nearby by index. The first four have no counterpart in
			// the nearby arrays of the other adapters. my_nearby must not be longer than this
			// array.
			items_img=new int[]{
					R.drawable.map_bus,R.drawable.map_metro,R.drawable.map_drink,
					R.drawable.map_scenic,
					R.drawable.map_atm,R.drawable.map_ktv,R.drawable.map_hotel,R.drawable.map_shopping,
					R.drawable.map_cinema,R.drawable.map_toilet,R.drawable.map_fitness,R.drawable.map_bar,
					R.drawable.map_coffee,R.drawable.map_specialty,R.drawable.map_internet,R.drawable.map_bath,
					R.drawable.map_hospital,R.drawable.map_bank};
			break;

		default:
			break;
		}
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
			// A new row is inflated only when there is no view to recycle. Its children are looked
			// up once and stored in the holder.
			convertView=inflater.inflate(R.layout.map_down_lv_item, null,false);
			holder=new ScheduleQueryViewHolder();
			holder.queryIv1=(ImageView)convertView.findViewById(R.id.map_down_lv_item_iv);
			holder.queryTv1=(TextView)convertView.findViewById(R.id.map_down_lv_item_tv);
			convertView.setTag(holder);
		}else {
			holder=(ScheduleQueryViewHolder)convertView.getTag();
		}
		// There is no selection state, so each bind sets only the text and the icon.
		holder.queryTv1.setText(items_text[position]);
		holder.queryIv1.setImageResource(items_img[position]);
		return convertView;
	}

}
