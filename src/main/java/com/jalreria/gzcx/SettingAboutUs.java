/*
 * Shows an about screen with the app's version, three link rows and a service phone row. findViews
 * fills the view fields, sets the title and reads the version name from the package manager, and
 * setListeners then wires each row. Each link row parses a URL from a string resource and opens it
 * with ACTION_VIEW. The phone row first shows a confirm dialog, and only its call button dials,
 * with ACTION_CALL.
 */
package com.jalreria.gzcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingAboutUs extends Activity {
	private RelativeLayout return_rl;
	/**
	 * Stays null until the first showAlertDialog call creates it, and is then kept for the life of
	 * the activity.
	 */
	private AlertDialog call_AlertDialog;
	private TextView company_tv;
	private TextView title_tv;
	private TextView version_tv;
	private LinearLayout official_net_ll;
	private LinearLayout weibo_ll;
	private LinearLayout service_tel_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_about);

		findViews();
		setListeners();
	}

	private void findViews() {
		return_rl = (RelativeLayout) findViewById(R.id.title_white_return_rl);
		title_tv = (TextView) findViewById(R.id.title_white_name_tv);
		company_tv = (TextView) findViewById(R.id.setting_about_tvb);
		version_tv = (TextView) findViewById(R.id.setting_about_version_tv);
		official_net_ll = (LinearLayout) findViewById(R.id.setting_about_authority_ll);
		weibo_ll = (LinearLayout) findViewById(R.id.setting_about_weibo_ll);
		service_tel_ll = (LinearLayout) findViewById(R.id.setting_about_service_tel_ll);
	
		title_tv.setText("关于");
		
		//版本
		 PackageManager packageManager = getPackageManager();  
	        PackageInfo packInfo = null;  
	        try {  
	            // Flags of 0 ask for no extra package details; only versionName is read from the
	            // result.
	            packInfo = packageManager.getPackageInfo(getPackageName(), 0);  
	        } catch (PackageManager.NameNotFoundException e) {  
	            // The lookup is for this app's own package name; if it fails anyway, the error is
	            // only logged and packInfo stays null.
	            e.printStackTrace();  
	        }  
	        // When the lookup failed, version_tv keeps whatever text it already had.
	        if (packInfo != null)
	        	version_tv.setText(packInfo.versionName);
	}
	
	private void call(String telephoneNum) {
		// ACTION_CALL places the call directly instead of opening the dialer with the number
		// filled in, so the app needs the call permission. The number becomes the data URI, e.g.
		// 12345 gives tel:12345.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ telephoneNum));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showAlertDialog(final String telephoneNum) {
		// The dialog is built once and then reused. Its text and call listener keep the
		// telephoneNum of the first call, and later calls only re-show it.
		if(call_AlertDialog == null){
			call_AlertDialog = new AlertDialog.Builder(this).create();
			// show() runs before the window gets the custom layout, so that layout replaces the
			// default alert content which show() builds.
			call_AlertDialog.show();
			Window window = call_AlertDialog.getWindow();
			window.setContentView(R.layout.hotline_call_alertdialog);
	
			Button alert_call_btnButton = (Button) window.findViewById(R.id.hotline_alert_call_btn);
			Button alert_cancel_btnButton = (Button) window.findViewById(R.id.hotline_alert_cancel_btn);
			// The prompt is built from the number passed on this first call.
			TextView content  = (TextView) window.findViewById(R.id.hotline_alert_content_tv);
			content.setText("确定拨打号码" + telephoneNum +"？");
			
			alert_call_btnButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// cancel() hides the dialog but keeps the object, so the else branch can show
					// it again later.
					call(telephoneNum);
					call_AlertDialog.cancel();
					
				}
			});
			
			// Cancel only hides the dialog; no call is made.
			alert_cancel_btnButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					call_AlertDialog.cancel();
					
				}
			});
		}else
		{
			call_AlertDialog.show();
		}
	}
	
	private void setListeners() {
		return_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		weibo_ll.setOnClickListener(new View.OnClickListener() {
	    	 
		        @Override
		        public void onClick(View v) {
		            // The address comes from a string resource, so changing the link needs only a
		            // resource change.
		            Uri uri = Uri.parse(getString(R.string.sina_weibo_http));   
		            Intent it = new Intent(Intent.ACTION_VIEW, uri);   
		            startActivity(it); 
		            overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
		        }
		    });
		
		official_net_ll.setOnClickListener(new View.OnClickListener() {
	    	 
		        @Override
		        public void onClick(View v) {
		            Uri uri = Uri.parse(getString(R.string.offical_website_http));   
		            Intent it = new Intent(Intent.ACTION_VIEW, uri);   
		            startActivity(it); 
		            overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
		        }
		    });
		
		// Here the company name text view itself is the tap target, while the other link targets
		// are layouts.
		company_tv.setOnClickListener(new View.OnClickListener() {
	    	 
	        @Override
	        public void onClick(View v) {
	        	
	            Uri uri = Uri.parse(getString(R.string.company_website_http));   
	            Intent it = new Intent(Intent.ACTION_VIEW, uri);   
	            startActivity(it); 
	            overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
	        }
	    });
		
		service_tel_ll.setOnClickListener(new View.OnClickListener() {
	    	 
	        @Override
	        public void onClick(View v) {
	    		// The number is read from resources on each tap and passed to showAlertDialog.
	    		showAlertDialog(getString(R.string.service_tel_num));
	        }
	    });
	}

}
