/*
 * List adapter for flight rows: each map in the list fills nine text views of the
 * plane_sta_adapter_item layout, recycled through a ScheduleQueryViewHolder stored as the view
 * tag. The string "false" marks a missing terminal or time. A missing terminal is left out of the
 * place text, and a missing time is shown as a dash. Every key read in getView must be present,
 * since the two terminal values and the four time values are dereferenced without a null check.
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

public class PlaneListBaseAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private ArrayList<HashMap<String,String>> hashMaps;
	
	
	public  PlaneListBaseAdapter(Context mContext, ArrayList<HashMap<String,String>> maps) {
		this.mContext = mContext;
		this.hashMaps = maps;
	}

	@Override
	public int getCount() {
		return hashMaps.size();
	}

	@Override
	public Object getItem(int position) {
		return hashMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ScheduleQueryViewHolder queryViewHolder;
		
		// Only a new row is inflated and has its nine views looked up; recycled rows reuse the
		// holder from getTag.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plane_sta_adapter_item, null);
			
			queryViewHolder = new ScheduleQueryViewHolder();
			
			queryViewHolder.queryTv1 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tva);
			queryViewHolder.queryTv2 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvb);
			queryViewHolder.queryTv3 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvc);
			queryViewHolder.queryTv4 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvd);
			queryViewHolder.queryTv5 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tve);
			queryViewHolder.queryTv6 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvf);
			queryViewHolder.queryTv7 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvg);
			queryViewHolder.queryTv8 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvh);
			queryViewHolder.queryTv9 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_item_tvi);
			
			convertView.setTag(queryViewHolder);
		} else {
			queryViewHolder = (ScheduleQueryViewHolder)convertView.getTag();
		}
		
		
		queryViewHolder.queryTv1.setText(hashMaps.get(position).get("flightNo"));
		queryViewHolder.queryTv2.setText(hashMaps.get(position).get("flightCo"));
		// The departure text gets its terminal in parentheses unless the terminal is "false":
		// flightDep "X" with flightHTerminal "T2" shows X(T2), and with "false" shows just X.
		if (hashMaps.get(position).get("flightHTerminal").equals("false")) {
			queryViewHolder.queryTv3.setText(hashMaps.get(position).get("flightDep"));
		} else {
			queryViewHolder.queryTv3.setText(hashMaps.get(position).get("flightDep")+"("+hashMaps.get(position).get("flightHTerminal")+")");
		}
		
		// Same rule for the arrival text and flightTerminal.
		if (hashMaps.get(position).get("flightTerminal").equals("false")) {
			queryViewHolder.queryTv4.setText(hashMaps.get(position).get("flightArr"));
		} else {
			queryViewHolder.queryTv4.setText(hashMaps.get(position).get("flightArr")+"("+hashMaps.get(position).get("flightTerminal")+")");
		}
		// The two planned and two actual times each go through judgeEmpty, so an empty value or
		// "false" shows a dash.
		queryViewHolder.queryTv5.setText(judgeEmpty(hashMaps.get(position).get("flightDeptimePlan")));
		queryViewHolder.queryTv6.setText(judgeEmpty(hashMaps.get(position).get("flightArrtimePlan")));
		queryViewHolder.queryTv7.setText(judgeEmpty(hashMaps.get(position).get("flightDepTime")));
		queryViewHolder.queryTv8.setText(judgeEmpty(hashMaps.get(position).get("flightArrTime")));
		queryViewHolder.queryTv9.setText(hashMaps.get(position).get("flightState"));
		
		
		return convertView;
	}
	
	
	/**
	 * Maps an empty string or the "false" marker to a dash and returns anything else unchanged; a
	 * null argument throws on isEmpty.
	 */
	private String judgeEmpty(String str) {
		String string = null;
		if (str.isEmpty() || str.equals("false")) {
			string = "——";
		} else {
			string = str;
		}
		return string;
	}

}
