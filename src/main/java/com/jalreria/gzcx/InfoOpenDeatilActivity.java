/*
 * Shows the details of one open-information record. When an "id" extra is present, it shows a
 * progress dialog and posts that id as "uid" to "queryOpenInfo.ws" on a worker thread. The
 * main-thread handler then fills the text fields from the reply's "Info" object, lists the
 * attachments and renders the content in a WebView, and finally closes the dialog. findIds must
 * run before initialize, because initialize writes to the title views. initialize also creates the
 * dialog before it starts the request that the handler later cancels.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: InfoOpenDeatilActivity.java
 * Description: 主动信息公开详情
 */
public class InfoOpenDeatilActivity extends Activity {
	
	private WebView content_wv;
	private TextView index_num_tv,info_sort_tv,public_agency_tv,public_date_tv,
	keyword_tv,content_summary_tv,title_tv,title_two_tv;
	private ListView affix_lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_open_deatil);
		findIds();
		initialize();
		setListeners();
	}

	/**
	 * @Title: findIds
	 * @Description: 获取空间ID
	 * @return void
	 */
	private void findIds(){
		content_wv = (WebView) findViewById(R.id.info_open_detail_wv);
		index_num_tv = (TextView) findViewById(R.id.info_open_detail_tva);
		info_sort_tv = (TextView) findViewById(R.id.info_open_detail_tvb);
		public_agency_tv = (TextView) findViewById(R.id.info_open_detail_tvc);
		public_date_tv = (TextView) findViewById(R.id.info_open_detail_tvd);
		keyword_tv = (TextView) findViewById(R.id.info_open_detail_tve);
		content_summary_tv = (TextView) findViewById(R.id.info_open_detail_tvf);
		affix_lv = (ListView) findViewById(R.id.info_open_detail_lv);
		title_tv = (TextView)findViewById(R.id.title_white_name_tv);
		title_two_tv = (TextView)findViewById(R.id.info_open_detail_tvg);
		
		RelativeLayout return_rl = (RelativeLayout)findViewById(R.id.title_white_return_rl);
		return_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}
	
	/**
	 * Replaced only when an "id" extra exists, and only then is a request sent.
	 */
	private String id = "";
	private ProgressDialog mProgressDialog = null;
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				try {
					analyzeData();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Runs after the parsing step even when that step threw, because both exceptions
				// are caught above, so the dialog never stays open after a reply.
				if(mProgressDialog.isShowing()){
					mProgressDialog.cancel();
				}
			
			}
		}
		
	};
	
	
	/**
	 * @Title: initialize
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initialize() {
		// Created before getData can post a message, so the handler always finds a dialog to
		// check.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.load_hard));
		
		Intent intent = getIntent();
		if(intent.hasExtra("id")){
			id = intent.getStringExtra("id");
			mProgressDialog.show();
			getData();
		}
		// The same extra fills both the header bar and the second title line.
		if(intent.hasExtra("title")){
			title_two_tv.setText(intent.getStringExtra("title"));
			title_tv.setText(intent.getStringExtra("title"));
		}
		
	}
	/**
	 * @Title: setListeners
	 * @Description: 设置事件监听
	 * @return void
	 */
	private void setListeners(){
		affix_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each list item is a map built in analyzeData; its "url" value is parsed and
				// handed to whichever app handles ACTION_VIEW for it.
				Uri uri = Uri.parse(((Map<String, String>)parent.getAdapter().getItem(position)).get("url"));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				// Replaces the default transition with a slide-left animation pair.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		
	}
	
	private JSONObject resJsonObject = null;
	private void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> bnvlist = new ArrayList<BasicNameValuePair>();
				bnvlist.add(new BasicNameValuePair("uid", id));
				HttpPostData hpd = new HttpPostData("queryOpenInfo.ws", bnvlist);
				resJsonObject = hpd.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	private void analyzeData() throws JSONException, ParseException{
		if(resJsonObject!=null){
			// "Info" and the fields read with getString or getJSONArray are required: a missing
			// one throws JSONException, which the handler catches, so fields after it stay unset.
			// Only "date" and "content" are checked with has().
			JSONObject detailObject = resJsonObject.getJSONObject("Info");
			index_num_tv.setText(detailObject.getString("index"));
			info_sort_tv.setText(detailObject.getString("type"));
			public_agency_tv.setText(detailObject.getString("dept"));
			if(detailObject.has("date")){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The string is parsed and then formatted again with yyyy-MM-dd. parse reads from
				// the start and ignores trailing text such as a time, so only the day part is
				// shown. A string that does not start with that pattern throws ParseException.
				public_date_tv.setText(sdf.format(sdf.parse(detailObject.getString("date"))));
			}
			keyword_tv.setText(detailObject.getString("keyword"));
			content_summary_tv.setText(detailObject.getString("abs"));

			JSONArray affixArray = detailObject.getJSONArray("attachments");
			ArrayList<Map<String, String>> affixList = new ArrayList<Map<String, String>>();
			for(int i=0;i<affixArray.length();i++){
				Map<String, String> map = new HashMap<String, String>();
				map.put("url", affixArray.getJSONObject(i).getString("url"));
				map.put("name", affixArray.getJSONObject(i).getString("attachName"));
				affixList.add(map);
			}
			// With no attachments, the list gets no adapter at all.
			if(affixList.size()>0){
				// Only "name" is bound to the row text; "url" stays in the map for the click
				// handler.
				SimpleAdapter dataAdapter = new SimpleAdapter(this, affixList, R.layout.simple_list_item1,
						new String[]{"name"}, new int[]{R.id.list_tv_item_tv});
				affix_lv.setAdapter(dataAdapter);
			}
			
			if(detailObject.has("content")){
				// Html.fromHtml decodes entities and drops tags, and toString keeps only the text.
				// That text is then loaded as HTML, so content stored with escaped markup such as
				// &lt;p&gt; reaches the WebView as real tags.
				content_wv.loadDataWithBaseURL(null, Html.fromHtml(detailObject.getString("content")).toString(),
						"text/html", "utf-8", null);
			}
		}
	}
	
	
	
}
