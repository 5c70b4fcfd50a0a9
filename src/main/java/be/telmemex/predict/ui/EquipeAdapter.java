/*
 * Binds a list of ItemEquipe objects to spinner rows, and each row shows the flag drawable and the
 * name of the item at that position. The closed spinner view and the drop-down rows both go
 * through getDropDownView, so they share the spinner_item_equipe layout and the same binding code.
 */
package be.telmemex.predict.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.data.ItemEquipe;

import java.util.ArrayList;

import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;

public class EquipeAdapter extends ArrayAdapter<ItemEquipe> {

	static TLogger logger = new TLogger(EquipeAdapter.class);
	
	private Activity context;
	/**
	 * This is the list passed to the ArrayAdapter superclass, and getDropDownView reads rows from
	 * it directly by position.
	 */
	ArrayList<ItemEquipe> data;
	
    public EquipeAdapter(Activity context, int resource, ArrayList<ItemEquipe> objects) {
        super(context, resource, objects);
        this.context = context;
        this.data     = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Delegating here makes the selected item in the closed spinner use the same layout and
        // binding as the drop-down rows.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated, and a recycled row is reused as it is. Passing
        // parent with attachToRoot false applies the layout params without adding the row to
        // parent.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.spinner_item_equipe, parent, false);
        }

        ItemEquipe item = data.get(position);

        if (item != null) {

            ImageView flag = (ImageView) convertView.findViewById(R.id.FLAG_EQUIPE);
            TextView nom   = (TextView) convertView.findViewById(R.id.NOMEQUIPE);

            // The lookups are null-checked, so a row comes back even from a layout without these
            // ids. If loading the flag throws, the error is logged and setImageDrawable is
            // skipped, so a recycled row keeps the image it had before.
            if (flag != null) {
                try {
                	Drawable dFlag = DefaultApplication.getContext().getResources().getDrawable(item.getFlag());
                	flag.setImageDrawable(dFlag);
                } catch (Throwable e) {
                	logger.e(">>>>>>> EquipeAdapter.getDropDownView("+item.getCode()+"/"+item.getFlag()+") - ERROR - "+e.getMessage());
                }
            }

            if (nom != null) {
                nom.setText(item.getName());
            }
        }

        return convertView;
    }
}
