/*
 * Search form for a departure and a destination place, each typed into an AutoCompleteTextView
 * whose suggestions come from DistanceBusHintAdapter. onCreate runs findIds, initialize and
 * setListeners in that order, because the later two use the views that findIds looks up. When
 * IndexFragment.locCity is set, the start field is prefilled with it. The swap icon exchanges the
 * two texts. The search button checks that both fields are filled, then opens
 * PassengerQueryListActivity with the two texts as extras.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreria.data.DistanceBusHintAdapter;
import com.jalreria.fragment.IndexFragment;

import common.CommInterface;

public class PassengerQueryActivity extends Activity implements
		View.OnClickListener {
	//返回布局
	private RelativeLayout return_rl;
	//搜索按钮
	private Button search_btn;
	//转换按钮
	private ImageView change_iv;
	//起点输入框
	private AutoCompleteTextView start_auto_tv;
	//终点输入框
	private AutoCompleteTextView end_auto_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws once content has
		// been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passenger_query);
		findIds();
		initialize();
		setListeners();
	}

	private void findIds(){
		TextView title_tv=(TextView) findViewById(R.id.title_white_name_tv);
		title_tv.setText(getString(R.string.passenger_search));
		return_rl=(RelativeLayout) findViewById(R.id.title_white_return_rl);
		change_iv=(ImageView) findViewById(R.id.passenger_query_change_iv);
		search_btn=(Button) findViewById(R.id.passenger_query_search_btn);
		start_auto_tv=(AutoCompleteTextView) findViewById(R.id.passenger_query_start_auto_tv);
		end_auto_tv=(AutoCompleteTextView) findViewById(R.id.passenger_query_end_auto_tv);
	}
	
	private void initialize(){
		start_auto_tv.setAdapter(new DistanceBusHintAdapter(this));
		end_auto_tv.setAdapter(new DistanceBusHintAdapter(this));
		// A null city leaves the start field empty, so the user must type a departure.
		if(IndexFragment.locCity!=null){
			start_auto_tv.setText(IndexFragment.locCity);
		}
	}
	
	private void setListeners(){
		return_rl.setOnClickListener(this);
		change_iv.setOnClickListener(this);
		search_btn.setOnClickListener(this);
	}

	/**
	 * Returns true only when both fields hold text; it checks the start first, so at most one
	 * toast shows. Whitespace alone counts as filled, since only the length is tested.
	 */
	private boolean judgeInput(){
		boolean flag=false;
		if(start_auto_tv.getText().toString().length()==0){
			CommInterface.showToast(this, "出发地不能为空！");
		}else if(end_auto_tv.getText().toString().length()==0){
			CommInterface.showToast(this, "目的地不能为空！");
		}else{
			flag=true;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passenger_query_change_iv:
			// The start text is copied out before it is overwritten; without the copy both fields
			// would end up with the destination text. For example, "A" and "B" become "B" and "A".
			String place=start_auto_tv.getText().toString();
			start_auto_tv.setText(end_auto_tv.getText());
			end_auto_tv.setText(place);
			break;
		case R.id.passenger_query_search_btn:
			if(judgeInput()){
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	            if (imm.isActive()) {  
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	            }  
				Intent intent=new Intent(this,PassengerQueryListActivity.class);
				// PassengerQueryListActivity searches only when both the "depart" and "arrive"
				// extras are present.
				intent.putExtra("depart", start_auto_tv.getText().toString());
				intent.putExtra("arrive", end_auto_tv.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.title_white_return_rl:
			finish();
			break;
		default:
			break;
		}
	}

}
