package org.project.trunks.mobile.ui.datepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Opens a time picker dialog starting at the current time, shown in 12- or 24-hour form according
 * to the device setting.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener { 
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) { 
		// Use the current time as the default values for the picker 
		final Calendar c = Calendar.getInstance(); 
		// HOUR_OF_DAY gives 0-23 whatever display form the dialog uses.
		int hour = c.get(Calendar.HOUR_OF_DAY); 
		int minute = c.get(Calendar.MINUTE); 
		// Create a new instance of TimePickerDialog and return it 
		return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity())); 
	} 
	 
	@Override 
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) { 
	} 
}
