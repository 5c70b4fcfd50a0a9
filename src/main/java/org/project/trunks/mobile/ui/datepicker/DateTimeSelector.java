/*
 * Compound view for picking a date and a 24-hour time on two pages of a ViewSwitcher, toggled by
 * two buttons. mCalendar starts at the current time and is kept in step by the pickers' change
 * callbacks. Each callback keeps the fields owned by the other picker. getCalendar formats
 * mCalendar through DateUtil; updateDate and updateTime move the pickers, while setDateNow
 * replaces the calendar directly.
 */
package org.project.trunks.mobile.ui.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import java.util.Calendar;

import org.project.trunks.mobile.R;
import org.project.trunks.utilities.DateUtil;

public class DateTimeSelector extends RelativeLayout implements
	  View.OnClickListener, DatePicker.OnDateChangedListener,
	  TimePicker.OnTimeChangedListener {

	private Calendar mCalendar;

	private ViewSwitcher viewSwitcher;

	private DatePicker datePicker;

	private TimePicker timePicker;

	public DateTimeSelector(Context context) {
		this(context, null);
	}

	public DateTimeSelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateTimeSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the container layout to this view. The date and time layouts are inflated
		// detached and added to the switcher at the end.
		inflater.inflate(R.layout.datetimepicker, this, true);

		LinearLayout dateView = (LinearLayout) inflater.inflate(
				R.layout.datepicker, null);

		LinearLayout timeView = (LinearLayout) inflater.inflate(
				R.layout.timepicker, null);

		mCalendar = Calendar.getInstance();

		viewSwitcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);
		datePicker = (DatePicker) dateView.findViewById(R.id.DatePicker);
		datePicker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), this);

		timePicker = (TimePicker) timeView.findViewById(R.id.TimePicker);
		timePicker.setOnTimeChangedListener(this);
		timePicker.setIs24HourView(true);

		Button btnSwitchDate = (Button) findViewById(R.id.switchDate);
		Button btnSwitchTime = (Button) findViewById(R.id.switchTime);
		btnSwitchDate.setOnClickListener(this);
		btnSwitchTime.setOnClickListener(this);

		// Index 0 holds the date page and index 1 the time page, which showPrevious and showNext
		// rely on.
		viewSwitcher.addView(dateView, 0);
		viewSwitcher.addView(timeView, 1);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Rewrites the whole calendar but carries over its current hour and minute, so a date
		// change keeps the chosen time.
		mCalendar.set(year, monthOfYear, dayOfMonth,
				mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE));
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.switchDate) {
			// The clicked button is disabled and the other enabled, so each button can only move
			// to the page that is not showing.
			v.setEnabled(false);
			findViewById(R.id.switchTime).setEnabled(true);
			viewSwitcher.showPrevious();
		} else if (v.getId() == R.id.switchTime) {
			v.setEnabled(false);
			findViewById(R.id.switchDate).setEnabled(true);
			viewSwitcher.showNext();
		}
	}

	protected void setDateNow(Calendar toSet) {
		// Keeps the caller's Calendar object itself and leaves the pickers where they are.
		// getCalendar reports toSet, and later picker changes write into that same object.
		mCalendar = toSet;
	}
	
	public String getCalendar(){
		return DateUtil.completeDateToString(mCalendar.getTime()); 
	}
	
	public long getDateTimeMillis() {
		return mCalendar.getTimeInMillis();
	}

	public void updateDate(int year, int month, int day) {
		// Takes a 1-based month, and DatePicker counts from 0, so month 12 is passed as 11.
		datePicker.updateDate(year, month - 1, day);
	}

	public void updateTime(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}
}
