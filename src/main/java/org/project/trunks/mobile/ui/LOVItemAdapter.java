/*
 * Adapts TOptionValueDTO entries for an adapter view. Both the closed view and the drop-down rows
 * let ArrayAdapter inflate or recycle the row, then replace the text1 text with the item's
 * getLabel and apply the custom font. Count, items and ids come straight from the list held in
 * items.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.webform.dto.TOptionValueDTO;

public class LOVItemAdapter extends ArrayAdapter<TOptionValueDTO> {
  static TLogger logger = new TLogger(LOVItemAdapter.class);

  /**
   * Reference to the list given to the constructor; getCount and getItem read it directly.
   */
  protected ArrayList<TOptionValueDTO> items;

  public LOVItemAdapter(Context context, int textViewResourceId, ArrayList<TOptionValueDTO> items) {
    super(context, textViewResourceId, items);
    this.items = items;
  }

  public ArrayList<TOptionValueDTO> getItems() {
    return items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public TOptionValueDTO getItem(int index) {
    return items.get(index);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so ids shift when items are inserted or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The superclass sets its own text first; setLabel then overwrites it with the DTO label.
    View v = super.getView(position, convertView, parent);
    if (v != null) {
      TextView text1 = (TextView) v.findViewById(android.R.id.text1);
      setLabel(text1,position);
    }
    return v;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View v = super.getDropDownView(position, convertView, parent);
    if (v != null) {
      TextView textView = (TextView)v.findViewById(android.R.id.text1);
      setLabel(textView,position);
    }
    return v;
  }

  /**
   * Does nothing when the row has no android.R.id.text1 view. position must be a valid index into
   * items.
   */
  protected void setLabel(TextView text1 , int position) {
    if (text1!=null) {
      text1.setText(items.get(position).getLabel());
      GenericUIManager.setTypeface(getContext(), text1);
    }
  }

}
