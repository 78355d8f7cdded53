/*
 * Fills a ListView with weather rows, each row having two texts and two fixed icons. The texts
 * come from the inner lists; the icons come from a table chosen by row position.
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
import java.util.List;

/**
 * 交通气象详情TraWeatherAdapter
 */
public class TraWeatherAdapter extends BaseAdapter{
	private ArrayList<List<String>> lists;
	private Context mContext;
	private int[] images;

	public TraWeatherAdapter(Context mContext,ArrayList<List<String>> lists){
		this.mContext = mContext;
		this.lists = lists;
		// Six icons, two per row in row order, so the list may have at most three rows.
		images =new int[]{R.drawable.gs_wd,R.drawable.gs_sd,R.drawable.gs_kjd,R.drawable.gs_fx,R.drawable.gs_jy,R.drawable.gs_lwd};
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleQueryViewHolder viewHolder = null;
		// A new view gets a holder with its two texts and two images as its tag; a recycled view
		// reuses that holder.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tra_weather_down_item, null);
			viewHolder = new ScheduleQueryViewHolder();
			viewHolder.queryTv1 = (TextView) convertView.findViewById(R.id.tra_weather_down_item_tva);
			viewHolder.queryTv2 = (TextView) convertView.findViewById(R.id.tra_weather_down_item_tvb);
			viewHolder.queryIv1 = (ImageView) convertView.findViewById(R.id.tra_weather_down_item_iva);
			viewHolder.queryIv2 = (ImageView) convertView.findViewById(R.id.tra_weather_down_item_ivb);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ScheduleQueryViewHolder)convertView.getTag();
		}
		viewHolder.queryTv1.setText(lists.get(position).get(0));
		viewHolder.queryTv2.setText(lists.get(position).get(1));
		// Row n takes images[2n] and images[2n+1]; for example, row 1 shows images[2] and
		// images[3]. A fourth row would need index 6, which is past the end of the table.
		viewHolder.queryIv1.setImageResource(images[2*position]);
		viewHolder.queryIv2.setImageResource(images[2*position+1]);
		return convertView;
	}

}
