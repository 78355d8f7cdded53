/*
 * Builds the rows of a list view from the string array map_left_nearby, each beside its icon.
 * Recycled row views keep their child lookups in a holder attached as the view tag. The single row
 * whose index was given to setPosition gets the selected background, and all others get the plain
 * one.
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

public class LeftRightAdapterC extends BaseAdapter {
	private String[] items_text=null;
	private int[] items_img=null;
	private  LayoutInflater inflater=null;
	private Context context=null;
	/**
	 * Highlighted row index. The initial -1 matches no position, so no row starts highlighted.
	 */
	private int pos=-1;
	public LeftRightAdapterC(Context context){
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		getdata();
	}
	/**
	 * 设置点击position
	 * @param position 点击所在的position
	 */
	public void setPosition(int position){
		// Only records the index. The list must rebind its rows, for example through
		// notifyDataSetChanged, before the highlight moves.
		pos=position;
	}
	private void getdata() {
		items_text=context.getResources().getStringArray(R.array.map_left_nearby);
		// Fourteen icons paired with the strings by index. map_left_nearby must not contain more
		// entries than this.
		items_img=new int[]{
				R.drawable.map_atm,R.drawable.map_ktv,R.drawable.map_hotel,R.drawable.map_shopping,
				R.drawable.map_cinema,R.drawable.map_toilet,R.drawable.map_fitness,R.drawable.map_bar,
				R.drawable.map_coffee,R.drawable.map_specialty,R.drawable.map_internet,R.drawable.map_bath,
				R.drawable.map_hospital,R.drawable.map_bank};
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
		// The plain background is set in the else branch as well, because a recycled view might
		// still show an old selection.
		if (position==pos) {
			convertView.setBackgroundResource(R.drawable.left_btn_select);
		}else {
			convertView.setBackgroundResource(R.drawable.left_btn);
		}
		return convertView;
	}

}
