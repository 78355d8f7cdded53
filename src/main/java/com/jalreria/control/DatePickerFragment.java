/*
 * Shows a date picker dialog that opens on today and blocks earlier days. When the dialog closes
 * after the positive button, it writes the chosen date into a TextView as year-month-day, with
 * month and day padded to two digits. The two-argument constructor stores the context and view and
 * saves the view's id in the arguments. After recreation, onCreateDialog uses that id to find the
 * view again in the new activity.
 */
package com.jalreria.control;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	DatePickerDialog datePickerDialog;
	private TextView tv;
	private Context context;
	/**
	 * onDateSet only ever appends to this buffer; nothing here clears it.
	 */
	public StringBuffer dateBuffer;
	/**
	 * Only the positive button sets this, so cancelling or tapping outside leaves the TextView
	 * unchanged in onDismiss.
	 */
	private boolean flag=false;
	
	/** The system recreates the fragment with this one, e.g. after a rotation. */
	public DatePickerFragment(){
		dateBuffer=new StringBuffer();
	}

	public DatePickerFragment(Context mContext,TextView mTextView){
		tv=mTextView;
		context=mContext;
		dateBuffer=new StringBuffer();
		Bundle args=new Bundle();
		args.putInt("tv", mTextView.getId());
		setArguments(args);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(flag){
			tv.setText(dateBuffer);
		}
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(context==null){
			// Recreated: the new activity holds the text view.
			context=getActivity();
			tv=(TextView) getActivity().findViewById(getArguments().getInt("tv"));
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		datePickerDialog = new DatePickerDialog(context,this, year, month, day);
		datePickerDialog.setCanceledOnTouchOutside(true);
		// The minimum is the current instant, so days before today cannot be chosen.
		datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
		
		datePickerDialog.setButton(
				DialogInterface.BUTTON_POSITIVE,
				"确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						flag=true;
						// This listener replaces the dialog's own, so the picked date is passed on here.
						DatePicker picker = datePickerDialog.getDatePicker();
						onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					}

				});  
		
		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The switch has only a default branch, so every picker id takes the same path.
		switch (view.getId()) {

		default:
			dateBuffer.append(year);
			dateBuffer.append("-");
			// DatePicker months are zero-based, so month 2 and day 5 are written as "03" and "05".
			if ((month + 1) < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(month + 1);
			dateBuffer.append("-");
			if (day < 10) {
				dateBuffer.append("0");
			}
			dateBuffer.append(day);
			break;
		}
	}

}
