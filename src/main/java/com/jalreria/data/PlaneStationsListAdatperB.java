/*
 * Adapter bound to the plane_sta_adapter_itemb layout that shows six values per row, from the keys
 * num, start, end, departPlan, arrivePlan and state, with no company value. Rows are recycled
 * through a ScheduleQueryViewHolder kept in the view tag, as in the other station adapter.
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

public class PlaneStationsListAdatperB extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String,String>> maps;

	public PlaneStationsListAdatperB(Context mContext, ArrayList<HashMap<String,String>> maps) {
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
		
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plane_sta_adapter_itemb, null);
			
			viewHolder = new ScheduleQueryViewHolder();
			
			// queryTv2 is never assigned for this layout, so that holder field stays null and must
			// not be used in this adapter.
			viewHolder.queryTv1 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tva);
			viewHolder.queryTv3 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tvc);
			viewHolder.queryTv4 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tvd);
			viewHolder.queryTv5 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tve);
			viewHolder.queryTv6 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tvf);
			viewHolder.queryTv7 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tvg);
			viewHolder.queryTv8 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tvh);
			viewHolder.queryTv9 = (TextView)convertView.findViewById(R.id.plane_sta_adapter_itemb_tvi);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleQueryViewHolder)convertView.getTag();
		}
		viewHolder.queryTv1.setText(maps.get(position).get("num"));
		viewHolder.queryTv3.setText(maps.get(position).get("start"));
		viewHolder.queryTv4.setText(maps.get(position).get("end"));
		viewHolder.queryTv5.setText(maps.get(position).get("departPlan"));
		viewHolder.queryTv6.setText(maps.get(position).get("arrivePlan"));
		// Only the state goes through judgeEmpty, so a missing or empty state shows a dash; the
		// other values are set as they are.
		viewHolder.queryTv9.setText(judgeEmpty(maps.get(position).get("state")));
		
		return convertView;
	}
	
	/**
	 * Returns a dash for null or empty input and returns the input unchanged otherwise.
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
