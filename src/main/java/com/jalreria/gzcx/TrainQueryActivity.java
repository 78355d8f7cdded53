/*
 * Search screen for trains, with two modes chosen by a radio group: station to station with a
 * date, or by train number. The search button validates the input, shows a cancellable loading
 * dialog and starts a worker thread. That thread posts the query through HttpPostData, stores the
 * JSON reply in resStaJson or resLineJson, then messages mHandler. The handler closes the dialog
 * and either opens the matching result screen through jumpNext or shows a "no data" toast.
 * staLineFlag decides which fields are sent, which reply field is filled and which screen opens,
 * and cancelDialogFlag carries a cancel from the dialog button to the handler.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.control.DatePickerFragment;
import com.jalreria.data.GetDbData;
import com.jalreria.fragment.IndexFragment;

import common.CommInterface;
import common.HttpPostData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TrainQueryActivity extends Activity implements OnClickListener {

	private RelativeLayout return_rl = null;
	private AutoCompleteTextView start_autx = null;
	private AutoCompleteTextView end_autx = null;
	private RadioGroup mode_rp = null;
	private RelativeLayout station_rl = null;
	private LinearLayout train_no_ll = null;
	private TranslateAnimation translate = null;
	private EditText num_et = null;
	private ImageView change_iv = null;
	private ImageView train_iv = null;
	private Button search_btn = null;
	private Button cancel_btn = null;
	private TextView title_tv = null;
	private TextView date_tv = null;
	private TextView num_tv = null;
	private RadioButton num_rb = null;
	private RadioButton station_rb = null;
	private JSONObject resStaJson = null;
	private JSONObject resLineJson = null;
	/**
	 * True means station mode and false means train-number mode. It starts true to match the radio
	 * button checked in initialize.
	 */
	private boolean staLineFlag = true;
	/**
	 * Set by the dialog's cancel button and cleared at each new search, so a null reply caused by
	 * the cancel gives no toast.
	 */
	private boolean cancelDialogFlag = false;
	/**
	 * Kept as a field so the cancel button can abort the request that is currently running.
	 */
	private HttpPostData httpPostData = null;
	private AlertDialog load_alertdialog;
	private SimpleDateFormat simpleDateFormat = null;
	private DatePickerDialog datePickerDialog = null;
	private StringBuffer dateBuffer = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_train_query);
		findIds();
		initialize();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the loading dialog's window from outliving the activity.
		if (load_alertdialog != null && load_alertdialog.isShowing()) {
			load_alertdialog.dismiss();
		}
		super.onDestroy();
	}

	private void findIds() {
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		station_rl = (RelativeLayout) findViewById(R.id.train_plane_query_station_rl);
		search_btn = (Button) findViewById(R.id.train_plane_query_search_btn);
		change_iv = (ImageView) findViewById(R.id.train_plane_query_change_iv);
		start_autx = (AutoCompleteTextView) findViewById(R.id.train_plane_query_start_auto_tv);
		end_autx = (AutoCompleteTextView) findViewById(R.id.train_plane_query_end_auto_tv);
		date_tv = (TextView) findViewById(R.id.train_plane_query_time_tv);
		num_et = (EditText) findViewById(R.id.train_plane_query_train_plane_no_et);
		num_tv = (TextView) findViewById(R.id.train_plane_query_no_tv);
		mode_rp = (RadioGroup) findViewById(R.id.train_plane_query_mode_rp);
		num_rb = (RadioButton) findViewById(R.id.train_plane_query_mode_line_rb);
		station_rb = (RadioButton) findViewById(R.id.train_plane_query_mode_station_rb);
		train_no_ll = (LinearLayout) findViewById(R.id.train_plane_query_train_no_ll);
	}

	private void initialize() {

		mode_rp.check(R.id.train_plane_query_mode_station_rb);
		// 初始化当前日期
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The date field starts at today's date in yyyy-MM-dd form, the same form onDateSet builds
		// and getTrainData sends.
		date_tv.setText(simpleDateFormat.format(System.currentTimeMillis()));

		GetDbData getDbData = new GetDbData(this);

		title_tv.setText(getString(R.string.freeway_fee_search));
		num_tv.setText(getString(R.string.train_no));
		// 地点输入与选择
		ArrayList<String> hintStaLists = getDbData.getHintStation();
		// Both autocomplete fields share one adapter over the station hints read from the local
		// database, which is closed once the list is loaded.
		ArrayAdapter<String> hintStaAdapter = new ArrayAdapter<String>(this,
				R.layout.map_listview_item, hintStaLists);
		start_autx.setAdapter(hintStaAdapter);
		end_autx.setAdapter(hintStaAdapter);

		num_rb.setText("车次查询");
		station_rb.setText("站站查询");

		getDbData.closeDb();

		// The departure field is prefilled with the city chosen on the index screen.
		start_autx.setText(IndexFragment.chooseCity);
	}

	private void setListeners() {

		search_btn.setOnClickListener(this);
		change_iv.setOnClickListener(this);
		return_rl.setOnClickListener(this);
		date_tv.setOnClickListener(this);

		mode_rp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.train_plane_query_mode_station_rb:
					station_rl.setVisibility(View.VISIBLE);
					train_no_ll.setVisibility(View.GONE);
					staLineFlag = true;
					break;
				case R.id.train_plane_query_mode_line_rb:
					station_rl.setVisibility(View.GONE);
					train_no_ll.setVisibility(View.VISIBLE);
					staLineFlag = false;
					break;
				}

			}
		});

	}

	public void lowSDKDatePickerDialog() {
		Calendar c = Calendar.getInstance();
		
		// The dialog is built only once, starting at today's date. Later calls show the same
		// instance, so it reopens at the last date picked.
		if (datePickerDialog == null) {
			datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							dateBuffer = new StringBuffer();
							dateBuffer.append(year);
							dateBuffer.append("-");
							
							// monthOfYear counts from 0, so 1 is added, and single digits get a
							// leading zero: index 2 and day 7 give "-03-07".
							if (monthOfYear + 1 < 10) {
								dateBuffer
								.append("0");
							} 
							
							dateBuffer.append(monthOfYear + 1);
							dateBuffer.append("-");
							
							if (dayOfMonth < 10) {
								dateBuffer
								.append("0");
							} 
							
							dateBuffer.append(dayOfMonth);
							date_tv.setText(dateBuffer.toString());
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));

			datePickerDialog.show();
		} else {
			datePickerDialog.show();
		}

	}

	public void showDatePickerDialog() {

		// Only API level 10 uses the plain dialog; every other level shows DatePickerFragment,
		// which writes its result into date_tv.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
			lowSDKDatePickerDialog();
		} else {
			DatePickerFragment newFragment = new DatePickerFragment(
					TrainQueryActivity.this, date_tv);
			newFragment.show(getFragmentManager(), "datePicker");
		}

	}

	public boolean judgeInputEmpty() {

		// Only the fields of the current mode are checked, and the first empty one stops the check
		// with its own toast.
		if (staLineFlag) {
			if (start_autx.getText().toString().isEmpty()) {
				CommInterface.showToast(this, "起点不能为空！");
				return false;
			} else if (end_autx.getText().toString().isEmpty()) {
				CommInterface.showToast(this, "终点不能为空！");
				return false;
			}
		} else {
			if (num_et.getText().toString().isEmpty()) {
				CommInterface.showToast(this, "车次不能为空！");
				return false;
			}
		}
		return true;
	}

	/**
	 * The handler is created with the activity, so handleMessage runs on the main thread, where
	 * the dialog and views can be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			try {
				if (what == 0) {

					if (load_alertdialog.isShowing()) {
						load_alertdialog.cancel();
					}

					// Like getTrainData, this branches on staLineFlag to choose the reply field to
					// inspect.
					if (staLineFlag) {

						// A null result after the user cancelled shows no "no data" toast. The
						// flag is reset when a search starts.
						if (resStaJson == null && !cancelDialogFlag) {
							showCusToast();
							cancelDialogFlag = false;
						} else if (resStaJson == null) {
							cancelDialogFlag = false;
						} else if (!resStaJson.has("line")
								|| resStaJson.getJSONArray("line").length() == 0) {

							showCusToast();
							cancelDialogFlag = false;
						} else {
							jumpNext();
						}
					} else {
						if (resLineJson == null && !cancelDialogFlag) {
							showCusToast();
							cancelDialogFlag = false;
						} else if (resLineJson == null) {
							cancelDialogFlag = false;
						} else if (!resLineJson.has("line")
								|| resLineJson.getJSONArray("line").length() == 0) {

							showCusToast();
							cancelDialogFlag = false;
						} else {
							jumpNext();
						}
					}
				}
			} catch (Exception e) {
				// Any error while inspecting the reply, such as a "line" value that is not an
				// array, ends with the "no data" toast.
				e.printStackTrace();
				showCusToast();
			}
		}
	};

	private void loadDialog() {
		// The dialog and its views are built on the first call only; later calls reshow it and
		// restart the animation.
		if (load_alertdialog != null) {
			load_alertdialog.show();
		} else {

			load_alertdialog = new AlertDialog.Builder(this).create();
			Window window = load_alertdialog.getWindow();
			WindowManager.LayoutParams wmLP = window.getAttributes();
			wmLP.x = 0;
			// A negative y offset moves the dialog up by 200 from its default position.
			wmLP.y = -200;

			load_alertdialog.show();

			// The custom layout is set on the window after show(), once the dialog window exists,
			// and the buttons are looked up from that layout.
			window.setContentView(R.layout.customer_query_traffic_dialog);
			train_iv = (ImageView) window
					.findViewById(R.id.customer_query_traffic_dialog_train_iv);
			cancel_btn = (Button) window
					.findViewById(R.id.customer_query_traffic_dialog_train_btn);

			cancel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (httpPostData != null) {
						cancelDialogFlag = true;
						httpPostData.abortHttp();
					}
				}
			});

			train_iv.setBackgroundResource(R.drawable.jz_traffic_train);
			// The train image slides 360 pixels to the right over 2 seconds and repeats until the
			// dialog closes.
			translate = new TranslateAnimation(0F, 360F, 0F, 0F);
			translate.setFillAfter(true);
			translate.setDuration(2000L);
			translate.setRepeatCount(Animation.INFINITE);
		}

		train_iv.setAnimation(translate);
	}

	private void getData() {

		// The request runs off the main thread, and message 0 is sent whether it succeeds or not,
		// so the handler always closes the dialog.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getTrainData();
				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	private void showCusToast() {

		LayoutInflater inflater = getLayoutInflater();
		View ungelivable = inflater.inflate(R.layout.network_ungelivable, null);
		TextView toast_tv = (TextView) ungelivable
				.findViewById(R.id.gzcx_toast_tv);
		toast_tv.setText("暂无数据");
		Toast toast = new Toast(this.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(ungelivable);
		toast.show();
	}

	private void jumpNext() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The station reply is passed on as text under "stas", and the train-number reply under
		// "line"; TrainNoDetailListActivity parses "line" back into JSON.
		if (staLineFlag) {
			intent.setClass(this, TrainQueryListActivity.class);
			bundle.putString("date", date_tv.getText().toString());
			bundle.putString("original", start_autx.getText().toString());
			bundle.putString("terminal", end_autx.getText().toString());
			bundle.putString("stas", resStaJson.toString());
		} else {
			intent.setClass(this, TrainNoDetailListActivity.class);
			// The train number is passed as typed, without the uppercasing used in the request.
			bundle.putString("TrainNo", num_et.getText().toString());
			bundle.putString("line", resLineJson.toString());
		}
		intent.putExtra("parameter", bundle);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void getTrainData() {

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		if (staLineFlag) {
			params.add(new BasicNameValuePair("from", start_autx.getText()
					.toString()));
			params.add(new BasicNameValuePair("to", end_autx.getText()
					.toString()));
			params.add(new BasicNameValuePair("date", date_tv.getText()
					.toString()));
			params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
			// Station mode asks for the first page of 10 results, starting at offset 0.
			params.add(new BasicNameValuePair("number", String.valueOf(10)));
			params.add(new BasicNameValuePair("skip", String.valueOf(0)));
			httpPostData = new HttpPostData("findTrains.ws", params);
			resStaJson = httpPostData.upLoadPost();
		} else {
			// The train number is uppercased before it is sent.
			params.add(new BasicNameValuePair("trainNo", num_et.getText()
					.toString().toUpperCase()));
			httpPostData = new HttpPostData(
					"findTrainsByNo.ws", params);
			resLineJson = httpPostData.upLoadPost();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_plane_query_time_tv:
			showDatePickerDialog();
			break;
		case R.id.train_plane_query_change_iv: // 切换出发和目的地
			String place_str = start_autx.getText().toString();
			start_autx.setText(end_autx.getText());
			end_autx.setText(place_str);
			break;
		case R.id.train_plane_query_search_btn: // 查询
			if (judgeInputEmpty()) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// 强制关闭软件盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// The cancel flag is cleared before the dialog opens, so a cancel from an earlier
				// search cannot silence this one.
				cancelDialogFlag = false;
				loadDialog();
				getData();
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
