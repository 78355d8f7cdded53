/*
 * Shows one row per map in lists, putting its title, content and date values into three text views
 * of sub_list_lv_item. getCount and getItem read lists directly, so later changes to that list
 * show up when the list view rebuilds its rows.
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

public class SubListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> lists;
	
	public SubListAdapter(Context mContext,ArrayList<HashMap<String, String>> lists) {
		this.lists = lists;
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return lists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ScheduleQueryViewHolder holder;
		// The first time a row is built, its layout is inflated and the three text views are
		// cached in a holder tag; recycled rows reuse it.
		if (arg1 == null) {
			holder = new ScheduleQueryViewHolder();
			// 加载复制的xml布局视图
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.sub_list_lv_item, null);
			holder.queryTv1 = (TextView)arg1.findViewById(R.id.sub_list_lv_item_tva);
			holder.queryTv2 = (TextView)arg1.findViewById(R.id.sub_list_lv_item_tvb);
			holder.queryTv3 = (TextView)arg1.findViewById(R.id.sub_list_lv_item_tvc);
			arg1.setTag(holder);
		}else {
			holder = (ScheduleQueryViewHolder)arg1.getTag();
		}
		
		// A key missing from the map gives null from get.
		holder.queryTv1.setText(lists.get(arg0).get("title"));
		holder.queryTv2.setText(lists.get(arg0).get("content"));
		holder.queryTv3.setText(lists.get(arg0).get("date"));
		
		return arg1;
	}

}
