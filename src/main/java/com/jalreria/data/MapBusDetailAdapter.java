/*
 * Shows a numbered list of station names and highlights every row whose name equals the item
 * selected at construction. Rows are recycled through a holder. The second image is hidden on the
 * last row and shown on all others.
 */
package com.jalreria.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import common.ScheduleQueryViewHolder;

import java.util.ArrayList;

public class MapBusDetailAdapter extends BaseAdapter {
	private Context mContext=null;
	private ArrayList<String> lists=null;
	/**
	 * Name to highlight. With null, no row is highlighted. If the list holds the name twice, both
	 * rows are highlighted.
	 */
	private String selstr=null;

	public MapBusDetailAdapter(Context mContext,ArrayList<String> lists,String selItem){
		this.mContext=mContext;
		this.lists=lists;
		this.selstr=selItem;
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
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleQueryViewHolder holder=null;
		if (convertView==null) {
			holder=new ScheduleQueryViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.map_bus_poi_detail_item, null);
			holder.queryTv1=(TextView)convertView.findViewById(R.id.map_bus_poi_detail_item_tv);
			holder.queryIv1=(ImageView)convertView.findViewById(R.id.map_bus_poi_detail_item_iva);
			holder.queryIv2=(ImageView)convertView.findViewById(R.id.map_bus_poi_detail_item_ivb);
			convertView.setTag(holder);
		}else{
			holder=(ScheduleQueryViewHolder)convertView.getTag();
		}
		// Numbering is one-based, so a name "A" at position 0 shows as "1.A".
		holder.queryTv1.setText((position+1)+"."+lists.get(position));
		// Both the icon background and the text colour are set in each branch, so a recycled row
		// drops an earlier highlight.
		if (selstr!=null&&lists.get(position).equals(selstr)) {
			holder.queryIv1.setBackgroundResource(R.drawable.bs_station_select);
			holder.queryTv1.setTextColor(mContext.getResources().getColor(R.color.yellow_three));
		}else {
			holder.queryIv1.setBackgroundResource(R.drawable.bs_station);
			holder.queryTv1.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		// INVISIBLE keeps the image's space in the layout. Other rows must set VISIBLE again
		// because a recycled view may come from the last row.
		if (position==lists.size()-1) {
			holder.queryIv2.setVisibility(View.INVISIBLE);
		}else{
			holder.queryIv2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
