/*
 * World Cup version of the connected user's predictions screen, built on ResultatsWCActivity.
 * MenuActivity picks it when the session competition is a World Cup one. contexteUSER is set to
 * the session's user id before the inherited onCreate runs, and the title is then replaced with
 * the predictions title.
 */
package be.telmemex.predict.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.user.UserSession;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;

/**
 * Activité gérant l'affichage des pronostics de l'utilsateur connecté
 */
public class PronosWCActivity extends ResultatsWCActivity {

	static TLogger logger = new TLogger(PronosWCActivity.class);

    // *************************** ACTIVITY METHODS *************************** //
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try{
    		logger.i("<<<< PronosWCActivity.onCreate...");
    		
    		// This is assigned before super.onCreate, so the inherited onCreate already targets
    		// the connected user.
    		this.contexteUSER=UserSession.getInstance().getId_user();
    		
	        // The title lookup below needs the layout set during this call, because this class
	        // sets no content view itself.
	        super.onCreate(savedInstanceState);
	        
	        ((TextView) findViewById(R.id.activityTitle)).setText(R.string.pronos_title);
	        
	    } catch (Throwable e) {
	        logger.e("<<<< PronosWCActivity.onCreate - ERROR", e);
	        AlertManager.show(PronosWCActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
	    }
    }
    
}
