/*
 * Shows the string list passed in the "detail" extra, one entry per row through the simple_tv_1
 * item layout, under a fixed title, with a return control that finishes the activity.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RoadAccidentDetailActvity extends Activity {
	
	private ListView detail_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_road_accident_detail);
		findIds();
		init();
	}
	
	private void findIds(){
		
		TextView title_tv = (TextView) findViewById(R.id.titlename_tv);
		title_tv.setText("路况详情");
		detail_lv = (ListView) findViewById(R.id.road_accident_detail_lv);
		
	}
	
	private void init(){
		
		ArrayList<String> lists = getIntent().getStringArrayListExtra("detail");
		// Each string in the extra becomes one row, kept in the order passed.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_tv_1, lists);
		detail_lv.setAdapter(adapter);
		
		// Looked up here rather than in findIds, and only used to close the screen.
		RelativeLayout return_rl = (RelativeLayout) findViewById(R.id.return_rl);
		return_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	}

}
