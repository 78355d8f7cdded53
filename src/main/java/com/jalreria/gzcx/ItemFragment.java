/*
 * Shows a paged list of news items from the getTrafficNews.ws service for the category given in
 * the fragment's "type" argument, and opens a detail screen when an item is tapped. Each load,
 * whether pull-to-refresh or load-more, posts the type, device id, skip offset and page size on a
 * worker thread, keeps the reply in resJsonObject, then messages mHandler so the reply is parsed
 * on the thread that created the handler. onRefresh resets skip and clears lists before fetching,
 * while onLoadMore only fetches. The adapter shares lists, so rows are appended to it and the
 * adapter is then notified.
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

public class ItemFragment extends Fragment implements XListView.IXListViewListener{

	private XListView road_lv;
	
	private JSONObject resJsonObject=null;
	/**
	 * Each row is [title, date, id] in that order; the item click handler reads positions 0 and 2.
	 */
	private ArrayList<List<String>> lists; //查询道路信息
	private TraInfoAdapter adapter;
	
	private SimpleDateFormat dateFormatAll; //时间格式化
	private SimpleDateFormat dateFormat; //时间格式化
	
	/**
	 * Offset of the next page; it is advanced by count after each request, so the first load asks
	 * for 0 and the next for 15.
	 */
	private int skip=0;
	private int count=15;
	private String type="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root=inflater.inflate(R.layout.fragment_item, container, false);
		
		road_lv=(XListView)root.findViewById(R.id.road_condition_lv);
		// The fragment must be given arguments holding a "type" string before it is shown; without
		// arguments this line throws.
		type = getArguments().getString("type");
		initialize();
		setListeners();
		
		return root;
	}
	
	
	private void initialize(){
		road_lv.setPullRefreshEnable(true);
		road_lv.setPullLoadEnable(true);
		road_lv.setXListViewListener(this);
		// lists must exist before the adapter is built around it, and the first fetch (through
		// getRoadInfo) runs only after both are set, because onRefresh clears lists and notifies
		// the adapter.
		lists=new ArrayList<List<String>>();
		dateFormatAll = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		adapter=new TraInfoAdapter(getActivity(),lists);
		road_lv.setAdapter(adapter);
		
		getRoadInfo();
		
	}
	
	private void getRoadInfo(){
		onRefresh();
	}
	
	
	
	private void setListeners(){
		road_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent road_info_intent=new Intent(getActivity(),TraInfoDeatilActivity.class);
				// These indexes follow the row layout built in analyzeData: 0 is the title and 2
				// is the id.
				road_info_intent.putExtra("title", ((ArrayList<String>)arg0.getAdapter().getItem(arg2)).get(0));// 传去左边文字 显示在那
				road_info_intent.putExtra("id", ((ArrayList<String>)arg0.getAdapter().getItem(arg2)).get(2));// 根据id去查网页详情
				startActivity(road_info_intent);
			}
		});
	}
	
	
	
	private void upLoadRoadInfo(){
		// Called on a worker thread; the network call blocks, and its reply, which may be null, is
		// left in resJsonObject for analyzeData.
		List<BasicNameValuePair> nameValuePairs=new LinkedList<BasicNameValuePair>();
		BasicNameValuePair detail=new BasicNameValuePair("type", type);
		BasicNameValuePair device=new BasicNameValuePair("device", StartupActivity.deviceId);
		BasicNameValuePair skip_up=new BasicNameValuePair("skip", String.valueOf(skip));
		BasicNameValuePair count_up=new BasicNameValuePair("number", String.valueOf(count));
		nameValuePairs.add(detail);
		nameValuePairs.add(device);
		nameValuePairs.add(skip_up);
		nameValuePairs.add(count_up);
		
		HttpPostData httpPostData=new HttpPostData("getTrafficNews.ws", nameValuePairs);
		
		resJsonObject=httpPostData.upLoadPost();
	}
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the refresh time in MM-dd HH:mm
	 * form.
	 */
	private void onLoad() {
		road_lv.stopRefresh();
		road_lv.stopLoadMore();
		road_lv.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
		road_lv.stopLoadMore();
	}

	/**
	 * A reply with fewer than count items, for example 9 of 15, marks the list as fully loaded so
	 * no further load-more is offered. A null reply, or one without "news", hides the list. A
	 * missing field or unparsable date throws out of the loop and keeps the rows added so far.
	 */
	private void analyzeData() throws JSONException, ParseException{
		
		if(resJsonObject!=null&&resJsonObject.has("news")){
			road_lv.setVisibility(View.VISIBLE);
			
			JSONArray childArray=resJsonObject.getJSONArray("news");
			if(childArray.length()<count){
				road_lv.loadOver();
			}
			
			for(int i=0;i<childArray.length();i++){
				JSONObject sonJsonObject=childArray.getJSONObject(i);
				
				List<String> list=new ArrayList<String>();
				
				list.add(sonJsonObject.getString("title"));
				// Parsing and then formatting with the same yyyy-MM-dd pattern keeps only the day
				// part of the server's date text.
				list.add(dateFormatAll.format(dateFormatAll.parse(sonJsonObject.getString("date"))));
				list.add(sonJsonObject.getString("id"));
				lists.add(list);
			}
		}else {
			road_lv.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	  /**
	   * The handler belongs to the thread that built the fragment, so onLoad and analyzeData run
	   * there, where the views may be changed.
	   */
	  private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case 0:
	            	try {
	            		onLoad();
						analyzeData();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
	            	break;
	               default:
	                   break;
	            }
	               
	        }
	    };
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// skip returns to 0 and the old rows are cleared before the first page is requested again,
		// so a refresh replaces the list rather than adding to it.
		skip=0;
		lists.clear();
		adapter.notifyDataSetChanged();
		road_lv.refreshMore();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				upLoadRoadInfo();
				// skip is advanced on the worker thread after the request returns, so the next
				// load-more asks for the following page.
				skip+=count;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// lists is left as it is, so analyzeData appends the new page after the existing rows.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				upLoadRoadInfo();
				skip+=count;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	
}
