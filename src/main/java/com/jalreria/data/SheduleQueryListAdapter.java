/*
 * Builds one row per map in lists: number, style, first station, time, a starting price, and the
 * from and to stations each joined with their time. The first-station text and icon depend on
 * whether fromSeq is 1. Each map must carry fromSeq as an integer string, since it is parsed for
 * every row.
 */
package com.jalreria.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SheduleQueryListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each map is one row; the keys read are trainNo, style, firstStation, fromSeq, time, price,
	 * from, depart, to and arrive.
	 */
	private ArrayList<HashMap<String, String>> lists;
	
	public SheduleQueryListAdapter(Context mContext,ArrayList<HashMap<String, String>> lists) {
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
		// The first time a row is built, its layout is inflated and the seven text views and the
		// icon are cached in a holder tag; recycled rows reuse it.
		if (arg1 == null) {
			holder = new ScheduleQueryViewHolder();
			// 加载复制的xml布局视图
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.schedulequery_lv_item, null);
			holder.queryTv1 = (TextView)arg1.findViewById(R.id.sq_lv_item_tv1);
			holder.queryTv2 = (TextView)arg1.findViewById(R.id.sq_lv_item_tv2);
			holder.queryTv3 = (TextView)arg1.findViewById(R.id.sq_lv_item_tv3);
			holder.queryTv4 = (TextView)arg1.findViewById(R.id.sq_lv_item_tv4);
			holder.queryTv5 = (TextView)arg1.findViewById(R.id.sq_lv_item_tv5);
			holder.queryTv6 = (TextView)arg1.findViewById(R.id.sq_lv_item_tv6);
			holder.queryTv7 = (TextView)arg1.findViewById(R.id.sq_lv_item_tv7);
			
			holder.queryIv1 = (ImageView)arg1.findViewById(R.id.sq_lv_item_iv1);
			arg1.setTag(holder);
		}else {
			holder = (ScheduleQueryViewHolder)arg1.getTag();
		}
		
		holder.queryTv1.setText(lists.get(arg0).get("trainNo"));
		holder.queryTv2.setText(lists.get(arg0).get("style"));
		// When fromSeq parses to 1 this text is made INVISIBLE, which keeps its space in the
		// layout, and the starting_station icon is used; any other number shows the text with the
		// gray icon. A missing or non-numeric fromSeq makes parseInt throw.
		holder.queryTv3.setText(lists.get(arg0).get("firstStation"));
		// 显示首发站
		if (Integer.parseInt(lists.get(arg0).get("fromSeq"))==1) {
			holder.queryTv3.setVisibility(View.INVISIBLE);
			holder.queryIv1.setBackgroundResource(R.drawable.starting_station);
		}else {
			holder.queryTv3.setVisibility(View.VISIBLE);
			holder.queryIv1.setBackgroundResource(R.drawable.starting_station_gray);
		}
		
		holder.queryTv4.setText(lists.get(arg0).get("time"));
		// The price is shown with a leading yuan sign and a trailing plus, e.g. "35" becomes
		// "￥35+".
		holder.queryTv5.setText("￥"+lists.get(arg0).get("price")+ "+");		// 带上+号
		
		// Station and time are joined with a space, e.g. "A" and "08:00" give "A 08:00", as on the
		// next line.
		holder.queryTv6.setText(lists.get(arg0).get("from")+" "+lists.get(arg0).get("depart"));
		holder.queryTv7.setText(lists.get(arg0).get("to")+" "+lists.get(arg0).get("arrive"));
		
		
		
		return arg1;
	}

}
