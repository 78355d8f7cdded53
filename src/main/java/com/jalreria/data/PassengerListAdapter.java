/*
 * List adapter that shows one row per map in the given list, reusing recycled row views through a
 * ScheduleQueryViewHolder kept in the view tag. Each row fills four text views from the keys one,
 * two, twob, three, threeb and four. Two of those views get small HTML fragments, so part of their
 * text is bold.
 */
package com.jalreria.data;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class PassengerListAdapter extends BaseAdapter {
	
	private Context mContext;
	
	/**
	 * Kept by reference, so each getCount and getView call reads the list's current contents.
	 */
	private ArrayList<HashMap<String,String>> maps;
	

	public PassengerListAdapter(Context mContext, ArrayList<HashMap<String,String>> maps) {
		this.mContext = mContext;
		this.maps = maps;
	}

	@Override
	public int getCount() {
		return maps.size();
	}

	@Override
	public Object getItem(int position) {
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ScheduleQueryViewHolder viewHolder;
		// Only a new row is inflated and has its four text views looked up; a recycled row brings
		// its holder back through getTag.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.passenger_list_item, null);
			
			viewHolder = new ScheduleQueryViewHolder();
			
			viewHolder.queryTv1 = (TextView)convertView.findViewById(R.id.passenger_list_item_tva);
			viewHolder.queryTv2 = (TextView)convertView.findViewById(R.id.passenger_list_item_tvb);
			viewHolder.queryTv3 = (TextView)convertView.findViewById(R.id.passenger_list_item_tvc);
			viewHolder.queryTv4 = (TextView)convertView.findViewById(R.id.passenger_list_item_tvd);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleQueryViewHolder)convertView.getTag();
		}
		// Builds two-line text with the second value in bold: two="A" and twob="08:00" become A, a
		// line break, then bold 08:00 followed by 发车. html2 puts three above 全程, then bold threeb,
		// then 小时.
		String html1 = maps.get(position).get("two")+"<br/>"
				        +"<b>"+maps.get(position).get("twob")+"</b>"
				        +"发车";
		String html2 = maps.get(position).get("three")+"<br/>"
				        +"全程"
						+"<b>"+maps.get(position).get("threeb")+"</b>"
						+"小时";
		viewHolder.queryTv1.setText(maps.get(position).get("one"));
		viewHolder.queryTv2.setText(Html.fromHtml(html1));
		viewHolder.queryTv3.setText(Html.fromHtml(html2));
		viewHolder.queryTv4.setText(maps.get(position).get("four"));
		
		return convertView;
	}
}
