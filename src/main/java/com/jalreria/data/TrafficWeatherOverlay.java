/*
 * Shows highway weather stations as map markers. Tapping a marker requests that station's details
 * on a background thread, swaps the marker icons by weather text and opens a sliding drawer. The
 * worker sends its reply to mHandler tagged with a request number. The handler keeps only the
 * latest reply, stores it in resJsonObject and calls analyzeData. analyzeData fills the drawer's
 * title and a three-row TraWeatherAdapter list, or shows a network toast and closes the drawer
 * when the reply is null. A tap on the map closes the drawer.
 */
package com.jalreria.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.gzcx.BaiduMapActivity;
import com.jalreria.gzcx.HighWayWeatherActivity;
import com.jalreria.gzcx.R;
import com.jalreria.gzcx.StartupActivity;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高速气象Overlay
 */
public class TrafficWeatherOverlay extends ItemizedOverlay<OverlayItem> {

	private Context mContext;
	private ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
	private SlidingDrawer sd;
	private TextView title_tv;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Set only by the handler on the UI thread, just before analyzeData reads it.
	 */
	private JSONObject resJsonObject = null;
	/**
	 * Index of the marker now drawn with its selected icon; -1 before the first tap.
	 */
	private  int preItemInt = -1;
	/** Counts the detail requests; the handler takes the reply of the latest one only. */
	private int requestInt = 0;

