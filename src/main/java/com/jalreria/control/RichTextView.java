/*
 * Builds a vertical stack of child views from a list of maps, each holding a "type" and a "value".
 * A "text" entry becomes a TextView that renders the value as HTML, using colour and size from the
 * view's attributes. An "image" entry becomes a placeholder ImageView, sized from the attributes,
 * whose picture is downloaded from the value URL on its own thread. Each download thread hands the
 * drawable and its intrinsic size to the handler. The handler resizes the ImageView to that size
 * and sets the picture on the thread that created the view.
 */
package com.jalreria.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RichTextView extends LinearLayout{
	private TypedArray typedArray;
	private Context context;
	private LayoutParams params;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this view. The message
	 * carries the image view and drawable in a map, with width in arg1 and height in arg2.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map=(HashMap<String, Object>) msg.obj;
			ImageView imageView=(ImageView) map.get("imageView");
			// After a failed download both sizes are 0 and the drawable is null, so the image view
			// shrinks to nothing.
			LayoutParams params=new LayoutParams(msg.arg1, msg.arg2);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			imageView.setLayoutParams(params);
			Drawable drawable=(Drawable) map.get("drawable");
			imageView.setImageDrawable(drawable);
		}
	};
	
	/**
	 * This constructor leaves context and typedArray null, so setText needs the AttributeSet
	 * constructor.
	 */
	public RichTextView(Context context) {
		super(context);
	}

	
	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.setOrientation(LinearLayout.VERTICAL);
		typedArray=context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
	}

	/**
	 * Views are added after any existing children. Entries whose type is neither "image" nor
	 * "text" are skipped, and a missing type throws NullPointerException.
	 */
	public void setText(ArrayList<HashMap<String, String>> data){
		String type, value;
		for(HashMap<String, String> hashMap:data){
			type=hashMap.get("type");
			value=hashMap.get("value");
			
			if(type.equals("image")){
				// Without the attributes, images start at 400 by 300 pixels.
				int imageWidth=typedArray.getDimensionPixelOffset(R.styleable.RichTextView_imageSizeX,400);
				int imageHeight=typedArray.getDimensionPixelOffset(R.styleable.RichTextView_imageSizeY,300);
				ImageView imageView=new ImageView(context);
				
				params=new LayoutParams(imageWidth, imageHeight);
				params.gravity=Gravity.CENTER_HORIZONTAL;
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.sub_detail_defalut_bg);
				
				addView(imageView);
				
				// Each image gets its own thread, so downloads may finish in any order.
				new DownloadWork(value, imageView).start();
			
			}else if(type.equals("text")){
				int textColor=typedArray.getColor(R.styleable.RichTextView_textColor, Color.BLACK);
				float textSize=typedArray.getDimension(R.styleable.RichTextView_textSize, 14f);
				
				TextView textView=new TextView(context);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setText(Html.fromHtml(value));
				textView.setTextColor(textColor);
				// getDimension gives pixels.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				
				addView(textView);
			}
		}
	}
	
	private class DownloadWork extends Thread{
		private String imageUrl;
		private ImageView imageView;
		
		public DownloadWork(String imageUrl, ImageView imageView){
			this.imageUrl=imageUrl;
			this.imageView=imageView;
		}

		@Override
		public void run() {
			Drawable drawable=null;
			int newImageWidth=0;
			int newImageHeight=0;
			try {
				URL url=new URL(imageUrl);
				InputStream in=url.openStream();
				// Any failure, including a null drawable reaching getIntrinsicWidth, lands in the
				// catch and leaves both sizes at 0.
				drawable=Drawable.createFromStream(in, "image");
				in.close();
				newImageWidth=drawable.getIntrinsicWidth();
				newImageHeight=drawable.getIntrinsicHeight();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// The thread waits 2 seconds after every attempt, including failed ones, before
			// posting to the handler.
			SystemClock.sleep(2000);
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("imageView", imageView);
			map.put("drawable", drawable);
			Message msg=handler.obtainMessage();
			msg.obj=map;
			msg.arg1=newImageWidth;
			msg.arg2=newImageHeight;
			handler.sendMessage(msg);
		}
		
	}
	
}
