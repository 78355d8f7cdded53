/*
 * Lists a train's stops, one inner list of strings per stop, in a five-column row layout. The
 * first row shows "--" in the third column, and the last row shows "--" and "终点" in the last two.
 * The first and last rows are drawn green and all others gray.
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
 * 车次适配器
 */
public class TrainDetailAdapter extends BaseAdapter {

    private ArrayList<List<String>> lists;
    private Context mContext;
    public TrainDetailAdapter(ArrayList<List<String>> lists,Context mContext){
        this.lists = lists;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleQueryViewHolder viewHolder = null;

        // A new view gets a holder with all five texts as its tag; a recycled view reuses it.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.query_train_detail_item,null);
            viewHolder = new ScheduleQueryViewHolder();
            viewHolder.queryTv1 = (TextView) convertView.findViewById(R.id.train_detail_item_tva);
            viewHolder.queryTv2 = (TextView) convertView.findViewById(R.id.train_detail_item_tvb);
            viewHolder.queryTv3 = (TextView) convertView.findViewById(R.id.train_detail_item_tvc);
            viewHolder.queryTv4 = (TextView) convertView.findViewById(R.id.train_detail_item_tvd);
            viewHolder.queryTv5 = (TextView) convertView.findViewById(R.id.train_detail_item_tve);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ScheduleQueryViewHolder)convertView.getTag();
        }
        // The first stop has no value for column three, so it shows "--" and its index 2 is never
        // read.
        if(position !=0){
            viewHolder.queryTv3.setText(lists.get(position).get(2));
        }else{
            viewHolder.queryTv3.setText("--");
        }
        viewHolder.queryTv2.setText(lists.get(position).get(1));
        viewHolder.queryTv1.setText(lists.get(position).get(0));
        // The last stop shows "--" and "终点" instead of indices 3 and 4, so its inner list needs
        // only three entries; every other row needs five.
        if(position != lists.size()-1){
            viewHolder.queryTv4.setText(lists.get(position).get(3));
            viewHolder.queryTv5.setText(lists.get(position).get(4));
        }else{
            viewHolder.queryTv4.setText("--");
            viewHolder.queryTv5.setText("终点");
        }
        // Both branches set all five colours because a recycled view keeps its old colour. With
        // four rows, rows 0 and 3 are green; with one row, that row is both first and last.
        if(position ==0 || position == lists.size()-1){
            viewHolder.queryTv1.setTextColor(mContext.getResources().getColor(R.color.green_tv));
            viewHolder.queryTv2.setTextColor(mContext.getResources().getColor(R.color.green_tv));
            viewHolder.queryTv3.setTextColor(mContext.getResources().getColor(R.color.green_tv));
            viewHolder.queryTv4.setTextColor(mContext.getResources().getColor(R.color.green_tv));
            viewHolder.queryTv5.setTextColor(mContext.getResources().getColor(R.color.green_tv));
        }else{
            viewHolder.queryTv1.setTextColor(mContext.getResources().getColor(R.color.gray_tv));
            viewHolder.queryTv2.setTextColor(mContext.getResources().getColor(R.color.gray_tv));
            viewHolder.queryTv3.setTextColor(mContext.getResources().getColor(R.color.gray_tv));
            viewHolder.queryTv4.setTextColor(mContext.getResources().getColor(R.color.gray_tv));
            viewHolder.queryTv5.setTextColor(mContext.getResources().getColor(R.color.gray_tv));
        }
        return convertView;
    }
}