	/**
	 * A no-argument Handler binds to the thread that builds the overlay, so the worker's message
	 * is handled there, where views may be touched.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the reply to the latest tap is shown; an earlier tap's late reply is dropped.
			if(msg.what == 0 && msg.arg1 == requestInt){
				resJsonObject = (JSONObject) msg.obj;
				try {
					// A missing or mistyped key is only printed. The progress bar is still hidden
					// and the list shown, emptied so no other station's rows stay in it.
					analyzeData();
				} catch (JSONException e) {
					e.printStackTrace();
					listView.setAdapter(null);
				}
				// Runs whether parsing succeeded or threw, so the spinner never stays up after the
				// latest reply.
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

	};

	public TrafficWeatherOverlay(Context context, Drawable markers,MapView mapView,ArrayList<OverlayItem> listOverlay,SlidingDrawer sd) {
		super(markers,mapView);
		this.mContext =context;
		this.listItems = listOverlay;
		this.sd = sd;
		// These views are looked up inside the drawer, so its layout must contain all three ids.
		listView = (ListView) sd.findViewById(R.id.high_way_weather_map_sd_lv);
		title_tv = (TextView) sd.findViewById(R.id.high_way_weather_map_sd_title_tv);
		progressBar = (ProgressBar) sd.findViewById(R.id.high_way_weather_map_sd_pb);
	}
	/**
	 *  选择Marker项的按钮
	 */
	@Override
	protected boolean onTap(int index) {
		// The item's title is sent as the station uid; the request starts before the icons change.
		getHighWayWeatherDetail(listItems.get(index).getTitle());
		//更新图标
		if(preItemInt !=-1){
			OverlayItem preOverItem = listItems.get(preItemInt);
			// The previous marker's plain icon is chosen again from its snippet, which holds the
			// weather text.
			preOverItem.setMarker(judgeWeather(preOverItem.getSnippet()));
			HighWayWeatherActivity.overlay.updateItem(preOverItem);
		}
		preItemInt = index;
		OverlayItem curItem = listItems.get(index);
		curItem.setMarker(judgeWeatherSel(curItem.getSnippet()));
		HighWayWeatherActivity.overlay.updateItem(curItem);
		BaiduMapActivity.mMapView.refresh();

		if(sd.isOpened()){
			sd.close();
		}
		sd.open();
		return super.onTap(index);
	}
	/**
	 *  判断天气状况
	 */
	public Drawable judgeWeather(String status){
		// Also returned for text with none of the keywords. The first match wins in the order
		// listed: "多云转晴" contains 晴, which is tested first, so it gives sunny.
		Drawable default_drawable = mContext.getResources().getDrawable(R.drawable.default_weather);
		if(status == null || status.isEmpty() || status.equalsIgnoreCase("null")){
			return default_drawable;
		}
		if(status.contains("晴")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.sunny);
		}else if(status.contains("多云")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.cloudy);
		}else if(status.contains("阴")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.moon);
		}else if(status.contains("雨")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.rain);
		}else if(status.contains("霾")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.haze);
		}else if(status.contains("雹")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.hailstone);
		}else if(status.contains("雪")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.snow);
		}
		return default_drawable;
	}
	/**
	 *  判断天气状况
	 */
	private Drawable judgeWeatherSel(String status){
		// Uses the same keyword order as judgeWeather, with the selected icons; the two lists must
		// be kept in step.
		Drawable default_drawable = mContext.getResources().getDrawable(R.drawable.default_weather_select);
		if(status == null || status.isEmpty() || status.equalsIgnoreCase("null")){
			return default_drawable;
		}
		if(status.contains("晴")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.sunny_select);
		}else if(status.contains("多云")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.cloudy_select);
		}else if(status.contains("阴")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.moon_select);
		}else if(status.contains("雨")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.rain_select);
		}else if(status.contains("霾")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.haze_select);
		}else if(status.contains("雹")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.hailstone_select);
		}else if(status.contains("雪")){
			default_drawable = mContext.getResources().getDrawable(R.drawable.snow_select);
		}
		return default_drawable;
	}
	/**
	 *  根据地图站点uid获取信息
	 */
	private void getHighWayWeatherDetail(final String uid){
		// Clears the previous station's title and hides the list while the request runs.
		progressBar.setVisibility(View.VISIBLE);
		title_tv.setText("");
		listView.setVisibility(View.INVISIBLE);
		// Increments, then captures the count: after two quick taps the field is 2, so the first
		// reply, tagged 1, is dropped.
		final int request = ++requestInt;
		new Thread(new Runnable() {
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid",uid));
				params.add(new BasicNameValuePair("device",StartupActivity.deviceId));
				HttpPostData  httpPostData = new HttpPostData("getHighwayWeatherDetail.ws", params);
				// Sent with its request number and read in the handler. A null result leads to the
				// network toast.
				mHandler.obtainMessage(0, request, 0, httpPostData.upLoadPost()).sendToTarget();
			}
		}).start();
	}
	/**
	 *  double转化为String
	 */
	public String convert(double value) {
		// Rounds to two decimals: 3.456 gives 345.6, which rounds to 346, giving "3.46"; 2.5 gives
		// "2.5" with no trailing zero.
		long  l1  =  Math.round(value*100);              //四舍五入
		double ret  =  (double)l1/100;
		return String.valueOf(ret);
	}
	public int convertInt(double input){
		// Rounds to the nearest whole number: 21.5 gives 22, 21.4 gives 21 and -1.6 gives -2.
		return (int)Math.round(input);
	}
	/**
	 *  解析数据
	 */
	private void analyzeData() throws JSONException{
		// Null means the POST returned no result.
		if(resJsonObject !=null){
			// If either key is missing, the title stays blank as getHighWayWeatherDetail left it.
			if(resJsonObject.has("name") && resJsonObject.has("road")){
				title_tv.setText(resJsonObject.getString("name") +"-"+resJsonObject.getString("road"));
			}
			//列表
			ArrayList<List<String>> lists = new ArrayList<List<String>>();
			// Builds three rows of two cells to match TraWeatherAdapter's six icons. Any missing
			// numeric key makes getDouble throw before the adapter is set.
			for(int i=0;i<3;i++){
				ArrayList<String> list = new ArrayList<String>();
				if(i==0){
					// For example, a wend of 21.6 shows as "22℃-温度".
					list.add(convertInt(resJsonObject.getDouble("wend"))+"℃"+"-温度");
					list.add(convertInt(resJsonObject.getDouble("shid"))+"%"+"-湿度");
				}else if(i ==1){
					list.add(resJsonObject.getString("njd")+"米"+"-能见度");
					// A 1fs of 3.456 gives "3.46米-分钟", then a line break and the 1fx text.
					list.add(convert(resJsonObject.getDouble("1fs"))+"米-分钟"+"\n"+resJsonObject.getString("1fx"));
				}else{
					list.add(convert(resJsonObject.getDouble("jiangs"))+"mm-12小时");
					list.add(convertInt(resJsonObject.getDouble("lubWendu"))+"℃"+"-路表温度");
				}
				lists.add(list);
			}
			TraWeatherAdapter weatherAdapter = new TraWeatherAdapter(mContext,lists);
			listView.setAdapter(weatherAdapter);
		}else{
			//网络不给力
			View layout = LayoutInflater.from(mContext).inflate(R.layout.network_ungelivable,null);
			Toast toast = new Toast(mContext.getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
			// The drawer is closed so it does not stay open with an empty list.
			sd.close();
		}
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// A tap on the map closes the drawer if it is open.
		if(sd.isOpened()){
			sd.close();
		}
		return super.onTap(pt, mapView);
	}


}
