/*
 * Fills a ListView with rows of two strings, each inner list giving the texts of the two TextViews
 * in the tra_info_lv_item layout.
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
import java.util.List;

/**
 * 公路事件信息ListView适配器
 */
public class TraInfoAdapter extends BaseAdapter {
	private ArrayList<List<String>> lists;
	private Context mContext;
	
	public TraInfoAdapter(Context mContext,ArrayList<List<String>> lists){
		this.mContext = mContext;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return  lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleQueryViewHolder viewHolder = null;
		// A new row view gets a holder stored as its tag; a recycled view reuses the holder and
		// skips the findViewById lookups.
		if(convertView == null){
			viewHolder = new ScheduleQueryViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tra_info_lv_item, null);
			viewHolder.queryTv1 = (TextView) convertView.findViewById(R.id.tra_info_lv_item_tva);
			viewHolder.queryTv2 = (TextView) convertView.findViewById(R.id.tra_info_lv_item_tvb);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ScheduleQueryViewHolder)convertView.getTag();
		}
		// Each inner list needs at least two entries: index 0 goes to the first text and index 1
		// to the second.
		viewHolder.queryTv1.setText(lists.get(position).get(0));
		viewHolder.queryTv2.setText(lists.get(position).get(1));
		return convertView;
	}

}
