/*
 * Adapts two index-aligned lists to an expandable train list: group i shows its header strings
 * from headerList.get(i), and its single child shows seat counts from contentList.get(i).
 * getGroupView fills a recycled header row with text, a ticket-status background and a lateness
 * icon. getChildView builds a new panel each time with three RoundProgressBar rings, formatting
 * counts through judgeZero and starting a CircleThread per ring with a judgeInt value. The panel's
 * button opens QueryTrainDetailActivity with the group's fields plus from, to and date, so setDate
 * changes what later clicks send.
 */
package com.jalreria.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreria.control.RoundProgressBar;
import com.jalreria.gzcx.QueryTrainDetailActivity;
import com.jalreria.gzcx.R;
import com.jalreria.mts.thread.CircleThread;

import common.ScheduleQueryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TrainExpandableAdapter extends BaseExpandableListAdapter {

	
	private Context mContext;
	/**
	 * Per group, at least eight strings: 0 status text, 1 departure, 2 arrival, 3 train number, 4
	 * to 6 shown as-is (5 is also sent as "time"), 7 lateness.
	 */
	private ArrayList<List<String>> headerList;
	/**
	 * Per group, at least four count strings; each must be empty or integer text, since judgeZero
	 * and judgeInt parse them.
	 */
	private ArrayList<List<String>> contentList;
	
	//from, to and date are passed on to QueryTrainDetailActivity.
	private String from 	= null;
	private String to		= null;
	private String date 	= null;
	
	public TrainExpandableAdapter(Context context,ArrayList<List<String>> headerList,
								  ArrayList<List<String>> contentList,String from,
								  String to,String date){
		// Stores the list references themselves, so later changes to them appear once the list is
		// redrawn.
		this.mContext = context;
		this.headerList = headerList;
		this.contentList = contentList;
		
		this.from = from;
		this.to   = to;
		this.date = date;
	}

	// The list screen steps the day, so the detail screen must get the shown one.
	public void setDate(String date){
		this.date = date;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return contentList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		final int group = groupPosition;
		// convertView is ignored: every bind inflates a fresh panel and starts new threads on
		// fresh bars.
		View view = LayoutInflater.from(mContext).inflate(R.layout.query_train_exlv_item_content, null);

		//Show round progress bars
		RpbClass viewHolder = new RpbClass();
		
		viewHolder.rpb1 = (RoundProgressBar) view.findViewById(R.id.query_train_exlv_item_content_rpba);
		viewHolder.rpb2 = (RoundProgressBar) view.findViewById(R.id.query_train_exlv_item_content_rpbb);
		viewHolder.rpb3 = (RoundProgressBar) view.findViewById(R.id.query_train_exlv_item_content_rpbc);
		viewHolder.btn1 = (Button) view.findViewById(R.id.query_train_exlv_item_content_btn);
		view.setTag(viewHolder);

		// contains matches anywhere in the number: "G1234" and "D7" take the high-speed labels,
		// "K511" the ordinary ones.
		if (headerList.get(groupPosition).get(3).contains("D") || headerList.get(groupPosition).get(3).contains("G")){
			//Seat classes for high-speed (D/G) trains.
			viewHolder.rpb1.setText1("一等座");
			viewHolder.rpb2.setText1("二等座");
			viewHolder.rpb3.setText1("商务座");
			
			// High-speed trains map counts 0, 1, 2 straight to rings 1, 2, 3.
			viewHolder.rpb1.setText2(judgeZero(contentList.get(groupPosition).get(0)));
			viewHolder.rpb2.setText2(judgeZero(contentList.get(groupPosition).get(1)));
			viewHolder.rpb3.setText2(judgeZero(contentList.get(groupPosition).get(2)));

			//Progress bar animation.
			CircleThread mCircleThread_1 = new CircleThread(viewHolder.rpb1, judgeInt(contentList.get(groupPosition).get(0)));
			mCircleThread_1.start();
			CircleThread mCircleThread_2 = new CircleThread(viewHolder.rpb2, judgeInt(contentList.get(groupPosition).get(1)));
			mCircleThread_2.start();
			CircleThread mCircleThread_3 = new CircleThread(viewHolder.rpb3, judgeInt(contentList.get(groupPosition).get(2)));
			mCircleThread_3.start();
		}
		else{
			//Seat classes for ordinary trains.
			viewHolder.rpb1.setText1("硬座");
			viewHolder.rpb2.setText1("软座");
			viewHolder.rpb3.setText1("卧铺");
			
			// Ordinary trains show count 0 on ring 1 and count 2 on ring 2; ring 3 merges counts 1
			// and 3.
			viewHolder.rpb1.setText2(judgeZero(contentList.get(groupPosition).get(0)));
			viewHolder.rpb2.setText2(judgeZero(contentList.get(groupPosition).get(2)));
			// Empty values and the missing-data markers (-3, -6), shown as "暂无", count as no value.
			if (judgeZero(contentList.get(groupPosition).get(1)).equals("暂无")){
				if (judgeZero(contentList.get(groupPosition).get(3)).equals("暂无")){
					// "-6" is one of the values judgeZero shows as "暂无", used here when both
					// counts are missing.
					viewHolder.rpb3.setText2(judgeZero("-6"));
				}else{
					viewHolder.rpb3.setText2(judgeZero(contentList.get(groupPosition).get(3)));
				}
			}else{
				if (judgeZero(contentList.get(groupPosition).get(3)).equals("暂无")){
					viewHolder.rpb3.setText2(judgeZero(contentList.get(groupPosition).get(1)));
				}else{
					// Both present, so they are summed: "5" and "12" give "17张", "0" and "0" give
					// "无票", "600" and "500" give "充足".
					int temp_int = Integer.parseInt(contentList.get(groupPosition).get(3)) + Integer.parseInt(contentList.get(groupPosition).get(1));
					String temp_str = String.valueOf(temp_int);
					viewHolder.rpb3.setText2(judgeZero(temp_str));
				}
			}

			//Progress bar animation.
			CircleThread mCircleThread_1 = new CircleThread(viewHolder.rpb1, judgeInt(contentList.get(groupPosition).get(0)));
			mCircleThread_1.start();
			CircleThread mCircleThread_2 = new CircleThread(viewHolder.rpb2, judgeInt(contentList.get(groupPosition).get(2)));
			mCircleThread_2.start();
			// Ring 3 adds the two capped values, e.g. 30 and 50 give 80.
			CircleThread mCircleThread_3 = new CircleThread(viewHolder.rpb3, judgeInt(contentList.get(groupPosition).get(3))+judgeInt(contentList.get(groupPosition).get(1)));
			mCircleThread_3.start();
		}
		
		// The listener reads the lists and the date field at click time, not at bind time.
		viewHolder.btn1.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				Intent i = new Intent(mContext, QueryTrainDetailActivity.class);
				
				Bundle bundle = new Bundle();
				// Header fields go under "trainNo" (3), "time" (5), "depart" (1) and "arrive" (2).
				bundle.putString("trainNo", headerList.get(group).get(3));
				bundle.putString("from", from);
				bundle.putString("to",to);
				bundle.putString("time", headerList.get(group).get(5));
				bundle.putString("depart", headerList.get(group).get(1));
				bundle.putString("arrive", headerList.get(group).get(2));
				bundle.putString("date", date);
				// p1 to p4 carry the raw count strings, not the judgeZero text.
				bundle.putString("p1", contentList.get(group).get(0));
				bundle.putString("p2", contentList.get(group).get(1));
				bundle.putString("p3", contentList.get(group).get(2));
				bundle.putString("p4", contentList.get(group).get(3));
				i.putExtra("parameters", bundle);
				
				mContext.startActivity(i);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
			
		});
		
		return view;
	}

	//Converts a ticket count to a progress value, capped at 100; negatives such as the
	//markers -3 and -6 give 0.
	private int judgeInt(String source){
		// Examples: "" gives 0, "-3" gives 0, "57" gives 57, "2000" gives 100. Other non-integer
		// text makes parseInt throw NumberFormatException.
		int ret;
		if (source.isEmpty()){
			ret = 0;
		}
		else{
			if (Integer.parseInt(source) <= 0){
				ret = 0;
			}else if (Integer.parseInt(source) >100){
				ret = 100;
			}
			else{
				ret = Integer.parseInt(source);
			}
		}
		return ret;
	}
	
	//Maps a ticket count to its display text.
	private String judgeZero(String source){
		// Examples: "", "-3" and "-6" give "暂无"; "0" gives "无票"; "1500" gives "充足"; "12" gives
		// "12张".
		String ret;
		if (source.isEmpty() ||source.equals("-3") || source.equals("-6")){
			ret = "暂无";
		}else{
			if (source.equals("0")){
				ret = "无票";
			}
			else{
				if (Integer.parseInt(source) >999){
					ret = "充足";
				}else{
					ret = source + "张";
				}
			}
		}
		return ret;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has one child: the seat panel built by getChildView.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headerList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return headerList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		ScheduleQueryViewHolder viewHolder;
		
		// A recycled header row keeps its ScheduleQueryViewHolder in its tag, so the findViewById
		// lookups run once per inflated row.
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.query_train_exlv_item_header, null);
			
			viewHolder = new ScheduleQueryViewHolder();
			viewHolder.queryTv1 = (TextView) convertView.findViewById(R.id.query_train_exlv_item_header_tva);
			viewHolder.queryTv2 = (TextView) convertView.findViewById(R.id.query_train_exlv_item_header_tvb);
			viewHolder.queryTv3 = (TextView) convertView.findViewById(R.id.query_train_exlv_item_header_tvc);
			viewHolder.queryTv4 = (TextView) convertView.findViewById(R.id.query_train_exlv_item_header_tvd);
			viewHolder.queryTv5 = (TextView) convertView.findViewById(R.id.query_train_exlv_item_header_tve);
			viewHolder.queryTv6 = (TextView) convertView.findViewById(R.id.query_train_exlv_item_header_tvf);
			viewHolder.queryTv7 = (TextView) convertView.findViewById(R.id.query_train_exlv_item_header_tvg);
			viewHolder.queryIv1 = (ImageView) convertView.findViewById(R.id.query_train_exlv_item_header_iva);
			viewHolder.queryIv2 = (ImageView) convertView.findViewById(R.id.query_train_exlv_item_header_ivb);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ScheduleQueryViewHolder) convertView.getTag();
		}
		
		

		// queryIv2 marks the expanded group; both branches set visibility because recycled rows
		// keep the old value.
		if (isExpanded){
			viewHolder.queryIv2.setVisibility(View.VISIBLE);
		}else{
			viewHolder.queryIv2.setVisibility(View.INVISIBLE);
		}

		
		viewHolder.queryTv1.setText(headerList.get(groupPosition).get(0));//Ticket status
		
		viewHolder.queryTv2.setText(headerList.get(groupPosition).get(1));//Departure time
		viewHolder.queryTv3.setText(headerList.get(groupPosition).get(2));//Arrival time
		viewHolder.queryTv4.setText(headerList.get(groupPosition).get(3));//Train number
		viewHolder.queryTv5.setText(headerList.get(groupPosition).get(4));
		viewHolder.queryTv6.setText(headerList.get(groupPosition).get(5));
		viewHolder.queryTv7.setText(headerList.get(groupPosition).get(6));

		// Status text must match exactly, embedded newline included; any other text, even empty,
		// gets the green background.
		if (headerList.get(groupPosition).get(0).equals("暂\n无")||
			headerList.get(groupPosition).get(0).equals("无\n票")){
			//Default, no ticket
			viewHolder.queryTv1.setBackgroundResource(R.drawable.bg_left_gray);
		}
		else if (headerList.get(groupPosition).get(0).equals("少\n票")){
			//Few tickets left
			viewHolder.queryTv1.setBackgroundResource(R.drawable.bg_btn_left_yellow);
		}
		else{			
			//Tickets available
			viewHolder.queryTv1.setBackgroundResource(R.drawable.bg_left_green);
		}
		

		// Index 7: "0" shows the on-time icon, empty hides the icon, anything else shows the late
		// icon.
		if (headerList.get(groupPosition).get(7).equals("0")){//On time
			viewHolder.queryIv1.setVisibility(View.VISIBLE);
			viewHolder.queryIv1.setBackgroundResource(R.drawable.on_time);
		}else if (headerList.get(groupPosition).get(7).isEmpty() || headerList.get(groupPosition).get(7) == null){
			viewHolder.queryIv1.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.queryIv1.setVisibility(View.VISIBLE);
			viewHolder.queryIv1.setBackgroundResource(R.drawable.late);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; the panel acts only through its button.
		return false;
	}
	
	/**
	 * Holds the three rings and the button of one child panel.
	 */
	public class RpbClass{
		public RoundProgressBar rpb1 = null;
		public RoundProgressBar rpb2 = null;
		public RoundProgressBar rpb3 = null;
		public Button btn1 = null;
	}

}
