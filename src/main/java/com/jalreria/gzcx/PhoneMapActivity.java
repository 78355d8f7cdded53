/*
 * Embeds a map activity inside this screen and fills that map with markers built from server
 * queries and map-SDK nearby searches. It reaches the embedded map only through static fields of
 * BaiduMapActivity. Taps in a two-level side menu, a horizontal bottom list, a keyword box and a
 * few buttons start a worker thread that posts to a web service (getPOI.ws, trafficInfoInMap.ws,
 * getInterCityIncident.ws or findTaxi.ws) and stores the JSON reply in a field. The thread then
 * sends a message code to mHandler, which parses that field on the main thread into an overlay. A
 * ticker thread drives a progress bar until the handler clears the shared threadIsRun flag. Most
 * overlay rebuilds first clear every map overlay and re-add the location overlay, and a measuring
 * mode joins tapped points with lines and a running distance.
 */
package com.jalreria.gzcx;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.control.HorizontalListView;
import com.jalreria.data.CusBusPoiOverlay;
import com.jalreria.data.LeftListItemData;
import com.jalreria.data.LeftRightAdapterA;
import com.jalreria.data.LeftRightAdapterB;
import com.jalreria.data.LeftRightAdapterC;
import com.jalreria.data.LeftRightAdapterD;
import com.jalreria.data.LeftRightAdapterE;
import com.jalreria.data.MapDownAdapter;
import com.jalreria.data.MapTraConLvItemAdapter;
import com.jalreria.data.NearPoiOverlay;
import com.jalreria.data.PopOverlay;
import com.jalreria.data.ProConPopOverlay;
import com.jalreria.data.SzTaxiPopOverlay;
import com.jalreria.fragment.IndexFragment;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BitmapAddNum;

/**
 * An ActivityGroup, so it can host BaiduMapActivity's window inside its own layout; clicks on the
 * return, mode, search bar, traffic control, taxi and clear views all come through onClick. The
 * public static views and overlays are shared by every instance of this class and can be reached
 * without an instance.
 */
public class PhoneMapActivity extends ActivityGroup implements View.OnClickListener {

	/** 父容器 */
	private LinearLayout container_ll;
	/** 返回 */
	private RelativeLayout return_rl;
	/** 左边收缩 */
	private LinearLayout left_ll;
	/** 左边收缩开关 */
	public static CheckBox left_cb;

	/** 类型listview */
	private ListView left_lva;
	/** 类型详细listview */
	private ListView left_lvb;
	/** 定位开关 */
	public CheckBox loc_cb;
	/** 切换地图模式 */
	private ImageView mode_iv;
	/** 定位位置 */
	private TextView loc_tv;
	/** 底部滑出 */
	public static SlidingDrawer down_sd, down_sda;
	/**
	 * Its click listener is set to null in setListeners.
	 */
	private LinearLayout bottom_ll;

	/** 下sd软键盘开关 */
	public static boolean keySearchFlag = false;

	/** 关键字搜索标题 */
	private TextView downSd_tv;
	/** 下方滑动listview */
	private HorizontalListView down_horizon_lv;
	/** 下方滑动listview的适配器 */
	private MapDownAdapter mapDownAdapterD;
	/** 所有清除箭头 */
	public static ImageView clear_iv;
	/** 左侧滑动范围 */
	private RelativeLayout left_rl;
	/** 底部搜索工具条 */
	private LinearLayout search_ll;
	/** 搜索框 */
	private EditText search_et;
	/** 第二栏列表 */
	private LinearLayout leftLvB_ll;
	/** 交通管制 */
	private ImageView traControl_iv;
	/** 苏州出租车 */
	private ImageView taxi_iv;
	/** 测量 */
	public CheckBox measure_cb;
	/** 测量显示框 */
	private LinearLayout measure_ll;
	/** 测量距离 */
	private TextView measure_tv;

	/** JSON数据 */
	private JSONObject resJsonObject = null;
	/** 交通管制数据 */
	private JSONObject resControlObject = null;
	/** 苏州出租车 */
	private JSONObject resSzTaxiObject = null;
	/**
	 * Reply from getInterCityIncident.ws, written by the provinceRoadCon worker thread and read by
	 * analyzeProCon when message 5 arrives.
	 */
	private JSONObject resProConObject = null;

	/** 切换地图模式 */
	private AlertDialog mapModelDialog;
	/** 三级 */
	private LeftListItemData leftAdapterA;
	/** 二级 */
	private LeftRightAdapterA leftRightAdapterA;
	/**
	 * With leftRightAdapterA, these five back the second-level list; a first-level tap on
	 * positions 4 to 8 puts the matching one into left_lvb, and leftLastClick later tells the
	 * second-level handler which one is showing.
	 */
	private LeftRightAdapterB leftRightAdapterB;
	private LeftRightAdapterC leftRightAdapterC;
	private LeftRightAdapterD leftRightAdapterD;
	private LeftRightAdapterE leftRightAdapterE;
	/** 遮罩层 */
	public static ProgressDialog mProgressDialog = null;

	/** listView出现的动画和消失的动画 */
	private Animation left_right_anm, right_left_anm;

	/** 公交覆盖层 */
	public static CusBusPoiOverlay busPoiOverlay = null;

	/** 底部弹窗关闭弹窗 */
	private AlertDialog alertDialog = null;
	/** 交通管制图标 */
	private Drawable traControl_default = null;

	/**
	 * Position of the last first-level tap, -1 before any. A second tap on the same position while
	 * the second panel is visible closes that panel instead of reopening it.
	 */
	private int leftLastClick = -1;

	/** 标注覆盖图层 */
	public static SzTaxiPopOverlay szTaxiOverlay = null;
	/** 全省道路管制覆盖层 */
	public static ProConPopOverlay proConPopOverlay;
	/** 等级 */
	private int level = 3;
	/** 测量距离存放 */
	private ArrayList<GeoPoint> measureLists;

	/** 地图覆盖物 */
	private ItemizedOverlay<OverlayItem> measureItems;
	/** 浮层显示 */
	private GraphicsOverlay graphicsOverlay;
	/** 存放总的测量距离 */
	private double measureDistance = 0;
	/** 定位交通管制 */
	private GraphicsOverlay proConGraphicsOverlay;

	/** 交通管制时的进度条设置 */
	private ProgressBar progressBar = null;
	/** 交通管制时进度条 */
	private int progress = 0;
	/**
	 * Null until the first startProgress call; each handler result case checks it before stopping
	 * the ticker.
	 */
	private Thread progressThread = null;
	/**
	 * Loop condition for every ticker thread startProgress creates, so a single false write from
	 * the handler stops all of them; it is static and so shared by all instances.
	 */
	public static boolean threadIsRun = true;
	/** 服务搜索 */
	private String busStrFlag = null;
	/** 地图点击事件 */
	private MKMapTouchListener mapTouchListener = null;

