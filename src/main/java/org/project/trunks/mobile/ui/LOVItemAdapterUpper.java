/*
 * Variant of LOVItemAdapter that shows each label upper-cased in the closed view and the drop-down
 * rows, e.g. Yes becomes YES. Unlike the parent, it does not apply the custom font.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

import org.project.trunks.webform.dto.TOptionValueDTO;

public class LOVItemAdapterUpper extends LOVItemAdapter {

  public LOVItemAdapterUpper(Context context, int textViewResourceId, ArrayList<TOptionValueDTO> items) {
    super(context, textViewResourceId, items);
    this.items = items;
  }

  @Override
  protected void setLabel(TextView text1 , int position) {
    if (text1 != null) {
      // toUpperCase without arguments uses the device's default locale.
      text1.setText(items.get(position).getLabel().toUpperCase());
    }
  }

}
