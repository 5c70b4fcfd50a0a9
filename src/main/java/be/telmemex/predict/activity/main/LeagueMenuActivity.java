/*
 * Competition picker: shows a grid of competition names and logos and stores the one the user
 * picks. lNames, lCODE_COMP and lImageId are read by the same grid position, so they must stay
 * aligned. A click records the competition in UserSession and in USER_INFO, clears the cached
 * squad rankings when the competition changes, and then starts SyncActivity. Back asks the user to
 * confirm disconnecting; confirming resets the session and closes the screen.
 */
package be.telmemex.predict.activity.main;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.connection.ProjectSQLiteManager;
import be.telmemex.predict.ui.GridAdapter;
import be.telmemex.predict.user.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.WsUtilities;

public class LeagueMenuActivity extends GenericActivity {

    static TLogger logger = new TLogger(LeagueMenuActivity.class);

    /**
     * Used only while onCreate wires up the grid, and set back to null at the end.
     */
    GridView grid;
    GridView grid2;

    /**
     * Position i in lNames, lCODE_COMP and lImageId describes the same competition; gridViewClick
     * reads all three with the clicked position.
     */
    String[] lNames = {
            "C-M-U 2026", "Euro 2024", "Qatar 2022", "Euro 2020", "France 2019", "Russia 2018", "Euro 2016"
    };


    /**
     * Appended to lNames for two logins; any entry here also needs matching entries in lCODE_COMP
     * and lImageId, or a click on it would index past those arrays.
     */
    String[] lNamesExtra = {
    };

    String[] lCODE_COMP = {
    		ProjectSQLiteManager.CODE_COMP_CMU2026FOOT, 
            ProjectSQLiteManager.CODE_COMP_EURO2024FOOT, 
            ProjectSQLiteManager.CODE_COMP_QATAR2022FOOT, 
    		ProjectSQLiteManager.CODE_COMP_EURO2020FOOT, 
            ProjectSQLiteManager.CODE_COMP_FRANCE2019FOOT, 
            ProjectSQLiteManager.CODE_COMP_RUSSIA2018FOOT,
            ProjectSQLiteManager.CODE_COMP_EURO2016FOOT 
    };

    int[] lImageId = {
    		R.drawable.logo_predict_cmu2026c,
    		R.drawable.logo_predict_euro2024c,
    		R.drawable.logo_predict_qatar2022c,
    		R.drawable.logo_predict_euro2020c,
    		R.drawable.logo_predict_france2019c,
    		R.drawable.logo_predict_russia2018c,                 
    		R.drawable.logo_predict_euro2016c
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.league_menu_activity);

            logger.i("<<<< LeagueMenuActivity.onCreate..." );

            // For these two logins the extra names are added after the regular ones; while
            // lNamesExtra is empty, the list stays the same.
            if (UserSession.getInstance().getLogin().equalsIgnoreCase("user_alpha") ||
                    UserSession.getInstance().getLogin().equalsIgnoreCase("user_beta")) {
                List allCompInt = Arrays.asList(lNames);
                logger.i("<<<< LeagueMenuActivity.onCreate - allCompInt.size = " + allCompInt.size());

                List allCompExtra = Arrays.asList(lNamesExtra);
                logger.i("<<<< LeagueMenuActivity.onCreate - allCompExtra.size = " + allCompExtra.size());
				 
                ArrayList<String> allComp = new ArrayList<String>();
                allComp.addAll(allCompInt);
                allComp.addAll(allCompExtra);

                lNames = allComp.toArray(new String[0]);
            }

            GridAdapter adapter = new GridAdapter(this, lNames, lImageId);
            grid = (GridView)findViewById(R.id.gridView);
            grid.setAdapter(adapter);

