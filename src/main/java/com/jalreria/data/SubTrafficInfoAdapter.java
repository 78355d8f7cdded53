/*
 * Shows the subscribe_lists entries, each with the icon at the same position in listImgs. Rows 0
 * and 1 show an arrow image in place of a check box, and the other rows show a check box read from
 * isSelected. setPosition and setRoadNetInfo each store one row position and a text that getView
 * shows in that row's second text view. Every other row hides that view. The constructor fills
 * isSelected with false for every entry.
 */
package com.jalreria.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class SubTrafficInfoAdapter extends BaseAdapter {

	private Context mContext;
	private String[] listStrs;
	/**
	 * Read by row position in getView, so subscribe_lists may have at most four entries or getView
	 * goes past the end of this array.
	 */
	private int[] listImgs;
	
	private HashMap<Integer, Boolean> isSelected; // 第几项选中状态
	/**
	 * -1 matches no position, so no second text shows until setPosition or setRoadNetInfo is
	 * called; the same holds for roadnet_index.
	 */
	private int index = -1;
	private int roadnet_index = -1;
	private String city = "";
	private String roadnet = "";
	
	public SubTrafficInfoAdapter(Context mContext) {
		this.mContext = mContext;
		listStrs = mContext.getResources().getStringArray(R.array.subscribe_lists);
		listImgs = new int[] { R.drawable.stop, R.drawable.traffic_light,R.drawable.person, R.drawable.vehicle };
		
		// ==================获取第i个时是否应该选中效果===============================
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
        initData();

	}
	
	public void initData(){
		for (int i = 0; i < listStrs.length; i++) {
			// 至此初始完毕！
			getIsSelected().put(i, false);
			
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}


	/**
	 * The replacement map needs a value for every row from position 2 upward, since getView
	 * unboxes it into setChecked.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}


	@Override
	public int getCount() {
		return listStrs.length;	// 数组长度
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself rather than the string at that position.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	
	public void setPosition(int position,String city){
		index = position;
		this.city = city;
	}
	
	public void setRoadNetInfo(int index,String roadnet){
		this.roadnet_index = index;
		this.roadnet = roadnet;
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		TrafficInfoViewHolder holder;
		if (arg1 == null) {
			holder = new TrafficInfoViewHolder();
			// 加载复制的xml布局视图
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.sub_traffic_info_lv_item, null);
			holder.iva = (ImageView)arg1.findViewById(R.id.sub_traffic_info_lv_item_iv);
			holder.ivb = (ImageView)arg1.findViewById(R.id.sub_traffic_info_lv_item_ivb);
			holder.tva = (TextView)arg1.findViewById(R.id.sub_traffic_info_lv_item_tva);
			holder.tvb = (TextView)arg1.findViewById(R.id.sub_traffic_info_lv_item_tvb);
			holder.cb = (CheckBox)arg1.findViewById(R.id.sub_traffic_info_lv_item_cb);
			arg1.setTag(holder);
		}else {
			holder = (TrafficInfoViewHolder)arg1.getTag();
		}
		
		// 判断是否出现TextView
		if (index == arg0) {
			// The city check comes first, so when both stored positions are the same row, e.g.
			// both 0, that row shows city and not roadnet.
			holder.tvb.setVisibility(View.VISIBLE);
			holder.tvb.setText(city);
		}else if(roadnet_index == arg0){
			holder.tvb.setVisibility(View.VISIBLE);
			holder.tvb.setText(roadnet);
		}else {
			// INVISIBLE keeps the text's space in the row, so rows stay aligned.
			holder.tvb.setVisibility(View.INVISIBLE);
		}
		
        // 如果是第一第二个显示没有复选框直接显示箭头图片
		if (arg0 == 0 || arg0 == 1) {
			// Rows 0 and 1 never read isSelected, so their values there have no effect on what is
			// shown.
			holder.cb.setVisibility(View.GONE);
			holder.ivb.setVisibility(View.VISIBLE);
		}else {
			// 显示CheckBox
            holder.cb.setVisibility(View.VISIBLE);
            // getIsSelected returns the live map, so any change made to it shows on the next
            // rebuild of this row.
            holder.cb.setChecked(getIsSelected().get(arg0));
            // 隐藏ImageView
            holder.ivb.setVisibility(View.GONE); 
		}
		
		holder.tva.setText(listStrs[arg0]);
		holder.iva.setBackgroundResource(listImgs[arg0]);
		
		
		return arg1;
	}
	
	// 缓存
	public class TrafficInfoViewHolder {

		public ImageView iva;
		public ImageView ivb;
		public TextView tva;
		public TextView tvb;
		public CheckBox cb;
		
	}

}
