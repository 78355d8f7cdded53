/*
 * Collects a feedback title, an optional contact and the feedback content, checks that title and
 * content are not blank, then posts them on a background thread and reports the outcome on the
 * main thread. The layout is inflated in onCreateView, and onActivityCreated then binds the views
 * and attaches the click listener. The worker thread stores the server reply in responseJsonObject
 * and then sends message 0. The handler reads that field and shows the toast, so the fields are
 * cleared on the thread that owns the views.
 */
package com.jalreria.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalreria.gzcx.R;
import com.jalreria.gzcx.StartupActivity;

import common.CommInterface;
import common.HttpPostData;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedBackFragment extends Fragment {
	private View view;
	private Button submitButton;
	private EditText title_et;
	private EditText contact_et;
	private EditText content_et;
	private JSONObject responseJsonObject;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_feed_back, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findIds must run first, since setListeners attaches to submitButton, which is only
		// assigned there.
		findIds();
		setListeners();
	}

	private void findIds() {
		submitButton = (Button) view.findViewById(R.id.feedback_confirm_btn);
		content_et = (EditText) view.findViewById(R.id.feedback_content_et);
		title_et = (EditText) view.findViewById(R.id.feedback_title_et);
		contact_et = (EditText) view.findViewById(R.id.feedback_contact_way_et);
	}

	private void setListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs on the UI thread so its toasts can show, while the blocking post
				// runs on a new thread per valid click.
				if (JudgeData()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							upLoadFeedBackData();
							// Sent only after the post returns, so getBackData reads the reply
							// stored by this run.
							mHandler.sendEmptyMessage(0);
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Title and content must contain non-whitespace text; contact may be empty. Title is checked
	 * first, so with both blank only the title toast appears.
	 */
	private boolean JudgeData() {
		if (title_et.getText().toString().trim().length() == 0) {
			CommInterface.showToast(getActivity(), "请填写反馈标题，谢谢您的配合！");
			return false;
		}
		if (content_et.getText().toString().trim().length() == 0) {
			CommInterface.showToast(getActivity(), "请填写反馈内容，谢谢您的配合！");
			return false;
		} else {
			return true;
		}
	}

	private void upLoadFeedBackData() {
		// Values are trimmed as in JudgeData; device comes from StartupActivity and os is fixed.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("title", title_et.getText().toString().trim()));
		params.add(new BasicNameValuePair("contact", contact_et.getText().toString().trim()));
		params.add(new BasicNameValuePair("device", StartupActivity.deviceId));
		params.add(new BasicNameValuePair("os", "Android"));
		params.add(new BasicNameValuePair("content", content_et.getText().toString().trim()));
		HttpPostData httpPostData = new HttpPostData("feedback.ws", params);
		responseJsonObject = httpPostData.upLoadPost();
	}

	private void getBackData() {
		// A missing reply counts as failure; any reply whose JSON text contains "success" anywhere
		// counts as success. Fields are cleared only on success, so a failed attempt keeps the
		// text for a retry.
		if (responseJsonObject != null && responseJsonObject.toString().contains("success")) {
			CommInterface.showToast(getActivity(), "反馈提交成功！");
			title_et.setText("");
			content_et.setText("");
			contact_et.setText("");
		} else {
			CommInterface.showToast(getActivity(), "反馈提交失败！");
		}
	}

	/**
	 * Built with the looper of the thread creating the fragment, so getBackData runs there rather
	 * than on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getBackData();
		}
	};

}
