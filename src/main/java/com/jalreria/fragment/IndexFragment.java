/*
 * Drives the app's home tab: a three-tab grid of shortcuts to other screens, a city and weather
 * header, and a ticker that rotates road-incident reports. At startup the location client reports
 * a city, which fills chooseCity and starts two background HTTP posts, one for weather and one for
 * road incidents. Each worker thread stores its JSON result in a field and posts a message code to
 * mHandler, which parses it on the main thread. A Timer then sends ROAD_REPORT every 8 seconds to
 * advance the ticker, and after 90 ticks the incident data is fetched again. The two list dialogs
 * let the user change the city or switch between the inner-city and inter-city incident feeds, and
 * each resets the ticker before fetching again.
 */
package com.jalreria.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.adapter.IndexGridViewAdapter;
import com.jalreria.gzcx.HighWayWeatherActivity;
import com.jalreria.gzcx.InfoOpenActivity;
import com.jalreria.gzcx.LAwExecutorActivity;
import com.jalreria.gzcx.LicenseQueryActivity;
import com.jalreria.gzcx.PhoneMapActivity;
import com.jalreria.gzcx.R;
import com.jalreria.gzcx.RoadAccidentDetailActvity;
import com.jalreria.gzcx.RoadSketchActivity;
import com.jalreria.gzcx.SearchServiceActivity;
import com.jalreria.gzcx.StartupActivity;
import com.jalreria.gzcx.SubscribeActivity;
import com.jalreria.gzcx.TrafficHeadLineActivity;
import com.jalreria.gzcx.TrafficInfoViewPagerActivity;
import com.jalreria.gzcx.WeatherActivity;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle callbacks, the dialog and grid listeners, and mHandler all run on the main thread,
 * while the HTTP workers only write a result field and then post a message code.
 */
public class IndexFragment extends Fragment {

	private View view;
	private GridView gv;
	private RadioGroup rp;
	private ImageView weather_iv;
	private LinearLayout road_sel_ll; // 选择路况
	private LinearLayout loc_ll; // 选择当前城市
	private TextView loc_tv, temperature_tv;
	private TextView road_sel_tv; // 选择的路况类型

	// textSwitch
	private LinearLayout road_scroll_ll;
	/**
	 * Slide animations used by circulateScroll: in brings report_tvb in from the bottom and out
	 * sends report_tva off the top.
	 */
	private Animation in, out;
	private TextView report_tva, report_tvb;
	/**
	 * Message code for one ticker step; codes 0 (weather parsed) and 1 (road data parsed) are used
	 * as bare literals.
	 */
	private static final int ROAD_REPORT = 2;

	/**
	 * One adapter per RadioGroup tab; adapterA is built in init, and adapterB and adapterC are
	 * built the first time their tab is checked and reused afterwards.
	 */
	private IndexGridViewAdapter adapterA, adapterB, adapterC;

	// location
	public static LocationClient mLocationClient = null;
	/**
	 * Receives location fixes from mLocationClient; it is registered in getCurrentLocation and
	 * unregistered in onDestroy.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * locCity is the located city with any trailing 市 removed, and chooseCity is the city used for
	 * requests; both are written by the location listener and chooseCity also by the city dialog.
	 */
	public static String locCity = null; // 定位到的城市
	public static String locDetail = null; // 定位到的详细地址
	public static String chooseCity = null; // 选择的城市
	/**
	 * Built from each fix in microdegrees, e.g. latitude 32.05 becomes 32050000.
	 */
	public static GeoPoint centerCoord = null; // 当前城市中心店坐标

	/**
	 * Ticker lines in display order; analyzeRoadInfo replaces it with a new list, and this list is
	 * what the report text views pass to the detail screen.
	 */
	private ArrayList<String> road_list = new ArrayList<String>(); // 路况滚动条信息
	private JSONObject resRoadInfoJsonObject = null; // 定位到城市路况信息
	private JSONObject resWeatherJsonObject = null; // 定位到城市天气信息
	private SimpleDateFormat dateFormat = null; // 时间格式化

