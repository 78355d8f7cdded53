/*
 * Shows a weather screen for the city held in IndexFragment.locCity. It posts that city and the
 * device id to a weather service on a worker thread, and a handler on the UI thread then fills the
 * views from the returned JSON. The comma-separated "day1" string supplies current conditions,
 * wind and life indices, while "day2" to "day5" feed a five-day high/low line chart drawn with
 * AChartEngine. A windmill thread animates two images, and a sun arc view is added the first time
 * a drag moves the scroll view within range. Leaving by the return button or back key interrupts
 * that thread before finishing.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.control.irregularCircle;
import com.jalreria.fragment.IndexFragment;
import com.jalreria.mts.thread.WindRotateThread;

import common.HttpPostData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CommFun;

public class WeatherActivity extends Activity {
	private LinearLayout half_circleLayout;
	private LinearLayout scrollview_childLayout;
	//滑动时，太阳轨迹只更新一次的标志位
	private boolean sunSetFlag=true;
	private ScrollView scrollView;
	private RelativeLayout return_rl;
	private ImageView windMillBig,windMillSmall;
	
	private TextView conditionDay,conditionNight,highTemperature,lowTemperature,
		nowTemperature,publicDate,loc_tv,wash_car_tv,clothes_tv,
		air_condition_tv,pressure_tv,windSpeed,
		weekA,weekB,weekC,weekD,weekE,dateA,dateB,dateC,dateD,dateE;
	/**
	 * Written by the worker thread in getWeatherData and read on the UI thread only after the
	 * handler receives message 0; stays null when the request returns nothing.
	 */
	private JSONObject resJsonObject;
	private ProgressDialog mProgressDialog;
	private WindRotateThread rotateThread;
	/**
	 * Comma-split fields of the "day1" to "day5" strings; setWeatherData checks their lengths
	 * before the other methods index into them.
	 */
	private String[] day1,day2,day3,day4,day5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weather);
		// Views must be bound before the request starts, because the handler may call
		// setWeatherData as soon as the worker thread finishes.
		findIds();
		getWeatherData();
		setListeners();			
	}
	private void setListeners(){
		return_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backMain();	
			}
		});
	}
	private void findIds(){
		conditionDay=(TextView)findViewById(R.id.weather_day_state_tv);
		conditionNight=(TextView)findViewById(R.id.weather_night_state_tv);
		highTemperature=(TextView)findViewById(R.id.weather_high_temperature);
		lowTemperature=(TextView)findViewById(R.id.weather_low_temperature);
		nowTemperature=(TextView)findViewById(R.id.weather_now_temperature);
		publicDate=(TextView)findViewById(R.id.weather_date_tv);
		return_rl=(RelativeLayout)findViewById(R.id.weather_return_rl);
		windMillBig=(ImageView)findViewById(R.id.rotationImageView);
		windMillSmall=(ImageView)findViewById(R.id.rotationImageViewb);
		
		loc_tv=(TextView)findViewById(R.id.weather_location_tv);
		// Shows the same city value that getWeatherData sends as the "city" parameter.
		loc_tv.setText(IndexFragment.locCity);
		windSpeed=(TextView)findViewById(R.id.weather_wind_speed_tv);
		wash_car_tv=(TextView)findViewById(R.id.weather_car_wash_tv);
		air_condition_tv=(TextView)findViewById(R.id.weather_air_condition_tv);
		clothes_tv=(TextView)findViewById(R.id.weather_clothes_tv);
		pressure_tv=(TextView)findViewById(R.id.real_weather_preesure_tv);
	}
	
	/**
	 * 获取天气信息
	 */
	private void getWeatherData(){
		// The dialog stays up until the handler has filled the views, or until setWeatherData
		// finds no response.
		mProgressDialog=new ProgressDialog(WeatherActivity.this);
		mProgressDialog.setMessage("努力加载中...");
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair>params=new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("city", IndexFragment.locCity));
				params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
				HttpPostData httpPostData=new HttpPostData("getSinaWeather.ws", params);
				resJsonObject=httpPostData.upLoadPost();
				// Signals completion with what 0 whether or not the response is null;
				// setWeatherData tells the two cases apart.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Skips the update when the activity is already closing, so views of a finishing
			// screen are not filled.
			if(msg.what==0&&!isFinishing()){
				setWeatherData();
				mProgressDialog.dismiss();	
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 显示天气数据
	 */
	@SuppressWarnings("deprecation")
	private void setWeatherData(){
		if(resJsonObject!=null){ //判断网络是否连接
			try {
				if(resJsonObject.has("day1")){
					day1=resJsonObject.getString("day1").split(",");
					// At least 13 fields are required because lifeData reads up to index 12; a
					// shorter day1 leaves the whole current-weather section blank.
					if(day1.length>12){
						// The date line is the weekday text for offset 0 followed by field 5 of
						// day1.
						publicDate.setText(CommFun.getWeekOfDate(true, 0)+day1[5]);
						conditionDay.setText(day1[1]);
						conditionNight.setText(day1[2]);
						highTemperature.setText(day1[6]);
						lowTemperature.setText(day1[7]);
						nowTemperature.setText(day1[0]);
						lifeData();//获取生活数据
						initializeWindAnimation();//初始化风车动画
						if(resJsonObject.has("pressure"))
							pressure_tv.setText("\t\t\t气压"+"\n\t"+resJsonObject.getString("pressure"));
						// Field 4 is the wind level converted by getWindSpeed and field 3 is
						// printed after it unchanged.
						windSpeed.setText("风速"+"\n"+getWindSpeed(day1[4])+"\t\t"+day1[3]);
						if(resJsonObject.has("sunRise")&&resJsonObject.has("sunSet"))
							sunChangeAnimation(resJsonObject.getString("sunRise"),resJsonObject.getString("sunSet"));
					}
					
				}
				if(resJsonObject.has("day2")&&resJsonObject.has("day3")&&
						resJsonObject.has("day4")&&resJsonObject.has("day5")){
					day2=resJsonObject.getString("day2").split(",");
					day3=resJsonObject.getString("day3").split(",");
					day4=resJsonObject.getString("day4").split(",");
					day5=resJsonObject.getString("day5").split(",");
					// These bounds cover the highest indices paintTrendLayout reads: day1[9],
					// index 2 of day2 to day4, and index 1 of day5.
					if(day1!=null&&day1.length>10&&day2.length>2&&day3.length>2&&day4.length>2&&day5.length>1)
						paintTrendLayout();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{		//网络不通
			// With no response the dialog is closed, a custom toast layout is shown centred with
			// offsets 12 and 40, and the activity finishes.
			mProgressDialog.dismiss();
			View layout=getLayoutInflater().inflate(R.layout.network_ungelivable, null);
			Toast toast=new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
			finish();
		}
	}
	
	/**
	 * 将风力等级换算为公里/小时
	 */
	private String getWindSpeed(String speedString){
		float speed;
		if(speedString.contains("-")){
			int division=speedString.indexOf("-");
			// Reads the digits on each side of the first '-', so 9-10级 averages 9 and 10.
			speed=(float) ((Integer.parseInt(speedString.substring(0, division).replaceAll("\\D", ""))
					+Integer.parseInt(speedString.substring(division+1).replaceAll("\\D", "")))/2.0);
		}else if(speedString.contains("≤")||speedString.contains("≥")){
			// Drops the leading sign and the trailing character, so "≤3级" gives 3.
			speed=Integer.parseInt(speedString.substring(1, speedString.length()-1));
		}else if(!speedString.matches(".*\\d.*")){
			// A level without digits, such as 微风, is shown as given.
			return speedString;
		}else{
			// Without a range or sign, all the digits are read, so 10级 reads as 10.
			speed=Integer.parseInt(speedString.replaceAll("\\D", ""));
		}
		// Uses v = 0.84 × level^1.5 in metres per second, times 3.6 for km/h, truncated to an int;
		// "3-4级" averages to 3.5, giving 0.84 × 6.548 × 3.6 ≈ 19.8, shown as "19公里/小时".
		return String.valueOf((int)(0.84*Math.pow(speed, 1.5)*3.6))+"公里/小时";
	}
	
	private void lifeData(){
		wash_car_tv.setText("洗车指数"+"\n"+day1[10]);
		air_condition_tv.setText("紫外线指数"+"\n"+day1[11]);
		clothes_tv.setText("穿衣指数"+"\n"+day1[12]);
		// Fills the five-day header labels, so it runs only when day1 was long enough.
		setDate();
	}
	private void setDate(){
		String[] weekOfDays=new String[5];
		for(int i=0;i<5;i++){
			// Each returned string is split at spaces; part 0 goes to the date row and part 1 to
			// the weekday row.
			weekOfDays[i]=CommFun.getWeekOfDate(false, i);
		}
		weekA=(TextView)findViewById(R.id.weather_today_tva);
		weekB=(TextView)findViewById(R.id.weather_today_tvb);
		weekC=(TextView)findViewById(R.id.weather_today_tvc);
		weekD=(TextView)findViewById(R.id.weather_today_tvd);
		weekE=(TextView)findViewById(R.id.weather_today_tve);
		dateA=(TextView)findViewById(R.id.weather_date_tva);
		dateB=(TextView)findViewById(R.id.weather_date_tvb);
		dateC=(TextView)findViewById(R.id.weather_date_tvc);
		dateD=(TextView)findViewById(R.id.weather_date_tvd);
		dateE=(TextView)findViewById(R.id.weather_date_tve);
		weekA.setText(weekOfDays[0].split(" ")[1]);dateA.setText(weekOfDays[0].split(" ")[0]);
		weekB.setText(weekOfDays[1].split(" ")[1]);dateB.setText(weekOfDays[1].split(" ")[0]);
		weekC.setText(weekOfDays[2].split(" ")[1]);dateC.setText(weekOfDays[2].split(" ")[0]);
		weekD.setText(weekOfDays[3].split(" ")[1]);dateD.setText(weekOfDays[3].split(" ")[0]);
		weekE.setText(weekOfDays[4].split(" ")[1]);dateE.setText(weekOfDays[4].split(" ")[0]);
	}
	
	/**
	 * 近五天温度趋势
	 */
	private void paintTrendLayout() {
		String[] titles=new String[]{"最高温度℃","最低温度℃"};
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
	    // Both series share these x positions, spread inside the 0 to 5 x-axis range set below so
	    // the first and last points sit clear of the edges.
	    x.add(new double[] { 0.2, 1.3, 2.4, 3.5, 4.6});
	    x.add(new double[] { 0.2, 1.3, 2.4, 3.5, 4.6});
	    y.add(new double[] {Double.parseDouble(day1[8]), Double.parseDouble(day2[1]), Double.parseDouble(day3[1]), 
	    		Double.parseDouble(day4[1]), Double.parseDouble(day5[1])});
	    // The fifth low point is the mean of the first four lows; day5 supplies only its high at
	    // index 1, e.g. lows 20, 22, 21, 19 give 20.5.
	    double temp=(Double.parseDouble(day1[9])+Double.parseDouble(day2[2])+Double.parseDouble(day3[2])+Double.parseDouble(day4[2]))/4;
	    y.add(new double[] {Double.parseDouble(day1[9]), Double.parseDouble(day2[2]), Double.parseDouble(day3[2]), 
	    		Double.parseDouble(day4[2]), temp});
	    //画折线图
	    XYMultipleSeriesDataset dataset=buildDataset(titles, x, y);
	    // Both lines and their filled circle points are drawn in white.
	    int[] colors=new int[]{Color.WHITE,Color.WHITE};
	    PointStyle[] styles=new PointStyle[]{PointStyle.CIRCLE,PointStyle.CIRCLE};
	    XYMultipleSeriesRenderer renderer=buildRenderer(colors, styles, true);
	    //夏天冬天温度不一,设置y轴范围
	    Time t = new Time("GMT+8"); 
	    t.setToNow();
	    int month = t.month;
	    
	    // Time.month counts from 0, so months 3 to 10 are April to November and get a 10 to 40 °C
	    // axis; the rest get -10 to 25 °C.
	    if(month>=3&&month<11)
	    	setChartSettings(renderer, 0, 5, 10, 40, Color.TRANSPARENT, Color.TRANSPARENT);
	    else
	    	setChartSettings(renderer, 0, 5, -10, 25, Color.TRANSPARENT, Color.TRANSPARENT);
	    
	    // The chart view is appended to the layout each time this method runs.
	    View view1 = ChartFactory.getLineChartView(WeatherActivity.this, dataset, renderer);
	    LinearLayout trendLinearLayout=(LinearLayout) findViewById(R.id.real_wheather_trend);
	    trendLinearLayout.addView(view1);
	    
	}
	
	/**
	 * Applies the axis ranges and display options to the renderer; the caller passes transparent
	 * axis and label colours so only grid, lines and values show.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		//是否显示图表上的值
		renderer.setDisplayChartValues(true);

		//图表上的值文字尺寸
		renderer.setChartValuesTextSize(20);
		//设置可否平移
		renderer.setPanEnabled(false, false);			
		//x轴最小值
		renderer.setXAxisMin(xMin); 
		//x轴最大值
		renderer.setXAxisMax(xMax);			
		//y轴最小值
		renderer.setYAxisMin(yMin);			
		//y轴最大值
		renderer.setYAxisMax(yMax);
		// 不显示图例
		renderer.setShowLegend(false);
		// 设置背景透明
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));  
	    // 设置数据点的大小
		renderer.setPointSize(5);
		// 设置X轴、Y轴的颜色
		renderer.setAxesColor(axesColor);
		// 设置文字颜色
		renderer.setLabelsColor(labelsColor);
		// 显示网格
		renderer.setShowGrid(true);
	    
	  }
	
	   /*
      定制XYMultipleSeriesRenderer用于接受和显示数据。
      */
	private XYMultipleSeriesRenderer buildRenderer(int[] colors,PointStyle[] styles, boolean fill){
		  XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	      // One series renderer is added per colour, so styles must have at least as many entries
	      // as colors and its order must match the dataset series.
	      int length = colors.length;
	      for(int i=0; i<length; i++) {
	        XYSeriesRenderer r = new XYSeriesRenderer();
	        r.setColor(colors[i]);
	        r.setPointStyle(styles[i]);
	        r.setLineWidth(4);
	        r.setFillPoints(fill);
	        renderer.addSeriesRenderer(r);
	      }
          
	      return renderer;
	  }
	  /*
       * 创建XYMultipleSeriesDataset对象用于存储线的绘制点集 
       */
	  private XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
	      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	      int length = titles.length;
	      // titles, xValues and yValues are parallel: series i takes its title, x array and y
	      // array at index i, and each y array must be at least as long as its x array.
	      for(int i=0;i<length;i++) {
	        XYSeries series = new XYSeries(titles[i]);//新建线
	        double[] xV = xValues.get(i);
	        double[] yV = yValues.get(i);
	        int seriesLength = xV.length;
	        for(int k=0; k<seriesLength; k++) {
	          series.add(xV[k], yV[k]);//给线加入点
	        }
	        //添加到数据集中
	        dataset.addSeries(series);
	      }
	      return dataset;
	  }
	  
	  
	  
	  
	  /**************************************************    动画效果        ************************************************************/
	  /**
	   * 晨昏线动画
	   * @param sunRise 日出时间
	   * @param sunSet 日落时间
	   */
	
	private void sunChangeAnimation(String sunRise, String sunSet) {
		scrollview_childLayout=(LinearLayout) findViewById(R.id.weather_scrollview_child_ll);
		final LinearLayout outIndex_ll = (LinearLayout) findViewById(R.id.weather_outside_index_ll);
		scrollView=(ScrollView)findViewById(R.id.weather_scrollview);
		half_circleLayout=(LinearLayout)findViewById(R.id.half_cicle_ll);
		//监控滑动
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_MOVE){//移动~~						
					int mLastY = scrollView.getScrollY();//获取当前滚动距离
					//判断是否滑动到最底部
					if(mLastY<=scrollview_childLayout.getHeight()-scrollView.getHeight()-outIndex_ll.getHeight()){
						// sunSetFlag turns false after the first build, so later drags leave the
						// arc view in place.
						if(sunSetFlag){
							irregularCircle circle = new irregularCircle(WeatherActivity.this,getAngle(sunRise,sunSet),sunRise,sunSet);
							if(half_circleLayout!=null){
								half_circleLayout.removeAllViews();
							}
							half_circleLayout.addView(circle);
							sunSetFlag=false;
						}
					}
				}else if(event.getAction()==MotionEvent.ACTION_DOWN){//按下~~
					float m=scrollView.getScaleY();
				}else{//离开~~
					float m=scrollView.getScaleY();
				}
				// Returning false leaves the event to the ScrollView so scrolling works normally.
				return false;
			}
		});


	}
	/**
	 * 动画 --半圆偏转角度
	 * @param sunRise 日出时间
	 * @param sunSet 日落时间
	 * @return 偏转角度
	 */
	private float getAngle(String sunRise, String sunSet) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		if(sunRise!=null && sunSet!=null){
			try {
				Date rise_date = df.parse(sunRise);
				Date set_date = df.parse(sunSet);
				// The current time is formatted to HH:mm and parsed back so all three dates share
				// the same default day and only hours and minutes are compared.
				Date curDate = df.parse(df.format(System.currentTimeMillis()));
				// Computes the elapsed share of daylight scaled to 180 degrees with long division,
				// capped at 178; rise 06:00, set 18:00 and now 12:00 give 6h × 180 / 12h = 90.
				return (float)((curDate.getTime()-rise_date.getTime())*180/(set_date.getTime()-rise_date.getTime())) >=178?178:
														(float)((curDate.getTime()-rise_date.getTime())*180/(set_date.getTime()-rise_date.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Returned when either time is null or fails to parse.
		return 0;
	}
	/**
	 * 初始化风车动画
	 */
	private void initializeWindAnimation() {
		// A new thread is started each time setWeatherData reaches this call; backMain interrupts
		// the one stored here.
		rotateThread=new WindRotateThread(this,windMillBig,windMillSmall);
		rotateThread.start();
	}
	
	
	/**更改退出方式
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same exit as the return button, stopping the windmill thread
		// before the default key handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backMain();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backMain(){
		if(rotateThread!=null&&rotateThread.isAlive())
			rotateThread.interrupt();
		this.finish();
		// Called after finish so the push-left animation replaces the default close transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
