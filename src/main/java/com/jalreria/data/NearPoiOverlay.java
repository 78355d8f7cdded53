/*
 * Map overlay of numbered points; tapping one fills the slide-down panel PhoneMapActivity.down_sd
 * with that item's title and snippet text, turns its marker yellow, turns the previously tapped
 * marker back to green, and opens the panel. Each snippet holds two fields split at its first
 * comma: the text to show and a phone number. The panel's phone button leads through a
 * confirmation dialog to a direct call. Its other button starts a walking route search from
 * IndexFragment.centerCoord to the item. preItemInt is the only state kept between taps, and
 * onTap(GeoPoint, MapView) closes an open panel.
 */
package com.jalreria.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalreria.fragment.IndexFragment;
import com.jalreria.gzcx.BaiduMapActivity;
import com.jalreria.gzcx.PhoneMapActivity;
import com.jalreria.gzcx.R;

import java.util.ArrayList;

import utils.BitmapAddNum;

public class NearPoiOverlay extends ItemizedOverlay<OverlayItem> {

	private Context mContext;

	/**
	 * Replaced by the caller's list in the constructor, so tap positions are indices into that
	 * same list, and marker changes made here show in it.
	 */
	private ArrayList<OverlayItem> listItems = new ArrayList<OverlayItem>();
	/**
	 * Decoded once here and reused as the base of every numbered marker: yellow for the focused
	 * item, green for the one it replaces.
	 */
	private Bitmap yellowBitmap,greenBitmap;

