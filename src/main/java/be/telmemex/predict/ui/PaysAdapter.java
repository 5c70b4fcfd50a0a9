/*
 * Binds ItemPays entries to spinner rows with the single spinner_item_pays layout, used for both
 * the closed view and the drop-down list through getDropDownView. Each row shows the item's flag
 * drawable and name, and an item with an empty name gets an invisible flag container.
 */
package be.telmemex.predict.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.data.ItemPays;

import java.util.ArrayList;

import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;

public class PaysAdapter extends ArrayAdapter<ItemPays> {

	static TLogger logger = new TLogger(PaysAdapter.class);
	
	private Activity context;
	ArrayList<ItemPays> data;
	
    public PaysAdapter(Activity context, int resource, ArrayList<ItemPays> objects) {
        super(context, resource, objects);
        this.context = context;
        this.data     = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the selected item with the same layout and binding as the
        // drop-down rows.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; parent is passed with attachToRoot false so its
        // layout params apply without attaching the row.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.spinner_item_pays, parent, false);
        }

        ItemPays item = data.get(position);

        if (item != null) {

        	LinearLayout llFlag 	= (LinearLayout) convertView.findViewById(R.id.ll_FLAG_EQUIPE);
            ImageView flag 			= (ImageView) convertView.findViewById(R.id.FLAG_EQUIPE);
            TextView nom   			= (TextView)  convertView.findViewById(R.id.NOMPAY);

            // INVISIBLE rather than GONE keeps the container's space, so a blank row keeps the
            // same height and text position as the others. getName must not be null, and the
            // layout must hold ll_FLAG_EQUIPE, because neither is checked.
            if(item.getName().equals("")){
            	llFlag.setVisibility(View.INVISIBLE);
            } else {
            	llFlag.setVisibility(View.VISIBLE);
            }
            
            if (flag != null) {
                try {
                	// The drawable is resolved through the application context, not the activity.
                	// A failure is logged with the name and the resource id, and the row still
                	// gets its text.
                	Drawable dFlag = DefaultApplication.getContext().getResources().getDrawable(item.getFlag());
                	flag.setImageDrawable(dFlag);
                } catch (Throwable e) {
                	logger.e(">>>>>>> PaysAdapter.getDropDownView("+item.getName()+"/"+item.getFlag()+") - ERROR - "+e.getMessage());
                }
            }

            if (nom != null) {
                nom.setText(item.getName());
            }
        }

        return convertView;
    }
}
