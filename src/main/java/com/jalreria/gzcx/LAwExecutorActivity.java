/*
 * Searches enforcement officers through findMembers.ws by the id and name typed in, shows the
 * results in a paged list, and opens a detail screen for the tapped officer. Each fetch goes
 * through threadExecutor on a worker thread: it reads both fields and the skip offset, keeps the
 * reply in resJsonObject and messages mHandler. The handler stops the list indicators, parses the
 * reply into result_maps and dismisses the progress dialog. A search click resets skip and clears
 * the results, while load-more advances skip by count before fetching. An unfiltered query runs
 * once on start, with pull-to-refresh turned off.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.adapter.LawExeSearchAdapter;
import com.jalreria.control.XListView;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LAwExecutorActivity extends Activity implements XListView.IXListViewListener{

	private RelativeLayout return_rl;
	private EditText id_et;
	private EditText name_et;
	private Button search_btn;
	private XListView result_lv;
	private JSONObject resJsonObject = null;
	/**
	 * Rows keyed "id", "name" and "uid"; the adapter and the item click both read this same list.
	 */
	private ArrayList<Map<String, String>> result_maps = null;
	/**
	 * Built only when the first non-empty page arrives, then reused and notified for later pages.
	 */
	private LawExeSearchAdapter adapter = null;
	private ProgressDialog loadDialog = null;
	/**
	 * Offset sent as "skip"; onLoadMore adds count before each request, so successive pages start
	 * at 0, 15 and 30.
	 */
	private int skip = 0;
	private int count = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_executor);
		findIds();
		init();
		setListeners();
	}
	
	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		((TextView) findViewById(R.id.title_white_name_tv)).setText("执法人员查询");
		id_et = (EditText) findViewById(R.id.law_excutor_eta);
		name_et = (EditText) findViewById(R.id.law_executor_etb);
		search_btn = (Button) findViewById(R.id.law_executor_btn);
		result_lv = (XListView) findViewById(R.id.law_exectutor_lv);
	}
	
	private void init(){
		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage(getString(R.string.load_hard));
		loadDialog.setCancelable(true);
		loadDialog.setCanceledOnTouchOutside(false);
		result_lv.setPullRefreshEnable(false);
		result_lv.setPullLoadEnable(true);
		result_lv.setXListViewListener(this);
		// The first query runs with both text fields as they stand when the screen opens.
		loadDialog.show();
		result_maps = new ArrayList<>();
		result_lv.refreshMore();
		threadExecutor();
	}
	
	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// skip is reset and the rows are cleared before the request, so a new search
				// replaces the old results.
				skip = 0;
				result_lv.refreshMore();
				result_maps.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				loadDialog.show();
				hideSoftWindow(v);
				threadExecutor();
			}

			
		});
		
		result_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's items are the maps from result_maps; "uid" is the key the detail
				// screen queries by.
				Map<String, String> map = (Map<String, String>) parent.getAdapter().getItem(position);
				Intent intent = new Intent(LAwExecutorActivity.this, LAwExecutorDetailActivity.class);
				intent.putExtra("uid", map.get("uid"));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Hides the keyboard with the clicked view's window token, and only when the input method
	 * reports itself active.
	 */
	private void hideSoftWindow(View v) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	
	private void threadExecutor() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>();
				// The text fields are read on the worker thread when the request is built, not at
				// the moment of the click.
				BasicNameValuePair officer_id=new BasicNameValuePair("id", id_et.getText().toString());
				BasicNameValuePair name = new BasicNameValuePair("name", name_et.getText().toString());
				BasicNameValuePair numBasicNameValuePair = new BasicNameValuePair("number", String.valueOf(count));
				BasicNameValuePair start = new BasicNameValuePair("skip", String.valueOf(skip));
				nameValuePairs.add(officer_id);
				nameValuePairs.add(name);
				nameValuePairs.add(numBasicNameValuePair);
				nameValuePairs.add(start);
				HttpPostData httpPostData=new HttpPostData("findMembers.ws", nameValuePairs);
				resJsonObject=httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(0);
			}
			
		}).start();
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread; the dialog is dismissed after parsing even when parsing
			// throws.
			if (msg.what == 0) {
				try {
					onLoad();
					analyzeExecutor();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadDialog.dismiss();
			}
		}
		
	};
	
	
	
	/**
	 * Appends one map per member; a page with fewer than count members, for example 7, tells the
	 * list that nothing more remains. The "not found" toast appears only when result_maps as a
	 * whole is empty, so an empty later page after earlier results shows nothing. A reply without
	 * "members" changes nothing and shows no message.
	 */
	private void analyzeExecutor() throws JSONException {
		if (resJsonObject != null) {
			if (resJsonObject.has("members")) {
				JSONArray resultArray = resJsonObject.getJSONArray("members");
				if (resultArray.length() < count) {
					result_lv.loadOver();
				}
				for (int i = 0; i < resultArray.length(); i ++) {
					JSONObject sonObject = resultArray.getJSONObject(i);
					Map<String, String> map = new HashMap<>();
					// The server's "no" and "row" fields are stored as "id" and "uid".
					map.put("id", sonObject.getString("no"));
					map.put("name", sonObject.getString("name"));
					map.put("uid", sonObject.getString("row"));
					result_maps.add(map);
				}
				if (result_maps.size() == 0) {
					Toast.makeText(LAwExecutorActivity.this, "查询不到执法人员信息", Toast.LENGTH_SHORT).show();
				}else{
					if (adapter == null) {
						adapter = new LawExeSearchAdapter(LAwExecutorActivity.this, result_maps);
						result_lv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else {
			// A null reply shows the toast and gives back the page it asked for, so the next
			// load-more asks for it again.
			skip -= count;
			Toast.makeText(LAwExecutorActivity.this, "查询不到执法人员信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onLoad(){
		result_lv.stopRefresh();
		result_lv.stopLoadMore();
	}

	/**
	 * Left empty: pull-to-refresh is disabled in init, and a new search goes through the search
	 * button.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// skip is advanced before the request, and analyzeExecutor takes it back when the reply is
		// null.
		skip += count;
		loadDialog.show();
		threadExecutor();
	}
}
