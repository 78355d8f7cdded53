/*
 * Shows road-condition sketches in two modes, switched by two clickable rows: a city mode with a
 * panel of clickable image views, and a highway mode that loads a remote image into a draggable
 * view. When the location label reads 苏州, a separate panel replaces the general one. A highway
 * load runs in a chain: initImage shows a progress dialog, getImageUri posts the request on a
 * worker thread and sends message 0, analyzeData reads "url" on the UI thread and starts a second
 * thread to download, and message 1 sets the image and closes the dialog. The loc_tv text is
 * shared state: it picks the panel and is passed as the "city" extra to the detail screen.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalreria.control.DragImageView;
import com.jalreria.fragment.IndexFragment;

import common.HttpPostData;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the fourteen image views share one handler, onClick, which opens
 * the detail screen; the back button, mode rows, refresh row and label use their own anonymous
 * listeners.
 */
public class RoadSketchActivity extends Activity implements OnClickListener{
	private TextView title_tv;//标题
	private RelativeLayout back_rl;//返回
	private CheckBox cityCheckBox;
	private CheckBox provinceCheckBox;
	/**
	 * road_lla and road_llb are the rows that switch to city and highway mode; refresh_ll reloads
	 * the highway image and is visible only in highway mode, while loc_city_ll is visible only in
	 * city mode.
	 */
	private LinearLayout loc_city_ll,refresh_ll,road_lla,road_llb;//定位城市,刷新
	private ScrollView sv = null;
	private TextView loc_tv;
	/**
	 * pic_rl is the general panel; pic_sz_rl is shown in its place when the label reads 苏州.
	 */
	private RelativeLayout pic_rl,pic_sz_rl;//隐藏的路况图
	/**
	 * Holds the downloaded highway image and is hidden in city mode.
	 */
	private DragImageView dragImageView;
	
	private ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,iv10;//图片
	
	private ImageView sz_iv1,sz_iv2,sz_iv3,sz_iv4;//苏州路况图片
	
	private ProgressDialog loadDialog;
	
