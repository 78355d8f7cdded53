/*
 * Shows map markers and, on a marker tap, highlights that marker plus every other marker that
 * DistanceUtil.getDistance puts less than 5 from it. It then fills the sliding drawer
 * PhoneMapActivity.down_sda with the tapped marker's title and snippet and opens it. The indices
 * of the highlighted markers are kept in preItems between taps, so the next tap can give them back
 * their normal icon first. The constructor looks up the drawer's text views, so down_sda must
 * already exist when the overlay is built. A tap on the map itself closes the drawer.
 */
package com.jalreria.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.gzcx.BaiduMapActivity;
import com.jalreria.gzcx.PhoneMapActivity;
import com.jalreria.gzcx.R;

import java.util.ArrayList;

public class ProConPopOverlay extends ItemizedOverlay<OverlayItem> {

	public static View popview = null;

	private ArrayList<OverlayItem> listItems; // 信号灯列表获取
	private ArrayList<Integer> preItems; // 之前已经选中的
	private TextView title_tv, date_tv, content_tv;
	/**
	 * Icons swapped onto markers: the first for the normal state, the second for highlighted
	 * markers.
	 */
	private Drawable no_sel_drawDrawable, sel_drawable;
	
	// 构造函数
	public ProConPopOverlay(Context mContext, Drawable drawable, MapView mMapView, ArrayList<OverlayItem> listItems) {
		super(drawable, mMapView);
		this.listItems = listItems;
		
		title_tv = (TextView) PhoneMapActivity.down_sda.findViewById(R.id.phone_map_sdb_tva);
		date_tv = (TextView) PhoneMapActivity.down_sda.findViewById(R.id.phone_map_sdb_tvb);
		content_tv = (TextView) PhoneMapActivity.down_sda.findViewById(R.id.phone_map_sdb_tvc);
		
		no_sel_drawDrawable = mContext.getResources().getDrawable(R.drawable.pro_road_con);
		sel_drawable = mContext.getResources().getDrawable(R.drawable.pro_road_con_sel);
		
		preItems = new ArrayList<Integer>();
	}

	// 点击item时，显示infowindow
	@Override
	protected boolean onTap(int arg0) {
		
		
		// 得到上一次已经上升后显示的item，若有，则返回原样
		if(preItems.size() > 0){
			// Gives the normal icon back to each marker lit by the previous tap; the stored values
			// are positions in listItems, so that list must keep its order between taps.
			for (int i = 0; i < preItems.size(); i++) {
				OverlayItem temp = listItems.get(preItems.get(i));
				temp.setMarker(no_sel_drawDrawable);
				PhoneMapActivity.proConPopOverlay.updateItem(temp);
			}
		}
		// Emptied here so preItems ends up holding only the markers lit by this tap.
		preItems.clear();
		
		OverlayItem cur_item = listItems.get(arg0);
		// 得到点击位置的所有标记
		for (int i = 0; i < listItems.size(); ++i) {
			OverlayItem temp = listItems.get(i);
			// The tapped marker is at distance 0 from itself, so it always passes; markers 3 apart
			// are both lit, while one 10 away is not.
			if(DistanceUtil.getDistance(cur_item.getPoint(), temp.getPoint()) < 5){
				temp.setMarker(sel_drawable);
				
				PhoneMapActivity.proConPopOverlay.updateItem(temp);
				
				preItems.add(i);
			}
		}
		// Redraws the map so the icon changes made through updateItem become visible.
		BaiduMapActivity.mMapView.refresh();
		
		
		// A snippet that splits into exactly two parts fills content and date, e.g. "a,b" shows
		// "a" and "b"; any other count hides the date and shows the whole snippet. String.split
		// drops trailing empty parts, so "a," gives one part and shows "a,".
		String content = listItems.get(arg0).getSnippet();
		// 往下拉菜单的操作！
		if (content.split(",").length == 2) {
			date_tv.setVisibility(View.VISIBLE);
			content_tv.setText(content.split(",")[0]);
			date_tv.setText(content.split(",")[1]);

		} else {
			date_tv.setVisibility(View.GONE);
			content_tv.setText(content);
		}
		
		title_tv.setText(listItems.get(arg0).getTitle());
		
		// An already open drawer is hidden and closed before open() runs, so each tap reopens it
		// with the new text.
		if (PhoneMapActivity.down_sda.isOpened()) {
			PhoneMapActivity.down_sda.setVisibility(View.GONE);
			PhoneMapActivity.down_sda.close();
		}
		PhoneMapActivity.down_sda.open();
		PhoneMapActivity.down_sda.setVisibility(View.VISIBLE);
		
		return super.onTap(arg0);
	}

	@Override
	public void addItem(OverlayItem arg0) {
		super.addItem(arg0);
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// On a tap at a map point, an open drawer is closed before the default handling runs.
		if (PhoneMapActivity.down_sda.isOpened()) {
			PhoneMapActivity.down_sda.close();
		}
		return super.onTap(point, mapView);
	}

}
