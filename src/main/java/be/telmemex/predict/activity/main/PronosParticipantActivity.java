/*
 * Shows another participant's predictions, read-only, by reusing ResultatsActivity. The
 * participant id and login come from the shared UserSession and are set by other screens.
 * contexteUSER and readonly are set before the inherited onCreate runs. The name label, title size
 * and typeface are applied afterwards, and openBadge opens that participant's badge screen.
 */
package be.telmemex.predict.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.user.UserSession;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.GenericUIManager;

public class PronosParticipantActivity extends ResultatsActivity {

    static TLogger logger = new TLogger(PronosParticipantActivity.class);
   
    // *************************** ACTIVITY METHODS *************************** //
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
    		logger.i("<<<< PronosParticipantActivity.onCreate...");

    		// PARTICIPANT_ID is used here instead of the connected user's id. MenuActivity's badge
    		// button resets it to the user, so its value depends on the screen that ran last.
    		this.contexteUSER=UserSession.getInstance().getPARTICIPANT_ID();
    		// Both fields are set before super.onCreate, so the inherited onCreate builds the
    		// screen for this participant in read-only mode.
    		this.readonly=true;

	        super.onCreate(savedInstanceState);


	        ((TextView) findViewById(R.id.activityTitle)).setText(getString(R.string.pronos_title));
	        ((TextView) findViewById(R.id.participantName)).setText(UserSession.getInstance().getPARTICIPANT_LOGIN());
	        // On phones, meaning when the session does not report a tablet, the title is reduced
	        // to 18sp. Tablets keep the size from the layout.
	        if (!UserSession.getInstance().isTablet()){
	        	((TextView) findViewById(R.id.activityTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	        }
	        GenericUIManager.setTypeface(this, (TextView)findViewById(R.id.participantName));
    	} catch (Throwable e) {
            logger.e("<<<< PronosParticipantActivity.onCreate - ERROR", e);
            AlertManager.show(PronosParticipantActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
    	}
    }
    
    
    /**
     * The participant id is not changed before BadgeActivity starts, unlike MenuActivity's badge
     * button, so it stays the participant shown on this screen.
     */
    public void openBadge(View v){
    	Intent intent = new Intent(getActivityContext(), BadgeActivity.class);
    	startActivity(intent);
    }
}
