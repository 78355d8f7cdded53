/*
 * Map overlay whose items, when tapped, show their title and snippet in the panel
 * PhoneMapActivity.down_sda and open it without animation; a tap on the map closes it again. The
 * panel's two text views are looked up in the constructor, so down_sda must already exist when the
 * overlay is built.
 */
package com.jalreria.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.gzcx.PhoneMapActivity;
import com.jalreria.gzcx.R;

import java.util.ArrayList;

public class PopOverlay extends ItemizedOverlay<OverlayItem> {
	
	private ArrayList<OverlayItem> listItems;
	public static View popview = null;
	
	private TextView date_tv,content_tv;
	
	public PopOverlay(Context context, Drawable drawable, MapView mapView,
			ArrayList<OverlayItem> listItems) {
		super(drawable, mapView);
		this.listItems = listItems;
		date_tv = (TextView) PhoneMapActivity.down_sda
				.findViewById(R.id.phone_map_sdb_tvb);
		content_tv = (TextView) PhoneMapActivity.down_sda
				.findViewById(R.id.phone_map_sdb_tvc);
	}
	
	@Override
	protected boolean onTap(int i) {

		// The title view is made visible on every tap before being filled.
		date_tv.setVisibility(View.VISIBLE);

		content_tv.setText(listItems.get(i).getSnippet());

		date_tv.setText(listItems.get(i).getTitle());

		// An open panel is hidden and closed first, then opened and shown again, so each tap
		// reopens it for the new item.
		if (PhoneMapActivity.down_sda.isOpened()) {
			PhoneMapActivity.down_sda.setVisibility(View.GONE);
			PhoneMapActivity.down_sda.close();
		}
		PhoneMapActivity.down_sda.open();
		PhoneMapActivity.down_sda.setVisibility(View.VISIBLE);
		return super.onTap(i);
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		//如果侧边栏打开的话，关闭
		if (PhoneMapActivity.down_sda.isOpened()) {
			PhoneMapActivity.down_sda.close();
		}
		return super.onTap(point, mapView);
	}

}
