/*
 * Shows the entries of the string array map_left_right_listc as list rows, each with an icon. Row
 * views are recycled through a holder saved in the tag. The row selected through setPosition uses
 * the highlighted background.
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

public class LeftRightAdapterD extends BaseAdapter {
	private String[] items_text=null;
	private int[] items_img=null;
	private  LayoutInflater inflater=null;
	private Context context=null;
	/**
	 * Starts at -1, which equals no position, so no row is highlighted at first.
	 */
	private int pos=-1;
	public LeftRightAdapterD(Context context){
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		getdata();
	}
	/**
	 * 设置点击position
	 * @param position 点击所在的position
	 */
	public void setPosition(int position){
		// Stores the index only. Visible rows change when the list next binds them.
		pos=position;
	}
	private void getdata() {
		items_text=context.getResources().getStringArray(R.array.map_left_right_listc);
		// Four icons paired with the strings by index. The string array must have at most four
		// entries.
		items_img=new int[]{
				R.drawable.ferry,R.drawable.steamboat,R.drawable.harbour_district,R.drawable.life_jacket};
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
		// Inflation and the findViewById lookups happen only for new views. Recycled ones reuse
		// the holder from their tag.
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
		// Each bind resets the background, so a recycled row never keeps a stale highlight.
		if (position==pos) {
			convertView.setBackgroundResource(R.drawable.left_btn_select);
		}else {
			convertView.setBackgroundResource(R.drawable.left_btn);
		}
		return convertView;
	}

}
