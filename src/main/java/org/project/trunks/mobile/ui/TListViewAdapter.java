/*
 * Array adapter over rows of string maps that inflates each row from a layout chosen by the caller
 * and hands the filling of that row to the owning GenericActivity through fillConvertView. Before
 * the fill, each row view gets a holder tag and a position tag, so the activity can tell which row
 * a view belongs to.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;

public class TListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
	GenericActivity parentActivity;
	int template_row_layout;
	
	static TLogger logger = new TLogger(TListViewAdapter.class);
	
    	    	    
	// View lookup cache
	private class TViewHolder {
		public HashMap<String, View> hmView = new HashMap<String, View>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    // Check if an existing view is being reused, otherwise inflate the view
	    if (convertView == null) {
	       convertView = LayoutInflater.from(getContext()).inflate(this.template_row_layout, parent, false);
	    }

	    // A recycled view keeps the holder from its earlier use; only a freshly inflated view gets
	    // a new one.
	    TViewHolder contentHolder =  (TViewHolder) convertView.getTag();
	    if (contentHolder == null){
	       contentHolder = new TViewHolder();
	       convertView.setTag(contentHolder);
	    }
		
    // Get the data item for this position
    HashMap<String, String> item = getItem(position);
    // The position is stored as a string under the POSITION key, so row 3 gives "3".
    convertView.setTag(R.id.POSITION, "" + position);
	
    parentActivity.fillConvertView(convertView, position, item );
	
	return convertView;
	
	}
	
	public TListViewAdapter(GenericActivity theActivity, Context context, List<HashMap<String, String>> items, int templateRowLayout) {
	   // Resource id 0 is passed because getView inflates each row from template_row_layout
	   // itself.
	   super(context, 0, items); 
	   
	   parentActivity = theActivity;
	   template_row_layout = templateRowLayout;
	   
	}

}
