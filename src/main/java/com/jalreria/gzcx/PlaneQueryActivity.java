/*
 * Flight search screen with two modes picked by a RadioGroup: by route (station_rl) or by flight
 * number (train_no_ll). In route mode one end is a fixed airport chosen from a dialog, and the
 * other is a typed city with suggestions read through GetDbData. Airport names from
 * R.array.js_airports and codes from R.array.js_airports_szm are matched by position. The swap
 * icon flips which end is the picker and exchanges texts and codes. On search the typed city is
 * turned into a code with GetDbData.getSzm, and every value is packed into one Bundle for
 * PlaneQueryListActivity. The date comes from DatePickerFragment, or from a DatePickerDialog on
 * API level 10.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalreria.control.DatePickerFragment;
import com.jalreria.data.GetDbData;

import common.CommInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PlaneQueryActivity extends Activity implements View.OnClickListener {
	// 起点终点机场选择控件
	private TextView start_tv, end_tv;
	// 起点终点城市输入框
	private AutoCompleteTextView start_autx, end_autx;
	// 日期和航班号
	private TextView date_tv;
	/**
	 * Flight number input, read only when the flight-number radio button is checked.
	 */
	private EditText num_et;
	// 机场代码列表
	public String[] szms;
	// 起点终点代码
	public String start_szm = "", end_szm = "";
	// 日历选择dialog
	private DatePickerDialog datePickerDialog = null;
	// 存放dialog选取的年月日数据
	private StringBuffer dateBuffer = new StringBuffer();
	// 起点终点查询或航班号查询按钮
	private RadioGroup mode_rp;
	// 起点终点查询布局
	private RelativeLayout station_rl;
	// 航班号查询布局
	private LinearLayout train_no_ll;
	// 返回布局item
	private RelativeLayout return_rl;
	// 搜索按钮
	private Button search_btn;
	// 起点终点转换按钮
	private ImageView change_iv;
	// 提示字符串日期格式
	private SimpleDateFormat simpleDateFormat;

	private TextView title_tv;

	private ListView airports_lv;
	/**
	 * Built on the first chooseAirportDialog call and reused afterwards, together with its list
	 * and click listener.
	 */
	private AlertDialog airPortsDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_plane_query);
		findIds();
		initialize();
		setListeners();
	}

	private void findIds() {
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
		// 自定义头部左上角返回布局
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);

		station_rl = (RelativeLayout) findViewById(R.id.plane_query_station_rl);

		search_btn = (Button) findViewById(R.id.plane_query_search_btn);

		change_iv = (ImageView) findViewById(R.id.plane_query_change_iv);

		start_tv = (TextView) findViewById(R.id.plane_query_start_tv);
		end_tv = (TextView) findViewById(R.id.plane_query_end_tv);

		start_autx = (AutoCompleteTextView) findViewById(R.id.plane_query_start_auto_tv);
		end_autx = (AutoCompleteTextView) findViewById(R.id.plane_query_end_auto_tv);
		date_tv = (TextView) findViewById(R.id.plane_query_time_tv);
		num_et = (EditText) findViewById(R.id.plane_query_train_plane_no_et);
		mode_rp = (RadioGroup) findViewById(R.id.plane_query_mode_rp);

		train_no_ll = (LinearLayout) findViewById(R.id.plane_query_plane_no_ll);
	}

	private void initialize() {
		title_tv.setText("航班查询");
		// szms must stay the same length and order as js_airports, because a tapped airport at
		// position n takes the code szms[n].
		szms = this.getResources().getStringArray(R.array.js_airports_szm);
		//起点终点初始
		start_szm = szms[0];
		end_szm = szms[0];

		//默认选中
		mode_rp.check(R. id.plane_query_mode_station_rb);

		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Four-digit year and two-digit month and day, the same shape lowSDKDatePickerDialog
		// writes.
		date_tv.setText(simpleDateFormat.format(System.currentTimeMillis()));

		//查询设置提示信息
		GetDbData getDbData = new GetDbData(PlaneQueryActivity.this);
		// One adapter feeds both city fields. The database is closed once the hint list has been
		// read into memory.
		ArrayList<String> hintCityLists = getDbData.getHintCity();
		ArrayAdapter<String> hintCityAdapter = new ArrayAdapter<String>(
				PlaneQueryActivity.this, R.layout.map_listview_item,
				hintCityLists);
		end_autx.setAdapter(hintCityAdapter);
		start_autx.setAdapter(hintCityAdapter);
		getDbData.closeDb();
	}

	private void setListeners() {
		search_btn.setOnClickListener(this);

		change_iv.setOnClickListener(this);

		return_rl.setOnClickListener(this);

		date_tv.setOnClickListener(this);

		start_tv.setOnClickListener(this);
		end_tv.setOnClickListener(this);
		
		// Only toggles which layout shows; onClick reads the checked id again at search time to
		// pick the mode.
		mode_rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.plane_query_mode_station_rb:
					// 起点终点选择按钮
					station_rl.setVisibility(View.VISIBLE);
					train_no_ll.setVisibility(View.GONE);
					break;
				case R.id.plane_query_mode_line_rb:
					// 航班号选择按钮
					station_rl.setVisibility(View.GONE);
					train_no_ll.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}

	/*
	 * 作用：弹出日期选择
	 */
	public void showDatePickerDialog() {
		// Only API level 10 exactly uses the old DatePickerDialog; every other level uses
		// DatePickerFragment, which is handed date_tv to write into.
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
			lowSDKDatePickerDialog();
		} else {
			DatePickerFragment newFragment = new DatePickerFragment(
					PlaneQueryActivity.this, date_tv);
			newFragment.show(getFragmentManager(), "datePicker");
		}
	}

	/*
	 * 作用：低版本弹出日期选择
	 */
	public void lowSDKDatePickerDialog() {
		final Calendar c = Calendar.getInstance();
		// The dialog is made once, starting on today's date; later openings reuse it, so the last
		// picked date is still selected.
		if (datePickerDialog == null) {
			datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// 每次选择重新初始化dateBuffer
							dateBuffer = new StringBuffer();
							dateBuffer.append(year);
							dateBuffer.append("-");
							// monthOfYear is zero-based, hence the +1. Single digits get a leading
							// zero, so monthOfYear 8 and dayOfMonth 7 give "-09-07" after the
							// year.
							if ((monthOfYear + 1) < 10) {
								dateBuffer.append("0");
							}
							dateBuffer.append((monthOfYear + 1));
							dateBuffer.append("-");
							if ((dayOfMonth) < 10) {
								dateBuffer.append("0");
							}
							dateBuffer.append((dayOfMonth));
							date_tv.setText(dateBuffer.toString());
						}

					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		} else {
			datePickerDialog.show();
		}
	}

	/**
	 * 选择机场
	 */
	public void chooseAirportDialog() {
		// The window's content is replaced only after show(), because AlertDialog installs its own
		// layout when first shown and would overwrite an earlier setContentView.
		if (airPortsDialog == null) {
			airPortsDialog = new AlertDialog.Builder(this).create();
			Window window = airPortsDialog.getWindow();
			airPortsDialog.show();
			window.setContentView(R.layout.dialog_choose_airport);
			airports_lv = (ListView) window.findViewById(R.id.choose_airport_lv);
			String[] airports = getResources().getStringArray(
					R.array.js_airports);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < airports.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", airports[i]);
				list.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(PlaneQueryActivity.this,
					list, R.layout.simple_list_tv_item,
					new String[] { "title" },
					new int[] { R.id.list_tv_item_tv });
			airports_lv.setAdapter(adapter);
			airports_lv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							@SuppressWarnings("unchecked")
							HashMap<String, String> map = (HashMap<String, String>) arg0
									.getAdapter().getItem(arg2);

							// The dialog fills whichever end is currently the picker: start_tv
							// when it is visible, otherwise end_tv. That end's code is taken from
							// szms at the tapped position.
							if (start_tv.getVisibility() == View.VISIBLE) {
								start_tv.setText(map.get("title"));
								start_szm = szms[arg2];
							} else {
								end_szm = szms[arg2];
								end_tv.setText(map.get("title"));
							}
							airPortsDialog.dismiss();
						}
					});
		} else {
			// A reused dialog is only shown again. The title is set on both paths, so after a swap
			// it names the side that is now the picker.
			airPortsDialog.show();
		}
		((TextView) airPortsDialog.findViewById(R.id.choose_airport_title_tv)).setText(
				start_tv.getVisibility() == View.VISIBLE ? "选择起点" : "选择终点");
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		String startinputString;
		String endinputString;
		String dateString;
		switch (view.getId()) {
		case R.id.plane_query_start_tv:
			chooseAirportDialog();
			break;
		case R.id.plane_query_end_tv:
			chooseAirportDialog();
			break;
		case R.id.plane_query_time_tv:
			showDatePickerDialog();
			break;
		case R.id.plane_query_change_iv:
			// 起点终点切换
			if (start_tv.getVisibility() == View.VISIBLE) {
				start_tv.setVisibility(View.GONE);
				end_autx.setVisibility(View.GONE);
				start_autx.setVisibility(View.VISIBLE);
				end_tv.setVisibility(View.VISIBLE);

				end_tv.setText(start_tv.getText());
				start_autx.setText(end_autx.getText());
				//缓存
				String temp = start_szm;
				start_szm = end_szm;
				end_szm = temp;
			} else {
				start_tv.setVisibility(View.VISIBLE);
				end_autx.setVisibility(View.VISIBLE);
				start_autx.setVisibility(View.GONE);
				end_tv.setVisibility(View.GONE);

				start_tv.setText(end_tv.getText());
				end_autx.setText(start_autx.getText());
				String temp = start_szm;
				start_szm = end_szm;
				end_szm = temp;

			}
			break;
		case R.id.plane_query_search_btn:
			// Reads the visible widget of each end, so the picked airport name and the typed city
			// land in the right order.
			if (start_tv.getVisibility() == View.VISIBLE) {
				startinputString = start_tv.getText().toString();
				endinputString = end_autx.getText().toString();
			} else {
				startinputString = start_autx.getText().toString();
				endinputString = end_tv.getText().toString();
			}
			// 时间
			dateString = date_tv.getText().toString();
			intent = new Intent();
			Bundle mybundle = new Bundle();
			// Flight-number mode ignores the route fields, and only FlightNo goes into the bundle.
			if (mode_rp.getCheckedRadioButtonId() == R.id.plane_query_mode_line_rb) {
				if (num_et.getText().toString().isEmpty()) {
					CommInterface.showToast(this, "航班号不能为空！");
					// break leaves the switch, so no activity starts while a check fails.
					break;
				}

				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				intent.setClass(PlaneQueryActivity.this,
						PlaneQueryListActivity.class);
				mybundle.putString("FlightNo", num_et.getText()
						.toString());
				
			} else {
				if (startinputString.isEmpty()) {
					CommInterface.showToast(this, "起点不能为空！");
					break;
				}
				if (endinputString.isEmpty()) {
					CommInterface.showToast(this, "终点不能为空！");
					break;
				}
				// Only the typed city is looked up; the picker side keeps the code set from szms.
				GetDbData getDbData = new GetDbData(this);
				//根据输入框中的城市查询代码
				if (start_tv.getVisibility() == View.VISIBLE) {
					end_szm = getDbData
							.getSzm(end_autx.getText().toString());
				} else {
					start_szm = getDbData.getSzm(start_autx
							.getText().toString());
				}
				getDbData.closeDb();

				if (start_tv.getVisibility() == View.VISIBLE) {
					// A null or empty code means the city was not found, so the field is cleared
					// for retyping.
					if (end_szm == null || end_szm.isEmpty()) {
						CommInterface.showToast(this,
								"抱歉，没有这列终点航班信息！");
						end_autx.setText("");
						break;
					}
				} else {
					if (start_szm == null || start_szm.isEmpty()) {
						CommInterface.showToast(this,
								"抱歉，没有这列起点航班信息！");
						start_autx.setText("");
						break;
					}
				}
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				intent.setClass(PlaneQueryActivity.this,
						PlaneQueryListActivity.class);
				mybundle.putString("original", startinputString);
				mybundle.putString("terminal", endinputString);
				mybundle.putString("startszm", start_szm);
				mybundle.putString("endszm", end_szm);
				mybundle.putString("date", dateString);
			}
			// Both modes send their values inside the same Bundle, under the extra key
			// "parameter".
			intent.putExtra("parameter", mybundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.title_white_return_rl:
			PlaneQueryActivity.this.finish();
			break;
		default:
			break;
		}

	}
}
