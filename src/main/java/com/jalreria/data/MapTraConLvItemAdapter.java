/*
 * Lists the entries of the string array map_tra_control_items, each beside a fixed icon. getData
 * loads both arrays once, in the constructor. getView reuses recycled rows via a holder and binds
 * the text and icon by position.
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

public class MapTraConLvItemAdapter extends BaseAdapter {
	private String[] items_text=null;
	private int[] items_img=null;
	private Context mContext=null;
	public MapTraConLvItemAdapter(Context mContext){
		this.mContext=mContext;
		getData();
	}
	
	private void getData() {
		items_text=mContext.getResources().getStringArray(R.array.map_tra_control_items);
		// Eleven icons matched to the strings by index. The order of this array, not the numbers
		// in the names, decides which icon each row gets. The string array must not be longer.
		items_img=new int[]{
				R.drawable.tra_control10,R.drawable.tra_control8,R.drawable.tra_control1,R.drawable.tra_control2,
				R.drawable.tra_control3,R.drawable.tra_control4,R.drawable.tra_control5,R.drawable.tra_control7,
				R.drawable.tra_control6,R.drawable.tra_control9,R.drawable.tra_control11};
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
			// LayoutInflater.from gets the inflater from the stored context on each inflation
			// rather than keeping one in a field.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, null,false);
			holder=new ScheduleQueryViewHolder();
			holder.queryIv1=(ImageView)convertView.findViewById(R.id.list_item_iv);
			holder.queryTv1=(TextView)convertView.findViewById(R.id.list_item_tv);
			convertView.setTag(holder);
		}else {
			holder=(ScheduleQueryViewHolder)convertView.getTag();
		}
		holder.queryTv1.setText(items_text[position]);
		// The icon is set as the view's background, so it is stretched to the view's bounds
		// instead of going through the ImageView's scale type.
		holder.queryIv1.setBackgroundResource(items_img[position]);
		return convertView;
	}

}
