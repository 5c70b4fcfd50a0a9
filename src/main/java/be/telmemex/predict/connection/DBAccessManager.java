/*
 * Runs read queries against the local SQLite database through the selectData and selectSingleValue
 * helpers inherited from ProjectDBManager, and turns the rows into option lists or a single count.
 * The squad and game-week queries put text from the activity's string resources straight into the
 * SQL, so the labels come back already localized. Each method logs any failure and rethrows it
 * unchanged, so callers see the original error.
 */
package be.telmemex.predict.connection;

import android.content.Context;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.manager.ProjectActivityManager;
import be.telmemex.predict.user.UserSession;

import java.util.ArrayList;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.webform.dto.TOptionValueDTO;

/**
 * This class groups all specific functions which select data from database<br>
 * 
 * @className : DBAccessManager
 */
public class DBAccessManager extends ProjectDBManager {

    static TLogger logger = new TLogger(ProjectActivityManager.class);

    /**
     * Passing the context up to ProjectDBManager creates a ProjectSQLiteManager on db_predict.db
     * at version 24, so every query here runs against that one application database.
     */
    public DBAccessManager(Context context) {
        super(context);
    }

    // --------------------------------------------------------------------------------------
    // Method name : selectAllSquadsForUser
    // Parameters :
    // UserSession userSession
    // GenericActivity gA
    // Returns :ArrayList<TOptionValueDTO>
    // Role : returns List Of Squads
    // Calls :
    // --------------------------------------------------------------------------------------
    public ArrayList<TOptionValueDTO> selectAllSquadsForUser(UserSession userSession, GenericActivity gA) throws Throwable {
        ArrayList<TOptionValueDTO> arrayListSquads = null;

        try {
            // squad 1 is shown with the "international" label
            String sQuery = "SELECT s.ID_SQUAD, "
                            + "(CASE WHEN s.ID_SQUAD = 1 THEN '" + gA.getString(R.string.squad_lbl_international) + "' ELSE s.NOM_SQUAD END) " ;
            sQuery +=	" FROM SQUAD s";
            // IDs below 2 sort under the number 0, and all other squads sort under their
            // lower-cased name. In SQLite a number sorts before any text, so squad 1 leads the
            // list whatever its name. For example, squads (1,"Zeta"), (5,"beta"), (3,"Alpha") come
            // back in the order 1, 3, 5.
            sQuery +=   " ORDER BY (case when (cast(s.ID_SQUAD as int) < 2) then 0 else lower(s.NOM_SQUAD) end)";

            // The whole query, with its labels already resolved, goes to the inherited selectData
            // helper, which returns the rows as the option list.
            arrayListSquads = this.selectData(sQuery, false, null, null);

        }
        catch (Throwable t) {
            logger.e("<<<< DBAccessManager.selectAllSquadsForUser - ERROR", t);
            throw t;
        }

        return arrayListSquads;
    }

    /**
     * Select all game week
     * @param userSession
     * @param gA
     * @return
     * @throws Throwable
     */
    public ArrayList<TOptionValueDTO> selectGameWeeks(UserSession userSession, GenericActivity gA) throws Throwable {
        ArrayList<TOptionValueDTO> arrayListGWeek = null;

        try {
            // The label is the localized game-week prefix, the week id, a space, characters 1–6 of
            // DATECH and characters 9–10. For a DATECH held as dd/mm/yyyy this gives a dd/mm/yy
            // suffix.
            String sQuery = "SELECT s.ID_GAME_WEEK, "
                    + (UserSession.getInstance().isTablet() ? "'" + gA.getString(R.string.resultats_lbl_game_week_c) + "' || ID_GAME_WEEK || ' ' || substr(DATECH, 1, 6) || substr(DATECH, 9, 2)" :
                       "'" + gA.getString(R.string.resultats_lbl_game_week_c) + "' || ID_GAME_WEEK || ' ' || substr(DATECH, 1, 6) || substr(DATECH, 9, 2)");
            sQuery +=	"  FROM ACCESS_PRONO s WHERE YN_ACTIVE = 'N'";
            sQuery +=   " ORDER BY s.ID_GAME_WEEK";

            arrayListGWeek = this.selectData(sQuery, false, null, null);
            // An entry with an empty code and the "general" label goes in at index 0, so the list
            // always starts with that overall choice, even when no inactive weeks exist.
            arrayListGWeek.add(0, new TOptionValueDTO("", gA.getString(R.string.game_week_lbl_general)));
        }
        catch (Throwable t) {
            logger.e("<<<< DBAccessManager.selectGameWeeks - ERROR", t);
            throw t;
        }

        return arrayListGWeek;
    }

    /**
     * returns a count of prono for user
     * @param userSession
     * @return
     * @throws Throwable
     */
    public String checkPronoInID_SQUADbyID_USER(UserSession userSession) throws Throwable {
        String sCount = null;

        try {
            // The user id is bound to the placeholder rather than joined into the text. The count
            // comes back as a string and is "0" when the user has no MATCH_SCORE rows.
            String sQuery = "SELECT count(1) FROM MATCH_SCORE WHERE FK_USER = ?";
            sCount = this.selectSingleValue(sQuery, new String[]{userSession.getId_user()});
        }
        catch (Throwable t) {
            logger.e("<<<< DBAccessManager.selectNOM_SQUAD_By_ID_USER - ERROR", t);
            throw t;
        }

        return sCount;
    }
}
