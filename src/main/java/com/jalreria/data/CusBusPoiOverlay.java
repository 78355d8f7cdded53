/*
 * Shows bus-stop POIs as numbered map markers and, when one is tapped, fills the bottom drawer
 * held statically by PhoneMapActivity with its name, its bus lines, a walking-route button and a
 * call button. onTap marks the tapped item with a yellow numbered marker, turns the previously
 * tapped one back to green, and starts a background POST whose reply comes back through mHandler.
 * preItemInt ties these together: it names the focused item, and the handler only parses a reply
 * whose index still matches it. The title and guid fields hold the last tapped item for the
 * drawer's click listeners.
 */
package com.jalreria.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.jalreria.gzcx.NJBusStaQueryDetailActivity;
import com.jalreria.gzcx.PhoneMapActivity;
import com.jalreria.gzcx.R;
import com.jalreria.gzcx.StartupActivity;

import common.HttpPostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BitmapAddNum;

/**
 * 公交Poi覆盖物对象管理类
 */
public class CusBusPoiOverlay extends ItemizedOverlay<OverlayItem> {

	private Context mContext;
	private ArrayList<OverlayItem> listItems;
	/**
	 * -1 means no item has been tapped yet, so no marker is reset. Otherwise it is the list index
	 * of the item now drawn yellow.
	 */
	private int preItemInt = -1;
	private JSONObject resBusJsonObject = null;
	/**
	 * Base images on which BitmapAddNum draws the 1-based item number: yellow for the focused
	 * item, green for an item that loses focus. They are decoded once here so each tap only draws
	 * a number.
	 */
	private Bitmap yellowBitmap;
	private Bitmap greenBitmap;
	/**
	 * Copied from the last tapped item. The drawer listeners set in onTap read these fields when
	 * clicked, so they always act on the most recent tap.
	 */
	private String title = null;
	private String guid = null;

