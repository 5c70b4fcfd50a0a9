/*
 * Dialog that edits the date and time written in a TextView. display reads the view's text, falls
 * back to the current moment when the text is neither a valid short date nor a valid complete
 * date-time, loads the value into a DateTimeSelector, and shows the dialog. Set writes the
 * selector's value back to the view. Now writes the manager's date, or the device clock when there
 * is no manager. Cancel leaves the text unchanged.
 */
package org.project.trunks.mobile.ui.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.manager.IGenericActivityManager;
import org.project.trunks.utilities.DateUtil;

public class DateTimeDialog extends Dialog implements View.OnClickListener {

	  Context cxt;
	  TextView textview;
	  RelativeLayout mDateTimeDialogView;
	  DateTimeSelector mDateTimePicker;
	  /**
	   * Stays null unless the constructor taking a manager is used; when set, it supplies the time
	   * for the Now button.
	   */
	  IGenericActivityManager activityManager = null;
	  
	 public DateTimeDialog(Context context) {
	    super(context);
	    cxt = context;
	  }
	 public DateTimeDialog(Context context, int theme) {
		    super(context, theme);
		    cxt = context;
	}
	 public DateTimeDialog(Context context, boolean cancelable,
		      DialogInterface.OnCancelListener cancelListener) {
		    super(context, cancelable, cancelListener);
		    cxt = context;
	}

	 public DateTimeDialog(IGenericActivityManager activityManager, Context context) {
		 super(context);
		 cxt = context;
		 this.activityManager = activityManager;
	}	 

	 public void display(TextView target) {

		 this.textview = target;

		 // Android needs window features requested before the content view is set, which happens
		 // later in this method.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);

		 LayoutInflater inflater = getLayoutInflater();
		 RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.date_time_dialog, null);
		 mDateTimePicker = (DateTimeSelector) dialogView.findViewById(R.id.DateTimePicker);
		 
		 String datetime = target.getText().toString();
		 
		 // fall back to the current date when the text is empty or not a valid date
		 if (datetime.equals("")
				 || ( 
						 (datetime.length() != 10 || (datetime.length() == 10 && ! DateUtil.isValidDate(datetime)))
						 && (datetime.length() != DateUtil.completeFormatter.toPattern().length() || DateUtil.stringToCompleteDate(datetime) == null)
				 )
			){
			 datetime = DateUtil.completeDateToString(new Date());
		 }
		

		 // Reads fixed positions: characters 0-1 are the day, 3-4 the month and 6-9 the year. The
		 // month stays 1-based, so the text 03 gives 3.
		 int day 	= Integer.parseInt(datetime.substring(0,2));
		 int month 	= Integer.parseInt(datetime.substring(3,5));
		 int year 	= Integer.parseInt(datetime.substring(6, 10));

		 mDateTimePicker.updateDate(year, month, day);
		 // Only text long enough to reach characters 14-15 carries a time; a 10-character date
		 // leaves the picker's own time in place.
		 if (datetime.length() > 15){
			 int hour 	= Integer.parseInt(datetime.substring( 11, 13) );
			 int min	= Integer.parseInt(datetime.substring( 14, 16) );
			 mDateTimePicker.updateTime(hour, min);		 
		 }

		 Button btnSet = (Button) dialogView.findViewById(R.id.SetDateTime);
		 btnSet.setOnClickListener(this);
		 Button btnCancel = (Button) dialogView.findViewById(R.id.CancelDialog);
		 btnCancel.setOnClickListener(this);
		 Button btnNow = (Button) dialogView.findViewById(R.id.btn_now);
		 btnNow.setOnClickListener(this);
		 
		 this.setContentView(dialogView);

		 this.show();
	 }

	 public void onClick(View v) {
		 if (v.getId() == R.id.SetDateTime) {
			 // Focus is cleared from the picker before reading, so any field still being edited is
			 // ended first.
			 mDateTimePicker.clearFocus();
			 textview.setText(mDateTimePicker.getCalendar());
			 this.dismiss();
		 } else if (v.getId() == R.id.CancelDialog) {
			 this.cancel();
		 }
		 else if (v.getId() == R.id.btn_now) {
			 Calendar toSet;
			 // A manager, when present, takes priority over the device clock for Now.
			 if (this.activityManager != null) toSet = this.activityManager.getDateNow();
			 else toSet = new GregorianCalendar();
			 mDateTimePicker.setDateNow(toSet);
			 textview.setText(mDateTimePicker.getCalendar());
			 this.dismiss();
		 }
	 }
}
