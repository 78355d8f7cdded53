/*
 * Builds one row per map in lists: a sequence number, a name, up to four prices and four seat
 * labels. Row 0 hides its price area and shows its name in blue_tv, while every later row shows
 * the price area with a green_tv name. A price equal to "0" is shown blank. The seat labels depend
 * on the row's style value. Each map must hold seq, name, one, two, three and style.
 */
package com.jalreria.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class SheduleQueryDetailListAdapter  extends BaseAdapter {

	private Context mContext;
	/**
	 * Each map is one row of the list; position 0 is the row treated differently in getView.
	 */
	private ArrayList<HashMap<String, String>> lists;
	
	public SheduleQueryDetailListAdapter(Context mContext,ArrayList<HashMap<String, String>> lists) {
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
		// The first time a row is built, its layout is inflated and the eleven text views and two
		// layouts are cached in a holder tag; recycled rows reuse it.
		if (arg1 == null) {
			holder = new ScheduleQueryViewHolder();
			// 加载复制的xml布局视图
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.schedule_query_detail_lv_item, null);
			holder.queryTv1 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv1);
			holder.queryTv2 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv2);
			holder.queryTv3 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv3);
			holder.queryTv4 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv4);
			holder.queryTv5 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv5);
			holder.queryTv6 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv6);
			holder.queryTv7 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv7);
			holder.queryTv8 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv8);
			holder.queryTv9 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv9);
			holder.queryTv10 = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tv10);
			holder.queryTvx = (TextView)arg1.findViewById(R.id.sq_detail_lv_item_tvx);
			
			holder.querylla = (LinearLayout)arg1.findViewById(R.id.sq_detail_lv_item_lla);
			holder.queryllb = (LinearLayout)arg1.findViewById(R.id.sq_detail_lv_item_llb);
			
			arg1.setTag(holder);
		}else {
			holder = (ScheduleQueryViewHolder)arg1.getTag();
		}
		
		
		// 如果是第一个(0),则隐藏票价
		if (arg0 == 0) {
			// 隐藏票价部分
			holder.queryTvx.setVisibility(View.GONE);
			// Visibility and colour are set in both branches because a recycled view may come from
			// the other kind of row.
			holder.querylla.setVisibility(View.GONE);
			holder.queryllb.setVisibility(View.GONE);
			
			holder.queryTv2.setTextColor(mContext.getResources().getColor(R.color.blue_tv));
		}else {
			// 显示票价部分
			holder.queryTvx.setVisibility(View.VISIBLE);
			holder.querylla.setVisibility(View.VISIBLE);
			holder.queryllb.setVisibility(View.VISIBLE);
			holder.queryTv2.setTextColor(mContext.getResources().getColor(R.color.green_tv));
		}
		
		// A missing seq or name key gives null from the map.
		holder.queryTv1.setText(lists.get(arg0).get("seq"));
		holder.queryTv2.setText(lists.get(arg0).get("name"));
		
		// 价格处理
		String priceOne = lists.get(arg0).get("one");
		// one, two and three must be present, since equals is called on each value.
		String priceTwo = lists.get(arg0).get("two");
		String priceThree = lists.get(arg0).get("three");
		
		// Only the exact string "0" is blanked: one="0" and two="120.5" leave the first price
		// empty and show "120.5" as the second; "0.0" would still be shown.
		if (priceOne.equals("0")) {
			holder.queryTv3.setText("");
		}else {
			holder.queryTv3.setText(priceOne);
		}
		
		if (priceTwo.equals("0")) {
			holder.queryTv4.setText("");
		}else {
			holder.queryTv4.setText(priceTwo);
		}
		
		if (priceThree.equals("0")) {
			holder.queryTv5.setText("");
		}else {
			holder.queryTv5.setText(priceThree);
		}

		// The fourth price is optional; without the "four" key it is blank.
		if (lists.get(arg0).containsKey("four")) {
			String priceFour = lists.get(arg0).get("four");
			
			if (priceFour.equals("0")) {
				holder.queryTv6.setText("");
			}else {
				holder.queryTv6.setText(lists.get(arg0).get("four"));
			}
		}else {
			holder.queryTv6.setText("");
		}

    	// Only the exact, case-sensitive values "G" or "D" get the one_seat, two_seat,
    	// principal_seat and commerce_seat labels; any other value gets hard_seat, soft_seat,
    	// hard_sleep and soft_sleep. style must be present, since equals is called on it.
    	String style = lists.get(arg0).get("style");
        if (style.equals("G") || style.equals("D")) {	
        	
        	holder.queryTv7.setText(mContext.getString(R.string.one_seat));
			holder.queryTv8.setText(mContext.getString(R.string.two_seat));
			holder.queryTv9.setText(mContext.getString(R.string.principal_seat));
			holder.queryTv10.setText(mContext.getString(R.string.commerce_seat));
			
		}else {
			
			holder.queryTv7.setText(mContext.getString(R.string.hard_seat));
			holder.queryTv8.setText(mContext.getString(R.string.soft_seat));
			holder.queryTv9.setText(mContext.getString(R.string.hard_sleep));
			holder.queryTv10.setText(mContext.getString(R.string.soft_sleep));
		}
		
		
		return arg1;
	}

}
