/*
 * Screen for the group options: it applies the shared typeface to three labels and offers three
 * actions. Each action starts a different squad activity, and all three use request code 0. When
 * the locale changes, updateAfterChangeLocale reloads the three label texts from the string
 * resources so they appear in the new language. Setup errors are logged and shown in an alert.
 */
package be.telmemex.predict.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import be.telmemex.predict.activity.R;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.GenericUIManager;

public class GroupsActivity extends GenericActivity {
	
	static TLogger logger = new TLogger(GroupsActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup, such as a missing label view, is logged and shown as an
        // alert instead of crashing the screen.
        try{
        	super.onCreate(savedInstanceState);
            setContentView(R.layout.groups_activity);
            
            logger.i("<<<< GroupsActivity.onCreate..." );
            
    		TextView lbl;
            // Each of the three labels gets the typeface from GenericUIManager; the same three ids
            // are reused in updateAfterChangeLocale.
            lbl = (TextView) findViewById(R.id.groups_lbl_new);
            GenericUIManager.setTypeface(this, lbl);

            lbl = (TextView) findViewById(R.id.groups_lbl_join);
            GenericUIManager.setTypeface(this, lbl);
            lbl = (TextView) findViewById(R.id.groups_lbl_join_st);
            GenericUIManager.setTypeface(this, lbl);
            
        } catch (Throwable t) {
       	 	logger.e("<<<< GroupsActivity.onCreate - ERROR", t);
       	 AlertManager.show(this, this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), t.getMessage());
        }
    }
    
    /**
     * Takes a View so it matches the click-handler signature; the view argument is not used.
     */
    public void createGroup(View v) {
    	logger.w("<<<<< MenuActivity.createGroup..." );

		Intent intentSquadCreating = new Intent(this, SquadCreatingActivity.class);
		// All three launches share request code 0, so that code alone does not tell which squad
		// screen returned.
		startActivityForResult(intentSquadCreating, 0);
    }
    
    public void joinGroup(View v) {
    	logger.w("<<<<< MenuActivity.joinGroup..." );
    	
		Intent intentSquadJoin = new Intent(this, SquadJoinActivity.class);
		startActivityForResult(intentSquadJoin, 0);
    }
    
    public void joinGroupSponsor(View v) {
    	logger.w("<<<<< MenuActivity.joinGroupSponsor..." );

		Intent intentSquadJoinWithCode = new Intent(this, SquadJoinWithCodeActivity.class);
		startActivityForResult(intentSquadJoinWithCode, 0);
    }
    
    @Override
    public void updateAfterChangeLocale() {
    	super.updateAfterChangeLocale();

        TextView lbl = (TextView) findViewById(R.id.groups_lbl_new);
        lbl.setText(this.getString(R.string.groups_lbl_new));

        lbl = (TextView) findViewById(R.id.groups_lbl_join);
        lbl.setText(this.getString(R.string.groups_lbl_join));
        
        lbl = (TextView) findViewById(R.id.groups_lbl_join_st);
        lbl.setText(this.getString(R.string.groups_lbl_join_st));
    }
}
