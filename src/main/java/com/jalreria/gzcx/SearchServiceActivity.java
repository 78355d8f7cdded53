/*
 * Shows a menu of travel query screens and opens the matching query activity when a row is tapped.
 * onCreate drops the window title, inflates the layout, then runs findViews, initialize and
 * setListeners in that order. initialize reads the city held in IndexFragment.chooseCity and hides
 * the bus row unless that city is one of the two listed names. Each query row starts its activity
 * with the same push-left transition, and the return row only closes this screen.
 */
package com.jalreria.gzcx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreria.fragment.IndexFragment;

/**
 * @ClassName SearchServiceActivity
 * @Desc 查询服务界面
 */
@SuppressLint("HandlerLeak")
public class SearchServiceActivity extends Activity {

	private TextView titleName_tv;
	private RelativeLayout return_rl;
	/**
	 * This row opens QueryBusActivity, but initialize decides whether it is shown at all.
	 */
	private RelativeLayout bus_rl;
	private RelativeLayout train_rl;
	private RelativeLayout plane_rl;
	private RelativeLayout passenger_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// findViews must come first, because initialize and setListeners dereference the view fields
		// it fills.
		findViews();
		initialize();
		setListeners();
	}

	private void findViews() {
		titleName_tv = (TextView) findViewById(R.id.title_white_name_tv);
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		
		bus_rl = (RelativeLayout) findViewById(R.id.traval_tool_search_bus_rl);
		train_rl = (RelativeLayout) findViewById(R.id.traval_tool_search_train_rl);
		plane_rl = (RelativeLayout) findViewById(R.id.traval_tool_search_plane_rl);
		passenger_rl = (RelativeLayout) findViewById(R.id.traval_tool_search_passenger_rl);
	}

	private void initialize() {
		// The title text is the same for every city; only the bus row's visibility below depends
		// on the chosen city.
		titleName_tv.setText("公交查询");
		//苏州，南京 显示公交查询
		if (null != IndexFragment.chooseCity && (IndexFragment.chooseCity.equals("苏州") || IndexFragment.chooseCity.equals("南京"))) {
			bus_rl.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the row takes no space and the rows below it move up;
			// this branch is also taken when no city has been chosen yet (null).
			bus_rl.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backMain();
			}
		});
		
		train_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchServiceActivity.this, TrainQueryActivity.class);
				SearchServiceActivity.this.startActivity(intent);
				// Called right after startActivity so the push-left pair replaces the default
				// animation for this switch; every row below uses the same pair.
				SearchServiceActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		plane_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchServiceActivity.this, PlaneQueryActivity.class);
				SearchServiceActivity.this.startActivity(intent);
				SearchServiceActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		passenger_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchServiceActivity.this, PassengerQueryActivity.class);
				SearchServiceActivity.this.startActivity(intent);
				SearchServiceActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// The listener is set even when initialize hid this row; a GONE view cannot be tapped, so
		// in practice it only fires for the two listed cities.
		bus_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchServiceActivity.this, QueryBusActivity.class);
				SearchServiceActivity.this.startActivity(intent);
				SearchServiceActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * finish() without setResult, so the screen that opened this one gets no result back.
	 */
	private void backMain() {
		finish();
	}

}
