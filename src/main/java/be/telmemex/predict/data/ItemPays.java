/*
 * Builds a country list item whose flag drawable is found by the lower-cased id. The empty-flag
 * image is used when the name is empty.
 */
package be.telmemex.predict.data;

import be.telmemex.predict.activity.R;

import org.project.trunks.mobile.application.DefaultApplication;

public class ItemPays extends ItemWithFlag {

	public ItemPays(String sId, String sName) {	
		this.code = sId;
		this.name = sName;

		// The flag choice depends on the name, not the id. A non-empty name with an unknown id
		// gives flag 0 from getIdentifier.
		if (!sName.equals(""))
			this.flag = DefaultApplication.getContext().getResources().getIdentifier(sId.toLowerCase(), "drawable", DefaultApplication.getContext().getPackageName());
		else
			this.flag = R.drawable.empty_flag;
	}
}
