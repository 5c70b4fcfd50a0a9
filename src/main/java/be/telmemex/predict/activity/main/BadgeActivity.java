/*
 * Computes which prediction badges the logged-in participant has earned and shows each one as a
 * won image or as the "badge_no" image. onCreate inflates the layout and then calls displayBadges,
 * which reads the game weeks, the participant's predicted scores and the official results. It
 * walks the game weeks in order up to the first active one and compares prediction and official
 * rows that sit at the same position in their lists. Per-week counters drive the weekly badges,
 * running totals drive the cumulative ones, and setBadgeImage swaps the image of each badge view.
 * Any failure in onCreate is logged and shown to the user in an alert.
 */
package be.telmemex.predict.activity.main;

import android.os.Bundle;
import android.widget.ImageView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.DBAccessManager;
import be.telmemex.predict.connection.ProjectSQLiteManager;
import be.telmemex.predict.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.utilities.StringUtilities;

public class BadgeActivity extends GenericActivity {
	
	/**
	 * Static, so one logger serves every instance of this screen.
	 */
	static TLogger logger = new TLogger(BadgeActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Catches any Throwable, including errors thrown by displayBadges, so a database or layout
        // error becomes an alert instead of a crash.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.badge_activity);
            
            logger.i("<<<< BadgeActivity.onCreate..." );
            
            // Must run after setContentView, because setBadgeImage finds the badge views by id in
            // this layout.
            displayBadges();
            
        } catch (Throwable t) {
       	 	logger.e("<<<< MenuActivity.onCreate - ERROR", t);
       	 AlertManager.show(this, this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), t.getMessage());
        }
    }

	/**
	 * Declared to throw Throwable, so query or lookup failures reach the catch in onCreate. The
	 * game-week list drives the outer loop, and the two match lists are read in lockstep by one
	 * shared index.
	 */
	protected void displayBadges() throws Throwable {
		
		DBAccessManager dbManager = new DBAccessManager(this);
		
		String[] keySelect_ID_GAME_WEEK 	= new String[] {"ID_GAME_WEEK", "YN_ACTIVE" };
		// The loop below assumes these game weeks come in the same order as the match rows, which
		// are sorted by ID_GAME_WEEK inside each competition.
		ArrayList<HashMap<String,String>> listGW = dbManager.selectData("ACCESS_PRONO",  keySelect_ID_GAME_WEEK, "", "ID_GAME_WEEK");


		// Returns every FOOT_MATCH row, left-joined to the scores of the user bound to ?, in
		// competition, game week and match order. RES is 1 when SCORE1 > SCORE2, 2 when SCORE2 >
		// SCORE1, 0 on a tie, and NULL when either score is missing; for example, 2-1 gives 1 and
		// 1-1 gives 0.
		String querySelectMatchMonJeu = "SELECT M.CODE_MATCH AS CODE_MATCH, \n" +
                "                           M.FK_CODE_COMP AS CODE_COMP, \n" +
                "                           M.ID_GAME_WEEK AS ID_GAME_WEEK, \n" +
                "                           M.MATCH_DAY AS MATCH_DAY, \n" +
                "                           M.FK_TEAM1 AS EQUIPE1, \n" +
                "                           M.FK_TEAM2 AS EQUIPE2, \n" +
                "                           MS.SCORE1 AS SCORE1, \n" +
                "                           MS.SCORE2 AS SCORE2, \n" +
                "                           (CASE WHEN (COALESCE(MS.SCORE1, '') != '' AND COALESCE(MS.SCORE2, '') != '') \n" +
                "                                 THEN (CASE WHEN (MS.SCORE1 > MS.SCORE2) \n" +
                "                                            THEN 1 \n" +
                "                                            ELSE (CASE WHEN (MS.SCORE2 > MS.SCORE1) THEN 2 ELSE 0 END) \n" +
                "                                        END) \n" +
                "                                 ELSE NULL END) AS RES, \n" +
                "                           M.TYPE_MATCH AS TYPE_MATCH,\n" +
                "                           MS.FK_USER AS FK_USER\n" +
                "                            \n" +
                "                         FROM FOOT_MATCH M \n" +
                "                         LEFT OUTER JOIN MATCH_SCORE MS \n" +
                "                           on (M.CODE_MATCH = MS.CODE_MATCH and (MS.FK_USER = ? "
                + " or MS.FK_USER is null))\n" +
                "                        ORDER BY M.FK_CODE_COMP, M.ID_GAME_WEEK, M.CODE_MATCH";
		// Binds the participant id, so listMatchP holds that participant's predicted scores.
		String[] args = new String[] {	
				UserSession.getInstance().getPARTICIPANT_ID()
		};
		ArrayList<HashMap<String,String>> listMatchP = dbManager.selectData(querySelectMatchMonJeu, args);
		
		// Same SQL as the first query, so both lists list the same matches in the same order and
		// can be paired by index.
		String queryselectMatchResultats = "SELECT M.CODE_MATCH AS CODE_MATCH, \n" +
                "                           M.FK_CODE_COMP AS CODE_COMP, \n" +
                "                           M.ID_GAME_WEEK AS ID_GAME_WEEK, \n" +
                "                           M.MATCH_DAY AS MATCH_DAY, \n" +
                "                           M.FK_TEAM1 AS EQUIPE1, \n" +
                "                           M.FK_TEAM2 AS EQUIPE2, \n" +
                "                           MS.SCORE1 AS SCORE1, \n" +
                "                           MS.SCORE2 AS SCORE2, \n" +
                "                           (CASE WHEN (COALESCE(MS.SCORE1, '') != '' AND COALESCE(MS.SCORE2, '') != '') \n" +
                "                                 THEN (CASE WHEN (MS.SCORE1 > MS.SCORE2) \n" +
                "                                            THEN 1 \n" +
                "                                            ELSE (CASE WHEN (MS.SCORE2 > MS.SCORE1) THEN 2 ELSE 0 END) \n" +
                "                                        END) \n" +
                "                                 ELSE NULL END) AS RES, \n" +
                "                           M.TYPE_MATCH AS TYPE_MATCH,\n" +
                "                           MS.FK_USER AS FK_USER\n" +
                "                            \n" +
                "                         FROM FOOT_MATCH M \n" +
                "                         LEFT OUTER JOIN MATCH_SCORE MS \n" +
                "                           on (M.CODE_MATCH = MS.CODE_MATCH and (MS.FK_USER = ? "
                + " or MS.FK_USER is null))\n" +
                "                        ORDER BY M.FK_CODE_COMP, M.ID_GAME_WEEK, M.CODE_MATCH";
		
		// Binds RESULTATS_OFFICIELS in place of a user id, so listMatchR holds the official
		// scores.
		args = new String[] {	
				ProjectSQLiteManager.RESULTATS_OFFICIELS
		};
		ArrayList<HashMap<String,String>> listMatchR = dbManager.selectData(queryselectMatchResultats, args);
		
		HashMap<String,String> gW;
		HashMap<String,String> mP;
		HashMap<String,String> mR;
		
		
		String resR = null;
		String resP = null;
		String goalsHomeR = null;
		String goalsAwayR = null;
		String goalsHomeP = null;
		String goalsAwayP = null;
		
		String ID_GAME_WEEK;
		// cpt5 and cptTotal5 count exact scores, while cpt and cptTotal count correct outcomes
		// (matching RES). The plain counters are reset for each week; the Total counters add up
		// across all weeks processed.
		int cpt5 = 0;
		int cptTotal5 = 0;
		boolean YN_ACTIVE;
		
		int cpt = 0;
		int cptTotal = 0;
		int cptMatchCurrentWeek = 0;
		// Not reset between weeks; each week resumes at the first row the previous week did not
		// consume.
		int indexMatchParticipant = 0;
		
		boolean has5 = false;
		boolean has10 = false;
		boolean has50 = false;
		boolean hasTotal10 = false;
		
		boolean has5F5 = false;
		boolean has10F5 = false;
		boolean has50F5 = false;
		boolean hasTotal10F5 = false;
		
		boolean hasA = false;
		boolean hasAF5 = false;
		
		for (int i=0; i<listGW.size(); i++) {
			
			gW = listGW.get(i);
			ID_GAME_WEEK = gW.get("ID_GAME_WEEK");
			YN_ACTIVE = StringUtilities.stringToBoolean(gW.get("YN_ACTIVE"));
			// The break comes before any counting, so the active week itself and every later week
			// are left out of all badges.
			if (YN_ACTIVE) break; // stop at the first active game week
			
			// Resets the weekly counters; the running totals carry over.
			cpt5 = 0;
			cpt = 0;
			cptMatchCurrentWeek = 0;
			
			// the match index goes on from where the previous game week stopped
			for (; indexMatchParticipant<listMatchP.size(); indexMatchParticipant++) {
				
				mP = listMatchP.get(indexMatchParticipant);

				// Ends the week at the first row of another game week, or when no official row
				// exists at this index. Example: if week A has rows 0 to 2 and row 3 belongs to
				// week B, the loop stops at 3 and week B starts there.
				if (!ID_GAME_WEEK.equals(mP.get("ID_GAME_WEEK")) || listMatchR.size() <= indexMatchParticipant) {
					break;
				}
						
				mR = listMatchR.get(indexMatchParticipant);
						
				resP = mP.get("RES");
				goalsHomeP = mP.get("SCORE1");
				goalsAwayP = mP.get("SCORE2");

				resR = mR.get("RES");
				goalsHomeR = mR.get("SCORE1");
				goalsAwayR = mR.get("SCORE2");
						
				// Counts every row of the week, even when no official result exists yet, so an
				// unplayed match keeps a week from being perfect.
				cptMatchCurrentWeek++;
						
				// Only matches with a non-empty official RES can earn points.
				if (!resR.equals("")) {
							
					// Correct outcome: a 2-0 prediction against a 1-0 result gives RES 1 on both
					// sides and counts.
					if (resR.equals(resP)) {
						cptTotal++;
						cpt++;
					}
					// Exact score: both goal strings must match, so 2-0 against 1-0 does not count
					// here.
					if (goalsHomeP.equals(goalsHomeR) && goalsAwayP.equals(goalsAwayR)) {
						cptTotal5++;
    					cpt5++;
					}
				}
			}
			
			// Skipped when the week had no rows, otherwise 0 == 0 would award the perfect-week
			// badges.
			if (cptMatchCurrentWeek > 0) {
				
				if (cpt >= 5) {
					has5 = true;
				}
				
				if (cpt5 >= 5) {
					has5F5 = true;
				}
				
				// Perfect week: every counted match was right. For example, 6 matches and 6
				// correct outcomes set has10.
				if (cpt == cptMatchCurrentWeek) {
					has10 = true;
				}
				
				if (cpt5 == cptMatchCurrentWeek) {
					has10F5 = true;
				}
			}
		}
		
		// Cumulative badges come only from the totals over the weeks before the first active one.
		hasA = (cptTotal >= 1);
		hasAF5 = (cptTotal5 >= 1);
		hasTotal10 = (cptTotal >= 10);
		hasTotal10F5 = (cptTotal5 >= 10);
		has50 = (cptTotal >= 50);
		has50F5 = (cptTotal5 >= 50);

		// Views ending in M show outcome badges, and views ending in S show the matching
		// exact-score badges.
		setBadgeImage(R.id.B1M, R.drawable.badge1, hasA);
		setBadgeImage(R.id.B1S, R.drawable.badge1, hasAF5);
		
		setBadgeImage(R.id.B10M, R.drawable.badge1, hasTotal10);
		setBadgeImage(R.id.B10S, R.drawable.badge1, hasTotal10F5);
		
		setBadgeImage(R.id.B50M, R.drawable.badge2, has50);
		setBadgeImage(R.id.B50S, R.drawable.badge2, has50F5);
		
		
		setBadgeImage(R.id.B5WM, R.drawable.badge2, has5);
		setBadgeImage(R.id.B5WS, R.drawable.badge2, has5F5);
		
		setBadgeImage(R.id.BAM, R.drawable.badge3, has10);
		setBadgeImage(R.id.BAS, R.drawable.badge3, has10F5);
	}
	
	/**
	 * Looks up the ImageView by id and shows badgeImageId when display is true, or badge_no
	 * otherwise, so every badge view gets an image on each call.
	 */
	protected void setBadgeImage(int badgeViewId, int badgeImageId, boolean display) {
		ImageView imgBadge;
		if (display) {
			imgBadge = (ImageView) findViewById(badgeViewId);
			imgBadge.setImageDrawable(this.getResources().getDrawable(badgeImageId));
		} else {
			imgBadge = (ImageView) findViewById(badgeViewId);
			imgBadge.setImageDrawable(this.getResources().getDrawable(R.drawable.badge_no));
		}
	}

}
