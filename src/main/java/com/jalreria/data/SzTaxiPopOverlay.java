/*
 * Shows a popup above a tapped taxi marker on the Baidu map, gives that marker the selected icon
 * and puts the plain icon back on the previously selected one. The popup's phone icon opens a
 * confirm dialog that dials the fixed number in CommInterface.SZ_BUS_TEL. The popup view is a
 * static field shared by every instance. A marker tap builds it only when none exists, and a tap
 * on the map removes it and clears the field, so while a popup is open, marker taps change
 * nothing.
 */
package com.jalreria.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.gzcx.BaiduMapActivity;
import com.jalreria.gzcx.PhoneMapActivity;
import com.jalreria.gzcx.R;

import common.CommInterface;

import java.util.ArrayList;

/**
 * 深圳出租车弹出popOverlay
 */
public class SzTaxiPopOverlay extends ItemizedOverlay<OverlayItem>{

	private Context mContext;
	/**
	 * Non-null exactly while a popup is attached to BaiduMapActivity.mMapView; onTap(GeoPoint,
	 * MapView) resets it to null.
	 */
	public static View popview = null;
	private ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
	private Drawable default_drawable,select_drawable;
	/**
	 * Index in listItems of the marker now drawn with select_drawable; -1 until the first tap that
	 * builds a popup.
	 */
	private int preItemInt = -1;
	/**
	 * Built and wired on first use, then only shown again, so the button listeners are set once.
	 */
	private AlertDialog call_AlertDialog = null;

	public SzTaxiPopOverlay(Context context, Drawable markers,MapView mapView,ArrayList<OverlayItem> listOverlay) {
		super(markers,mapView);
		this.mContext =context;
		// Replaces the empty default list; onTap reads it with the overlay's item index, so it
		// must hold the items in the same order.
		this.listItems = listOverlay;
		default_drawable = context.getResources().getDrawable(R.drawable.map_car);
		select_drawable = context.getResources().getDrawable(R.drawable.map_car_select);
	}

	/**
	 *  根据手机号码拨打电话
	 */
	private void call(String telephoneNum){
		String phone = "tel:" + telephoneNum;
		// ACTION_CALL places the call straight away rather than opening the dialer, which needs
		// the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(phone));
		mContext.startActivity(intent);
	}

	/**
	 *  显示对话框
	 */
	private void showAlertDialog(){
		if(call_AlertDialog == null){
			call_AlertDialog = new AlertDialog.Builder(mContext).create();
			// show() comes before setContentView so the window exists; the custom layout then
			// fills it instead of the builder's empty one.
			call_AlertDialog.show();
			Window window = call_AlertDialog.getWindow();
			window.setContentView(R.layout.hotline_call_alertdialog);
			Button alert_call_btnButton = (Button)window.findViewById(R.id.hotline_alert_call_btn);
			Button alert_cancel_btnButton = (Button)window.findViewById(R.id.hotline_alert_cancel_btn);
			TextView content = (TextView) window.findViewById(R.id.hotline_alert_content_tv);
            content.setText("确定拨打号码" +CommInterface.SZ_BUS_TEL+"？" );
			alert_call_btnButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					call(CommInterface.SZ_BUS_TEL);
					// cancel() only hides the dialog, which stays in call_AlertDialog for the
					// show() in the else branch.
					call_AlertDialog.cancel();
				}
			});
			alert_cancel_btnButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					call_AlertDialog.cancel();
				}
			});
		}else{
			call_AlertDialog.show();
		}
	}
	/**
	 *  弹出popview
	 */
	@Override
	protected boolean onTap(int index) {
		if(popview == null){
			popview = LayoutInflater.from(mContext).inflate(R.layout.map_sz_taxi_pop, null);
			TextView content_tv = (TextView) popview.findViewById(R.id.map_sz_taxi_pop_tv);
			// The popup text is the tapped item's title.
			content_tv.setText(listItems.get(index).getTitle());

			ImageView tel_iv = (ImageView) popview.findViewById(R.id.map_sz_taxi_pop_iv);
			tel_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialog();
				}
			});

			// Anchored at the item's point with bottom-centre gravity, so the popup sits above the
			// marker.
			BaiduMapActivity.mMapView.addView(popview,new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
					listItems.get(index).getPoint(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			// Put the plain icon back on the previous marker before marking the new one; on the
			// first tap there is none.
			if(preItemInt !=-1){
				OverlayItem preOverItem = listItems.get(preItemInt);
				preOverItem.setMarker(default_drawable);
				PhoneMapActivity.szTaxiOverlay.updateItem(preOverItem);
			}
			preItemInt = index;
			OverlayItem curItem = listItems.get(index);
			curItem.setMarker(select_drawable);
			PhoneMapActivity.szTaxiOverlay.updateItem(curItem);
			// Without a refresh the changed markers are not redrawn.
			BaiduMapActivity.mMapView.refresh();
		}
		return super.onTap(index);
	}
	/**
	 *  点击地图后，弹出消失
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Hide and remove the popup and drop the reference so the next marker tap builds a fresh
		// one.
		if (popview != null) {
			popview.setVisibility(View.GONE);
			BaiduMapActivity.mMapView.removeView(popview);
			popview = null;
		}
		return super.onTap(pt, mapView);
	}


}
