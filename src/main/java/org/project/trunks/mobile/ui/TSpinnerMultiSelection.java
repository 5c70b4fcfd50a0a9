/*
 * Spinner that opens a checkbox dialog for choosing several options, then shows the chosen labels,
 * comma-separated, as its single displayed entry. setItems must run first: it stores the options,
 * copies the preselected map, and fills the flags and the text. Each toggle in the dialog updates
 * both the flag array and a map keyed by option value. Closing the dialog with OK or by cancelling
 * rebuilds the text and passes the flag array to the listener.
 */
package org.project.trunks.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.webform.dto.TOptionValueDTO;

public class TSpinnerMultiSelection extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener,DialogInterface.OnCancelListener {
	static TLogger logger = new TLogger(TSpinnerMultiSelection.class);

	public static interface TSpinnerMultiSelectionListener {
		void onItemsSelected(boolean[] selected);
	}

	protected ArrayList<TOptionValueDTO> items ;
	/**
	 * Holds one flag per entry of items, in the same order, and is recreated by setItems.
	 */
	protected boolean[] selected;
	protected String defaultText;
	protected TSpinnerMultiSelectionListener listener;
	/**
	 * Keys are the option values of the checked items, each mapped to "1".
	 */
	protected HashMap<String, String> hmValuesSelected;
	

	public TSpinnerMultiSelection(Context context) {
		super(context);
	}

	public TSpinnerMultiSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TSpinnerMultiSelection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Here which is the row index in the dialog, which matches the index into items and selected.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked){ 
			selected[which] = true;
			hmValuesSelected.put(items.get(which).getValue(), "1");
		}
		else{
			selected[which] = false;
			hmValuesSelected.remove(items.get(which).getValue());
		}
	}

	/**
	 * The OK button calls cancel, so this same refresh runs after OK and after a back-press
	 * dismissal.
	 */
	public void onCancel(DialogInterface dialog) {
		// refresh text on spinner
		StringBuffer spinnerBuffer = new StringBuffer();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] == true) {
				spinnerBuffer.append(items.get(i).getLabel());
				spinnerBuffer.append(", ");
			}
		}
		logger.v( "<<<<<<<<<<< TSpinnerMultiSelection - hmValuesSelected = " + hmValuesSelected.keySet().toArray() );
		
		String spinnerText = defaultText;
		// With nothing selected, the spinner shows defaultText.
		if (hmValuesSelected.size() > 0){
			spinnerText    = spinnerBuffer.toString();
			// Drops the trailing separator, so labels A and B build "A, B, " and become "A, B".
			if ( spinnerText.length() > 2) spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
		}

		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
		setAdapter(adapterSpinner);
		
		// Notify the selected items
		if (listener != null) {
			listener.onItemsSelected(selected);
		}		
	}
	
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		CharSequence[] itemsArray = new CharSequence[items.size()];
		for (int i=0; i<items.size(); ++i){
			itemsArray[i] = items.get(i).getLabel();
		}
		// The checkboxes start from the current flags, and this object receives each toggle.
		builder.setMultiChoiceItems(itemsArray, selected, this);
		
		// Set the button
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.setOnCancelListener(this);
		
		builder.show();
		return true;
	}

	public void setItems(ArrayList<TOptionValueDTO> items, String defaultText, HashMap<String, String> itemsSelected, 
			TSpinnerMultiSelectionListener listener) {
		this.items = items;
		this.defaultText = defaultText;
		this.listener = listener;
		this.selected = new boolean[items.size()];
		// Works on a clone, so toggles in the dialog do not add or remove keys in the caller's
		// map.
		this.hmValuesSelected = (HashMap<String, String>) itemsSelected.clone();
		
		String spinnerText = defaultText;
		// Labels are joined in the order of items, not the map; map keys that match no item are
		// skipped.
		if ( hmValuesSelected.size() != 0){
			spinnerText = "";
			for (int i=0; i<items.size(); ++i){
				if (hmValuesSelected.containsKey(items.get(i).getValue())){
					selected[i] = true;
					if ( ! spinnerText.equals("") ) spinnerText += ", ";
					spinnerText += items.get(i).getLabel();
				}
			}
		}
		
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
		setAdapter(adapterSpinner);
	}

	public HashMap<String, String> getHmValuesSelected() {
		return hmValuesSelected;
	}

	/**
	 * Replaces only the map; the selected flags and the spinner text stay as they were.
	 */
	public void setHmValuesSelected(HashMap<String, String> hmValuesSelected) {
		this.hmValuesSelected = hmValuesSelected;
	}
}
