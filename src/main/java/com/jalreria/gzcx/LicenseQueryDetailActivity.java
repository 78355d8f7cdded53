/*
 * Displays one permit application's details from the JSON text handed over in the "result" extra,
 * with no network request. init parses it only when the extra is present and non-empty.
 * analyzeDetail then fills six text views from the nested "result" object. A JSON error is printed
 * and leaves the views as laid out.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseQueryDetailActivity extends Activity{

	private RelativeLayout return_rl;
	private TextView project_code_tv;
	private TextView applaint_man_tv;
	private TextView applaint_item_tv;
	private TextView accept_date_tv;
	private TextView decide_date_tv;
	private TextView result_tv;
	
	/**
	 * The full reply text from LicenseQueryActivity, with the record held under "result".
	 */
	private String detail = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_query_detail);
		findIds();
		init();
		setListeners();
	}
	
	private void findIds() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		((TextView) findViewById(R.id.title_white_name_tv)).setText("许可办理查询");
		project_code_tv = (TextView) findViewById(R.id.license_query_detail_tva);
		applaint_man_tv = (TextView) findViewById(R.id.license_query_detail_tvb);
		applaint_item_tv = (TextView) findViewById(R.id.license_query_detail_tvc);
		accept_date_tv = (TextView) findViewById(R.id.license_query_detail_tvd);
		decide_date_tv = (TextView) findViewById(R.id.license_query_detail_tve);
		result_tv = (TextView) findViewById(R.id.license_query_detail_tvf);
	}
	
	private void init() {
		detail = getIntent().getStringExtra("result");
		if (detail != null && !detail.isEmpty()) {
			try {
				analyzeDetail();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void analyzeDetail() throws JSONException {
		// Throws JSONException if the extra is not valid JSON; init catches it.
		JSONObject resJsonObject = new JSONObject(detail);
		if (resJsonObject != null) {
			if (resJsonObject.has("result")) {
				// "result" is read as text first, and a toast is shown if that text is empty.
				// Otherwise it must be a JSON object, or getJSONObject throws.
				if (!resJsonObject.getString("result").isEmpty()) {
					JSONObject sonObject = resJsonObject.getJSONObject("result");
					
					project_code_tv.setText(sonObject.getString("code"));
					applaint_man_tv.setText(sonObject.getString("requester"));
					applaint_item_tv.setText(sonObject.getString("content"));
					accept_date_tv.setText(sonObject.getString("date"));
					decide_date_tv.setText(sonObject.getString("decideDate"));
					result_tv.setText(sonObject.getString("note"));
				}else{
					Toast.makeText(LicenseQueryDetailActivity.this, "无法获取许可办理信息", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(LicenseQueryDetailActivity.this, "无法获取许可办理信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(LicenseQueryDetailActivity.this, "无法获取许可办理信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
}
