/*
 * Builds a team list item from an id, a flag key and a name. The flag becomes a drawable resource
 * id whose name combines the session's competition code with the flag key. An empty or null key
 * gets the empty-flag drawable.
 */
package be.telmemex.predict.data;

import android.content.res.Resources;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.user.UserSession;

import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.utilities.StringUtilities;

public class ItemEquipe extends ItemWithFlag {

	public ItemEquipe(String sId, String sFlag, String sName) {
		Resources resources = DefaultApplication.getContext().getResources();

		this.code = sId;
		this.name = sName;
		// Stores the flag key in the field and keeps the same value in the parameter for the
		// checks below.
		sFlag = this.sFlag = sFlag;

		if (!StringUtilities.getNString(sFlag).equals("")) {
			// Dashes become underscores and the whole name is lower-cased, so competition code
			// "EC" with flag "BE-2" looks for the drawable "ec_be_2".
			String sImgName = (UserSession.getInstance().getCODE_COMP() + "_" + sFlag.replace('-', '_')).toLowerCase();
			// Android's getIdentifier returns 0 when no drawable has that name, so flag is then 0
			// rather than the empty-flag image.
			this.flag = resources.getIdentifier(sImgName, "drawable", DefaultApplication.getContext().getPackageName());
		} else{
			this.flag = R.drawable.empty_flag;
		}

	}

	public ItemEquipe(String sId, String sName) {
		// With no separate flag key, the id also serves as the flag key.
		this(sId, sId, sName);
	}
}
