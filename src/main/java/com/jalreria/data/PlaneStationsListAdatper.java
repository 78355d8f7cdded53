/*
 * List adapter that binds each map in the list to the nine text views of the
 * plane_sta_adapter_item row layout. It reads the keys num, company, start, end, departPlan,
 * arrivePlan, depart, arrive and state. Row views are recycled, with their looked-up views cached
 * in a ScheduleQueryViewHolder on the view tag.
 */
package com.jalreria.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaneStationsListAdatper extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String,String>> maps;

	public PlaneStationsListAdatper(Context mContext, ArrayList<HashMap<String,String>> maps) {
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
		
		// Inflation and the nine lookups happen once per new row; a recycled row returns its
		// holder through getTag.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plane_sta_adapter_item, null);
			
			viewHolder = new ScheduleQueryViewHolder();
			
			viewHolder.queryTv1 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tva);
			viewHolder.queryTv2 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvb);
			viewHolder.queryTv3 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvc);
			viewHolder.queryTv4 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvd);
			viewHolder.queryTv5 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tve);
			viewHolder.queryTv6 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvf);
			viewHolder.queryTv7 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvg);
			viewHolder.queryTv8 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvh);
			viewHolder.queryTv9 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvi);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleQueryViewHolder)convertView.getTag();
		}
		viewHolder.queryTv1.setText(maps.get(position).get("num"));
		viewHolder.queryTv2.setText(maps.get(position).get("company"));
		viewHolder.queryTv3.setText(maps.get(position).get("start"));
		viewHolder.queryTv4.setText(maps.get(position).get("end"));
		viewHolder.queryTv5.setText(maps.get(position).get("departPlan"));
		viewHolder.queryTv6.setText(maps.get(position).get("arrivePlan"));
		// Only the two actual times go through judgeEmpty, so a missing or empty depart or arrive
		// shows a dash, while the other keys are set as they are.
		viewHolder.queryTv7.setText(judgeEmpty(maps.get(position).get("depart")));
		viewHolder.queryTv8.setText(judgeEmpty(maps.get(position).get("arrive")));
		viewHolder.queryTv9.setText(maps.get(position).get("state"));
		
		return convertView;
	}
	
	/**
	 * Unlike the flight adapter's version, null also counts as empty here, and the string "false"
	 * is passed through unchanged.
	 */
	private String judgeEmpty(String str) {
		String string = null;
		if (str == null || str.isEmpty()) {
			string = "——";
		} else {
			string = str;
		}
		return string;
	}

}
