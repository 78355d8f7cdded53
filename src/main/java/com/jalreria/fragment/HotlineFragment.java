/*
 * Lets the user dial one of five hotline numbers, each taken from a button's own label. Tapping a
 * button first checks for a SIM card and a phone radio. It then opens a custom confirmation dialog
 * whose call button dials the number directly. Views are looked up in onActivityCreated after
 * onCreateView has inflated the layout. The dialog's two buttons are kept in fields that each new
 * dialog overwrites.
 */
package com.jalreria.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreria.gzcx.R;

//热线
public class HotlineFragment extends Fragment {
	private View view;
	private Button telephone_btna;
	private Button telephone_btnb;
	private Button telephone_btnc;
	private Button telephone_btnd;
	private Button telephone_btne;
	private Button alert_call_btnButton;
	private Button alert_cancel_btnButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_hotline, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findIds must precede setListeners, which dereferences the five button fields it assigns.
		findIds();
		setListeners();
	}

	private void findIds() {
		telephone_btna = (Button) view.findViewById(R.id.hotline_telphone_btna);
		telephone_btnb = (Button) view.findViewById(R.id.hotline_telphone_btnb);
		telephone_btnc = (Button) view.findViewById(R.id.hotline_telphone_btnc);
		telephone_btnd = (Button) view.findViewById(R.id.hotline_telphone_btnd);
		telephone_btne = (Button) view.findViewById(R.id.hotline_telphone_btne);
	}

	private void setListeners() {
		telephone_btna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasSIMCard()) {
					// The label is read at click time and used verbatim as the number, so the
					// layout text must be something a tel: URI can dial.
					showAlertDialog(telephone_btna.getText().toString());
				}
			}
		});

		telephone_btnb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasSIMCard()) {
					showAlertDialog(telephone_btnb.getText().toString());
				}
			}
		});

		telephone_btnc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasSIMCard()) {
					showAlertDialog(telephone_btnc.getText().toString());
				}
			}
		});

		telephone_btnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasSIMCard()) {
					showAlertDialog(telephone_btnd.getText().toString());
				}
			}
		});

		telephone_btne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasSIMCard()) {
					showAlertDialog(telephone_btne.getText().toString());
				}
			}
		});
	}

	/**
	 * Fails with a toast when no SIM is inserted or the device has no phone radio
	 * (PHONE_TYPE_NONE). Every other SIM state, such as locked or not ready, passes.
	 */
	private boolean hasSIMCard() {
		TelephonyManager telephonyManager = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		if (simState == TelephonyManager.SIM_STATE_ABSENT
				|| telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			Toast.makeText(getActivity(), "抱歉请先插入电话卡", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	private void showAlertDialog(final String telephoneNum) {
		final AlertDialog call_AlertDialog = new AlertDialog.Builder(
				getActivity()).create();
		// The dialog is shown first so its built-in content is already installed; setting the
		// custom layout afterwards replaces it rather than being replaced when the dialog is
		// created.
		call_AlertDialog.show();
		Window window = call_AlertDialog.getWindow();
		window.setContentView(R.layout.hotline_call_alertdialog);
		alert_call_btnButton = (Button) window.findViewById(R.id.hotline_alert_call_btn);
		alert_cancel_btnButton = (Button) window.findViewById(R.id.hotline_alert_cancel_btn);
		TextView content = (TextView) window.findViewById(R.id.hotline_alert_content_tv);
		// The prompt wraps the chosen number in fixed text so the user sees exactly what will be
		// dialled.
		content.setText("确定拨打号码" + telephoneNum + "？");
		alert_call_btnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// telephoneNum is captured by the closure, so each dialog dials the number it was
				// opened for even though the button fields are shared.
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

	private void call(String telephoneNum) {
		// ACTION_CALL places the call without passing through the dialer and needs the CALL_PHONE
		// permission; the number is appended to "tel:" unchanged.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephoneNum));
		startActivity(intent);
	}
}
