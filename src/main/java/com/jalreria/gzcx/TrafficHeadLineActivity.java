/*
 * Shows a paged, pull-to-refresh list of front-page traffic news. onRefresh and onLoadMore each
 * fetch one page from getFrontpageTrafficNews.ws on a worker thread, using skip and count, then
 * advance skip and send message 0. mHandler stops the list's refresh indicators and appends each
 * news item to lists as a [title, date, id] list before notifying the adapter. Tapping a row opens
 * TraInfoDeatilActivity with that row's title and id.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class TrafficHeadLineActivity extends Activity implements XListView.IXListViewListener {

	// 控件
	private RelativeLayout return_rl;
	private XListView traffic_headline_lv;
	private TraInfoAdapter adapter;

	// 参数
	private JSONObject resJsonObject = null;
	private ArrayList<List<String>> lists;
	/**
	 * count is the page size, sent as number, and skip is the offset of the next page. A refresh
	 * requests skip 0 and leaves skip at 15; each load-more then requests 15, 30 and so on.
	 */
	private int skip = 0, count = 15;
	private SimpleDateFormat dateFormatAll, dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_head_line);
		findIds();
		init();
		setListeners();
	}

	private void findIds() {
		return_rl = (RelativeLayout) this.findViewById(R.id.title_white_return_rl);
		TextView title_tv = (TextView) this.findViewById(R.id.title_white_name_tv);
		title_tv.setText(getString(R.string.traffic_headline));
		traffic_headline_lv = (XListView) this.findViewById(R.id.traffic_headline_lv);
	}

	private void init() {
		// 刷新
		traffic_headline_lv.setPullRefreshEnable(true);
		traffic_headline_lv.setPullLoadEnable(true);
		traffic_headline_lv.setXListViewListener(this);

		lists = new ArrayList<List<String>>();

		dateFormatAll = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");

		adapter = new TraInfoAdapter(this, lists);
		traffic_headline_lv.setAdapter(adapter);

		// Runs the first refresh at the end of init, so the first page loads as soon as the screen
		// is created.
		onRefresh();
	}

	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		traffic_headline_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each item is expected to be one of the lists built in analyzeData: index 0 holds
				// the title and index 2 the id, passed under the extra names TraInfoDeatilActivity
				// reads.
				ArrayList<String> list = (ArrayList<String>) arg0.getAdapter().getItem(arg2);
				Intent intent = new Intent(TrafficHeadLineActivity.this, TraInfoDeatilActivity.class);
				intent.putExtra("title", list.get(0));
				intent.putExtra("id", list.get(2));
				startActivity(intent);
			}
		});
	}

	private void analyzeData() throws JSONException, ParseException {
		if (null != resJsonObject && resJsonObject.has("news")) {
			traffic_headline_lv.setVisibility(View.VISIBLE);
			JSONArray childArray = resJsonObject.getJSONArray("news");
			// A page shorter than count is taken as the last one, so loadOver is called; with
			// count 15, a reply of 9 items ends paging.
			if (childArray.length() < count) {
				traffic_headline_lv.loadOver();
			}
			for (int i = 0; i < childArray.length(); i++) {
				JSONObject sonJsonObject = childArray.getJSONObject(i);
				List<String> list = new ArrayList<String>();
				list.add(sonJsonObject.getString("title"));
				// The date is parsed with yyyy-MM-dd and reformatted with the same pattern, which
				// keeps only its date part.
				list.add(dateFormatAll.format(dateFormatAll.parse(sonJsonObject.getString("date"))));
				list.add(sonJsonObject.getString("id"));
				lists.add(list);
			}
		} else {

			// 当没数据时设置listview不可见
			traffic_headline_lv.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	private void onLoad() {
		traffic_headline_lv.stopRefresh();
		traffic_headline_lv.stopLoadMore();
		// The refresh-time label shows the current clock in the MM-dd HH:mm pattern.
		traffic_headline_lv.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
		traffic_headline_lv.stopLoadMore();
	}

	private void accessTraHeadLine() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("skip", String.valueOf(skip)));
		params.add(new BasicNameValuePair("number", String.valueOf(count)));

		HttpPostData httpPostData = new HttpPostData("getFrontpageTrafficNews.ws", params);
		resJsonObject = httpPostData.upLoadPost();
	}

	@Override
	public void onRefresh() {
		skip = 0;
		// Resetting skip and clearing lists before the thread starts makes the reply land in an
		// empty list as page one.
		lists.clear();
		adapter.notifyDataSetChanged();
		traffic_headline_lv.refreshMore();
		new Thread(new Runnable() {

			@Override
			public void run() {
				accessTraHeadLine();
				// skip is advanced on the worker thread once the request returns, whatever the
				// reply, so the next call asks for the following page.
				skip += count;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				accessTraHeadLine();
				skip += count;
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					// onLoad runs before analyzeData, so the refresh and load-more indicators stop
					// even when parsing throws.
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
}