	public NearPoiOverlay(Context context, Drawable drawable,
			MapView mapView, ArrayList<OverlayItem> listItems) {
		super(drawable, mapView);
		this.mContext = context;
		this.listItems = listItems;

		yellowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_poi_yellow);
		greenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_poi_green);
	}

	/**
	 * Index of the item whose marker is currently yellow, or -1 before the first tap; on the next
	 * tap it is used to turn that marker back to green.
	 */
	private int preItemInt = -1;
	@Override
	protected boolean onTap(int i) {

		TextView title = (TextView) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_tva);
		// Drops the literal (距离0米) text wherever it appears in the title and leaves the rest as it
		// is.
		String title_str = listItems.get(i).getTitle()
				.replace("(距离0米)", "");
		title.setText(title_str);

		ImageView img_iv = (ImageView) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_iv);
		// INVISIBLE rather than GONE, so the image keeps its space in the layout.
		img_iv.setVisibility(View.INVISIBLE);

		TextView content = (TextView) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_tvb);
		// The snippet must contain a comma. The text before the first comma is shown here and the
		// text after it is the phone number, so "Main St 5,12345" gives "Main St 5" and "12345".
		// With no comma, indexOf returns -1 and substring(0, -1) throws.
		int contentIndex = listItems.get(i).getSnippet().indexOf(",");
		content.setText(listItems.get(i).getSnippet()
				.substring(0, contentIndex));
		RelativeLayout layout = (RelativeLayout) PhoneMapActivity.down_sd
				.findViewById(R.id.map_se_content_rl);
		// Clears any click listener left on the content row, so tapping the row itself does
		// nothing.
		layout.setOnClickListener(null);
		Button here_btn = (Button) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_btnb);
		Button phone_btn = (Button) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_btnc);
		// An empty phone part, as in "Main St 5,", shows the placeholder label instead; the click
		// handler below recognises that label by the 暂无 it contains and opens no dialog.
		if (listItems.get(i).getSnippet()
				.substring(contentIndex + 1, listItems.get(i).getSnippet().length()).isEmpty()){
			phone_btn.setText("暂无号码" + "\t\t\t");
		} else{
			phone_btn.setText(listItems.get(i).getSnippet()
					.substring(contentIndex + 1, listItems.get(i).getSnippet().length()));
		}
		phone_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btn = (Button) v;

				if (! btn.getText().toString().contains("暂无")){
					showAlertDialog(btn.getText().toString());
				}

			}
		});
		// Final copy of the tap index for the anonymous listener; both button listeners are
		// replaced on every tap, so they always act on the latest item.
		final int index = i;
		here_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = IndexFragment.centerCoord;

				//终点
				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = listItems.get(index).getPoint();

				// Walking search from the stored centre coordinate to this item's point, with
				// IndexFragment.locCity passed as both the start and the end city.
				BaiduMapActivity.mSearch.walkingSearch(IndexFragment.locCity,
						stNode, IndexFragment.locCity, enNode);
			}
		});

		if (PhoneMapActivity.left_cb.isChecked()) {
			PhoneMapActivity.left_cb.setChecked(false);
		}

		//恢复上一个圆点marker
		if (preItemInt != -1){
			// Redraws the previous item with the green bitmap and its one-based number (index 2
			// shows 3) before preItemInt moves on; tapping the same item twice turns it green here
			// and yellow again below.
			OverlayItem preOverItem = listItems.get(preItemInt);
			String title1 = preOverItem.getSnippet();
			String title2 = preOverItem.getTitle();

			Drawable grayMarker = new BitmapAddNum(mContext).getNumDrawable(String.valueOf(preItemInt + 1), greenBitmap);
			preOverItem.setMarker(grayMarker);
			BaiduMapActivity.poiOverlay.updateItem(preOverItem);
		}

		preItemInt = i;
		//修改当前marker
		OverlayItem curItem = listItems.get(i);
		// The tapped item gets the yellow bitmap with its one-based number; both changed items go
		// through BaiduMapActivity.poiOverlay.updateItem before a single map refresh redraws them.
		Drawable focusedMarker = new BitmapAddNum(mContext).getNumDrawable(String.valueOf(i + 1), yellowBitmap);
		curItem.setMarker(focusedMarker);
		BaiduMapActivity.poiOverlay.updateItem(curItem);
		BaiduMapActivity.mMapView.refresh();

		// An already open panel is closed first, so animateOpen runs from the closed state for the
		// new item.
		if (PhoneMapActivity.down_sd.isOpened()) {
			// 启动动画后记得close。
			PhoneMapActivity.down_sd.close();
		}
		PhoneMapActivity.down_sd.setVisibility(View.VISIBLE);
		PhoneMapActivity.down_sd.animateOpen();
		return super.onTap(i);
	}

	/**
	 * show() is called before getWindow().setContentView so the dialog window exists when its
	 * content is replaced by the hotline layout; both buttons dismiss with cancel(), the call
	 * button only after starting the call.
	 */
	private void showAlertDialog(final String telephoneNum){
		final AlertDialog call_AlertDialog = new AlertDialog.Builder(mContext).create();

		call_AlertDialog.show();

		Window window = call_AlertDialog.getWindow();

		window.setContentView(R.layout.hotline_call_alertdialog);

		final Button alert_call_btnButton = (Button) window
				.findViewById(R.id.hotline_alert_call_btn);

		final Button alert_cancel_btnButton = (Button) window
				.findViewById(R.id.hotline_alert_cancel_btn);

		final TextView content = (TextView) window.findViewById(R.id.hotline_alert_content_tv);
		content.setText("确认拨打号码" + telephoneNum +"？");


		alert_call_btnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(telephoneNum);
				call_AlertDialog.cancel();
			}
		});

		alert_cancel_btnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call_AlertDialog.cancel();
			}
		});

	}

	private void call(String telephoneNum){
		// ACTION_CALL dials the tel: URI directly, without the dialer's own confirmation step;
		// Android requires the CALL_PHONE permission for it.
		Intent intent = new Intent(
				Intent.ACTION_CALL, Uri
				.parse("tel:" + telephoneNum));
		mContext.startActivity(intent);

	}

	/**
	 * Opens the panel for a position without a user tap by running the same onTap path, so
	 * position must be a valid index into listItems.
	 */
	public  void defaultPop(int position){
		onTap(position);
	}

	/**
	 * An open panel is closed with animation before the base overlay handles the tap.
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		//如果侧边栏打开的话，关闭
		if (PhoneMapActivity.down_sd.isOpened()) {
			PhoneMapActivity.down_sd.animateClose();
		}
		return super.onTap(point, mapView);
	}

}
