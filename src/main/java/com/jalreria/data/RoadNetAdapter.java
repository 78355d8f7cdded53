/*
 * Lists the road_nets string array with a check box per row whose state comes from isSelected,
 * keyed by row position. setIsSelected swaps in the caller's map and, when that map is empty,
 * fills it with false for every row, so the caller's own map object is filled. getView reads the
 * map for each row and sets the check box only while the map has entries.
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

import java.util.HashMap;

public class RoadNetAdapter extends BaseAdapter {

	private Context mContext;
	private String[] lists;
	
	
	private HashMap<Integer, Boolean> isSelected; // 第几项选中状态
	
	public RoadNetAdapter(Context mContext) {
		this.mContext = mContext;
		lists = mContext.getResources().getStringArray(R.array.road_nets);
		
		// ==================获取第i个时是否应该选中效果===============================
		isSelected = new HashMap<Integer, Boolean>();
	}
	
	/**
	 * Puts each row's current value back under its own position; a position absent from the map is
	 * stored with a null value.
	 */
	public void initData(){
		for (int i = 0; i < lists.length; i++) {
			// 至此初始完毕！
			getIsSelected().put(i, isSelected.get(i)); 
		}
	}


	/**
	 * Returns the live map, so changes made through it affect what getView shows.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}


	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
		
		// For three rows an empty map becomes {0=false, 1=false, 2=false}; a non-empty map goes
		// through initData instead.
		if (isSelected.size() == 0) {
			// 初始界面，都未选中
			for (int i = 0; i < lists.length; i++) {
				getIsSelected().put(i, false);
			}	
		}else {
			initData();
		}
	}
	
	@Override
	public int getCount() {
		return lists.length;	// 数组长度
	}

	@Override
	public Object getItem(int arg0) {
		return lists[arg0];	// 返回与之对应的数组元素
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ScheduleQueryViewHolder holder;
		if (arg1 == null) {
			holder = new ScheduleQueryViewHolder();
			// 加载复制的xml布局视图
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.sub_traffic_info_lv_item, null);
			holder.queryTv1 = (TextView)arg1.findViewById(R.id.sub_traffic_info_lv_item_tva);
			holder.queryTv2 = (TextView)arg1.findViewById(R.id.sub_traffic_info_lv_item_tvb);
			holder.queryCb1 = (CheckBox)arg1.findViewById(R.id.sub_traffic_info_lv_item_cb);
			arg1.setTag(holder);
		}else {
			holder = (ScheduleQueryViewHolder)arg1.getTag();
		}
		
		// While the map is empty, the check box state is left as the view already has it.
		if (isSelected.size() != 0) {
			holder.queryCb1.setChecked(isSelected.get(arg0));	
		}
		
		// 赋值
		holder.queryTv1.setText(lists[arg0]);
		
		return arg1;
	}

}
