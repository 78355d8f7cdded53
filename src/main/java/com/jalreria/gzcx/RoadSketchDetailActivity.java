/*
 * Shows a road-condition sketch image for a region, loaded in two network steps. init reads
 * "index" and "city" from the intent, and initImage shows a dialog while getImageUri POSTs both
 * values to briefTrafficInfo.ws on a worker thread. mHandler stores the JSON reply, analyzeData
 * fetches the bitmap at its "url" on a second thread, and mHandler then puts the bitmap into the
 * DragImageView. Each load is numbered in requestCount, and mHandler ignores any message carrying
 * an older number. This lets the city row, the province row and the reload row start a new load
 * that supersedes one still in flight. Both worker threads read range and index, which only the UI
 * thread writes.
 */
package com.jalreria.gzcx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreria.control.DragImageView;
import com.jalreria.fragment.IndexFragment;

import common.HttpPostData;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 路况简图
 * 
 */
public class RoadSketchDetailActivity extends Activity
{
	private RelativeLayout back_rl;
	private DragImageView dragImageView;
	private CheckBox cityCheckBox;
	private CheckBox provinceCheckBox;
	private LinearLayout road_lla;
	private LinearLayout road_llb;
	private LinearLayout road_llc;
	private TextView title_tv;
	private JSONObject resJsonObject = null;
	private ProgressDialog loadDialog;
	/**
	 * Stays 0 when the intent has no "index"; it is sent as its decimal string with every request,
	 * and neither tab changes it.
	 */
	private int index = 0;
	/**
	 * Sent as the "city" parameter. It starts from the intent and is replaced by the city or
	 * province tab listener.
	 */
	private String range;
	/** Number of the latest request; replies to an earlier one (before a tab switch or reload) are dropped. */
	private int requestCount = 0;
	/**
	 * Matches runs of characters in U+4E00–U+9FA5; encode percent-encodes only these runs.
	 */
	private static String zhPattern = "[\\u4e00-\\u9fa5]+";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_road_sketch_detail);
		// findIds must come first, because init writes title_tv and setListeners attaches to the
		// looked-up views.
		findIds();
		init();
		setListeners();
	}
	
	private void findIds()
	{
		back_rl = (RelativeLayout)findViewById(R.id.road_sketch_detail_return_rl);
		dragImageView = (DragImageView) findViewById(R.id.road_sketch_detail_div);
		cityCheckBox = (CheckBox)findViewById(R.id.road_sketch_detail_cba);
		provinceCheckBox = (CheckBox)findViewById(R.id.road_sketch_detail_cbb);
		road_lla = (LinearLayout)findViewById(R.id.road_sketch_detail_lla);
		road_llb = (LinearLayout)findViewById(R.id.road_sketch_detail_llb);
		road_llc = (LinearLayout)findViewById(R.id.road_sketch_detail_llc);
		title_tv = (TextView)findViewById(R.id.road_sketch_detail_title_tv);
		
		// The city row starts selected to match the title that init sets. The row listeners test
		// isChecked, so tapping the selected row does not reload.
		cityCheckBox.setChecked(true);
	}
	
	private void init()
	{
		Intent intent = getIntent();
		if(intent.hasExtra("index")){
			index = intent.getIntExtra("index", 0);
		}
		if(intent.hasExtra("city")){
			range = intent.getStringExtra("city");
		}
		title_tv.setText(range+"城市路况简图");
		initImage();
	}
	
	/**
	 * Each call creates and shows a new dialog. The handler dismisses it when the bitmap arrives,
	 * or in analyzeData when the reply has no "url".
	 */
	private void initImage()
	{
		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage(getString(R.string.load_hard));
		loadDialog.show();
		getImageUri();
	}
	
	/**
	 * The POST runs on a worker thread because Android forbids network calls on the main thread.
	 * The reply travels in message 0, tagged with its request number, and is stored in
	 * resJsonObject on the UI thread.
	 */
	private void getImageUri()
	{
		// Pre-increment means the first load is number 1. Example: load 1 is running and the user
		// taps the province row, so requestCount becomes 2. When reply 1 arrives, 1 != 2 and
		// mHandler drops it.
		final int request = ++requestCount;
		try{
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("city", range));
					params.add(new BasicNameValuePair("index", String.valueOf(index)));
					HttpPostData httpPostData = new HttpPostData(
							"briefTrafficInfo.ws", params);
					// The arguments are what=0, arg1=request number, arg2 unused, obj=the reply. A
					// null reply is handled in analyzeData.
					mHandler.obtainMessage(0, request, 0, httpPostData.upLoadPost()).sendToTarget();
				}
			}).start();
		}catch (Exception e) {
		}
	}
	
	private void analyzeData() throws JSONException
	{
		if(resJsonObject != null && resJsonObject.has("url") ){
			final String uri = resJsonObject.getString("url");
			// Reads the current number on the UI thread, so the bitmap message carries the same
			// number as the reply that triggered it. A load started in the meantime makes it
			// stale.
			final int request = requestCount;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = null;
					try {
						// The URL is encoded first so that spaces and Chinese text in it are valid
						// for URL parsing.
						bmp = getURLimage(encode(uri, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = request;
					msg.obj = bmp;
	        		// bmp is null when encoding or the download failed; mHandler still closes the
	        		// dialog in that case.
	        		mHandler.sendMessage(msg);
				}
			}).start();
		}else{
			// A null reply or one without "url" ends the load here: no message 1 is sent, and the
			// placeholder image stays.
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
		}
	}
	
	/**
	 * Spaces become "%20" and each Chinese run is percent-encoded in the given charset. For example,
	 * "a b/南京.png" with utf-8 gives "a%20b/%E5%8D%97%E4%BA%AC.png". The encoded text holds no '$' or
	 * '\', so appendReplacement inserts it literally.
	 */
	public static String encode(String text, String charset)  
	            throws UnsupportedEncodingException   
	 {    
	 	 // The first argument is a regex, but a single space matches only literal spaces. The
	 	 // "%20" it inserts holds no Chinese characters, so the next step leaves it alone.
	 	 String tmp = text.replaceAll(" ", "%20");  
	 	 Pattern pattern = Pattern.compile(  
	 	           zhPattern);  
	 	 Matcher matcher = pattern.matcher(tmp);  
	 	 StringBuffer sb = new StringBuffer();  
	 	 while(matcher.find()) {  
	 	   // Copies the text between the previous match and this one, then the encoded run.
	 	   matcher.appendReplacement(sb,   
	 	     java.net.URLEncoder.encode(matcher.group(0),   
	 	       charset));  
	 	 }  
	 	 // Copies everything after the last match; with no match, sb receives the whole of tmp.
	 	 matcher.appendTail(sb);  
	 	    return sb.toString(); 
	 }
 
	 public Bitmap getURLimage(String url) {  
        Bitmap bmp = null;  
        HttpURLConnection conn = null;
        try {  
        	URL myurl = new URL(url);  
            // 获得连接  
            conn = (HttpURLConnection) myurl.openConnection();  
            conn.setConnectTimeout(6000);//设置超时时间为6000毫秒
            conn.setDoInput(true);  
            conn.setUseCaches(false);//不缓存
            conn.connect();  
            InputStream is = conn.getInputStream();  
            // decodeStream returns null when the bytes are not a decodable image.
            bmp = BitmapFactory.decodeStream(is);   
            is.close();  
        } catch (Exception e) {  
        	// Any failure, including a bad URL or an I/O error, leaves bmp null.
        	e.printStackTrace();
        } finally {
        	// Releases the connection and its stream, also when decoding or close threw.
        	if (conn != null) {
        		conn.disconnect();
        	}
        }  
        return bmp;  
	 } 
	 
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper, and handleMessage may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            // 接收消息并且去更新UI线程上的控件内容
			super.handleMessage(msg);
			// The staleness check covers both the JSON reply (0) and the bitmap (1).
			if(msg.arg1 != requestCount){
				return;
			}
			try {
				if(msg.what == 0){
					resJsonObject = (JSONObject) msg.obj;
					analyzeData();
				}
				else if(msg.what == 1){
					Bitmap bmp=(Bitmap)msg.obj;
					// On a null bitmap the placeholder set before the load remains.
					if(bmp != null){
						dragImageView.setImageBitmap(bmp);
					}
					if(loadDialog.isShowing()){
						loadDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	};

	@Override
	protected void onDestroy()
	{
		// loadDialog is never null here, because onCreate always reaches initImage.
		loadDialog.dismiss();
		super.onDestroy();
	}

	private void setListeners() 
	{
		back_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		road_lla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!cityCheckBox.isChecked()){
					cityCheckBox.setChecked(true);
					provinceCheckBox.setChecked(false);
					// locCity is a static in IndexFragment; when it is null a fixed city literal
					// is used.
					if(IndexFragment.locCity != null){
						range = IndexFragment.locCity;
					} else {
						range = "南京";
					}
					title_tv.setText(range+"城市路况简图");
					// Clears the old map to the touming drawable before the new one loads.
					dragImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.touming));
					initImage();
				}
			}
		});
		road_llb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!provinceCheckBox.isChecked()){
					provinceCheckBox.setChecked(true);
					cityCheckBox.setChecked(false);
					// The province tab always sends this fixed literal with the same index.
					range = "江苏";
					title_tv.setText("全省高速路况简图");
					dragImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.touming));
					initImage();
				}
			}
		});

		road_llc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the current range without changing the selected tab or title.
				dragImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.touming));
				initImage();
			}
		});
	}
}
