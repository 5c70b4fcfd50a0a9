/*
 * World Cup version of the read-only predictions screen for another participant, built on
 * ResultatsWCActivity. contexteUSER takes PARTICIPANT_ID from the session and readonly is set
 * before the inherited onCreate runs. The participant info block then replaces the title, and the
 * participant's login is shown with the app typeface.
 */
package be.telmemex.predict.activity.main;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.user.UserSession;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.GenericUIManager;

public class PronosParticipantWCActivity extends ResultatsWCActivity {

    static TLogger logger = new TLogger(PronosParticipantWCActivity.class);
   
    // *************************** ACTIVITY METHODS *************************** //
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
    		logger.i("<<<< PronosParticipantWCActivity.onCreate("+UserSession.getInstance().getPARTICIPANT_LOGIN()+")...");

    		// These must precede super.onCreate, since the inherited onCreate builds the screen
    		// from contexteUSER and readonly when it runs.
    		this.contexteUSER=UserSession.getInstance().getPARTICIPANT_ID();
    		this.readonly=true;

	        super.onCreate(savedInstanceState);

	        // Both lookups depend on the layout the parent set during super.onCreate; this class
	        // sets no content view.
	        findViewById(R.id.ll_participant_info).setVisibility(View.VISIBLE);
	        findViewById(R.id.activityTitle).setVisibility(View.GONE);
	        
	        ((TextView) findViewById(R.id.participantName)).setText(UserSession.getInstance().getPARTICIPANT_LOGIN());
	        // On phones, meaning when the session does not report a tablet, the title view gets an
	        // 18sp size; tablets keep the layout's size.
	        if (!UserSession.getInstance().isTablet()){
	        	((TextView) findViewById(R.id.activityTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	        }
	        GenericUIManager.setTypeface(this, (TextView)findViewById(R.id.participantName));
    	} catch (Throwable e) {
            logger.e("<<<< PronosParticipantWCActivity.onCreate - ERROR", e);
            AlertManager.show(PronosParticipantWCActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
    	}
    }
}