	/**
	 * Written by the worker thread in getImageUri and read by analyzeData on the UI thread once
	 * message 0 arrives.
	 */
	private JSONObject resJsonObject=null;
	/** 选择城市提示框 */
	private AlertDialog choose_city_dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_road_sketch);
		// findIds must run first, because init reads the label text it sets and setListeners uses
		// the views it looks up.
		findIds();
		init();
		setListeners();
	}
	private void findIds() {
		title_tv = (TextView)findViewById(R.id.road_sketch_title_tv);
		title_tv.setText("城市路况简图");
		back_rl = (RelativeLayout)findViewById(R.id.road_sketch_return_rl);
		dragImageView = (DragImageView)findViewById(R.id.road_sketch_div);
		cityCheckBox = (CheckBox) findViewById(R.id.road_sketch_cba);  
		provinceCheckBox = (CheckBox) findViewById(R.id.road_sketch_cbb); 
        loc_city_ll = (LinearLayout)findViewById(R.id.road_sketch_loc_ll);
		refresh_ll = (LinearLayout)findViewById(R.id.road_sketch_ll);
		road_lla = (LinearLayout) findViewById(R.id.road_sketch_lla);
		road_llb = (LinearLayout) findViewById(R.id.road_sketch_llb);
         sv = (ScrollView)findViewById(R.id.road_sketch_sv);
         loc_tv = (TextView) findViewById(R.id.road_sketch_loc_city_tv);
         pic_rl = (RelativeLayout) findViewById(R.id.road_sketch_rla);
         pic_sz_rl = (RelativeLayout)findViewById(R.id.road_sketch_rlb);

         iv1 = (ImageView) findViewById(R.id.road_sketch_iv1);
         iv2 = (ImageView) findViewById(R.id.road_sketch_iv2);
         iv3 = (ImageView) findViewById(R.id.road_sketch_iv3);
         iv4 = (ImageView) findViewById(R.id.road_sketch_iv4);
         iv5 = (ImageView) findViewById(R.id.road_sketch_iv5);
         iv6 = (ImageView) findViewById(R.id.road_sketch_iv6);
         iv7 = (ImageView) findViewById(R.id.road_sketch_iv7);
         iv8 = (ImageView) findViewById(R.id.road_sketch_iv8);
         iv9 = (ImageView) findViewById(R.id.road_sketch_iv9);
         iv10 = (ImageView) findViewById(R.id.road_sketch_iv10);
         
         pic_rl = (RelativeLayout) findViewById(R.id.road_sketch_rla);
         pic_sz_rl = (RelativeLayout)findViewById(R.id.road_sketch_rlb);
         
         sz_iv1 = (ImageView) findViewById(R.id.road_sketch_sz_iv1);
         sz_iv2 = (ImageView) findViewById(R.id.road_sketch_sz_iv2);
         sz_iv3 = (ImageView) findViewById(R.id.road_sketch_sz_iv3);
         sz_iv4 = (ImageView) findViewById(R.id.road_sketch_sz_iv4);
       
         // Without a chosen city the label shows "无法定位", which never equals 苏州, so the general
         // panel is used.
         if(IndexFragment.chooseCity!=null){
        	 loc_tv.setText(IndexFragment.chooseCity);
         }else{
        	 loc_tv.setText("无法定位");
         }
		
	}
	private void init(){
		// Only an exact match with 苏州 selects the Suzhou panel; any other label text selects the
		// general one.
		if(loc_tv.getText().toString()!=null && loc_tv.getText().toString().equals("苏州")){
			pic_rl.setVisibility(View.GONE);
			pic_sz_rl.setVisibility(View.VISIBLE);//苏州专用
		}else{
			pic_rl.setVisibility(View.VISIBLE);
			pic_sz_rl.setVisibility(View.GONE);
		}
		
		scrollViewBottom();
	}
	 private void scrollViewBottom(){  
	        // Posting runs the scroll later on the UI thread, after the visibility changes just
	        // made have been applied, so it reaches the new bottom of the content.
	        sv.post(new Runnable() {  
	            @Override  
	            public void run() {  
	            	sv.fullScroll(ScrollView.FOCUS_DOWN);  
	            }  
	        });  
	    }
	 private void initImage(){
		// Nothing is requested and no dialog appears while IndexFragment.centerCoord is null,
		// since it supplies the lat and lng parameters.
		if(IndexFragment.centerCoord!=null){
			// The dialog is built once and reused by every later highway or refresh load.
			if(loadDialog==null){
				loadDialog = new ProgressDialog(this);
				loadDialog.setMessage(getString(R.string.load_hard));
			}
			loadDialog.show();
			getImageUri();
		}
					
	 }
	 /**
		 * 获取图片链接
		 */
		private void getImageUri(){
	    	try {
	    		new Thread(new Runnable(){
					@Override
					public void run() {
						List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
						// The city parameter is fixed and does not follow the label text.
						params.add(new BasicNameValuePair("city", "江苏"));
						// The coordinate is stored in millionths of a degree, so dividing by 1e6
						// gives degrees: 31298886 becomes 31.298886.
						params.add(new BasicNameValuePair("lat", String.valueOf(IndexFragment.centerCoord.getLatitudeE6()/1e6)));
						params.add(new BasicNameValuePair("lng", String.valueOf(IndexFragment.centerCoord.getLongitudeE6()/1e6)));
						HttpPostData httpPostData=new HttpPostData("briefTrafficInfo.ws", params);
						resJsonObject=httpPostData.upLoadPost();
						// Sent even when upLoadPost() returned nothing; analyzeData() then finds no
						// "url" and just dismisses the dialog. The field is written before the
						// message is posted, so the handler sees the new value.
						mHandler.sendEmptyMessage(0);
					}	
	    		}).start();
			} catch (Exception e) {
			}
	    }	
		/**
		 * 对字符串中的中文字符进行URL编码，空格替换为%20
		 * @throws UnsupportedEncodingException
		 */
		private static String zhPattern = "[\\u4e00-\\u9fa5]+";
	    /**
	     * Spaces become "%20" first. Then each run of Chinese characters is percent-encoded in the
	     * given charset, and everything else is left unchanged. With "utf-8", "a b/路况" becomes
	     * "a%20b/%E8%B7%AF%E5%86%B5". The encoded text holds only '%' and hex digits, so
	     * appendReplacement finds no '$' or '\' to treat specially.
	     */
	    public static String encode(String input, String charset) throws UnsupportedEncodingException{
	        input = input.replaceAll(" ", "%20");//空格：%20
	        Pattern p = Pattern.compile(zhPattern);
	        Matcher m = p.matcher(input);
	        StringBuffer b = new StringBuffer();
	        while (m.find()) {
	            m.appendReplacement(b, java.net.URLEncoder.encode(m.group(0), charset));
	        }
	        m.appendTail(b);
	        return b.toString();
	    }
		
		/**
		 * 解析出图片链接
		 */
		private void analyzeData() throws JSONException {
			if (resJsonObject!=null&&resJsonObject.has("url")) {
				// The download itself runs on a new thread, because Android forbids network calls
				// on the main thread.
				final String uri = resJsonObject.getString("url");
				new Thread(new Runnable() {
					@Override
					public void run() {
						 Bitmap bmp = null;
						try {
							//解析图片链接并获取图片
							 bmp = getURLimage(encode(uri,"utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// bmp stays null when encoding or the download failed; message 1 is still
						// sent, so the handler closes the dialog either way.
						Message msg = new Message();
					  	msg.what = 1;
					  	msg.obj = bmp;
					  	mHandler.sendMessage(msg);
					}
				}).start();
			}else{
				// loadDialog already exists here, because this method is reached only after
				// initImage() has created it.
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
			}

		}
		/** 
		 * 根据图片url获取图片对象
		 * 
		 * @param url 图片地址
		 * @return 图片，失败时为null
		 */  
		public Bitmap getURLimage(String url) {  
		   Bitmap bmp = null;  
		   HttpURLConnection conn = null;
		   try {  
		    URL myurl = new URL(url);  
		    // 获得连接  
		    conn = (HttpURLConnection) myurl.openConnection();  
		    // Connecting is limited to 6000 ms; a timeout or any other failure ends in the catch
		    // and null is returned.
		    conn.setConnectTimeout(6000);//设置超时  
		    conn.setDoInput(true);  
		    conn.setUseCaches(false);//不缓存  
		    conn.connect();  
		    InputStream is = conn.getInputStream();//获得图片的数据流  
		    // decodeStream gives null when the data is not a decodable image.
		    bmp = BitmapFactory.decodeStream(is);   
		    is.close();
		   } catch (Exception e) {  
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
		 * Created during construction on the UI thread, so it is bound to the main looper and both
		 * message kinds run there: 0 means the server response is ready, 1 means the bitmap is
		 * ready.
		 */
		private Handler mHandler = new Handler(){
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				try {
					if(msg.what==0){
						analyzeData();
					}else if(msg.what==1){
						Bitmap bmp = (Bitmap) msg.obj;
						// A null bitmap leaves the R.drawable.touming image that was set before
						// the load.
						if (bmp!=null) {
							dragImageView.setImageBitmap(bmp);
						}
						// loadDialog is non-null here, because message 1 follows only a load that
						// initImage started.
						if (loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
	
	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away so it does not outlive the activity.
		if (loadDialog!=null) {
			loadDialog.dismiss();
		}
		super.onDestroy();
	}
	private void setListeners(){
		back_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//图片点击事件
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		iv6.setOnClickListener(this);
		iv7.setOnClickListener(this);
		iv8.setOnClickListener(this);
		iv9.setOnClickListener(this);
		iv10.setOnClickListener(this);
		//苏州图片点击事件
		sz_iv1.setOnClickListener(this);
		sz_iv2.setOnClickListener(this);
		sz_iv3.setOnClickListener(this);
		sz_iv4.setOnClickListener(this);
		//城市路况简图
		road_lla.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the row that is already checked does nothing; each row checks its own
				// box and clears the other's, so the two boxes act as a pair.
				if (!cityCheckBox.isChecked()) {
					//开启
					cityCheckBox.setChecked(true);
					provinceCheckBox.setChecked(false);
					// Only the panel matching the label is made visible again.
					if (loc_tv.getText().toString()!=null && loc_tv.getText().toString().equals("苏州")) {
						pic_sz_rl.setVisibility(View.VISIBLE);
					}else{
						pic_rl.setVisibility(View.VISIBLE);
					}
					title_tv.setText("城市路况简图");
					// City mode hides the highway image and refresh row and shows the location
					// row.
					dragImageView.setVisibility(View.GONE);
					refresh_ll.setVisibility(View.GONE);
					loc_city_ll.setVisibility(View.VISIBLE);
					scrollViewBottom();
				}
				
				
			}
		});
		//高速路况简图
		road_llb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!provinceCheckBox.isChecked()) {
					//开启
					provinceCheckBox.setChecked(true);
					cityCheckBox.setChecked(false);
					if (loc_tv.getText().toString()!=null && loc_tv.getText().toString().equals("苏州")) {
						pic_sz_rl.setVisibility(View.GONE);
					}else{
						pic_rl.setVisibility(View.GONE);
					}
					title_tv.setText("高速路况简图");
					dragImageView.setVisibility(View.VISIBLE);
					refresh_ll.setVisibility(View.VISIBLE);
					loc_city_ll.setVisibility(View.GONE);
					// The R.drawable.touming image replaces any earlier bitmap before the new load
					// starts.
					dragImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.touming));
					scrollViewBottom();
					//获取图片
					initImage();
				}
				
			}
		});
		refresh_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh repeats the load without changing the mode.
				dragImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.touming));
				initImage();
				
			}
		});
		
		loc_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCityDialog();
			}
		});
	}
	/** 选择城市对话框 */
	private void chooseCityDialog() {
		// The dialog is built on the first click only; later clicks call show() on the same
		// instance, keeping its list and listener.
		if (choose_city_dialog == null) {
			choose_city_dialog = new AlertDialog.Builder(this).create();
			// The content view is set after show(), because AlertDialog sets up its own layout
			// while showing and would otherwise replace it.
			choose_city_dialog.show();
			Window window = choose_city_dialog.getWindow();
			window.setContentView(R.layout.dialog_choose_city);

			ListView city_lv = (ListView) window.findViewById(R.id.choose_city_lv);
			 String[] citys = getResources().getStringArray(R.array.citys);
	        
	           // Each city name becomes a one-entry map under "title", which the adapter binds to
	           // list_tv_item_tv.
	           ArrayList<HashMap<String, String>> list   =   new   ArrayList<HashMap<String,   String>>();
	           for(int i=0 ; i<citys.length;i++){
	        	    HashMap<String, String> map = new HashMap<String, String>();
	      	        map.put("title",citys[i]);
	      	        list.add(map);
	           } 
	           SimpleAdapter adapter = new SimpleAdapter(RoadSketchActivity.this, list, R.layout.simple_list_tv_item, new String[]{"title"}, new int[]{R.id.list_tv_item_tv});
	           		city_lv.setAdapter(adapter);
	           		city_lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) parent.getAdapter().getItem(position);
						// The new label changes which panel shows and the "city" extra sent by
						// onClick; it does not trigger a new highway fetch.
						loc_tv.setText(map.get("title"));
						if (loc_tv.getText().toString()!=null && loc_tv.getText().toString().equals("苏州")) {
							pic_sz_rl.setVisibility(View.VISIBLE);
							pic_rl.setVisibility(View.GONE);
						}else{
							pic_sz_rl.setVisibility(View.GONE);
							pic_rl.setVisibility(View.VISIBLE);
						}
						choose_city_dialog.dismiss();
					}
				});
			 
		} else {
			choose_city_dialog.show();
		}
	}
	@Override
	public void onClick(View v) {
		// The "city" extra is the current label text, including the fallback when no city is set.
		Intent intent = new Intent(this,RoadSketchDetailActivity.class);
		intent.putExtra("city", loc_tv.getText().toString());
		// The index is fixed per view, not by view order: iv1 sends 6 and sz_iv1 sends 4. The
		// general set uses 1 to 10 each once, and the Suzhou set uses 1 to 4 each once.
		switch (v.getId()) {
		case R.id.road_sketch_iv1 :
			intent.putExtra("index",6);
			break;
		case R.id.road_sketch_iv2 :
			intent.putExtra("index",3);
			break;
		case R.id.road_sketch_iv3 :
			intent.putExtra("index",7);
			break;
		case R.id.road_sketch_iv4 :
			intent.putExtra("index",5);
			break;
		case R.id.road_sketch_iv5 :
			intent.putExtra("index",4);
			break;
		case R.id.road_sketch_iv6 :
			intent.putExtra("index",8);
			break;
		case R.id.road_sketch_iv7 :
			intent.putExtra("index",9);
			break;
		case R.id.road_sketch_iv8 :
			intent.putExtra("index",2);
			break;
		case R.id.road_sketch_iv9 :
			intent.putExtra("index",1);
			break;
		case R.id.road_sketch_iv10 :
			intent.putExtra("index",10);
			break;
		case R.id.road_sketch_sz_iv1 :
			intent.putExtra("index",4);
			break;
		case R.id.road_sketch_sz_iv2 :
			intent.putExtra("index",1);
			break;
		case R.id.road_sketch_sz_iv3 :
			intent.putExtra("index",3);
			break;
		case R.id.road_sketch_sz_iv4 :
			intent.putExtra("index",2);
			break;
		// Only the fourteen views above are registered with this listener, so they never reach
		// this branch.
		default:
			break;
		}
		startActivity(intent);
	}
	

}
