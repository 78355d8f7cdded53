// Stand-in for the Baidu search SDK's MKSearch, written for this app. Nearby search answers from a
// small table of Nanjing and Suzhou places; walking routes are straight lines. Results reach the
// listener on the main thread.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.Collections;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	public static final int ERROR_RESULT_NOT_FOUND = 100;

	/** name, kinds (the keywords it answers to besides its name), address, phone, lat, lng */
	private static final String[][] POIS = {
			{ "江苏省人民医院", "医院", "南京市鼓楼区广州路300号", "025-83710001", "32.0560", "118.7740" },
			{ "南京市第一医院", "医院", "南京市秦淮区长乐路68号", "025-52270002", "32.0270", "118.7900" },
			{ "中国银行新街口支行", "银行 ATM", "南京市秦淮区中山南路1号", "025-84200003", "32.0405", "118.7845" },
			{ "工商银行中山路自助银行", "ATM 银行", "南京市玄武区中山路18号", "", "32.0440", "118.7850" },
			{ "金陵饭店", "酒店 宾馆", "南京市鼓楼区汉中路2号", "025-84710004", "32.0432", "118.7820" },
			{ "新街口百货商店", "购物 商场", "南京市秦淮区中山南路3号", "025-84700005", "32.0400", "118.7855" },
			{ "新街口国际影城", "电影院 影城", "南京市秦淮区中山南路49号", "025-84600006", "32.0425", "118.7870" },
			{ "石鼓路公共厕所", "厕所 公厕", "南京市秦淮区石鼓路12号", "", "32.0395", "118.7800" },
			{ "力美健身中心", "健身", "南京市玄武区洪武北路55号", "025-84500007", "32.0460", "118.7890" },
			{ "1912酒吧街", "酒吧", "南京市玄武区长江路1912街区", "", "32.0470", "118.7960" },
			{ "汉中路咖啡馆", "咖啡", "南京市鼓楼区汉中路8号", "025-84400008", "32.0445", "118.7805" },
			{ "金陵盐水鸭特产店", "特产", "南京市秦淮区王府大街20号", "025-84300009", "32.0380", "118.7830" },
			{ "极速网吧", "网吧 网咖", "南京市秦淮区丰富路30号", "", "32.0350", "118.7790" },
			{ "大明浴室", "洗浴 浴室", "南京市秦淮区淮海路16号", "025-84200010", "32.0365", "118.7880" },
			{ "麦乐迪KTV", "KTV 歌厅", "南京市秦淮区洪武路2号", "025-84100011", "32.0410", "118.7900" },
			{ "新街口地铁站", "地铁", "南京市秦淮区新街口广场", "", "32.0416", "118.7843" },
			{ "新街口奶茶店", "饮品 冷饮 奶茶", "南京市秦淮区中山东路5号", "", "32.0420", "118.7860" },
			{ "总统府", "景点 景区", "南京市玄武区长江路292号", "025-84570012", "32.0450", "118.7970" },
			{ "中石化汉中门加油站", "加油站", "南京市鼓楼区汉中门大街1号", "025-86600013", "32.0330", "118.7720" },
			{ "新街口地下停车场", "停车场", "南京市秦淮区汉中路1号", "", "32.0430", "118.7810" },
			{ "苏州市立医院", "医院", "苏州市姑苏区道前街26号", "0512-65220014", "31.3160", "120.6300" },
			{ "乐桥地铁站", "地铁", "苏州市姑苏区人民路乐桥", "", "31.3060", "120.6200" },
			{ "玄妙观", "景点 景区", "苏州市姑苏区观前街94号", "0512-67270015", "31.3117", "120.6230" },
			{ "中国银行观前支行", "银行 ATM", "苏州市姑苏区观前街110号", "0512-65230016", "31.3120", "120.6250" },
			{ "观前街酒店", "酒店 宾馆", "苏州市姑苏区宫巷18号", "0512-65210017", "31.3100", "120.6260" },
	};

	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int pageCapacity = 10;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** How many places one search returns at most (10 unless set). */
	public void setPoiPageCapacity(int capacity) {
		pageCapacity = capacity;
	}

	/** Places whose name or kinds contain key, within radius metres of center, nearest first. */
	public int poiSearchNearBy(String key, final GeoPoint center, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (String[] p : POIS) {
			if (key == null || center == null || !(p[0].contains(key) || p[1].contains(key))) {
				continue;
			}
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = p[0];
			poi.address = p[2];
			poi.phoneNum = p[3];
			poi.pt = new GeoPoint((int) Math.round(Double.parseDouble(p[4]) * 1E6),
					(int) Math.round(Double.parseDouble(p[5]) * 1E6));
			if (DistanceUtil.getDistance(center, poi.pt) <= radius) {
				found.add(poi);
			}
		}
		Collections.sort(found, (a, b) -> Double.compare(DistanceUtil.getDistance(center, a.pt),
				DistanceUtil.getDistance(center, b.pt)));
		// Only the first page is built, and there is no goToPoiPage to fetch later ones, unlike
		// the SDK's MKSearch.
		final MKPoiResult result = found.isEmpty() ? null
				: new MKPoiResult(new ArrayList<MKPoiInfo>(found.subList(0, Math.min(pageCapacity, found.size()))));
		main.post(() -> {
			if (listener != null) {
				listener.onGetPoiResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** A straight walking route from start to end; the cities are not needed for that. */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = start == null || end == null || start.pt == null || end.pt == null
				? null : new MKWalkingRouteResult(start, end);
		main.post(() -> {
			if (listener != null) {
				listener.onGetWalkingRouteResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}
}