	// timer信息数据
	private Timer timer = new Timer();
	/**
	 * Created in init and in onResume, and scheduled when road data arrives (message 1); onStop
	 * cancels and nulls both timer and task, because a cancelled Timer cannot be scheduled again.
	 */
	private TimerTask task = null;

	/**
	 * true selects the inner-city incident endpoint and its field names, false selects the
	 * inter-city one; set only by the road dialog.
	 */
	private boolean road_sel_flag = false; // 路况选择标记
	/**
	 * Index in road_list of the line report_tva shows next; it wraps to 0 when it reaches the list
	 * size.
	 */
	private int curIndex = 0;
	/**
	 * Ticker steps since the last fetch; at 90 steps of 8 seconds (12 minutes) the road data is
	 * requested again.
	 */
	private int time_count = 0;
	/**
	 * Which tab is checked (0, 1 or 2); nextActivity uses it to map a grid position to a screen.
	 */
	private int curGrid = 0; // 当前选中RadioGroup

	/**
	 * Both dialogs are built lazily on first use and then shown again with their lists and
	 * listeners kept.
	 */
	private AlertDialog choose_city_dialog = null;
	private AlertDialog road_sel_dialog = null; // 查看路况信息选择
	/**
	 * Acquired in init only when the WakeUp preference is set, and released in onDestroy.
	 */
	private PowerManager.WakeLock mLock = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_index, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order matters: init uses the views found by findIds, and setListeners attaches to
		// the in animation that init loads.
		findIds();
		init();
		setListeners();
	}

	private void setListeners() {
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				nextActivity(position);
			}

		});

		// Switching tabs swaps the adapter and column count; only the first tab keeps the road
		// ticker visible.
		rp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.fragment_index_rba:
					curGrid = 0;
					road_scroll_ll.setVisibility(View.VISIBLE);
					gv.setNumColumns(3);
					gv.setAdapter(adapterA);
					break;

				case R.id.fragment_index_rbb:
					curGrid = 1;
					road_scroll_ll.setVisibility(View.GONE);
					gv.setNumColumns(2);

					// The adapter is built here on first use so later switches to this tab reuse
					// it.
					if (adapterB == null) {
						String[] names = getResources().getStringArray(
								R.array.fragment_index_work_search);
						adapterB = new IndexGridViewAdapter(getActivity(),
								names, new int[] {
										R.drawable.selector_fragment_index_b_gv_iva,
										R.drawable.selector_fragment_index_b_gv_ivb });
						gv.setAdapter(adapterB);
					} else {
						gv.setAdapter(adapterB);
					}

					break;

				case R.id.fragment_index_rbc:
					curGrid = 2;
					road_scroll_ll.setVisibility(View.GONE);
					gv.setNumColumns(2);

					if (adapterC == null) {
						String[] names = getResources().getStringArray(
								R.array.fragment_index_info_open);
						adapterC = new IndexGridViewAdapter(getActivity(),
								names, new int[] {
										R.drawable.selector_fragment_index_c_gv_iva,
										R.drawable.selector_fragment_index_c_gv_ivb,
										R.drawable.selector_fragment_index_c_gv_ivc,
										R.drawable.selector_fragment_index_c_gv_ivd });
						gv.setAdapter(adapterC);
					} else {
						gv.setAdapter(adapterC);
					}

					break;
				default:
					break;
				}

			}
		});

		// When the incoming slide ends, report_tva is shown again and report_tvb hidden, so each
		// ticker step leaves a single line visible.
		in.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				report_tva.setVisibility(View.VISIBLE);
				report_tvb.setVisibility(View.GONE);
			}
		});

		// Opens the detail screen with the whole road_list only when real data is shown, that is
		// when the text contains no 数据加载中 and is not 暂无数据; report_tvb below follows the same rule.
		report_tva.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = report_tva.getText().toString();
				if (content != null && !content.contains("数据加载中")
						&& !content.equals("暂无数据")) {
					Intent intent = new Intent(getActivity(),
							RoadAccidentDetailActvity.class);
					intent.putStringArrayListExtra("detail", road_list);
					startActivity(intent);
				}
			}
		});

		report_tvb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = report_tvb.getText().toString();
				if (content != null && !content.contains("数据加载中")
						&& !content.equals("暂无数据")) {
					Intent intent = new Intent(getActivity(),
							RoadAccidentDetailActvity.class);
					intent.putStringArrayListExtra("detail", road_list);
					startActivity(intent);
				}
			}
		});

		road_sel_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseRoadDialog();

			}
		});

		loc_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseCityDialog();
			}
		});

		weather_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WeatherActivity.class));
			}
		});
	}

	/**
	 * On first call, builds and shows a dialog listing R.array.citys; later calls only show it
	 * again.
	 */
	private void chooseCityDialog() {
		if (choose_city_dialog == null) {
			choose_city_dialog = new AlertDialog.Builder(getActivity())
					.create();
			// show() comes before setContentView so that the dialog window exists and its content
			// is replaced by the custom city list.
			choose_city_dialog.show();

			Window window = choose_city_dialog.getWindow();
			window.setContentView(R.layout.dialog_choose_city);

			ListView city_lv = (ListView) window
					.findViewById(R.id.choose_city_lv);

			String[] citys = getResources().getStringArray(R.array.citys);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < citys.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", citys[i]);
				list.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
					R.layout.simple_list_tv_item, new String[] { "title" },
					new int[] { R.id.list_tv_item_tv });

			city_lv.setAdapter(adapter);

			city_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Reads the tapped row's "title" from the adapter's HashMap, so the choice is
					// the same text the row displays.
					chooseCity = ((HashMap<String, String>) ((Adapter) arg0
							.getAdapter()).getItem(arg2)).get("title");
					loc_tv.setText(chooseCity);
					temperature_tv.setText(getString(R.string.gaining));
					getWeather();

					// Incident data is fetched again for the new city only on the inner-city feed;
					// on the inter-city feed, picking a city refreshes only the weather.
					if (road_sel_flag) {
						resRoadInfoJsonObject = null;

						report_tva.setVisibility(View.VISIBLE);
						report_tvb.setVisibility(View.GONE);

						report_tva.setText(getString(R.string.data_loading));
						curIndex = 0;
						time_count = 0;
						if (road_list != null) {
							road_list.clear();
						}
						getRollData();
					}

					choose_city_dialog.dismiss();
				}

			});
		} else {
			choose_city_dialog.show();
		}
	}

	/**
	 * Reuses the city dialog layout with a changed title to list R.array.road_sel_lists; rows 0
	 * and 1 select the feed, and any other row does nothing.
	 */
	private void chooseRoadDialog() {
		if (road_sel_dialog == null) {
			road_sel_dialog = new AlertDialog.Builder(getActivity())
					.create();
			road_sel_dialog.show();

			Window window = road_sel_dialog.getWindow();
			window.setContentView(R.layout.dialog_choose_city);

			ListView road_sel_lv = (ListView) window
					.findViewById(R.id.choose_city_lv);

			TextView title_tv = (TextView) window
					.findViewById(R.id.choose_city_title_tv);
			title_tv.setText("选择路况");

			String[] roads = getResources().getStringArray(
					R.array.road_sel_lists);

			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < roads.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", roads[i]);
				list.add(map);
			}

			SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
					R.layout.simple_list_tv_item, new String[] { "title" },
					new int[] { R.id.list_tv_item_tv });

			road_sel_lv.setAdapter(adapter);

			road_sel_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// Both cases reset the ticker the same way (clear cached data, show the
					// loading text, zero curIndex and time_count, empty road_list) before
					// fetching; they differ only in the road_sel_flag value.
					switch (arg2) {

					// 本地网络
					case 0:
						road_sel_tv.setText(((HashMap<String, String>) ((Adapter) arg0
								.getAdapter()).getItem(arg2)).get("title"));
						// Row 0 selects the inner-city endpoint in getRollData and the lower-case
						// field names in analyzeRoadInfo.
						road_sel_flag = true;

						resRoadInfoJsonObject = null;

						report_tva.setVisibility(View.VISIBLE);
						report_tvb.setVisibility(View.GONE);

						report_tva.setText(getString(R.string.data_loading));
						curIndex = 0;
						time_count = 0;
						if (road_list != null) {
							road_list.clear();
						}

						getRollData();

						road_sel_dialog.dismiss();
						break;

					// 联网地区
					case 1:
						road_sel_tv.setText(((HashMap<String, String>) ((Adapter) arg0
								.getAdapter()).getItem(arg2)).get("title"));
						// Row 1 selects the inter-city endpoint and the capitalised field names.
						road_sel_flag = false;

						resRoadInfoJsonObject = null;

						report_tva.setVisibility(View.VISIBLE);
						report_tvb.setVisibility(View.GONE);

						report_tva.setText(getString(R.string.data_loading));
						curIndex = 0;
						time_count = 0;
						if (road_list != null) {
							road_list.clear();
						}

						getRollData();
						road_sel_dialog.dismiss();
						break;
					default:
						break;
					}

				}
			});
		} else {
			road_sel_dialog.show();
		}
	}

	/**
	 * Maps a grid position to a screen according to curGrid; on tab 0 and for positions 1 to 3 of
	 * tab 2, the screen is entered with a left-push transition.
	 */
	private void nextActivity(int position) {

		// Tab 0 positions 0 to 5 match the six icons given to adapterA in init.
		if (curGrid == 0) {
			Intent intent = new Intent();
			switch (position) {
			// 出行导航模块
			case 0:
				intent.setClass(getActivity(), PhoneMapActivity.class);
				break;
			// 紧急救援模块
			case 1:
				intent.setClass(getActivity(), SearchServiceActivity.class);
				break;
			// 高速路况模块
			case 2:
				intent.setClass(getActivity(), TrafficInfoViewPagerActivity.class);
				break;
			// 高速路段气象
			case 3:
				intent.setClass(getActivity(), HighWayWeatherActivity.class);
				break;
			// 指南
			case 4:
				intent.setClass(getActivity(), RoadSketchActivity.class);
				break;
			// 路况信息订阅
			case 5:
				intent.setClass(getActivity(), SubscribeActivity.class);
				break;
			default:
				break;
			}

			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

		} else if (curGrid == 1) {
			Intent intent = new Intent();
			switch (position) {
			case 0:
				intent.setClass(getActivity(), LAwExecutorActivity.class);
				break;
			case 1:
				intent.setClass(getActivity(), LicenseQueryActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			// Tab 2: position 0 opens the headline screen; positions 1 to 3 share one screen,
			// which gets the position as the int extra "title" to choose its content.
			switch (position) {
			// 路况简报
			case 0:
				intent.setClass(getActivity(), TrafficHeadLineActivity.class);
				startActivity(intent);
				break;
			// 其他信息公开
			case 1:
			case 2:
			case 3:
				intent.setClass(getActivity(), InfoOpenActivity.class);
				intent.putExtra("title", position);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 获取天气信息
	 */

	public void getWeather() {
		// Posts the city and device id to init.ws on a new thread, stores the JSON reply in
		// resWeatherJsonObject and sends message 0, so analyzeWeather reads it on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The city is taken from the text shown in loc_tv, so it must be set before this
				// call, as both callers do.
				params.add(new BasicNameValuePair("city", loc_tv.getText()
						.toString()));
				params.add(new BasicNameValuePair("device",
						StartupActivity.deviceId));

				HttpPostData httpPostData = new HttpPostData("init.ws", params);

				resWeatherJsonObject = httpPostData.upLoadPost();

				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void findIds() {
		gv = (GridView) view.findViewById(R.id.fragment_index_gv);
		rp = (RadioGroup) view.findViewById(R.id.fragment_index_rp);
		road_sel_ll = (LinearLayout) view.findViewById(R.id.fragment_index_sel_ll);
		road_sel_tv = (TextView) view.findViewById(R.id.fragment_index_road_sel_tv);
		loc_ll = (LinearLayout) view.findViewById(R.id.fragment_index_loc_ll);
		loc_tv = (TextView) view.findViewById(R.id.fragment_index_loc_city_tv);
		temperature_tv = (TextView) view
				.findViewById(R.id.fragment_index_loc_temperature_tv);
		weather_iv = (ImageView) view
				.findViewById(R.id.fragment_index_weather_iv);
		road_scroll_ll = (LinearLayout) view.findViewById(R.id.fragment_index_ll);
		report_tva = (TextView) view
				.findViewById(R.id.fragment_index_road_report_tva);
		report_tvb = (TextView) view
				.findViewById(R.id.fragment_index_road_report_tvb);
	}

	/**
	 * 功能简介 : 初始化
	 * 
	 */
	private void init() {
		// Both incident feeds' date fields are parsed and reformatted with this pattern, e.g.
		// "2024-01-05 08:30".
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		SharedPreferences shareData = getActivity().getSharedPreferences(
				"GzcxSetting", Context.MODE_PRIVATE);
		// When the saved WakeUp setting is true, a screen-dim wake lock keeps the screen on while
		// this fragment exists.
		boolean isWakeUp = shareData.getBoolean("WakeUp", false);
		if (isWakeUp) {

			PowerManager pManager = (PowerManager) getActivity()
					.getSystemService(Context.POWER_SERVICE);
			mLock = pManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "Gzcx");
			mLock.acquire();
		}

		// 定位到当前城市
		getCurrentLocation();

		in = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_bottom_in);
		out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_out);

		// This first task is scheduled only when road data arrives (message 1), so the ticker does
		// not start before there is data.
		task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(ROAD_REPORT);
			}
		};

		// The tab is checked before setListeners runs, so the change listener does not fire here
		// and adapterA is attached directly below.
		rp.check(R.id.fragment_index_rba);
		String[] walkService = getResources().getStringArray(R.array.fragment_index_go_service);
		adapterA = new IndexGridViewAdapter(getActivity(), walkService,
				new int[] { R.drawable.selector_fragment_index_a_gv_iva,
						R.drawable.selector_fragment_index_a_gv_ivb,
						R.drawable.selector_fragment_index_a_gv_ivc,
						R.drawable.selector_fragment_index_a_gv_ivd,
						R.drawable.selector_fragment_index_a_gv_ive,
						R.drawable.selector_fragment_index_a_gv_ivf });

		gv.setAdapter(adapterA);
	}

	/* 获取当前停留位置 */
	private void getCurrentLocation() {
		// The client is built on the application context and kept in a static field; onDestroy
		// unregisters the listener and stops it.
		mLocationClient = new LocationClient(getActivity()
				.getApplicationContext()); // 声明LocationClient类
		locationOption();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();
	}

	/* 定位参数设置 */
	private void locationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		option.setCoorType("bd09ll"); // 设置定位结果类型，可选gcj02（国测局经纬度坐标系)/bd09（百度墨卡托坐标系）/// bd09ll（百度经纬度坐标系）

		// 10分扫描一次
		option.setScanSpan(600000);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPriority(2);
		option.setPoiDistance(1000.0f);
		option.setPoiExtraInfo(false);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 功能简介 : 返回定位信息
	 * */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Each fix recomputes centerCoord, the location fields and the shown city, then requests
		 * road data and weather again.
		 */
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				centerCoord = new GeoPoint(
						(int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));

				// The previous located city is kept so a new fix can tell whether chooseCity still
				// follows the location.
				String lastCity = locCity;
				locDetail = location.getAddrStr();
				locCity = location.getCity();
				// 去掉"城市"字眼儿
				if (locCity != null) {
					// Example: 南京市 becomes 南京.
					if (locCity.endsWith("市")) {
						locCity = locCity
								.substring(0, locCity.length() - 1);
					}
				}
				// A location fix fills chooseCity, and moves it along with the located city, only
				// while the user has not picked another city from the dialog.
				if (chooseCity == null || chooseCity.equals(lastCity)) {
					chooseCity = locCity;
				}
				// Road data is fetched on every fix, with the feed chosen by road_sel_flag.
				getRollData();
				if (chooseCity == null) {
					chooseCity = locCity;
				}

				if (chooseCity == null) {
					loc_tv.setText("无法定位");
				} else {
					loc_tv.setText(chooseCity);
				}

				getWeather();
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}
	}

	// 获取路况滚动数据
	public void getRollData() {

		// Runs the request on a new thread, stores the reply in resRoadInfoJsonObject and sends
		// message 1, after which analyzeRoadInfo parses it and the ticker timer is scheduled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("device",
						StartupActivity.deviceId));
				// The request uses the chosen city (the located one until the user picks another),
				// and falls back to "南京" when it is null or empty.
				if (chooseCity != null && !chooseCity.isEmpty()) {

					params.add(new BasicNameValuePair("city", chooseCity));
				} else {

					params.add(new BasicNameValuePair("city", "南京"));
				}

				HttpPostData httpPostData = null;
				// The feed is chosen by road_sel_flag as it stands when this thread runs, not when
				// getRollData was called.
				if (road_sel_flag) {
					httpPostData = new HttpPostData(
							"getInnerCityIncident.ws", params);
				} else {
					httpPostData = new HttpPostData(
							"getInterCityIncident.ws", params);
				}

				// The reply is written to the shared field before the message is sent, so the
				// handler reads this result.
				resRoadInfoJsonObject = httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 功能介绍：发送handle
	 */
	private Handler mHandler = new Handler() {

		// Dispatches on the message code: 0 parses weather, 1 parses road data and starts the
		// ticker timer, ROAD_REPORT advances the ticker; a JSONException is printed and any other
		// exception is dropped.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				switch (msg.what) {
				// 设置天气信息
				case 0:
					analyzeWeather();
					break;

				case 1:
					analyzeRoadInfo();
					if (timer != null && task != null) {
						// First run 2 seconds after the data arrives, then every 8 seconds.
						timer.schedule(task, 2000, 8000);
					}
					break;
				// 设置滚动信息
				case ROAD_REPORT:
					circulateScroll();
					curIndex++;
					time_count++;
					if (curIndex == road_list.size()) {
						curIndex = 0;
					}

					// 滚动90次后重新获取路况数据
					if (time_count >= 30 * 3) {
						// Reached after 90 steps (about 12 minutes); the ticker is reset to the
						// loading text before the data is fetched again.
						time_count = 0;
						report_tva.clearAnimation();
						report_tvb.clearAnimation();

						report_tva.setVisibility(View.VISIBLE);
						report_tvb.setVisibility(View.GONE);
						report_tva.setText(getString(R.string.data_loading));

						// onStop is called here to cancel and null the timer and task; the block
						// below then builds new ones, which message 1 schedules once the new data
						// arrives.
						onStop();
						if (timer == null && task == null) {
							timer = new Timer();
							task = new TimerTask() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(ROAD_REPORT);
								}
							};
						}
						getRollData();
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
		}
	};

	/**
	 * 功能介绍：解析天气信息
	 */
	private void analyzeWeather() throws JSONException {
		// A null reply (failed request) shows 暂无; a reply without a weather object, or without
		// both temperatures, leaves the header unchanged.
		if (resWeatherJsonObject != null) {
			if (resWeatherJsonObject.has("weather")) {
				JSONObject sonJsonObject = resWeatherJsonObject
						.getJSONObject("weather");

				if (sonJsonObject.has("tempDown")
						&& sonJsonObject.has("tempUp")) {
					// 最低温和最高温
					String tempRange = sonJsonObject.getString("tempDown")
							.substring(
									0,
									sonJsonObject.getString("tempDown")
											.length() - 1)
							+ "~" + sonJsonObject.getString("tempUp");
					// The low temperature loses its last character before being joined to the high
					// one, e.g. "3℃" and "10℃" give "3~10℃"; a literal "null" in either value
					// shows 暂无 instead.
					if (tempRange.contains("null")) {
						temperature_tv.setText("暂无");
					} else {
						temperature_tv.setText(tempRange);
					}

					// 天气状态图标
					if (sonJsonObject.has("status")) {
						// The icon follows the status text; see setWeatherIcon for the order the
						// keywords are checked in.
						setWeatherIcon(sonJsonObject.getString("status"));
					}

					// 实时温度
					if (sonJsonObject.has("tgd")) {
						// The trailing ℃ is removed from the reading taken from tgd.
						String realTemp = sonJsonObject.getString("tgd");
						if (realTemp.endsWith("℃")) {
							realTemp = realTemp.substring(0,
									realTemp.indexOf("℃"));
						}
					}
				}
			}
		} else {
			temperature_tv.setText("暂无");
		}
	}

	// 根据天气状态设置天气图标
	private void setWeatherIcon(String status) {
		// Checks run in a fixed order and the first match wins, so a status containing both 晴 and
		// 雨 gets the sun icon; unmatched text falls back to the cloudy icon.
		if (status.contains("晴")) {
			weather_iv.setBackgroundResource(R.drawable.weather_sun);
		} else if (status.contains("阴")) {
			weather_iv.setBackgroundResource(R.drawable.weather_moon);
		} else if (status.contains("多云")) {
			weather_iv.setBackgroundResource(R.drawable.weather_cloudy);
		} else if (status.contains("雨")) {
			weather_iv.setBackgroundResource(R.drawable.weather_rain);
		} else if (status.contains("雾")) {
			weather_iv.setBackgroundResource(R.drawable.weather_fog);
		} else if (status.contains("雪")) {
			weather_iv.setBackgroundResource(R.drawable.weather_snow);
		} else {
			weather_iv.setBackgroundResource(R.drawable.weather_cloudy);
		}
	}

	/**
	 * 功能介绍：循环滚动路况信息
	 */
	public void circulateScroll() {
		// Does nothing while road_list is empty, so the loading or 暂无数据 text stays in place.
		if (road_list.size() != 0) {
			if (curIndex != 0) {
				report_tvb.setVisibility(View.VISIBLE);
			}
			// report_tva gets the current line and slides out; report_tvb gets the previous line
			// and slides in, and the in listener then puts report_tva back as the only visible
			// view.
			report_tva.setText(road_list.get(curIndex));

			// At index 0 there is no previous line, so only report_tva animates and report_tvb
			// stays hidden.
			if (curIndex - 1 >= 0) {
				report_tvb.setText(road_list.get(curIndex - 1));
				report_tvb.startAnimation(in);
			}
			report_tva.startAnimation(out);
		}
	}

	/**
	 * 功能介绍：解析路况信息
	 */
	private void analyzeRoadInfo() throws JSONException {
		if (resRoadInfoJsonObject != null
				&& resRoadInfoJsonObject.has("Report")) {
			// A new list replaces road_list and curIndex restarts, so the ticker begins at the
			// first event of the new reply.
			road_list = new ArrayList<String>();
			curIndex = 0;
			JSONArray sonArray = resRoadInfoJsonObject.getJSONArray("Report");
			int nums = sonArray.length(); // 事件数量
			if (nums == 0) {
				report_tva.setText("暂无数据");
				return;
			}
			// The inter-city reply uses capitalised keys (Type, RoadName, Content, StartDate); the
			// inner-city reply uses lower-case keys (type, road, content, time).
			if (!road_sel_flag) {
				for (int i = 0; i < nums; i++) {
					JSONObject childJsonObject = sonArray.getJSONObject(i);
					String type = "";

					if (childJsonObject.has("Type")) {
						// A Type starting with "15" gets the 养护施工 tag and any other Type gets
						// 突发事件; with no Type field the line has no tag.
						if (childJsonObject.getString("Type").startsWith("15")) {
							type = "【养护施工】";
						} else {
							type = "【突发事件】";
						}
					}

					// 获取该条路况名字
					String scroll_str = "";
					// The road name is put in parentheses before the content when it is not empty,
					// e.g. "【突发事件】(G2)content".
					if (childJsonObject.getString("RoadName").length() > 0) {
						scroll_str = type + "("
								+ childJsonObject.getString("RoadName") + ")"
								+ childJsonObject.getString("Content") + "\n";
					} else {
						scroll_str = type
								+ childJsonObject.getString("Content") + "\n";
					}
					// These strings are literal backslash sequences (backslash r backslash n,
					// backslash t) found in the text, not control characters, and they are
					// removed.
					if (scroll_str.contains("\\r\\n")) {
						scroll_str = scroll_str.replace("\\r\\n", "");
					}
					if (scroll_str.contains("\\t")) {
						scroll_str = scroll_str.replace("\\t", "");
					}

					// 添加发布时间
					if (scroll_str != null && scroll_str.length() > 0) {
						Date date = null;
						try {
							// When the date parses, the line gets the date and its position, e.g.
							// the 3rd of 7 events ends "  [第3条/共7条]"; on a ParseException the line
							// is kept without the date and position.
							date = dateFormat.parse(childJsonObject
									.getString("StartDate"));

							scroll_str += dateFormat.format(date)
									+ "  ["
									+ "第"
									+ String.valueOf(i + 1)
									+ "条"
									+ "/"
									+ "共"
									+ String.valueOf(nums)
									+ "条]";
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					road_list.add(scroll_str);
				}

				if (road_list.size() == 0) {
					report_tva.setText("全省高速畅通");
				}
			} else {

				// Events missing road or content are skipped, but positions still count from the
				// full array, so a shown line can read 第3条 when it is the second line listed.
				for (int i = 0; i < nums; i++) {

					JSONObject childJsonObject = sonArray.getJSONObject(i);
					String type = "";
					// Here the maintenance tag needs type to equal "15" exactly, unlike the
					// inter-city branch, which checks the prefix.
					if (childJsonObject.has("road")
							&& childJsonObject.has("content")) {
						if (childJsonObject.has("type")) {
							if (childJsonObject.getString("type").equals("15")) {
								type = "【养护施工】";
							} else {
								type = "【突发事件】";
							}
						}
						// Each inner-city line is also prefixed with the chosen city, e.g.
						// "【养护施工】南京:".
						if (chooseCity != null && !chooseCity.equals("无法定位")) {
							type += chooseCity + ":";
						}

						// 获取该条路况名字
						String scroll_str = "";
						if (childJsonObject.getString("road").length() > 0) {
							scroll_str = type + "("
									+ childJsonObject.getString("road") + ")"
									+ childJsonObject.getString("content")
									+ "\n";
						} else {
							scroll_str = type
									+ childJsonObject.getString("content")
									+ "\n";
						}
						if (scroll_str.contains("\\r\\n")) {
							scroll_str = scroll_str.replace("\\r\\n", "");
						}
						if (scroll_str.contains("\\t")) {
							scroll_str = scroll_str.replace("\\t", "");
						}

						// 添加发布时间
						if (scroll_str != null && scroll_str.length() > 0) {
							Date date = null;
							try {
								date = dateFormat.parse(childJsonObject
										.getString("time"));

								scroll_str += dateFormat.format(date)
										+ "  ["
										+ "第"
										+ String.valueOf(i + 1)
										+ "条"
										+ "/"
										+ "共"
										+ String.valueOf(nums)
										+ "条]";
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						road_list.add(scroll_str);
					}
				}
			}
		} else {
			report_tva.setText("暂无数据");
		}

	}

	/**
	 * Cancels the ticker timer and its task and nulls both; onResume and the refresh step in
	 * mHandler test for null to rebuild them.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The wake lock and the location client are held for as long as the home tab lives.
		if (mLock != null && mLock.isHeld()) {
			mLock.release();
		}
		// The listener is unregistered before the client is stopped, so no fix reaches this
		// fragment after it is destroyed.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds and starts the ticker after onStop has nulled it; on the first resume after
		// init both are non-null, so nothing is scheduled here and message 1 starts the ticker
		// instead.
		if (timer == null && task == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(ROAD_REPORT);
				}
			};

			if (timer != null && task != null) {
				timer.schedule(task, 2000, 8000);
			}
		}
	}
}
