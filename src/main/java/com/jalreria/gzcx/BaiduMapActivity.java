/*
 * Creates the Baidu map engine, map view, location overlay and search object in onCreate and
 * publishes them in static fields, so the activities that embed this one can drive the map and
 * start searches. The location overlay is placed at IndexFragment.centerCoord when that is known.
 * Search replies arrive at searchListener, which rebuilds the overlays: nearby results become
 * numbered markers in a NearPoiOverlay, and a walking route replaces the previous route overlay.
 * The listener also updates PhoneMapActivity's statics to stop its progress ticker and show its
 * clear button.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.data.NearPoiOverlay;
import com.jalreria.fragment.IndexFragment;

import common.CommInterface;

import java.util.ArrayList;

import utils.BitmapAddNum;

/**
 * 百度地图: embedded by PhoneMapActivity and HighWayWeatherActivity, which work on its statics.
 * Its search listener draws the Baidu nearby results and walking routes.
 */
public class BaiduMapActivity extends Activity {

	/** 地图 */
	public static MapView mMapView = null;
	/** 地图管理 */
	public static BMapManager mBMapMan = null;
	/** 百度搜索 */
	public static MKSearch mSearch = null;
	/** 我的位置图层 */
	public static MyLocationOverlay mLocationOverlay = null;
	/** 周边搜索结果图层 */
	public static NearPoiOverlay poiOverlay = null;
	/** 步行路线图层 */
	private RouteOverlay routeOverlay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(null);
		setContentView(R.layout.activity_baidu_map);
		mMapView = (MapView) findViewById(R.id.baidu_map_mv);
		// The whole province, as PhoneMapActivity shows it with the locate box unchecked.
		mMapView.getController().setZoom(8.5f);
		mMapView.getController().setCenter(new GeoPoint(33249864, 119271903));

		mLocationOverlay = new MyLocationOverlay(mMapView);
		if (IndexFragment.centerCoord != null) {
			LocationData locData = new LocationData();
			// GeoPoint holds degrees times 1,000,000, so dividing by 1E6 gives the degrees
			// LocationData takes; e.g. 32000000 becomes 32.0.
			locData.latitude = IndexFragment.centerCoord.getLatitudeE6() / 1E6;
			locData.longitude = IndexFragment.centerCoord.getLongitudeE6() / 1E6;
			mLocationOverlay.setData(locData);
		}
		mMapView.getOverlays().add(mLocationOverlay);
		mMapView.refresh();

		mSearch = new MKSearch();
		// Replies to every search made with mSearch come back to searchListener below.
		mSearch.init(mBMapMan, searchListener);
	}

	/** 百度搜索结果 */
	private MKSearchListener searchListener = new MKSearchListener() {

		@Override
		public void onGetPoiResult(MKPoiResult result, int error) {
			// The searches start PhoneMapActivity's progress ticker; only this result can stop it.
			PhoneMapActivity.threadIsRun = false;
			boolean keySearch = PhoneMapActivity.keySearchFlag;
			// Read and cleared at once, so the keyword flag applies to this one result only.
			PhoneMapActivity.keySearchFlag = false;

			// Each result first removes every overlay, including any walking route, and adds back
			// only the location overlay, so a failed search still leaves the user's position on
			// the map.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(mLocationOverlay);
			mMapView.refresh();
			if (error != 0 || result == null) {
				CommInterface.showToast(BaiduMapActivity.this, "未找到结果");
				return;
			}
			Bitmap greenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_poi_green);
			ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
			ArrayList<MKPoiInfo> pois = result.getAllPoi();
			for (int i = 0; i < pois.size(); i++) {
				MKPoiInfo poi = pois.get(i);
				// Distance in metres from the center coordinate to the result, truncated to int; 0
				// when no center is known.
				int distance = IndexFragment.centerCoord == null ? 0
						: (int) DistanceUtil.getDistance(IndexFragment.centerCoord, poi.pt);
				// Title and snippet as NearPoiOverlay reads them: "name(距离n米)" and "address,phone".
				OverlayItem item = new OverlayItem(poi.pt, poi.name + "(距离" + distance + "米)",
						poi.address + "," + poi.phoneNum);
				// Marker i is the green pin with the number i + 1 drawn on it, so the first result
				// in the list is labelled 1.
				item.setMarker(new BitmapAddNum(BaiduMapActivity.this).getNumDrawable(
						String.valueOf(i + 1), greenBitmap));
				listItems.add(item);
			}
			// The overlay's call dialog needs the window of the screen that embeds this map.
			poiOverlay = new NearPoiOverlay(getParent() != null ? getParent() : BaiduMapActivity.this,
					new BitmapDrawable(getResources(), greenBitmap), mMapView, listItems);
			poiOverlay.addItem(listItems);
			mMapView.getOverlays().add(poiOverlay);
			mMapView.refresh();
			PhoneMapActivity.clear_iv.setVisibility(View.VISIBLE);
			// A keyword search opens the bottom drawer on the nearest result.
			if (keySearch) {
				poiOverlay.defaultPop(0);
			}
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
			if (error != 0 || result == null) {
				CommInterface.showToast(BaiduMapActivity.this, "未找到步行路线");
				return;
			}
			// Removing the previous route first keeps one route on the map; for the first route
			// the field is null and nothing is removed.
			mMapView.getOverlays().remove(routeOverlay);
			routeOverlay = new RouteOverlay(BaiduMapActivity.this, mMapView);
			routeOverlay.setData(result.getRoute());
			mMapView.getOverlays().add(routeOverlay);
			mMapView.refresh();
			CommInterface.showToast(BaiduMapActivity.this, "步行约" + result.getRoute().getDistance() + "米");
		}
	};
}
