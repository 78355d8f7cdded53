/*
 * Lists subscription kinds, each with a label, an icon and an optional count badge. Labels and
 * codes come from two parallel string arrays, and the map passed in links each code to a count
 * string. getView looks up each row's code in the map and shows the badge only for a positive
 * count.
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

import java.util.HashMap;

public class MySubAdapter extends BaseAdapter {
	private Context mContext=null;
	private String[] listStrs=null;
	/**
	 * Parallel to listStrs: the code at index i keys the count for the label at index i, so this
	 * array must be at least as long as listStrs.
	 */
	private String[] subCodes=null;
	private int[] listImgs=null;
	/**
	 * Maps a code to its count. Values are parsed as decimal integers, and Integer.parseInt throws
	 * NumberFormatException on any other text.
	 */
	private HashMap<String, String> hashMap=null;
	public MySubAdapter(Context mContext,HashMap<String, String> hashMap){
		this.listStrs=mContext.getResources().getStringArray(R.array.subscribe_lists);
		this.subCodes=mContext.getResources().getStringArray(R.array.sub_code_lists);
		// Four icons, one per label. subscribe_lists must not have more entries than this array.
		this.listImgs=new int[]{R.drawable.stop,R.drawable.traffic_light,R.drawable.person,R.drawable.vehicle};
		this.mContext=mContext;
		this.hashMap=hashMap;
	}
	@Override
	public int getCount() {
		return listStrs.length;
	}
	@Override
	public Object getItem(int position) {
		return listStrs[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleQueryViewHolder holder=null;
		if (convertView==null) {
			holder=new ScheduleQueryViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.my_subscribe_lv, null);
			holder.queryTv1=(TextView)convertView.findViewById(R.id.my_sub_lv_item_tva);
			holder.queryTv2=(TextView)convertView.findViewById(R.id.my_sub_lv_item_tvb);
			holder.queryIv1=(ImageView)convertView.findViewById(R.id.my_sub_lv_item_iv);
			convertView.setTag(holder);
		}else {
			holder=(ScheduleQueryViewHolder)convertView.getTag();
		}
		if (hashMap.containsKey(subCodes[position])) {
			// A value of "3" shows a badge reading 3. A value of "0" or "-1" hides it, as does a
			// code missing from the map.
			if(Integer.parseInt(hashMap.get(subCodes[position]))>0){
				holder.queryTv2.setVisibility(View.VISIBLE);
				holder.queryTv2.setText(hashMap.get(subCodes[position]));
			}else {
				holder.queryTv2.setVisibility(View.INVISIBLE);
			}
		} else {
			// The badge is hidden explicitly in every non-positive case because a recycled row may
			// still show an earlier badge.
			holder.queryTv2.setVisibility(View.INVISIBLE);
		}
		holder.queryTv1.setText(listStrs[position]);
		holder.queryIv1.setBackgroundResource(listImgs[position]);
		return convertView;
	}

}