	/** 地图产生数据 */
	private Handler mHandler = new Handler() {
		// Message codes: 0 general POI reply, 3 bus POI reply, 1 city traffic control reply, 2
		// taxi reply, 5 province-wide road control reply, 4 progress tick. The handler is created
		// while the activity is being constructed, so these cases run on the main thread and can
		// touch views and the map.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 正常处理
				case 0:
					poiCustomer(false);
					if (progressThread != null) {
						threadIsRun = false;
					}
					break;
				// 交通管制数据加载
				case 1:
					analyzeTraControlData();
					if (progressThread != null) {
						threadIsRun = false;
					}
					break;
				// 苏州出租车
				case 2:
					analyzeSzTaxiData();
					if (progressThread != null) {
						threadIsRun = false;
					}
					break;
				// 承载公交
				case 3:
					poiCustomer(true);
					if (progressThread != null) {
						threadIsRun = false;
					}
					break;
				// 交通管制的进度条
				case 4:
					if (threadIsRun) {
						// Ticks arrive about every 70 ms while the ticker runs; a tick that lands
						// after the flag is cleared resets the bar to 0.
						progressBar.setProgress(progress);
					} else {
						progressBar.setProgress(0);
					}
					break;
				// 全省道路管制信息
				case 5:
					analyzeProCon();
					if (progressThread != null) {
						threadIsRun = false;
					}
					break;
				default:
					break;
				}
				// Runs after every message, ticks included; cancel happens only when the dialog is
				// actually showing.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
			} catch (Exception e) {
				// Exceptions from the analyze methods end here, including the JSONException
				// analyzeProCon declares. The rest of that case and the dialog cancel above are
				// then skipped for that message, so the ticker is stopped here.
				e.printStackTrace();
				threadIsRun = false;
			}
			super.handleMessage(msg);
		}
	};

	/** GPS定位监听器 */
	private LocationListener locationListener = new LocationListener() {

		// Each fix from the GPS updates requested in onClick, at most every 25 s or 50 m, sends a
		// fresh taxi request.
		@Override
		public void onLocationChanged(Location location) {

			// 获取出租车信息
			getTaxiData(location);
		}

		// All branches are empty, so provider status changes have no effect.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			switch (status) {
			case LocationProvider.AVAILABLE:

				break;
			case LocationProvider.OUT_OF_SERVICE:

				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:

				break;

			default:
				break;
			}
		}

		// Turning the provider back on, for example from the settings screen gpsDialog opens,
		// fetches taxis around that provider's last known fix; getTaxiData shows a toast if that
		// fix is null.
		@Override
		public void onProviderEnabled(String provider) {

			Location location = locationManager
					.getLastKnownLocation(provider);
			getTaxiData(location);
		}

		// No-op.
		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 定位管理器 */
	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android only accepts window features before content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_map);
		// findIds must run first because initialize writes to loc_tv, taxi_iv and reads left_ll.
		findIds();
		// initialize starts BaiduMapActivity through containMap, and setListeners dereferences
		// BaiduMapActivity.mMapView. Keep this order.
		initialize();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// The taxi button's location updates end with the screen.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	/**
	 * Binds every view by id. The static fields left_cb, down_sd, down_sda and clear_iv are
	 * overwritten each time an instance is created; downSd_tv is looked up inside down_sda.
	 */
	private void findIds() {

		container_ll = (LinearLayout) findViewById(R.id.phone_map_container_ll);
		return_rl = (RelativeLayout) findViewById(R.id.phone_map_return_rl);
		left_ll = (LinearLayout) findViewById(R.id.phone_map_left_ll);
		left_cb = (CheckBox) findViewById(R.id.phone_map_left_cb);
		left_lva = (ListView) findViewById(R.id.phone_map_left_lva);
		left_lvb = (ListView) findViewById(R.id.phone_map_left_lvb);
		loc_cb = (CheckBox) findViewById(R.id.phone_map_loc_cb);
		mode_iv = (ImageView) findViewById(R.id.phone_map_mode_iv);
		loc_tv = (TextView) findViewById(R.id.phone_map_loc_tv);
		down_sd = (SlidingDrawer) findViewById(R.id.phone_map_sd);
		down_sda = (SlidingDrawer) findViewById(R.id.phone_map_sdb);
		downSd_tv = (TextView) down_sda.findViewById(R.id.phone_map_sdb_tva);
		down_horizon_lv = (HorizontalListView) findViewById(R.id.map_sd_content_lv);
		clear_iv = (ImageView) findViewById(R.id.phone_map_clear_iv);
		left_rl = (RelativeLayout) findViewById(R.id.phone_map_left_rl);
		search_ll = (LinearLayout) findViewById(R.id.phone_map_search_ll);
		search_et = (EditText) findViewById(R.id.phone_map_search_et);
		leftLvB_ll = (LinearLayout) findViewById(R.id.phone_map_left_lvb_ll);
		traControl_iv = (ImageView) findViewById(R.id.phone_map_traffic_control_iv);
		taxi_iv = (ImageView) findViewById(R.id.phone_map_sz_taxi_iv);
		measure_cb = (CheckBox) findViewById(R.id.phone_map_measure_cb);
		bottom_ll = (LinearLayout) findViewById(R.id.phone_map_bottom_ll);
		measure_ll = (LinearLayout) findViewById(R.id.phone_map_measure_ll);
		measure_tv = (TextView) findViewById(R.id.phone_map_measure_tv);
		progressBar = (ProgressBar) findViewById(R.id.phone_map_pb);
	}
	/** 启动进度条 */
	private void startProgress() {
		
		// Counter and flag reset before each new thread. A ticker from an earlier call that has
		// not yet left its loop shares this flag and counter.
		progress = 0;
		threadIsRun = true;
		progressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// One step per pass: increment, sleep 70 ms, post tick code 4, so after about 0.7
				// s progress is 10. An interrupt is printed and the loop carries on.
				while (threadIsRun) {
					try {
						progress++;
						Thread.sleep(70);
						mHandler.sendEmptyMessage(4);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		progressThread.start();
	}

	private void initialize() {
		// Any location text containing "null" anywhere falls back to the failure message.
		if (IndexFragment.locDetail != null
				&& !IndexFragment.locDetail.contains("null")) {
			loc_tv.setText(IndexFragment.locDetail);
		} else {
			loc_tv.setText("无法定位!");
		}

		// 判断是否是苏州市
		if (IndexFragment.chooseCity != null
				&& IndexFragment.chooseCity.equals("苏州")) {
			// Only this city choice makes the taxi button visible; otherwise it keeps its layout
			// visibility.
			taxi_iv.setVisibility(View.VISIBLE);
		}

		// Created here because drawGeometry and the clear and measure handlers use it without a
		// null check.
		measureLists = new ArrayList<GeoPoint>();
		/** 等待控件 */
		mProgressDialog = new ProgressDialog(this);
		// This dialog is only cancelled in this file, from mHandler after each message.
		mProgressDialog.setMessage(getString(R.string.load_hard));

		containMap();
		// lvData builds the adapters the item click handlers use; leftAnimation reads left_ll's
		// width.
		lvData();
		leftAnimation();
	}

	/**
	 * Adapters are built once; the five second-level ones are only swapped into left_lvb on a
	 * first-level tap.
	 */
	private void lvData() {

		leftAdapterA = new LeftListItemData(this);
		left_lva.setAdapter(leftAdapterA);
		leftRightAdapterA = new LeftRightAdapterA(this);
		leftRightAdapterB = new LeftRightAdapterB(this);
		leftRightAdapterC = new LeftRightAdapterC(this);
		leftRightAdapterD = new LeftRightAdapterD(this);
		leftRightAdapterE = new LeftRightAdapterE(this);
	}

	private void leftAnimation() {
		// Called from onCreate, before the first layout pass, when getWidth() returns 0, so the
		// slide-in runs from x -80 to 0 over 100 ms and the slide-out from 0 to -80.
		left_right_anm = new TranslateAnimation(-80, left_ll.getWidth(), 0, 0);
		left_right_anm.setDuration(100);
		left_right_anm
				.setInterpolator(AnimationUtils.loadInterpolator(this,
						android.R.anim.linear_interpolator));

		right_left_anm = new TranslateAnimation(left_ll.getWidth(), -80, 0, 0);
		right_left_anm.setDuration(100);
		right_left_anm.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_interpolator));
	}

	private void setListeners() {

		return_rl.setOnClickListener(this);

		// Checking zooms to 17 on the current center coordinate; unchecking zooms out to 8.5 on a
		// fixed point. Code paths below also call setChecked(true), which runs this and starts an
		// animation that onMapAnimationFinish reacts to.
		loc_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					BaiduMapActivity.mMapView.getController().setZoom(17);
					BaiduMapActivity.mMapView
							.getController()
							.animateTo(IndexFragment.centerCoord);
				} else {
					BaiduMapActivity.mMapView.getController().setZoom(8.5f);
					// Latitude then longitude in microdegrees, the same units the parsers below
					// get by multiplying degrees by 1E6.
					GeoPoint center_pt = new GeoPoint(33249864, 119271903);
					BaiduMapActivity.mMapView.getController().animateTo(
							center_pt);
				}

				BaiduMapActivity.mMapView.refresh();
			}
		});

		// Only unchecking does work: the measurement is reset and every overlay cleared, then the
		// location overlay is re-added. Checking waits for the next map tap in onMapClick.
		measure_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (!isChecked) {

					measureDistance = 0;
					measure_ll.setVisibility(View.GONE);
					measureLists.clear();

					measureDistance = 0;
					BaiduMapActivity.mMapView.getOverlays().clear();
					addMapLocOverlay();
					BaiduMapActivity.mMapView.refresh();

					clear_iv.setVisibility(View.INVISIBLE);
				}
			}
		});
		mode_iv.setOnClickListener(this);
		clear_iv.setOnClickListener(this);
		search_ll.setOnClickListener(this);
		traControl_iv.setOnClickListener(this);
		taxi_iv.setOnClickListener(this);

		// 去除底部抽屉Listener事件
		bottom_ll.setOnClickListener(null);

		// Returns false, so the key still reaches the EditText's default handling.
		search_et.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter hides the box, shows the search bar, centers at zoom 17, installs a new
				// type-3 bottom adapter, hides the keyboard and searches the typed text within
				// 2000 around the center coordinate.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					// 关闭左边滑出开关
					left_cb.setChecked(false);
					// 设置底部关键字搜索滑出语句
					keySearchFlag = true;
					search_et.setVisibility(View.INVISIBLE);
					search_ll.setVisibility(View.VISIBLE);
					// 移动到中心
					BaiduMapActivity.mMapView.getController().setZoom(17);
					BaiduMapActivity.mMapView.getController().animateTo(
							IndexFragment.centerCoord);

					// 访问控件3
					mapDownAdapterD = new MapDownAdapter(
							PhoneMapActivity.this, 3);
					down_horizon_lv.setAdapter(mapDownAdapterD);

					// 关闭软件盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// 根据关键字搜索地图
					BaiduMapActivity.mSearch.poiSearchNearBy(
							search_et.getText().toString(),
							IndexFragment.centerCoord, 2000);
					// Cleared after the search has read the text.
					search_et.setText("");
				}
				return false;
			}
		});

		// Registered with BaiduMapActivity.mBMapMan; only the animation-finish callback does
		// anything.
		BaiduMapActivity.mMapView.regMapViewListener(
				BaiduMapActivity.mBMapMan, new MKMapViewListener() {

					@Override
					public void onMapMoveFinish() {
					}

					@Override
					public void onMapLoadFinish() {
					}

					// busStrFlag is set only by first-level position 0 when the location toggle
					// was off; checking the toggle starts an animation, and the request is sent
					// here so getCustomerPoi reads the map bounds after the move. Clearing it
					// keeps later animations from repeating the request.
					@Override
					public void onMapAnimationFinish() {
						// 如果是服务点击搜索时进入以下代码
						if (busStrFlag != null) {

							getCustomerPoi(busStrFlag);
							busStrFlag = null;
						}
					}

					@Override
					public void onGetCurrentMap(Bitmap arg0) {
					}

					@Override
					public void onClickMapPoi(MapPoi arg0) {
					}
				});

		// 左滑动时动态切换Checkbox
		left_rl.setOnClickListener(new View.OnClickListener() {

			// Toggling the checkbox runs the left_cb listener, which shows or hides the panel.
			@Override
			public void onClick(View v) {
				left_cb.setChecked(!left_cb.isChecked());
			}
		});
		// 切换左边滑出栏开关
		left_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Shows the panel with the slide-in animation or hides it with the slide-out;
			// isChecked() here has the same value as the isChecked argument.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (left_cb.isChecked()) {
					left_ll.setVisibility(View.VISIBLE);
					left_ll.startAnimation(left_right_anm);
				} else {
					left_ll.setVisibility(View.INVISIBLE);
					left_ll.startAnimation(right_left_anm);
				}
			}
		});
		// 切换到三级数据
		left_lva.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Highlights the tapped row before deciding whether the second panel opens.
				leftAdapterA.setPosition(arg2);
				leftAdapterA.notifyDataSetChanged();
				// 不是同一个listview
				if (!(leftLastClick == arg2 && leftLvB_ll.getVisibility() == View.VISIBLE)) {
					// For example, tapping position 5 twice: the first tap shows the panel with
					// adapter B, the second hides it and resets the highlight to -1.
					leftLvB_ll.setVisibility(View.VISIBLE);
				} else {
					leftLvB_ll.setVisibility(View.GONE);
					leftAdapterA.setPosition(-1);
					leftAdapterA.notifyDataSetChanged();
				}
				leftLastClick = arg2;
				// The bottom list adapter is created lazily here or by the keyword search,
				// whichever happens first.
				if (mapDownAdapterD == null) {
					mapDownAdapterD = new MapDownAdapter(
							PhoneMapActivity.this, 3);
					down_horizon_lv.setAdapter(mapDownAdapterD);
				}
				// Positions 0 to 3 query the server directly with level and zoom pairs 3/17, 2/11,
				// 2/11 and 1/8.5; 4 to 8 fill the second list; any other position runs a nearby
				// search.
				switch (arg2) {
				case 0:
					
					startProgress();
					level = 3;
					leftLvB_ll.setVisibility(View.GONE);
					// With the toggle off, the request is deferred through busStrFlag until the
					// zoom-17 animation that checking the toggle starts has finished.
					if (!loc_cb.isChecked()) {
						busStrFlag = leftAdapterA.getItem(arg2).toString();
						loc_cb.setChecked(true);
					} else {
						BaiduMapActivity.mMapView.getController().setCenter(
								IndexFragment.centerCoord);
						BaiduMapActivity.mMapView.getController().setZoom(17);
						// With the toggle already on, the map is centered at once and the request
						// is posted 500 ms later on the main thread; getItem(0) is the tapped row
						// here since arg2 is 0.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								getCustomerPoi(leftAdapterA.getItem(0)
										.toString());
							}
						}, 500);
					}
					break;
				case 1:
					startProgress();
					leftLvB_ll.setVisibility(View.GONE);
					level = 2;
					BaiduMapActivity.mMapView.getController().setZoom(11);
					getCustomerPoi(leftAdapterA.getItem(arg2).toString());
					break;
				case 2:
					startProgress();
					level = 2;
					leftLvB_ll.setVisibility(View.GONE);
					BaiduMapActivity.mMapView.getController().setZoom(11);
					getCustomerPoi(leftAdapterA.getItem(arg2).toString());
					break;
				case 3:
					startProgress();
					level = 1;
					leftLvB_ll.setVisibility(View.GONE);
					BaiduMapActivity.mMapView.getController().setZoom(8.5f);
					getCustomerPoi(leftAdapterA.getItem(arg2).toString());
					break;
				case 4:
					left_lvb.setAdapter(leftRightAdapterA);
					break;
				case 5:
					left_lvb.setAdapter(leftRightAdapterB);
					break;
				case 6:
					left_lvb.setAdapter(leftRightAdapterC);
					break;
				case 7:
					left_lvb.setAdapter(leftRightAdapterD);
					break;
				case 8:
					left_lvb.setAdapter(leftRightAdapterE);
					break;

				/** 其它消息 */
				default:
					// startProgress sets these same values again.
					progress = 0;
					threadIsRun = true;
					startProgress();
					loc_cb.setChecked(true);
					leftLvB_ll.setVisibility(View.GONE);
					// Zoom 11 is applied only when the map is not already at 17; checking loc_cb
					// above may itself animate to 17.
					if (BaiduMapActivity.mMapView.getZoomLevel() != 17) {
						BaiduMapActivity.mMapView.getController().setZoom(11);
					}
					// Nearby search within 2000 around the center coordinate, not a server query.
					BaiduMapActivity.mSearch.poiSearchNearBy(leftAdapterA
							.getItem(arg2).toString(),
							IndexFragment.centerCoord, 2000);
					break;
				}
			}
		});

		// 切换到第二级
		left_lvb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The ticker starts before the switch, so it also starts when leftLastClick
				// matches none of the cases.
				startProgress();
				String poi = "";
				switch (leftLastClick) {
				case 4:
					leftRightAdapterA.setPosition(arg2);
					leftRightAdapterA.notifyDataSetChanged();
					
					poi = leftRightAdapterA.getItem(arg2).toString();
					
					// The named types choose the scale: the first name gets level 1 at zoom 8.5,
					// the second level 3 at zoom 17, anything else level 2 at zoom 11.
					if (poi.equals("跨江大桥")) {
						level = 1;
						BaiduMapActivity.mMapView.getController().setZoom(8.5f);
					} else if(poi.equals("镇村公交站")){
						level = 3;
						BaiduMapActivity.mMapView.getController().setZoom(17);
					}else {
						level = 2;
						BaiduMapActivity.mMapView.getController().setZoom(11);
					}
					
					getCustomerPoi(poi);
					break;
				case 5:
					leftRightAdapterB.setPosition(arg2);
					leftRightAdapterB.notifyDataSetChanged();
					
					poi = leftRightAdapterB.getItem(arg2).toString();
					
					// Any of these three names gets level 3 at zoom 17; other items get level 2 at
					// zoom 11.
					if (poi.equals("停车场") || poi.equals("加油站") || poi.equals("售票处")) {
						level = 3;
						BaiduMapActivity.mMapView.getController().setZoom(17);
					} else {
						level = 2;
						BaiduMapActivity.mMapView.getController().setZoom(11);
					}
					getCustomerPoi(poi);
					break;
				case 6:
					leftRightAdapterC.setPosition(arg2);
					leftRightAdapterC.notifyDataSetChanged();
					
					// Centering is skipped when the coordinate is null, but the search below still
					// receives it.
					if (IndexFragment.centerCoord != null) {
						BaiduMapActivity.mMapView.getController().animateTo(
								IndexFragment.centerCoord);
					}

					BaiduMapActivity.mMapView.getController().setZoom(17);
					BaiduMapActivity.mSearch.poiSearchNearBy(
							leftRightAdapterC.getItem(arg2).toString(),
							IndexFragment.centerCoord, 2000);
					break;
				case 7:
					leftRightAdapterD.setPosition(arg2);
					leftRightAdapterD.notifyDataSetChanged();
					
					poi = leftRightAdapterD.getItem(arg2).toString();
					
					// Either of these names gets level 1 at zoom 8.5; other items get level 2 at
					// zoom 11.
					if (poi.equals("汽渡") || poi.equals("水上服务区")) {
						level = 1;
						BaiduMapActivity.mMapView.getController().setZoom(8.5f);
					} else {
						level = 2;
						BaiduMapActivity.mMapView.getController().setZoom(11);
					}
					getCustomerPoi(poi);
					break;
				case 8:
					leftRightAdapterE.setPosition(arg2);
					leftRightAdapterE.notifyDataSetChanged();
					
					poi = leftRightAdapterE.getItem(arg2).toString();
					
					// One name gets level 1, three others level 3 at zoom 17, and the rest level 2
					// at zoom 11.
					if (poi.equals("机场")) {
						level = 1;
						BaiduMapActivity.mMapView.getController().setZoom(8.5f);
					} else if (poi.equals("镇村公交站") || poi.equals("汽车装饰")
							|| poi.equals("汽车租赁")) {
						level = 3;
						BaiduMapActivity.mMapView.getController().setZoom(17);
					}else {
						level = 2;
						BaiduMapActivity.mMapView.getController().setZoom(11);
					}
					getCustomerPoi(poi);
					break;

				default:
					break;
				}
			}
		});

		// 服务类型选择
		down_horizon_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				startProgress();
				BaiduMapActivity.mMapView.getController().setZoom(17);
				// Only the first bottom item goes to the server query; the others are nearby
				// searches within 2000 around the center, all at zoom 17.
				if (arg2 == 0) {
					getCustomerPoi(mapDownAdapterD.getItem(arg2).toString());
				} else {
					BaiduMapActivity.mSearch.poiSearchNearBy(
							mapDownAdapterD.getItem(arg2).toString(),
							IndexFragment.centerCoord, 2000);
				}
			}
		});
		// 底部抽屉关闭后隐藏
		down_sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			// A closed drawer is hidden; the clear button closes both drawers.
			@Override
			public void onDrawerClosed() {

				down_sd.setVisibility(View.GONE);
			}
		});
		down_sda.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {

				down_sda.setVisibility(View.GONE);
			}
		});

		// 取消底部sd的点击事件
		down_sd.setOnClickListener(null);
		down_sda.setOnClickListener(null);

		// MapView地图点击事件
		mapTouchListener = new MKMapTouchListener() {

			@Override
			public void onMapLongClick(GeoPoint arg0) {
			}

			@Override
			public void onMapDoubleClick(GeoPoint arg0) {
			}

			@Override
			public void onMapClick(GeoPoint arg0) {

				// Measuring needs measure_cb visible, which the mode dialog controls, and checked.
				if (measure_cb.getVisibility() == View.VISIBLE
						&& measure_cb.isChecked()) {

					drawGeometry(arg0);
				}

				// A map tap while the keyword box is open collapses it back to the search bar and
				// hides the keyboard.
				if (search_et.getVisibility() == View.VISIBLE) {
					// 将关键字slidingdrawer的箭头恢复成向上
					search_et.setVisibility(View.INVISIBLE);
					search_ll.setVisibility(View.VISIBLE);

					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
				}

			}
		};
		// The touch listener is kept in a field and registered once here.
		BaiduMapActivity.mMapView.regMapTouchListner(mapTouchListener);

	}

	/** 绘制测量距离 */
	private void drawGeometry(GeoPoint pt) {

		// The list holds every clicked point in order. The first point creates measureItems and
		// graphicsOverlay, and later points rely on both already existing for the current list.
		// Results and traffic control clear the map's overlays, so a measurement whose lines
		// are gone starts again.
		if (!BaiduMapActivity.mMapView.getOverlays().contains(graphicsOverlay)) {
			measureLists.clear();
			measureDistance = 0;
			measure_tv.setText("0米");
		}
		// Added after the reset check, so the first point of a new measurement lands in an empty
		// list.
		measureLists.add(pt);
		int size = measureLists.size();

		// The first point creates a start marker overlay and an empty graphics overlay; the
		// presence of that graphics overlay in the map's list is what the reset check above tests.
		if (size == 1) {

			// 绘制点
			Geometry circleGeometry = new Geometry();
			circleGeometry.setCircle(pt, 30);// 设置中心点和半径

			Symbol circleSymbol = new Symbol();
			Symbol.Color circleColor = circleSymbol.new Color();
			circleColor.red = 0;
			circleColor.green = 255;
			circleColor.blue = 0;
			circleColor.alpha = 126;

			circleSymbol.setSurface(circleColor, 1, 3,
					new Symbol.Stroke(3, circleSymbol.new Color(0xFFFF0000)));

			// A new marker overlay is created for each new measurement; later points of the same
			// measurement add their markers to it.
			measureItems = new ItemizedOverlay<OverlayItem>(
					getResources().getDrawable(R.drawable.measure_start),
					BaiduMapActivity.mMapView);
			OverlayItem overlayItem = new OverlayItem(pt, null, null);
			overlayItem.setMarker(getResources().getDrawable(
					R.drawable.measure_start));
			measureItems.addItem(overlayItem);

			BaiduMapActivity.mMapView.getOverlays().add(measureItems);
			// Created empty; only segments from the second point onward are drawn into it.
			graphicsOverlay = new GraphicsOverlay(BaiduMapActivity.mMapView);

			clear_iv.setVisibility(View.VISIBLE);
			BaiduMapActivity.mMapView.getOverlays().add(graphicsOverlay);

		} else if (size > 1) {

			// The distance box appears once there are at least two points.
			if (measure_ll.getVisibility() == View.GONE) {
				measure_ll.setVisibility(View.VISIBLE);
			}

			Geometry lineGeometry = new Geometry();

			// Each segment joins the newest point to the one before it, so the line follows click
			// order.
			GeoPoint[] linePoints = {
					measureLists.get(size - 1),
					measureLists.get(size - 2) };
			// 计算两点之间的距离
			double measureTemp = measureDistance;
			// Running total in meters, for example 600 m then 700 m gives 1300.
			measureDistance = measureTemp
					+ DistanceUtil.getDistance(measureLists
							.get(size - 1), measureLists
							.get(size - 2));
			// Below 1000 the value is cut to whole meters, so 999.7 shows as 999.
			if (measureDistance < 1000) {
				measure_tv.setText(String.valueOf((int) measureDistance) + "米");
			} else {

				// 1300 / 1000 * 10 = 13, rounded to 13, divided by 10 gives 1.3, so the label
				// reads 1.3 km.
				measureTemp = (double) (Math.round(measureDistance / 1000 * 10)) / 10;
				measure_tv.setText(String.valueOf(measureTemp) + "千米");
			}

			lineGeometry.setPolyLine(linePoints);
			Symbol lineSymbol = new Symbol();

			Symbol.Color lineColor = lineSymbol.new Color();
			// 绘制线
			lineColor.red = 164;
			lineColor.green = 30;
			lineColor.blue = 59;
			lineColor.alpha = 153;

			lineSymbol.setLineSymbol(lineColor, 3);

			Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
			// Each segment goes in as its own two-point polyline.
			graphicsOverlay.setData(lineGraphic);

			OverlayItem overlayItem = new OverlayItem(pt, null, null);
			overlayItem.setMarker(getResources().getDrawable(
					R.drawable.measure_start));
			measureItems.addItem(overlayItem);

			// Refresh draws the new segment and marker.
			BaiduMapActivity.mMapView.refresh();
		}
	}

	/** 获取客户详细信息 */
	private void getCustomerPoi(final String type) {

		// 计算地图范围
		int leftDownX = 0;
		// Bottom-left pixel (0, height) and top-right pixel (width, 0) are turned into geo points
		// on the calling thread, before the worker starts, so the bounds match the zoom set just
		// before this call.
		int leftDownY = BaiduMapActivity.mMapView.getHeight();
		int rightUpX = BaiduMapActivity.mMapView.getWidth();
		int rightUpY = 0;
		final GeoPoint leftDownGeoPoint = BaiduMapActivity.mMapView
				.getProjection().fromPixels(leftDownX, leftDownY);
		final GeoPoint rightUpGeoPoint = BaiduMapActivity.mMapView
				.getProjection().fromPixels(rightUpX, rightUpY);

		new Thread(new Runnable() {

			@Override
			public void run() {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("x1", String
						.valueOf(leftDownGeoPoint.getLatitudeE6() / 1E6)));
				params.add(new BasicNameValuePair("y1", String
						.valueOf(leftDownGeoPoint.getLongitudeE6() / 1E6)));
				params.add(new BasicNameValuePair("x2", String
						.valueOf(rightUpGeoPoint.getLatitudeE6() / 1E6)));
				params.add(new BasicNameValuePair("y2", String
						.valueOf(rightUpGeoPoint.getLongitudeE6() / 1E6)));
				params.add(new BasicNameValuePair("type", type));
				// level is read when the thread runs, from the field the caller set just before.
				params.add(new BasicNameValuePair("level", String.valueOf(level)));

				HttpPostData httpPostData = new HttpPostData("getPOI.ws",
						params);
				// The reply goes to a field; the handler reads it once the message below arrives.
				resJsonObject = httpPostData.upLoadPost();

				// This type gets code 3, which builds the bus overlay; every other type gets code
				// 0 and the general POI overlay.
				if (type.equals("公交")) {
					mHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/** 获取交通管制的数据 */
	private void getTraControlData(final String type) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The city comes from IndexFragment and the type is the row text picked in the
				// control dialog.
				params.add(new BasicNameValuePair("city", IndexFragment.locCity));
				params.add(new BasicNameValuePair("type", type));
				HttpPostData httpPostData = new HttpPostData(
						"trafficInfoInMap.ws", params);
				resControlObject = httpPostData.upLoadPost();
				mHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	/** 解析道路管制的类型 */
	private void analyzeProCon() throws JSONException {

		// A null reply or one without "Report" leaves the map as it is; a missing field inside an
		// entry throws, and mHandler's catch handles it.
		if (resProConObject != null && resProConObject.has("Report")) {

			clear_iv.setVisibility(View.VISIBLE);
			JSONArray sonJsonArray = resProConObject.getJSONArray("Report");

			// Added empty; the markers go into the separate ProConPopOverlay below.
			proConGraphicsOverlay = new GraphicsOverlay(BaiduMapActivity.mMapView);
			BaiduMapActivity.mMapView.getOverlays().add(
					proConGraphicsOverlay);
			
			ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
			Drawable proRoadCon = getResources().getDrawable(R.drawable.pro_road_con);
			for (int i = 0; i < sonJsonArray.length(); i++) {
				
				JSONObject childJsonObject = sonJsonArray.getJSONObject(i);	
				// An entry with empty Lat1 or Lng1 gets no point and therefore no marker, but its
				// text is still built. Degrees times 1E6 cut to int, so 31.2 becomes 31200000.
				GeoPoint pt = null;
				// 经纬度不为空时生成坐标点
				if (!childJsonObject.getString("Lat1").isEmpty()
						&& !childJsonObject.getString("Lng1").isEmpty()) {
					pt = new GeoPoint((int) (childJsonObject
							.getDouble("Lat1") * 1E6),
							(int) (childJsonObject.getDouble("Lng1") * 1E6));
				
				}
				
				String date = "";
				// 开始结束日期
				if (childJsonObject.has("StartDate")) {
					// Start and end parts are joined with no separator; an empty EndDate leaves
					// only the start part.
					date = "发生时间：" + childJsonObject.getString("StartDate");
				}
				if (childJsonObject.has("EndDate")) {
					if (!childJsonObject.getString("EndDate").isEmpty()) {
						date += "预计恢复时间："
								+ childJsonObject.getString("EndDate");
					}
				}
				
				//道路名称
				String roadName = "";
				if (childJsonObject.has("RoadName")) {
					roadName = childJsonObject.getString("RoadName");
				}
				
				// An empty or absent road name falls back to a placeholder title.
				if(roadName.isEmpty()){
					roadName = "暂无数据";
				}
				
				// 绘制点覆盖物
				if (pt != null) {
					// Title is the road name, snippet is Content, a comma, then the date text.
					OverlayItem item = new OverlayItem(pt, roadName,  childJsonObject.getString("Content")+","+date);
					item.setMarker(proRoadCon);
					
					listItems.add(item);
					
					
				}	
			}		
			
			// Unlike the other parsers this one does not clear overlays; the traffic control
			// button already cleared them before sending the request.
			proConPopOverlay = new ProConPopOverlay(PhoneMapActivity.this,
					proRoadCon,
					BaiduMapActivity.mMapView, listItems);
			proConPopOverlay.addItem(listItems);
			BaiduMapActivity.mMapView.getOverlays().add(proConPopOverlay);
			BaiduMapActivity.mMapView.refresh();
		}
	}

	/**
	 * 解析交通管制数据
	 */
	private void analyzeTraControlData() {

		// A null reply or one without "Report" leaves the map as it is.
		if (resControlObject != null && resControlObject.has("Report")) {

			clear_iv.setVisibility(View.VISIBLE);

			ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
			try {
				JSONArray sonJsonArray = resControlObject.getJSONArray("Report");
				for (int i = 0; i < sonJsonArray.length(); i++) {

					JSONObject childJsonObject = sonJsonArray.getJSONObject(i);

					// Entries with empty Lat or Lng are skipped.
					if (!childJsonObject.getString("Lat").isEmpty()
							&& !childJsonObject.getString("Lng").isEmpty()) {

						Double lat = Double.parseDouble(childJsonObject
								.getString("Lat"));
						Double lon = Double.parseDouble(childJsonObject
								.getString("Lng"));
						GeoPoint pt = new GeoPoint((int) (lat * 1E6),
								(int) (lon * 1E6));

						// The map moves to the first entry only when entry 0 itself has
						// coordinates.
						if (i == 0) {
							BaiduMapActivity.mMapView.getController().animateTo(pt);
						}
						// Title reads start date and time, then the separator character, then end
						// date and time.
						String title = childJsonObject.getString("StartDate")
								+ " " + childJsonObject.getString("StartTime")
								+ "至"
								+ childJsonObject.getString("EndDate") + " "
								+ childJsonObject.getString("EndTime");

						OverlayItem item = new OverlayItem(pt, title,
								childJsonObject.getString("Content"));
						// traControl_default was set in the dialog click after the request
						// started; the reply is handled later on the main thread, so the icon is
						// in place by then.
						item.setMarker(traControl_default);
						listItems.add(item);
					}
				}

				// A JSONException skips this and the rest of the block, so a half-parsed list is
				// never added.
				PopOverlay popOverlay = new PopOverlay(PhoneMapActivity.this,
						traControl_default, BaiduMapActivity.mMapView,
						listItems);
				popOverlay.addItem(listItems);
				BaiduMapActivity.mMapView.getOverlays().add(popOverlay);
				BaiduMapActivity.mMapView.refresh();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 接客数据解析数据 */
	private void poiCustomer(boolean busFlag) {

		// Overlays and the popup are cleared before the reply is checked, so an empty or failed
		// reply leaves only the location overlay.
		BaiduMapActivity.mMapView.getOverlays().clear();
		BaiduMapActivity.mMapView.removeView(PopOverlay.popview);
		addMapLocOverlay();
		BaiduMapActivity.mMapView.refresh();

		// One base image, with each marker drawn from it with a number.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_poi_green);
		// 如果JSon中有数据
		if (resJsonObject != null && resJsonObject.has("POI")) {

			// Only a non-null reply with a "POI" array gets past here.
			clear_iv.setVisibility(View.VISIBLE);
			GeoPoint pt;
			ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
			// Raw lat and lng strings in the same order as listItems; only the bus overlay
			// receives them.
			ArrayList<ArrayList<String>> geoLists = new ArrayList<ArrayList<String>>();
			try {
				JSONArray sonJsonArray = resJsonObject.getJSONArray("POI");
				for (int i = 0; i < sonJsonArray.length(); i++) {
					JSONObject childJsonObject = sonJsonArray.getJSONObject(i);
					ArrayList<String> list = new ArrayList<String>();
					list.add(childJsonObject.getString("lat"));
					list.add(childJsonObject.getString("lng"));
					geoLists.add(list);

					Double lat = Double.parseDouble(childJsonObject
							.getString("lat"));
					Double lon = Double.parseDouble(childJsonObject
							.getString("lng"));
					// Degrees times 1E6 cut to int, the microdegree form GeoPoint takes.
					pt = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					// Title is the name plus the distance in meters; snippet is the address, a
					// comma, then the guid.
					OverlayItem item = new OverlayItem(pt,
							childJsonObject.getString("name") + "(距离"
									+ childJsonObject.getString("distance")
									+ "米)",
							childJsonObject.getString("address") + ","
									+ childJsonObject.getString("guid"));

					// Markers are numbered from 1, so the first POI in the reply shows 1.
					Drawable defaultMarker = new BitmapAddNum(
							PhoneMapActivity.this).getNumDrawable(
							String.valueOf(i + 1), defaultBitmap);
					item.setMarker(defaultMarker);
					listItems.add(item);
				}

				// Bus replies (code 3) go into the static busPoiOverlay; others replace
				// BaiduMapActivity.poiOverlay.
				if (busFlag) {
					busPoiOverlay = new CusBusPoiOverlay(PhoneMapActivity.this,
							new BitmapDrawable(defaultBitmap),
							BaiduMapActivity.mMapView, listItems, geoLists);
					busPoiOverlay.addItem(listItems);
					BaiduMapActivity.mMapView.getOverlays().add(busPoiOverlay);
				} else {
					// 放入覆盖物图层
					BaiduMapActivity.poiOverlay = new NearPoiOverlay(PhoneMapActivity.this,
							new BitmapDrawable(defaultBitmap),
							BaiduMapActivity.mMapView, listItems);
					BaiduMapActivity.poiOverlay.addItem(listItems);
					BaiduMapActivity.mMapView.getOverlays().add(BaiduMapActivity.poiOverlay);
				}
				BaiduMapActivity.mMapView.refresh();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 添加地图 */
	private void containMap() {

		// Starts BaiduMapActivity under the id "baidumap" inside this group and places its
		// window's decor view in container_ll.
		container_ll.addView(getLocalActivityManager()
				.startActivity(
						"baidumap",
						new Intent(this, BaiduMapActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
				.getDecorView());
	}

	/** 动态创建对话框 */
	private void showMapModelAlertDialog() {

		// Built on first use and then only shown again, so its listeners and checkbox states
		// persist.
		if (mapModelDialog == null) {

			// Offset example: display height 1280, icon top 200, icon height 60 gives 640 - 200 -
			// 30 - 242 = 168, so wmLP.y becomes -168.
			WindowManager windowManager = getWindowManager();
			// 设置对话框的位置
			int y = -(windowManager.getDefaultDisplay().getHeight() / 2
					- mode_iv.getTop() - mode_iv.getHeight() / 2 - 242);

			mapModelDialog = new AlertDialog.Builder(this).create();
			Window window = mapModelDialog.getWindow();

			WindowManager.LayoutParams wmLP = window.getAttributes();
			wmLP.x = 0;
			// 竖直方向偏移量
			wmLP.y = y;

			// show() comes first because an AlertDialog installs its own content when shown;
			// setting the layout afterwards replaces it.
			mapModelDialog.show();
			window.setContentView(R.layout.map_view_mode_alertdialog);
			RadioGroup mode_rp = (RadioGroup) window
					.findViewById(R.id.map_mode_rp);
			// Standard mode is preselected; the two radio buttons switch satellite imagery off or
			// on.
			mode_rp.check(R.id.map_mode_standard_rb);
			mode_rp
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.map_mode_standard_rb:
								BaiduMapActivity.mMapView.setSatellite(false);
								break;
							case R.id.map_mode_statellite_rb:
								BaiduMapActivity.mMapView.setSatellite(true);
								break;
							default:
								break;
							}
						}
					});

			// Only toggles measure_cb's visibility; hiding it leaves its checked state, but
			// onMapClick ignores taps while it is hidden.
			CheckBox meas_cb = (CheckBox) window
					.findViewById(R.id.map_mode_measure_cb);
			meas_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						measure_cb.setVisibility(View.VISIBLE);
					} else {
						measure_cb.setVisibility(View.GONE);
					}
				}
			});

			// Turns the live traffic layer on or off.
			CheckBox road_condition_cb = (CheckBox) window
					.findViewById(R.id.map_mode_real_road_condition_cb);
			road_condition_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							BaiduMapActivity.mMapView.setTraffic(isChecked);
						}
					});

		} else {
			mapModelDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 切换地图模式 */
		case R.id.phone_map_mode_iv:
			showMapModelAlertDialog();
			break;
		/** 返回 */
		case R.id.phone_map_return_rl:
			back();
			break;
		case R.id.phone_map_search_ll:
			// Opens the keyword box only when it is hidden, hides the bar and toggles the soft
			// keyboard.
			if (search_et.getVisibility() == View.INVISIBLE) {

				search_et.setVisibility(View.VISIBLE);
				search_ll.setVisibility(View.GONE);

				InputMethodManager m = (InputMethodManager) search_et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.phone_map_traffic_control_iv:

			// Clears overlays and all three popup views before a new traffic query.
			if (BaiduMapActivity.mMapView != null) {
				BaiduMapActivity.mMapView.getOverlays().clear();
				addMapLocOverlay();
				BaiduMapActivity.mMapView.removeView(PopOverlay.popview);
				BaiduMapActivity.mMapView.removeView(ProConPopOverlay.popview);
				BaiduMapActivity.mMapView.removeView(SzTaxiPopOverlay.popview);
				BaiduMapActivity.mMapView.refresh();
			}

			// With the location toggle on, the user picks a city control type; otherwise the
			// province-wide query runs.
			if (loc_cb.isChecked()) {
				selTraConTypeDialog();
			} else {
				startProgress();
				provinceRoadCon();
			}
			break;
		/** 苏州出租车 */
		case R.id.phone_map_sz_taxi_iv:

			// Created once, and GPS updates are registered once, every 25 000 ms or 50 m;
			// onDestroy removes them.
			if (locationManager == null) {

				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 25 * 1000,
						50, locationListener);
			}

			// Checks whether GPS is on before using any fix; when it is off the user is asked to
			// open settings.
			boolean gpsEnabled = Settings.Secure.isLocationProviderEnabled(
					getContentResolver(),
					LocationManager.GPS_PROVIDER);
			// 如果GPS定位
			if (gpsEnabled) {

				// Best enabled provider for getCriteria; its last known fix may be null, and
				// getTaxiData then shows a toast.
				String bestProvider = locationManager.getBestProvider(
						getCriteria(), true);
				Location location = locationManager
						.getLastKnownLocation(bestProvider);
				getTaxiData(location);
			} else {
				// 弹出是否打开GPS dialog
				gpsDialog();
			}

			break;
		/** 清除图层 */
		case R.id.phone_map_clear_iv:
			
			// Resets drawers, measurement, overlays and popups, re-adds the location overlay and
			// hides this button.
			down_sd.close();
			down_sda.close();
			
			measureLists.clear();
			measureDistance = 0;
			measure_tv.setText("0米");
			
			BaiduMapActivity.mMapView.getOverlays().clear();
			BaiduMapActivity.mMapView.removeView(PopOverlay.popview);
			BaiduMapActivity.mMapView.removeView(ProConPopOverlay.popview);
			BaiduMapActivity.mMapView.removeView(SzTaxiPopOverlay.popview);
			
			addMapLocOverlay();
			BaiduMapActivity.mMapView.refresh();
			clear_iv.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back calls finish(); the event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回 */
	private void back() {
		finish();
	}

	/** 添加地图定位图层 */
	private void addMapLocOverlay() {

		// Resets tilt to 0 and the location mode to NORMAL, then re-adds the location overlay;
		// every caller in this file clears the overlays first, so this puts the location marker
		// back after each clear.
		if (BaiduMapActivity.mMapView.getMapOverlooking() != 0) {
			BaiduMapActivity.mMapView.getController().setOverlooking(0);
		}

		BaiduMapActivity.mLocationOverlay
				.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		BaiduMapActivity.mMapView.getOverlays().add(
				BaiduMapActivity.mLocationOverlay);
	}

	/** 底部选定交通管制 */
	private void selTraConTypeDialog() {

		// Built once and reused; show() again precedes setContentView so the custom layout is not
		// replaced.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
			Window window = alertDialog.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			alertDialog.show();
			window.setContentView(R.layout.map_tra_control_dialog);

			ListView control_lv = (ListView) window
					.findViewById(R.id.map_tra_control_type_lv);
			RelativeLayout close_rl = (RelativeLayout) window
					.findViewById(R.id.map_tra_control_close_rl);

			MapTraConLvItemAdapter traConAdapter = new MapTraConLvItemAdapter(
					PhoneMapActivity.this);
			control_lv.setAdapter(traConAdapter);

			close_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
				}
			});
			// Icons in list order: the tapped position indexes this array, so the type list must
			// have no more than 11 rows, positions 0 to 10.
			final int[] images = { R.drawable.tra_control10,
					R.drawable.tra_control8, R.drawable.tra_control1,
					R.drawable.tra_control2, R.drawable.tra_control3,
					R.drawable.tra_control4, R.drawable.tra_control5,
					R.drawable.tra_control7, R.drawable.tra_control6,
					R.drawable.tra_control9, R.drawable.tra_control11 };
			
			// Each pick starts the ticker, clears the map, sets the drawer title and requests that
			// type's data.
			control_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					startProgress();
					
					if (BaiduMapActivity.mMapView != null) {
						BaiduMapActivity.mMapView.getOverlays().clear();
						addMapLocOverlay();
						BaiduMapActivity.mMapView.removeView(PopOverlay.popview);
						BaiduMapActivity.mMapView
								.removeView(ProConPopOverlay.popview);
						BaiduMapActivity.mMapView.removeView(SzTaxiPopOverlay.popview);
						BaiduMapActivity.mMapView.refresh();
					}
					// Zoom 11 is set before the reply arrives; the parser then moves to the first
					// entry.
					BaiduMapActivity.mMapView.getController().setZoom(11);
					downSd_tv.setText(arg0.getAdapter().getItem(arg2)
							.toString());
					// The type name is sent as the request's type parameter.
					getTraControlData(
							arg0.getAdapter().getItem(arg2)
									.toString());

					// 改变此地图覆盖物标注图片
					traControl_default = getResources().getDrawable(
							images[arg2]);

					// Dismissed after the request has started.
					alertDialog.dismiss();
				}
			});

		} else {
			alertDialog.show();
		}
	}

	/** 获取苏州出租车的信息 */
	private void getTaxiData(final Location location) {

		// A null fix sends no request and only shows a toast.
		if (location != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取出租车
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// Degrees as Location gives them, not microdegrees.
					params.add(new BasicNameValuePair("lat", String
							.valueOf(location.getLatitude())));
					params.add(new BasicNameValuePair("lng", String
							.valueOf(location.getLongitude())));
					HttpPostData httpPostData = new HttpPostData("findTaxi.ws",
							params);
					resSzTaxiObject = httpPostData.upLoadPost();
					// Code 2 makes the handler run analyzeSzTaxiData.
					mHandler.sendEmptyMessage(2);
				}
			}).start();
		} else {
			Toast.makeText(this, "定位失败~~", Toast.LENGTH_SHORT).show();
		}
	}

	/** 定位条件 */
	private Criteria getCriteria() {
		// 获取当前应用场景最好的获取地址提供者的条件
		Criteria criteria = new Criteria();
		// 设置高精度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 不需要速度信息
		criteria.setSpeedRequired(false);
		// 不允许付费
		criteria.setCostAllowed(false);
		// 不需要方向
		criteria.setBearingRequired(false);
		// 不需要海拔
		criteria.setAltitudeRequired(false);
		// 低功耗
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/** GPS去开启定位 */
	private void gpsDialog() {
		// 创建对话框
		AlertDialog dialog = new AlertDialog.Builder(PhoneMapActivity.this).create();
		// 对话框提示
		dialog.setTitle("提示");
		// A new dialog is built on every call.
		dialog.setMessage("GPS没有开启，无法使用服务，要开启吗？");
		// 确定按钮
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						// 跳转到系统自带的GPS设置页面
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// onClick registered GPS updates before this dialog was shown, so turning
						// GPS on in settings leads to onProviderEnabled and a taxi request.
						startActivity(intent);
					}
				});

		// 取消按钮
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// 显示
		dialog.show();
	}

	/** 分析苏州出租车的信息 */
	private void analyzeSzTaxiData() {

		// Overlays and popups are cleared before the reply is checked, so a failed reply leaves
		// only the location overlay.
		BaiduMapActivity.mMapView.getOverlays().clear();
		addMapLocOverlay();
		BaiduMapActivity.mMapView.removeView(PopOverlay.popview);
		BaiduMapActivity.mMapView.removeView(SzTaxiPopOverlay.popview);
		// The static popup reference is dropped after removal so no stale view stays attached.
		SzTaxiPopOverlay.popview = null;
		BaiduMapActivity.mMapView.refresh();

		// Only a non-null reply with a "taxis" array draws markers.
		if (resSzTaxiObject != null && resSzTaxiObject.has("taxis")) {

			ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
			clear_iv.setVisibility(View.VISIBLE);
			Drawable szTaxi_default = getResources().getDrawable(
					R.drawable.map_car);
			try {
				JSONArray sonJsonArray = resSzTaxiObject.getJSONArray("taxis");
				for (int i = 0; i < sonJsonArray.length(); i++) {

					JSONObject childJsonObject = sonJsonArray.getJSONObject(i);

					// Taxis with empty lat or lng are skipped.
					if (!childJsonObject.getString("lat").isEmpty()
							&& !childJsonObject.getString("lng").isEmpty()) {

						Double lat = Double.parseDouble(childJsonObject
								.getString("lat"));
						Double lon = Double.parseDouble(childJsonObject
								.getString("lng"));
						GeoPoint pt = new GeoPoint((int) (lat * 1E6),
								(int) (lon * 1E6));

						// The map moves to the first taxi only when entry 0 has coordinates.
						if (i == 0) {
							BaiduMapActivity.mMapView.getController().animateTo(pt);
						}

						// The card value is both title and snippet.
						OverlayItem item = new OverlayItem(pt,
								childJsonObject.getString("card"),
								childJsonObject.getString("card"));
						item.setMarker(szTaxi_default);
						listItems.add(item);

					}
				}

				szTaxiOverlay = new SzTaxiPopOverlay(PhoneMapActivity.this,
						szTaxi_default, BaiduMapActivity.mMapView, listItems);
				szTaxiOverlay.addItem(listItems);
				BaiduMapActivity.mMapView.getOverlays().add(szTaxiOverlay);
				BaiduMapActivity.mMapView.refresh();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 全省道路信息 */
	private void provinceRoadCon() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The only parameter is the device id from StartupActivity.
				params.add(new BasicNameValuePair("device",
						StartupActivity.deviceId));
				HttpPostData httpPostData = new HttpPostData(
						"getInterCityIncident.ws", params);
				resProConObject = httpPostData.upLoadPost();
				// Code 5 makes the handler run analyzeProCon.
				mHandler.sendEmptyMessage(5);
			}
		}).start();
	}
}
