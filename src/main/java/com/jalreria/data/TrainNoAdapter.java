/*
 * Binds each inner list of strings to one row of train_no_adapter_item, putting entries 0 to 5
 * into six TextViews in order. Rows are recycled through convertView, with their
 * ScheduleQueryViewHolder kept in the view's tag.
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

public class TrainNoAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Each inner list needs at least six entries; fewer makes getView throw
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<String>> lists;

	public TrainNoAdapter(Context context, ArrayList<ArrayList<String>> list) {
		mContext = context;
		lists = list;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ScheduleQueryViewHolder viewHolder;
		
		// Inflating only when there is no recycled row means the six lookups run once per inflated
		// view.
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.train_no_adapter_item, null);
			
			viewHolder = new ScheduleQueryViewHolder();
			viewHolder.queryTv1 = (TextView) convertView.findViewById(R.id.train_no_adapter_item_tva);
			viewHolder.queryTv2 = (TextView) convertView.findViewById(R.id.train_no_adapter_item_tvb);
			viewHolder.queryTv3 = (TextView) convertView.findViewById(R.id.train_no_adapter_item_tvc);
			viewHolder.queryTv4 = (TextView) convertView.findViewById(R.id.train_no_adapter_item_tvd);
			viewHolder.queryTv5 = (TextView) convertView.findViewById(R.id.train_no_adapter_item_tve);
			viewHolder.queryTv6 = (TextView) convertView.findViewById(R.id.train_no_adapter_item_tvf);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ScheduleQueryViewHolder) convertView.getTag();
		}
		
		
		// All six texts are set on every bind so that a recycled row keeps nothing from its
		// previous position.
		viewHolder.queryTv1.setText(lists.get(position).get(0));
		viewHolder.queryTv2.setText(lists.get(position).get(1));
		viewHolder.queryTv3.setText(lists.get(position).get(2));
		viewHolder.queryTv4.setText(lists.get(position).get(3));
		viewHolder.queryTv5.setText(lists.get(position).get(4));
		viewHolder.queryTv6.setText(lists.get(position).get(5));
		
		return convertView;
	}

}