	public CusBusPoiOverlay(Context context, Drawable defaultMarker,
			MapView mapView, ArrayList<OverlayItem> listItems,
			ArrayList<ArrayList<String>> lists) {
		super(defaultMarker, mapView);
		mContext = context;
		this.listItems = listItems;
		yellowBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.map_poi_yellow);
		greenBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.map_poi_green);
	}

	@Override
	protected boolean onTap(int position) {

		// 获取底部抽屉标题TextView并设置标题
		TextView title_tv = (TextView) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_tva);
		String title_str = listItems.get(position).getTitle();
		// The drawer title is the text before the first "(", so "A(B)" shows as "A". A title with
		// no "(" makes indexOf return -1, and substring then throws.
		title_str = title_str.substring(0, title_str.indexOf("("));
		title_tv.setText(title_str);

		// 获取地址图标
		ImageView detail_iv = (ImageView) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_iv);
		detail_iv.setVisibility(View.VISIBLE);

		title = listItems.get(position).getTitle();
		// For a snippet "a,b,c" the guid is "b".
		guid = listItems.get(position).getSnippet().split(",")[1];
		detail_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only titles containing "公交站" open the stop's lines page, with the stop's name and guid.
				if (title != null && title.contains("公交站")) {
					Intent intent = new Intent(mContext,
							NJBusStaQueryDetailActivity.class);
					intent.putExtra("roadName", title.substring(0,
							title.indexOf("(")));
					intent.putExtra("id", guid);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		// Both the whole content row and the icon open the stop page. Unlike the icon, the row
		// opens it without the slide animation.
		RelativeLayout detail_rl = (RelativeLayout) PhoneMapActivity.down_sd
				.findViewById(R.id.map_se_content_rl);
		detail_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (title != null && title.contains("公交站")) {
					Intent intent = new Intent(mContext,
							NJBusStaQueryDetailActivity.class);
					intent.putExtra("roadName", title.substring(0,
							title.indexOf("(")));
					intent.putExtra("id", guid);
					mContext.startActivity(intent);
				}
			}
		});

		// 根据POI获取公交数据
		// The lines shown for an earlier item are cleared; only this item's reply fills them.
		((TextView) PhoneMapActivity.down_sd.findViewById(R.id.map_sd_content_tvb))
				.setText("");
		String poiGuid = listItems.get(position).getSnippet().split(",")[1];
		// poiGuid is the second comma-separated field of the snippet, so every snippet needs at
		// least one comma. It is sent as the "guid" parameter.
		getBusRoadData(poiGuid, position);

		// 获取底部抽屉导航及电话按钮
		final int index = position;
		Button here_btn = (Button) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_btnb);
		Button phone_btn = (Button) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_btnc);

		// The call button text is reset on each tap. Its listener dials only when the button text
		// lacks "暂无", and it uses that text as the number.
		phone_btn.setText(mContext.getString(R.string.no_contact_information));
		phone_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				if (!btn.getText().toString().contains("暂无")) {
					showAlertDialog(btn.getText().toString());
				}
			}
		});

		here_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for a walking route from IndexFragment.centerCoord to the tapped item's
				// point, with IndexFragment.locCity as the city for both ends.
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = IndexFragment.centerCoord;
				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = listItems.get(index).getPoint();
				BaiduMapActivity.mSearch.walkingSearch(IndexFragment.locCity,
						stNode, IndexFragment.locCity, enNode);
			}
		});

		// 根据条件选择显示左、下抽屉
		if (PhoneMapActivity.left_cb.isChecked()) {
			// An item tap always leaves the left checkbox unchecked before the bottom drawer
			// opens.
			PhoneMapActivity.left_cb.setChecked(false);

		}

		// 设置当前Item的聚焦效果
		// 获取前一个点的索引值
		if (preItemInt != -1) {
			// The earlier focused item gets a green marker numbered preItemInt + 1. For example,
			// after tapping item 0 and then item 2, item 0 shows a green "1" and item 2 a yellow
			// "3".
			OverlayItem preOverItem = listItems.get(preItemInt);
			String preStrTile = preOverItem.getSnippet();
			String preStrName = preOverItem.getTitle();
			Drawable preMarker = new BitmapAddNum(mContext).getNumDrawable(
					String.valueOf(preItemInt + 1), greenBitmap);
			preOverItem.setMarker(preMarker);
			PhoneMapActivity.busPoiOverlay.updateItem(preOverItem);
		}
		// This is updated after getBusRoadData has started. The handler compares each reply's
		// index against this value, so a reply for an earlier tap is ignored once another item is
		// focused.
		preItemInt = position;
		// 点击事件实现改变选中图片
		OverlayItem touchItem = listItems.get(position);
		Drawable focusedMarker = new BitmapAddNum(mContext).getNumDrawable(
				String.valueOf(position + 1), yellowBitmap);
		touchItem.setMarker(focusedMarker);
		PhoneMapActivity.busPoiOverlay.updateItem(touchItem);
		// Redraws the map so that both marker changes appear.
		BaiduMapActivity.mMapView.refresh();

		// 设置底部抽屉是否可见
		if (PhoneMapActivity.down_sd.isOpened()) {
			// An open drawer is closed without animation before animateOpen, so each tap opens it
			// from the closed state.
			PhoneMapActivity.down_sd.close();
		}
		PhoneMapActivity.down_sd.setVisibility(View.VISIBLE);
		PhoneMapActivity.down_sd.animateOpen();

		return super.onTap(position);
	}

	/**
	 * The custom layout is set on the window only after show(), so its buttons and text are looked
	 * up from that window. Confirm dials telephoneNum and closes the dialog; cancel only closes
	 * it.
	 */
	private void showAlertDialog(final String telephoneNum) {
		AlertDialog call_AlertDialog = new AlertDialog.Builder(mContext)
				.create();
		call_AlertDialog.show();
		Window window = call_AlertDialog.getWindow();
		window.setContentView(R.layout.hotline_call_alertdialog);
		final Button alert_call_btnButton = (Button) window
				.findViewById(R.id.hotline_alert_call_btn);
		Button alert_cancel_btnButton = (Button) window
				.findViewById(R.id.hotline_alert_cancel_btn);
		final AlertDialog dialog = call_AlertDialog;
		TextView content = (TextView) window
				.findViewById(R.id.hotline_alert_content_tv);
		content.setText("确认拨打号码" + telephoneNum + "？");
		alert_call_btnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call(telephoneNum);
				dialog.cancel();
			}
		});

		alert_cancel_btnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 拨打电话
	 */
	private void call(String telephoneNum) {

		// ACTION_CALL places the call directly rather than opening the dialer. The URI is "tel:"
		// followed by the button text.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ telephoneNum));

		mContext.startActivity(intent);

	}

	/** 获取公交路线数据 */
	private void getBusRoadData(final String poiGuid, final int index) {
		// The network call runs off the calling thread. The reply is posted to mHandler, which
		// runs on the looper of the thread that built this overlay.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("device",
						StartupActivity.deviceId));
				params.add(new BasicNameValuePair("guid", poiGuid));
				HttpPostData httpPostData = new HttpPostData(
						"getLineInfoByStand.ws", params);
				// Each tap starts its own thread. The response goes with the tapped item's index, so
				// the handler can drop one that a later tap has overtaken.
				mHandler.obtainMessage(0, index, 0, httpPostData.upLoadPost())
						.sendToTarget();
			}
		}).start();
	}

	/**
	 * 解析公交数据
	 * 
	 * @throws JSONException
	 */
	private void analyzeBusData() throws JSONException {
		// With no response or no "lines" key, the drawer text stays empty.
		if (resBusJsonObject == null || !resBusJsonObject.has("lines")) {
			return;
		}
		TextView content = (TextView) PhoneMapActivity.down_sd
				.findViewById(R.id.map_sd_content_tvb);
		String result = "";
		JSONArray childJsonArray = resBusJsonObject.getJSONArray("lines");
		// Names are joined with "、": lines [{name:"1"},{name:"2"},{}] give "1、2、", and the
		// trailing separator is cut below to leave "1、2". Entries without a name are skipped.
		for (int i = 0; i < childJsonArray.length(); i++) {
			JSONObject sonJsonObject = childJsonArray.getJSONObject(i);
			if (sonJsonObject.has("name")) {
				result += sonJsonObject.getString("name") + "、";
			}
		}
		if (!result.isEmpty() && result.endsWith("、")) {
			result = result.substring(0, result.length() - 1);
		}
		content.setText(result);

	}

	/**
	 * what 0 is the only message type, and arg1 carries the tapped index. A JSONException, for
	 * example when "lines" is not an array, is only printed, and the line text stays empty.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.arg1 == preItemInt) {
				resBusJsonObject = (JSONObject) msg.obj;
				try {
					analyzeBusData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles a tap on the map: an open bottom drawer is closed with animation before the base
	 * class handles the tap.
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		if (PhoneMapActivity.down_sd.isOpened()) {
			PhoneMapActivity.down_sd.animateClose();
		}
		return super.onTap(pt, mapView);
	}
}
