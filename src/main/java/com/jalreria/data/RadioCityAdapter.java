/*
 * Lists the names in the citys string array, each with a check box, where only the row stored in
 * index can show as checked. setSel stores that row and the state to show, and getView reads both
 * for every row it builds.
 */
package com.jalreria.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

public class RadioCityAdapter extends BaseAdapter {

	private Context mContext;
	private String[] citys;
	/**
	 * -1 matches no position, so no row is checked until setSel is called.
	 */
	private int index = -1;	// 表示哪一个被选中了
	private boolean checked = false; // 选中状态
	
	
	public RadioCityAdapter(Context mContext) {
		this.mContext = mContext;
		citys = mContext.getResources().getStringArray(R.array.citys);
	}
	@Override
	public int getCount() {
		return citys.length;	// 数组长度
	}

	@Override
	public Object getItem(int arg0) {
		return citys[arg0];	// 返回与之对应的数组元素
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setSel(int index,boolean isSel){
		this.index = index;
		checked  = isSel;
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ScheduleQueryViewHolder holder;
		// The first time a row is built, its layout is inflated and its views cached in a holder
		// tag; recycled rows reuse that holder.
		if (arg1 == null) {
			holder = new ScheduleQueryViewHolder();
			// 加载复制的xml布局视图
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.sub_traffic_info_lv_item, null);
			holder.queryTv1 = (TextView)arg1.findViewById(R.id.sub_traffic_info_lv_item_tva);
			holder.queryCb1 = (CheckBox)arg1.findViewById(R.id.sub_traffic_info_lv_item_cb);
			arg1.setTag(holder);
		}else {
			holder = (ScheduleQueryViewHolder)arg1.getTag();
		}
		
		// 赋值
		holder.queryTv1.setText(citys[arg0]);
		// 是否选中
		if (index == arg0) {
			holder.queryCb1.setChecked(checked);
		}else {
			// Each row except the stored index is unchecked here, which also clears a check left
			// on a recycled view.
			holder.queryCb1.setChecked(false);
		}
		
		
		return arg1;
	}

}
