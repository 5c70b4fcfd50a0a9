/*
 * Helpers for option lists: they read a spinner's selected TOptionValueDTO value and find an
 * entry's index by value or label.
 */
package org.project.trunks.mobile.util;

import android.widget.Spinner;

import java.util.List;

import org.project.trunks.mobile.data.LOVItem;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;

public class ArrayUtilities {
	static TLogger logger = new TLogger(ArrayUtilities.class);
	
	/**
	 * Returns "" when nothing is selected or the selected item is not a TOptionValueDTO, because
	 * the exception is swallowed.
	 */
	public static String getSelectedValue(Spinner spinner) {
		String ret = "";
		try {
			TOptionValueDTO item = (TOptionValueDTO) spinner.getSelectedItem();
			ret = item.getValue();
		} catch(Throwable ex) {}
		
		return ret;
	}
	
	/**
	 * Linear scan that returns the first index whose value, after StringUtilities.getNString,
	 * equals value, or -1 when none does. Example: values ["A","B"] with "B" give 1.
	 */
	public static int getIndex(List<TOptionValueDTO> list, String value) {
		logger.d("<<<< ArrayUtilities.getIndex("+value+")...");
		for (int i = 0; i < list.size(); i++) {
			String val = StringUtilities.getNString(list.get(i).getValue());
			if (val.equals(value))
				return i;
		}
		return -1;
	}
	
	/**
	 * Same scan over LOVItem labels.
	 */
	public static int getIndexByLabel(List<LOVItem> list, String label) {
		logger.d("<<<< ArrayUtilities.getIndexByLabel("+label+")...");
		for (int i = 0; i < list.size(); i++) {
			String lab = StringUtilities.getNString(list.get(i).getLabel());
			if (lab.equals(label))
				return i;
		}
		return -1;
	}	
}
