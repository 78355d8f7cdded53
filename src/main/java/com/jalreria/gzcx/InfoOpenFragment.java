/*
 * Lists open-information entries for one category code in a pull-to-refresh, load-more XListView.
 * Refresh resets the offset and clears the rows, while load-more keeps them and requests the next
 * page. Each request runs on a worker thread, posting cataId, skip and number to
 * "queryOpenInfoList.ws". The main-thread handler then stops the list's indicators and appends
 * [name, date, id] rows to the list that TraInfoAdapter shows. Tapping a row opens
 * InfoOpenDeatilActivity with that row's name and id.
 */
package com.jalreria.gzcx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalreria.control.XListView;
import com.jalreria.data.TraInfoAdapter;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: InfoOpenFragment.java
 * Description: 主动信息公开列表片段
 */
public class InfoOpenFragment extends Fragment implements XListView.IXListViewListener {
	
	private XListView road_lv;
	private TraInfoAdapter adapter;
	private ArrayList<List<String>> lists;
	private SimpleDateFormat dateFormatAll,dateFormat;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_item,container, false);
		
		road_lv = (XListView) contextView.findViewById(R.id.road_condition_lv);
		// The category code that the pager adapter put in the arguments; it is sent as "cataId".
		type = getArguments().getString("type");
		
		initialize();
		setListeners();
		return contextView;
	}

	/**
	 * @Title: initialize
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initialize() {	//初始化XListView控件
		road_lv.setPullRefreshEnable(true);
		road_lv.setPullLoadEnable(true);
		road_lv.setXListViewListener(this);
        // Must exist before getRoadInfo runs, because onRefresh clears it.
        lists = new ArrayList<List<String>>();
        dateFormatAll = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        adapter = new TraInfoAdapter(getActivity(), lists);
		road_lv.setAdapter(adapter);
		// The first load uses the same path as a pull-to-refresh.
		getRoadInfo();
	}
	
	/**
	 * @Title: getRoadInfo
	 * @Description: 获取信息列表
	 * @return void
	 */
	private void getRoadInfo(){
		onRefresh();
	}
	
	/**
	 * @Title: setListeners
	 * @Description: 设置事件监听
	 * @return void
	 */
	private void setListeners() { 
		road_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), InfoOpenDeatilActivity.class);
                // Rows are the [name, date, id] lists built in analyzeData, so index 0 is the
                // title and index 2 the id.
                ArrayList<String> list = (ArrayList<String>)parent.getAdapter().getItem(position);
                intent.putExtra("title", list.get(0));
                intent.putExtra("id", list.get(2));
                
				startActivity(intent);
				
			}
			
		});
	}
	
	//**************************  上啦、下拉加载begin ***********************************************
	private JSONObject resJsonObject = null;
	/**
	 * skip is the server offset and count the page size. The first refresh asks for skip 0 and
	 * number 15, then sets skip to 15; the next load-more asks for skip 15 and leaves skip at 30.
	 */
	private int skip = 0,count = 15;
	private String type = "";
	
	private void upLoadRoadInfo(){
		List<BasicNameValuePair> to_server_data = new LinkedList<BasicNameValuePair>();
		to_server_data.add(new BasicNameValuePair("cataId", type));
		to_server_data.add(new BasicNameValuePair("skip", String.valueOf(skip)));
		to_server_data.add(new BasicNameValuePair("number", String.valueOf(count)));
		HttpPostData hpd = new HttpPostData("queryOpenInfoList.ws", to_server_data);
		resJsonObject = hpd.upLoadPost();
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				try {
					onLoad();
					analyzeData();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	};
	
	private void onLoad() {
		road_lv.stopRefresh();
		road_lv.stopLoadMore();
		road_lv.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
		road_lv.stopLoadMore();
	}
	
	private void analyzeData() throws JSONException, ParseException{
		if(resJsonObject!=null && resJsonObject.has("Infos")){
			road_lv.setVisibility(View.VISIBLE);
			JSONArray childArray = resJsonObject.getJSONArray("Infos");
			// A short page means the server has no further entries; for example, 9 rows against a
			// count of 15 marks loading as over.
			if(childArray.length()<count){
				road_lv.loadOver();
			}
			for(int i=0;i<childArray.length();i++){
				JSONObject sonJsonObject = childArray.getJSONObject(i);
				List<String> list = new ArrayList<String>();
				list.add(sonJsonObject.getString("name"));
				// Reformatted with yyyy-MM-dd, so any time after the day is dropped; a date that
				// does not match throws ParseException, which the handler catches.
				list.add(dateFormatAll.format(dateFormatAll.parse(sonJsonObject.getString("date"))));
				list.add(sonJsonObject.getString("id"));
				lists.add(list);
			}
		}else{
			// INVISIBLE hides the list but keeps its layout space.
			road_lv.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		// Resetting the offset and clearing rows on the main thread happens before the worker
		// starts, so the refresh replaces the list rather than appending to it.
		skip = 0;
		lists.clear();
		adapter.notifyDataSetChanged();
		road_lv.refreshMore();
		new Thread(new Runnable(){
			@Override
			public void run() {
				upLoadRoadInfo();
				// Advanced after the request, so each request uses the current offset and the next
				// one moves on by one page.
				skip += count;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		// Unlike onRefresh, this keeps the existing rows and the current offset, so new rows are
		// appended.
		new Thread(new Runnable(){
			@Override
			public void run() {
				upLoadRoadInfo();
				skip += count;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
}
