/*
 * Compound view that shows a date as text; a click opens a DatePickerDialog preset to the shown
 * date, or to today if it cannot be parsed. The dialog allows no date later than now. A chosen
 * date is written back using dateFormat, and its timestamp goes to the listener if one is set. The
 * same dateFormat both parses and writes the text, so text written under an earlier pattern may
 * fail to parse and fall back to today.
 */
package com.telvozo.sjmediamir.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.tools.DateFormatter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class CalendarChooser extends LinearLayout {

	public interface IOnDateSetListener {
		void onDateSet(long timestamp);
	}
	
	private String dateFormat = "dd.MM.yyyy";
	
	private TextView dateText;
	private IOnDateSetListener listener;

	public CalendarChooser(Context context) {
		super(context);
		init();
	}

	public CalendarChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarChooser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View view = inflate(getContext(), R.layout.element_calendar, this);
		
		dateText = (TextView) findViewById(R.id.date);
		
		// inflate with a root returns the root itself, so a click anywhere on this view opens the
		// calendar.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar();				
			}
		});
	}
	
	private void showCalendar() {
		DateFormatter dateFormatter = new DateFormatter();
		
		try {
			// When the text does not parse with dateFormat and a ParseException is thrown, the
			// dialog starts at the current date.
			dateFormatter.setDate(dateText.getText().toString(), dateFormat);
		} catch (ParseException e) {
			dateFormatter.setNow();
		}
		
		Calendar calendar = dateFormatter.getCalendar();
		
	    DatePickerDialog datePickerDialog = new DatePickerDialog(
				getContext(),
				onDateSetListener, 
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH)
		);

		DatePicker datePicker = datePickerDialog.getDatePicker();
		// The max date is set to the moment the dialog opens, so no future day can be picked.
		datePicker.setMaxDate(new Date().getTime());

		datePickerDialog.show();
	}
	
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			DateFormatter dateFormatter = new DateFormatter();
			// monthOfYear arrives zero-based from the picker and is passed to DateFormatter as is.
			dateFormatter.setDate(year, monthOfYear, dayOfMonth);
			
			dateText.setText(dateFormatter.getDateStr(dateFormat));
			
			if (listener != null) {
				listener.onDateSet(dateFormatter.getTimestamp());
			}
		}
	};

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	public String getDateFormat() {
		return dateFormat;
	}
	
	public void setHint(String hint) {
		// The hint shows only while the text is empty, for example after clean().
		dateText.setHint(hint);
	}
	
	public void setListener(IOnDateSetListener listener) {
		this.listener = listener;
	}
	
	public String getDateText() {
		return dateText.getText().toString();
	}
	
	public void clean() {
		dateText.setText("");
	}
}