            // Passes the clicked position on; it indexes the parallel arrays directly.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    gridViewClick(position);
                }
            });
            // Only the field is cleared; the GridView keeps its adapter and listener through the
            // layout.
            grid =  null;

        } catch (Throwable t) {
       	 	logger.e("<<<< MenuActivity.onCreate - ERROR", t);
       	 AlertManager.show(this, this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), t.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
    	logger.d("<<<< MenuActivity.onBackPressed..." );
    	// Yes resets the session and finishes this screen; No has a null listener, so it only
    	// closes the dialog.
    	AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivityContext());
    	alert.setIcon(android.R.drawable.ic_dialog_alert);
    	alert.setTitle(this.getString(org.project.trunks.mobile.R.string.msg_confirm_title_deconnect));
    	alert.setMessage(this.getString(org.project.trunks.mobile.R.string.msg_confirm_deconnect));
    	alert.setPositiveButton(this.getString(org.project.trunks.mobile.R.string.msg_confirm_deconnect_yes), new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {

    			UserSession.getInstance().resetInstance();

                LeagueMenuActivity.this.finish();
    		}
    	});
    	alert.setNegativeButton(this.getString(org.project.trunks.mobile.R.string.msg_confirm_deconnect_no), null);
    	alert.show();
    }

    @Override
    public void openURL(View v) {
    	logger.w("<<<<< LeagueMenuActivity.openURL..." );
    	if (v.getId() == R.id.menu_lbl_game_rule) {
    		String url = WsUtilities.getWEB_APP_URL() + "_rules.jsp?all=n&lang=" + 
    			UserSession.getInstance().getCodlan().toUpperCase() + "&code_comp=" + 
    			UserSession.getInstance().getCODE_COMP();
    		Intent rulesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		this.startActivity(rulesIntent);
    	}
    }

    public void gridViewClick(int position) {
        try {
        	// The grid position picks the code from the parallel lCODE_COMP array.
        	String newCodeComp = this.lCODE_COMP[position];
        	
        	// An empty code does nothing: the session is not changed and no sync starts.
        	if (!newCodeComp.equals("")) {
        		
        		// Reselecting the current competition keeps the chosen squad and the cached
        		// rankings.
        		if ( UserSession.getInstance().getCODE_COMP().equals(newCodeComp)) {
        			// same competition: nothing to reset
        		} else {
        			// user changes competition --> reset the selected squad
        			logger.w("<<<<< LeagueMenuActivity.openCompetition(" + newCodeComp + ") - user changes competition (previous was " +  UserSession.getInstance().getCODE_COMP() + ")  ..." );

        			// reset the cached squad rankings
                	UserSession.getInstance().setID_SQUAD("1");
                	// Setting both ranking entries to null clears the cache for the old
                	// competition, and the manager is closed right after.
                	ProjectDBManager pManager = new ProjectDBManager(this);
                	pManager.setHashDataInformation("USER_SQUAD_CLASSEMENT_WEEK", null);
                	pManager.setHashDataInformation("USER_SQUAD_CLASSEMENT", null);
                	pManager.close();
        		}
        		
            	// The session is updated first, because the USER_INFO update below reads CODE_COMP
            	// back from it.
            	UserSession.getInstance().setCODE_COMP(newCodeComp);
            	UserSession.getInstance().setCompetitionLogoResource(this.lImageId[position]);

            	UserSession.getInstance().setCompetitionName(this.lNames[position]);
            	
            	// store the selected competition for the user
                ContentValues dataC = new ContentValues();
            	dataC.put("CODE_COMP", UserSession.getInstance().getCODE_COMP());
            	ProjectDBManager dbC = new ProjectDBManager(this);
            	// The row is picked by a condition built by concatenating the session's user id.
            	dbC.update("USER_INFO", dataC, "ID_USER = " + UserSession.getInstance().getId_user());
        		
	            // The ClassName extra carries this class name to SyncActivity, which is started
	            // with request code 10.
	            Intent intent = new Intent(getActivityContext(), SyncActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putString("ClassName", LeagueMenuActivity.class.getName());
	            
	            intent.putExtras(bundle);
	
	            this.startActivityForResult(intent, 10);
        	}

        } catch (Throwable t) {
        	// Any failure while switching competitions is logged and shown in an alert.
        	logger.e("<<<< LeagueMenuActivity [SYNC].onClick - ERROR", t);
        	AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), t.getMessage());
        }
    }
}
