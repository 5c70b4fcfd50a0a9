/*
 * Shows the match screen of a competition: group standings, the group-stage match list, the
 * knockout tables and a four-team final ranking. Editable variants save typed scores to the local
 * MATCH_SCORE table. onCreate hides every collapsible panel and adjusts controls for the concrete
 * subclass. onResume reloads the group ranking, the official match list and the current context's
 * match list, then gestTOP6 fills the four ranking spinners. Panels are filled only when
 * gestCollapsiblePanel opens them, and each match row is built by addMachLine, which borrows the
 * per-row view fields and releases them afterwards. The official and user match lists are read
 * side by side by index, so both must come from the same query and ordering.
 */
package be.telmemex.predict.activity.main;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.DBAccessManager;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.connection.ProjectSQLiteManager;
import be.telmemex.predict.data.ItemPays;
import be.telmemex.predict.ui.PaysAdapter;
import be.telmemex.predict.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;

/**
 * <b>ResultatsWCActivity</b>
 *
 */
public class ResultatsWCActivity extends ResultatsActivity {

   /**
    * Start index of the knockout scan in openPanelPhaseFinale, and the group-ranking row count
    * that switches on the extra knockout round table there (48 rows read four at a time is 12
    * groups).
    */
   public static final int NB_MATCH_PHASE1 = 48;
   static TLogger logger = new TLogger(ResultatsWCActivity.class);

   /**
    * Per-row view handles, bound by referenceMatchLineComponents and set back to null by
    * unreferenceMatchLineComponents, so they point at real views only while addMachLine builds one
    * row; the TAB fields can be null when the row template lacks them, hence the null checks
    * everywhere they are used.
    */
   TextView GROUPE = null;
   EditText TAB_EQUIPE1 = null;
   EditText TAB_EQUIPE2 = null;
   EditText TAB_REEL_EQUIPE1 = null;
   EditText TAB_REEL_EQUIPE2 = null;

   /**
    * One table per knockout round; the seiziemes table only receives rows when
    * openPanelPhaseFinale finds the larger group format, otherwise it is hidden.
    */
   TableLayout tl_match_table_seiziemes = null;
   TableLayout tl_match_table_huitiemes = null;
   TableLayout tl_match_table_quarts = null;
   TableLayout tl_match_table_demi = null;
   TableLayout tl_match_table_petite_finale = null;
   TableLayout tl_match_table_finale = null;

	/**
	 * Collapsible panels toggled by gestCollapsiblePanel, whose view ids it compares against to
	 * decide which content to build.
	 */
	View panCol_scroll_content_groupes = null;
	View panCol_content_phase1 = null;
	View panCol_content_phase_finale = null;
	
    /**
     * Group-ranking rows from V_GROUPE_CLASSEMENT; openPanelGroupes and fillClas_GroupeTable
     * consume them in blocks of four consecutive rows per group.
     */
    ArrayList<HashMap<String, String>> lGroupDataREF = null;

    /**
     * Official match rows and the rows of contexteUSER, index-aligned; when the context is the
     * official one both fields hold the same list, so the score watcher's in-memory update changes
     * both.
     */
    ArrayList<HashMap<String, String>> lMatchesDataREF = null;
    ArrayList<HashMap<String, String>> lMatchesDataUSER = null;

	/**
	 * Maps the tag "CLAS_GROUPE_<code>" to its group table; entries are replaced each time the
	 * groups panel is rebuilt.
	 */
	HashMap<String, TableLayout> hmClas_GroupeTable = new HashMap<String, TableLayout>();

	/**
	 * Initialisation
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
      // Any failure is caught, logged and shown in an alert instead of ending the activity; the
      // steps after the failing one are skipped.
      try {
         logger.w("************** ResultatsActivity.onCreate (start) ****************************");
         super.onCreate(savedInstanceState);
         logger.i("<<<< ResultatsWCActivity.onCreate...");
         
         // Makes the loop in gestTOP6 read the columns FK_TEAM1 to FK_TEAM4 of the TOP6 row.
         NB_TEAM_TOP6 = 4;
   		
   		panCol_scroll_content_groupes = findViewById(R.id.panCol_scroll_content_groupes);
   		panCol_content_phase1 = findViewById(R.id.panCol_content_phase1);
   		panCol_content_phase_finale = findViewById(R.id.panCol_content_phase_finale);
   		panCol_content_top6 = findViewById(R.id.panCol_content_top6);
   		
   		// measure(0, 0) passes unspecified measure specs, so each panel computes its unconstrained
   		// size before it is hidden.
   		panCol_scroll_content_groupes.measure(0, 0);
   		panCol_content_phase1.measure(0, 0);
   		panCol_content_phase_finale.measure(0, 0);
   		panCol_content_top6.measure(0, 0);
   		
   		// All panels start collapsed; gestCollapsiblePanel later shows at most one at a time.
   		panCol_scroll_content_groupes.setVisibility(View.GONE);
   		panCol_content_phase1.setVisibility(View.GONE);
   		panCol_content_phase_finale.setVisibility(View.GONE);
			panCol_content_top6.setVisibility(View.GONE);
   
         // Only layouts that contain the final-four block are adjusted: the participant view hides
         // the result block and the deadline label, the own-prediction view hides only the result
         // block, and every other screen hides the prediction block and the label.
         if (findViewById(R.id.ll_carre_final) != null) {
            if (this instanceof PronosParticipantWCActivity) {
               findViewById(R.id.ll_carre_final).setVisibility(View.GONE);
               findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.GONE);
            }
            else if (this instanceof PronosWCActivity) {
               findViewById(R.id.ll_carre_final).setVisibility(View.GONE);
            }
            else {
               findViewById(R.id.ll_carre_final_prono).setVisibility(View.GONE);
               findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.GONE);
            }
         }
         
         if ((ResultatsActivity.class.equals(this.getClass()))) {
            isAdmin = UserSession.getInstance().getProfile().equals("ADMIN");
            if (!isAdmin) {
               readonly = true;
            }
         }
         // Exact class checks, so further subclasses are not affected; INVISIBLE keeps the save
         // bar's space in the layout while hiding it.
         if ((ResultatsWCActivity.class.equals(this.getClass()) ||
              PronosParticipantWCActivity.class.equals(this.getClass())) && readonly) {
            findViewById(R.id.ll_action_save).setVisibility(View.INVISIBLE);
         }
   
         // Inherited field holding the group-stage match rows; the other tables receive knockout
         // rows by round.
         tl_match_table = (TableLayout) findViewById(R.id.resultats_match_table);
         tl_match_table_seiziemes = (TableLayout) findViewById(R.id.resultats_match_table_seiziemes);
         tl_match_table_huitiemes = (TableLayout) findViewById(R.id.resultats_match_table_huitiemes);
         tl_match_table_quarts = (TableLayout) findViewById(R.id.resultats_match_table_quarts);
         tl_match_table_demi = (TableLayout) findViewById(R.id.resultats_match_table_demi);
         tl_match_table_petite_finale = (TableLayout) findViewById(R.id.resultats_match_table_petite_finale);
         tl_match_table_finale = (TableLayout) findViewById(R.id.resultats_match_table_finale);
   
         IMG_TOP4_DETAIL = ((ImageView) findViewById(R.id.IMG_TOP4_DETAIL));
   
         RES_CFP_SPINNER_EQUIPE1 = ((Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE1));
         RES_CFP_SPINNER_EQUIPE2 = ((Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE2));
         RES_CFP_SPINNER_EQUIPE3 = ((Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE3));
         RES_CFP_SPINNER_EQUIPE4 = ((Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE4));
   
         if (PronosWCActivity.class.equals(this.getClass())) {
            // Only for the user's own predictions: rows with a non-null SYNC_STATUS are edits not
            // yet sent (the score watcher writes "MODIFIED"), so the save action is shown as
            // pending at once; a null count also differs from "0" and has the same effect.
            DBAccessManager dbm  = new DBAccessManager(this);
            // Des scores non synchronisés existent : la sauvegarde est à proposer
            String sNbScore = dbm.selectSingleValue("SELECT count(1) FROM MATCH_SCORE WHERE FK_USER = '" + contexteUSER + "' AND SYNC_STATUS is not null");
            if (!"0".equals(sNbScore)) {
               onChangeScore();
            }
            // The participant name and picture are hidden on one's own predictions and shown when
            // viewing another participant.
            findViewById(R.id.participantPicto).setVisibility(View.GONE);
            findViewById(R.id.participantName).setVisibility(View.GONE);
         }
         else if (PronosParticipantWCActivity.class.equals(this.getClass())) {
            findViewById(R.id.participantPicto).setVisibility(View.VISIBLE);
            findViewById(R.id.participantName).setVisibility(View.VISIBLE);
         }
   
      }
      catch (Throwable e){
         logger.e("<<<< ResultatsWCActivity.onCreate - ERROR", e);
         AlertManager.show(this, this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
      }
	}
	
	/**
	 * Lors de l'activation de l'activité de saisie
	 */
	@Override
	protected void onResume() {
		// Data is reloaded on every resume, not only at creation, so scores changed elsewhere
		// appear when the screen returns to the front.
		super.onResume();
		ProjectDBManager dbManager = null;
		try {
			dbManager = new ProjectDBManager(this);
	
			// chargement des données
			lGroupDataREF = loadGroupData(dbManager);
	
			// The official list is always loaded; a second query for the context user runs only
			// when that context is not the official one, otherwise both fields share one list.
			lMatchesDataREF = loadMatchesData(dbManager, ProjectSQLiteManager.RESULTATS_OFFICIELS);
			if (!contexteUSER.equals(ProjectSQLiteManager.RESULTATS_OFFICIELS)) {
				lMatchesDataUSER = loadMatchesData(dbManager, contexteUSER);
			}
			else {
				lMatchesDataUSER = lMatchesDataREF;
			}

			// Must run after the loads above, because it reads the first official match to decide
			// whether the final four are still open.
			gestTOP6();
		}
      catch (Throwable e){
         logger.e("<<<< ResultatsWCActivity.onResume - ERROR", e);
         AlertManager.show(this, this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
      }
		finally {
			// Closed in every case; dbManager stays null when its constructor failed, hence the
			// check.
			if (dbManager != null) dbManager.close();
		}
	}
	
	/**
	 * gesTop6
	 * @throws Throwable 
	 */
	protected void gestTOP6() throws Throwable {
      // A new array on each call, sized by the inherited MAX_GAME_WEEK_TOP6, drops any flags from
      // the previous visit.
      bGestTop6 = new boolean[MAX_GAME_WEEK_TOP6]; 
		findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.GONE);

      // Récupération du top 6
      boolean bCarreFinalIncomplet = false;
      // Whether the final four are still open is decided only by the first official match in date
      // order: RES is NULL when either score is missing, so a first match with SCORE1 = 2 and no
      // SCORE2 gives an empty RES and bCarreFinalIncomplet = true.
      if (lMatchesDataREF.size() > 0) {
         bCarreFinalIncomplet = StringUtilities.getNString(lMatchesDataREF.get(0).get("RES")).equals("");
      }
      // True only on the own-prediction screen while that first match has no result; it shows the
      // deadline label and, below, makes the four spinners selectable.
      boolean bHideIHM = (this instanceof PronosWCActivity) && bCarreFinalIncomplet;
      if (bHideIHM) {
         findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.VISIBLE);
      }

		ArrayList<TOptionValueDTO> l_teamsDTO = null;
		String sEquipe = null;
      if (this instanceof PronosWCActivity ||
          this instanceof PronosParticipantWCActivity) {
         if (bHideIHM) {
            DBAccessManager dbm  = new DBAccessManager(this);
            // Teams offered for the ranking are those with a group, with CODPAY as both value and
            // label, sorted by CODPAY.
            l_teamsDTO = dbm.selectData("TEAM", "CODPAY", "CODPAY", null, "CODE_GROUPE is not null", "CODPAY", true, "");

   			ArrayList<ItemPays> l_teams = new ArrayList<ItemPays>();
   			for (TOptionValueDTO teamDTO : l_teamsDTO) {
   				l_teams.add(new ItemPays(teamDTO.getValue(), teamDTO.getLabel()));
   			}

   			// One adapter and one listener instance are shared by all four spinners.
   			PaysAdapter adapter = new PaysAdapter(this, android.R.layout.simple_spinner_item, l_teams);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            RES_CFP_SPINNER_EQUIPE1.setAdapter(adapter);
            RES_CFP_SPINNER_EQUIPE2.setAdapter(adapter);
            RES_CFP_SPINNER_EQUIPE3.setAdapter(adapter);
            RES_CFP_SPINNER_EQUIPE4.setAdapter(adapter);
            SpinnerTeamItemSelectListener listener = new SpinnerTeamItemSelectListener();
            RES_CFP_SPINNER_EQUIPE1.setOnItemSelectedListener(listener);
            RES_CFP_SPINNER_EQUIPE2.setOnItemSelectedListener(listener);
            RES_CFP_SPINNER_EQUIPE3.setOnItemSelectedListener(listener);
            RES_CFP_SPINNER_EQUIPE4.setOnItemSelectedListener(listener);
         }

         // On a participant's screen while the first match has no result, all four places show "?"
         // instead of that participant's choice.
         if ((this instanceof PronosParticipantWCActivity) && bCarreFinalIncomplet) {
            // POUR NE PAS LEAKER LE TOP 4
            setTeamTOP6(RES_CFP_SPINNER_EQUIPE1, "?");
            setTeamTOP6(RES_CFP_SPINNER_EQUIPE2, "?");
            setTeamTOP6(RES_CFP_SPINNER_EQUIPE3, "?");
            setTeamTOP6(RES_CFP_SPINNER_EQUIPE4, "?");
         }
         else {
            DBAccessManager dbm  = new DBAccessManager(this);
            // The context user's TOP6 row is applied only when exactly one row exists; zero or
            // several rows leave the spinners as they were.
            ArrayList<HashMap<String, String>> lTop6USER = dbm.selectData("TOP6", null, "ID_USER = ?", null, new String[]{contexteUSER});
            if (lTop6USER != null && lTop6USER.size() == 1) {
                hmTop6USER = lTop6USER.get(0);
                logger.d("<<<< ResultatsWCActivity.gestTOP6 : {"+hmTop6USER.get("FK_TEAM1")+", "+hmTop6USER.get("FK_TEAM2")+", "+hmTop6USER.get("FK_TEAM3")+", "+hmTop6USER.get("FK_TEAM4")+"}");
                setTeamTOP6(RES_CFP_SPINNER_EQUIPE1, hmTop6USER.get("FK_TEAM1"));
                setTeamTOP6(RES_CFP_SPINNER_EQUIPE2, hmTop6USER.get("FK_TEAM2"));
                setTeamTOP6(RES_CFP_SPINNER_EQUIPE3, hmTop6USER.get("FK_TEAM3"));
                setTeamTOP6(RES_CFP_SPINNER_EQUIPE4, hmTop6USER.get("FK_TEAM4"));
            }
            // Each non-empty official FK_TEAMi is shown in the top-6 panel under the "CFR" prefix
            // at position i, for i from 1 to NB_TEAM_TOP6.
            ArrayList<HashMap<String, String>> lTop6REF = dbm.selectData("TOP6", null, "ID_USER = ?", null, new String[]{ProjectSQLiteManager.RESULTATS_OFFICIELS});
            if (lTop6REF != null && lTop6REF.size() == 1) {
               for (int i=1; i <= NB_TEAM_TOP6; i++) {
                  sEquipe = StringUtilities.getNString(lTop6REF.get(0).get("FK_TEAM"+i));
                  if (!sEquipe.equals("")) {
                     setTeamTOP6(panCol_content_top6, "CFR", ""+i, sEquipe);
                  }
               }
            }
         }
      }
      // The selection icons stay visible only on the own-prediction screen while the first match
      // is open; the participant screen always hides them, for example, and so does the results
      // screen since bHideIHM is false there.
      if (!bHideIHM || getClass().equals(PronosParticipantWCActivity.class)) {
         findViewById(R.id.imageSelectTOP6_1).setVisibility(View.INVISIBLE);
         findViewById(R.id.imageSelectTOP6_2).setVisibility(View.INVISIBLE);
         findViewById(R.id.imageSelectTOP6_3).setVisibility(View.INVISIBLE);
         findViewById(R.id.imageSelectTOP6_4).setVisibility(View.INVISIBLE);
      }

      // The ranking detail icon appears only once the first official match has a result.
      if (IMG_TOP4_DETAIL != null) {
         if (!bCarreFinalIncomplet) {
            IMG_TOP4_DETAIL.setVisibility(View.VISIBLE);
         }
         else {
            IMG_TOP4_DETAIL.setVisibility(View.GONE);
         }
      }
	}

	/**
	 * fillClas_GroupeTable
	 * @param tl_classGroupe_table
	 * @param lGroupDataREF
	 * @param matchIndex
	 */
	public void fillClas_GroupeTable(TableLayout tl_classGroupe_table, ArrayList<HashMap<String, String>> lGroupDataREF, int matchIndex) {
		// Fills one group table from the four consecutive rows starting at matchIndex, so the list
		// needs at least matchIndex + 4 rows; for example, matchIndex 8 reads rows 8 to 11, the
		// third group.
		TableRow tl_match_table_currentRow = null;
		HashMap<String, String> hmMatchREF;
		for (int i = 0; i < 4; i++) {
			// matchIndex is advanced at the end of each pass, so this fetches the i-th team of the
			// group.
			hmMatchREF = lGroupDataREF.get(matchIndex);

			// 1ère ligne
			if (i == 0) {
				((TextView)ActivityUtilities.findViewById(tl_classGroupe_table, R.id.CLAS_GROUPE_NAME)).setText(getString(R.string.resultats_lbl_groupe)+" "+hmMatchREF.get("CODE_GROUPE"));
				// The title, tag and map key all come from the first row's CODE_GROUPE; the four
				// rows are expected to share it.
				tl_classGroupe_table.setTag("CLAS_GROUPE_"+hmMatchREF.get("CODE_GROUPE"));
				hmClas_GroupeTable.put("CLAS_GROUPE_"+hmMatchREF.get("CODE_GROUPE"), tl_classGroupe_table);
			}

			// Inflated without a parent; the row gets its layout parameters when it is added to
			// the table below.
			tl_match_table_currentRow = (TableRow) getLayoutInflater().inflate(R.layout.template_resultats_clas_groupe_line, null);

			((ImageView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.FLAG_EQUIPE)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier(hmMatchREF.get("CODPAY").toLowerCase(), "drawable", getPackageName())));
         // Team names use LIB_EQUIPE for the "FR" language and LIB_EQUIPE_EN for any other.
         if (UserSession.getInstance().getCodlan().equals("FR")) {
            ((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.EQUIPE)).setText(hmMatchREF.get("LIB_EQUIPE"));
         }
         else {
            ((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.EQUIPE)).setText(hmMatchREF.get("LIB_EQUIPE_EN"));
         }
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_M)).setText(StringUtilities.getEString(hmMatchREF.get("M"), "0"));
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_V)).setText(StringUtilities.getEString(hmMatchREF.get("V"), "0"));
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_D)).setText(StringUtilities.getEString(hmMatchREF.get("D"), "0"));
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_N)).setText(StringUtilities.getEString(hmMatchREF.get("N"), "0"));
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_BM)).setText(StringUtilities.getEString(hmMatchREF.get("BM"), "0"));
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_BE)).setText(StringUtilities.getEString(hmMatchREF.get("BE"), "0"));
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_DB)).setText(StringUtilities.getEString(hmMatchREF.get("DB"), "0"));
			((TextView) ActivityUtilities.findViewById(tl_match_table_currentRow, R.id.VALUE_PTS)).setText(StringUtilities.getEString(hmMatchREF.get("PTS"), "0"));

			// The statistic columns above pass "0" as the fallback value for each of M, V, D, N,
			// BM, BE, DB and PTS.
			tl_classGroupe_table.addView(tl_match_table_currentRow);
			
			matchIndex++;
		}
	}
	
	/**
	 * Only logs in this class; openPanelCarreFinal and openPanelCarreFinalProno both go through
	 * it.
	 */
	public void fillData_carre_final() throws Throwable {
		logger.i("<<<< ResultatsActivity.fillData_carre_final...");
	}
		
   /**
    * Returns one row per FOOT_MATCH carrying the given user's score, so both the official list and
    * the user list have the same rows in the same order and can be read by index.
    */
   @Override
   public ArrayList<HashMap<String, String>> loadMatchesData(ProjectDBManager dbm, String sContextUSER) throws Throwable {
      StringBuffer sQuery = new StringBuffer();

      sQuery.append("SELECT m.CODE_MATCH, m.JOUR, m.HEURE\n");
      sQuery.append("      , ms.SCORE1, ms.SCORE2\n");
      sQuery.append("      , ms.TAB1, ms.TAB2, ms.FK_USER       \n");
      sQuery.append(", m.ID_GAME_WEEK as ID_MATCH \n");
      sQuery.append(", T1.CODPAY as EQUIPE1   \n");
      sQuery.append(", T2.CODPAY as EQUIPE2\n");
      sQuery.append(", T1.YN_ACTI as YN_ACTI_EQUIPE1 \n");
      sQuery.append(", T2.YN_ACTI as YN_ACTI_EQUIPE2\n");
      sQuery.append(", T1.CTX as CTX_EQUIPE1\n");
      sQuery.append(", T2.CTX as CTX_EQUIPE2\n");
      // RES encodes the outcome of the stored scores: NULL when either score is missing or empty,
      // 1 when SCORE1 is greater, 2 when SCORE2 is greater, 0 for a draw.
      sQuery.append(", (CASE\n"+
              "      WHEN coalesce(ms.SCORE1, '') = '' OR coalesce(ms.SCORE2, '') = '' THEN NULL\n" +
              "      WHEN (ms.SCORE1 > ms.SCORE2) THEN 1\n" +
              "      WHEN (ms.SCORE1 < ms.SCORE2) THEN 2\n" +
              "      ELSE 0\n" +
              "   END) as RES\n");
      sQuery.append(", T1.CODE_GROUPE as CODE_GROUPE\n");
      sQuery.append(", m.TYPE_MATCH as TYPE_MATCH\n");
      sQuery.append(" FROM FOOT_MATCH  m \n");
      // The user filter sits in the subquery so the left join still returns matches the user has
      // not scored, with null scores; the same filter in a WHERE clause would drop those matches.
      sQuery.append(" left outer join (select * from MATCH_SCORE  ms \n");
      sQuery.append("                        where ms.FK_USER = ? ) ms \n");
      sQuery.append("   on m.CODE_MATCH = ms.CODE_MATCH   \n");
      sQuery.append("JOIN TEAM T1 ON T1.CODE = m.FK_TEAM1\n");
      sQuery.append("JOIN TEAM T2 ON T2.CODE = m.FK_TEAM2\n");
      // Sorts by JOUR rebuilt as year, month and day from characters 7 to 10, 4 to 5 and 1 to 2,
      // then HEURE, so JOUR must keep that fixed layout for the order to be chronological.
      sQuery.append("ORDER BY substr(m.JOUR, 7, 4) || substr(m.JOUR, 4, 2) || substr(m.JOUR, 1,2) || ' ' || m.HEURE asc");
      
      // sContextUSER binds the single placeholder in the score subquery.
      return dbm.selectData(sQuery.toString(), new String[]{sContextUSER});
   }
	
	/**
	 * On charge les données du classement de groupe
	 * 
	 * @param dbManager
	 * @throws Throwable 
	 */
	public ArrayList<HashMap<String, String>> loadGroupData(ProjectDBManager dbManager) throws Throwable {
		// The view's rows must come four per group, in group order, for openPanelGroupes to cut
		// them correctly.
		return dbManager.selectData(" SELECT * from V_GROUPE_CLASSEMENT", new String[]{});
	}
	
	/**
	 * Sur Changement du score
	 */
	@Override
	public void onChangeScore() {
		// Marks unsaved changes and switches the save label and icon to their pending form; the
		// score watcher calls it on every edit.
		valueChanged = true;
		((TextView) findViewById(R.id.resultats_lbl_action_save)).setText(R.string.resultats_lbl_action_save);
		((ImageView) findViewById(R.id.img_save)).setImageDrawable(getResources().getDrawable(R.drawable.save));
	}
	
	
	/**
	 * On ouvre les différents panneaux de resultats
	 * 
	 * @param v (Toolbar par exemple)
	 */
	@Override
	public void gestCollapsiblePanel(View v) {
		// Works as an accordion: a click collapses the panel if it is open, otherwise closes the
		// currently open one and opens the clicked one, building its content when needed.
		try {
			final int iIDPanel;
			View panCol;
			String sIDPanel = null;
			
			if (v instanceof TextView) {
				// The clicked label's id name, minus its first "lbl_", is the panel's id name, for
				// example "lbl_panCol_content_phase1" gives "panCol_content_phase1"; a label
				// without an id name is ignored.
				sIDPanel = ActivityUtilities.getViewId(this, v);
				if (sIDPanel == null) {
					return;
				}
				sIDPanel = sIDPanel.replaceFirst("lbl_", "");
			}
			
			iIDPanel = getResources().getIdentifier(sIDPanel,"id", getPackageName());
			panCol = findViewById(iIDPanel);
			
         // Collapsing records the panel as last opened and returns without rebuilding anything.
         if (panCol.getVisibility() == View.VISIBLE) {
				panCol.setVisibility(View.GONE);
				last_open_panCol = panCol;			
				return;
         }
         else {
         	// Only one panel may be open, so the previous one is collapsed and remembered.
         	if (open_panCol != null) {
         		open_panCol.setVisibility(View.GONE);
         		last_open_panCol = open_panCol;
         	}
         }
			
			panCol.setVisibility(View.VISIBLE);
			open_panCol = panCol;
			
         // Content is rebuilt only when the opened panel differs from the last one closed:
         // opening, closing and reopening the groups panel keeps its existing tables.
         if (open_panCol != last_open_panCol) {
   			if (iIDPanel == panCol_scroll_content_groupes.getId()) {
   				openPanelGroupes();
   			}
   			else if (iIDPanel == panCol_content_phase1.getId()) {
   				openPanelPhase1();
   			}
   			else if (iIDPanel == panCol_content_phase_finale.getId()) {
   				openPanelPhaseFinale();
   			}
   			else if (iIDPanel == panCol_content_top6.getId()) {
   				// rien à charger pour le panneau du top 6
   			}
   		}
		}
      catch (Throwable e){
         // Errors here are only logged; the panel may stay visible with partial content.
         logger.e("<<<< ResultatsActivity.gestCollapsiblePanel("+v.getTag()+") ERROR : " + e.getMessage(), e);
      }
	}

	/**
	 * openPanelGroupes
	 * @throws Throwable 
	 */
	protected void openPanelGroupes() throws Throwable {
		// Rebuilds every group table from scratch: one inflated table per block of four rows, so
		// 48 rows give tables at 0, 4, up to 44, twelve in all.
		logger.i("<<<< ResultatsActivity.openPanelGroupes...");
    	TableLayout classGroupe_table = null;
    	
    	LinearLayout ll_content_groupes = (LinearLayout)findViewById(R.id.panCol_content_groupes);
    	ll_content_groupes.removeAllViews();
    	
    	if (lGroupDataREF != null) {
    		// Pour chacun des groupes
    		for (int i=0; i < lGroupDataREF.size(); i=i+4) {
    			classGroupe_table = (TableLayout) getLayoutInflater().inflate(R.layout.template_resultats_clas_groupe, null);
    			fillClas_GroupeTable(classGroupe_table, lGroupDataREF, i);
    			
    			ll_content_groupes.addView(classGroupe_table);
    		}
    	}
	
		// Asks the runtime to finalize and collect after many views were inflated and dropped;
		// these are hints, not guarantees.
		System.runFinalization();
		System.gc();
	}
	
	/**
	 * OpenPanelPhase1
	 * @throws Throwable 
	 */
	protected void openPanelPhase1() throws Throwable {
		// Does nothing when the layout has no group-stage table.
		logger.i("<<<< ResultatsWCActivity.openPanelPhase1...");
		if (tl_match_table == null) {
			return;
		}
		
		// Previous rows are removed first because the panel is rebuilt on each opening.
		tl_match_table.removeAllViews();

      HashMap<String, String> hmMatchUSER = null;
      HashMap<String, String> hmMatchREF = null;
      TableRow row = null;
      int retour = 0;

		// Pour chacun des matchs
		for (int iMatchIndex = 0; iMatchIndex < lMatchesDataUSER.size(); iMatchIndex++) {
			hmMatchUSER = lMatchesDataUSER.get(iMatchIndex);
			// The official row at the same index describes the same match, since both lists share
			// the query and its ordering.
			hmMatchREF = lMatchesDataREF.get(iMatchIndex);
			
			row = (TableRow) getLayoutInflater().inflate(R.layout.template_resultats_phase1, null);
			retour = addMachLine(hmMatchUSER, hmMatchREF, iMatchIndex, row, true);
			if (retour == -1) {
				break;
			}
			tl_match_table.addView(row);
			
		}

		System.runFinalization();
		System.gc();
	}

	/**
	 * OpenPanelPhaseFinale
	 * @throws Throwable 
	 */
	protected void openPanelPhaseFinale() throws Throwable {
		// Returns early when the layout lacks the round-of-16 or quarter-final table.
		logger.i("<<<< ResultatsActivity.openPanelPhaseFinale ("+lMatchesDataREF.size()+")...");
		HashMap<String, String> hmMatchUSER = null;
		HashMap<String, String> hmMatchREF = null;
		
		boolean isTop16 = false;
		if (tl_match_table_huitiemes == null ||
			tl_match_table_quarts == null) {
			return;
		}

		// The extra seiziemes round is used only when the group ranking has exactly
		// NB_MATCH_PHASE1 rows.
		isTop16 = lGroupDataREF.size() == NB_MATCH_PHASE1;
		if (isTop16) {
			// removeExistingRows clears the old match rows while keeping each table's first child.
			removeExistingRows(tl_match_table_seiziemes, true, 16);
		}
		else {
			tl_match_table_seiziemes.setVisibility(View.GONE);
		}

		removeExistingRows(tl_match_table_huitiemes, true, 8);
		removeExistingRows(tl_match_table_quarts, true, 4);
		removeExistingRows(tl_match_table_demi, true, 2);
		removeExistingRows(tl_match_table_petite_finale, true, 1);
		removeExistingRows(tl_match_table_finale, true, 1);
		
		String sTypeMatch;
		TableRow row = null;
		int retour = 0;
		// Pour chacun des matchs
      for (int iMatchIndex = NB_MATCH_PHASE1; iMatchIndex < lMatchesDataREF.size(); iMatchIndex++) {
         hmMatchREF = lMatchesDataREF.get(iMatchIndex);
         hmMatchUSER = lMatchesDataUSER.get(iMatchIndex);
         if (!StringUtilities.getNString(hmMatchREF.get("CODE_GROUPE")).equals("")) {
            continue;
         }

			row = (TableRow) getLayoutInflater().inflate(R.layout.template_resultats_phase_finale, null);
         // The row is bound here as well as inside addMachLine, which binds it again before
         // filling it.
         referenceMatchLineComponents(row);

			sTypeMatch = hmMatchREF.get("TYPE_MATCH");
			
			// The same TYPE_MATCH value maps one round later in the larger format: "2" goes to the
			// seiziemes table here but to the huitiemes table below, up to "7" or "6" for the
			// final; rows with any other value are filled but never attached.
			if (isTop16) {
				if (sTypeMatch.equals("2")) {
					tl_match_table_seiziemes.addView(row);
				}
            else if (sTypeMatch.equals("3")) {
               tl_match_table_huitiemes.addView(row);
            }
            else if (sTypeMatch.equals("4")) {
               tl_match_table_quarts.addView(row);
            }
            else if (sTypeMatch.equals("5")) {
               tl_match_table_demi.addView(row);
            }
			   else if (sTypeMatch.equals("6")) {
			      tl_match_table_petite_finale.addView(row);
			   }
			   else if (sTypeMatch.equals("7")) {
			      tl_match_table_finale.addView(row);
			   }
			}
			else {
				if (sTypeMatch.equals("2")) {
					tl_match_table_huitiemes.addView(row);
				}
            else if (sTypeMatch.equals("3")) {
               tl_match_table_quarts.addView(row);
            }
            else if (sTypeMatch.equals("4")) {
               tl_match_table_demi.addView(row);
            }
            else if (sTypeMatch.equals("5")) {
               tl_match_table_petite_finale.addView(row);
            }
            else if (sTypeMatch.equals("6")) {
               tl_match_table_finale.addView(row);
            }
			}
			// The row is filled after it is placed in its table; with phase1 false, the -1 result
			// comes only from the group check.
			retour = addMachLine(hmMatchUSER, hmMatchREF, iMatchIndex, row, false);
         if (retour == -1) {
            break;
         }
      }
	}
	
	/**
	 * OpenPanelCarreFinal
	 * @throws Throwable 
	 */
	protected void openPanelCarreFinal() throws Throwable {
		logger.i("<<<< ResultatsWCActivity.openPanelCarreFinal...");
		fillData_carre_final();
   }

	
	/**
	 * OpenPanelCarreFinalProno
	 * @throws Throwable 
	 */
	protected void openPanelCarreFinalProno() throws Throwable {
		logger.i("<<<< ResultatsWCActivity.openPanelCarreFinalProno...");
		
		fillData_carre_final();
   }

	
	/**
	 * Rempli la ligne de match
	 * @param hmMatchUSER
	 * @param hmMatchREF
	 * @param iMatchIndex
	 * @return
	 */
	protected int addMachLine(HashMap<String, String> hmMatchUSER, HashMap<String, String> hmMatchREF, int iMatchIndex, TableRow currentRow, boolean phase1) {
		// On entre sur le match
		String sGroup = StringUtilities.getNString(hmMatchUSER.get("CODE_GROUPE"));
		// Fills one match row, then records its editable fields in hmScoreEditText and releases
		// the view fields. It returns -1 without touching the row when building the group-stage
		// list and the match has no group, otherwise 1.
		String sTeam1 = null;
		String sTeam2 = null;
		boolean teamActivated1 = true;
		boolean teamActivated2 = true;
		boolean incommingMatch2 = false;

		// The group comes from the user row; it is the same match as the official row, since both
		// lists share an index.
		if (sGroup.equals("")) {
			if (phase1) {
				return -1;
			}
		}

		Date dMatch = null;
		Date dMatchEuLocal = null;
		Date dMatchLocal = null;
		SimpleDateFormat sdf = null;
		int offset = 0;
		
		// Binds the view fields used below to this row; every bare field access in this method
		// depends on it.
		referenceMatchLineComponents(currentRow);
		
		// The stored day and hour are parsed together into one date.
		dMatch = DateUtil.stringToCompleteDate(hmMatchREF.get("JOUR")+" "+hmMatchREF.get("HEURE"));
		try {
			// Paris offset at the match date; if it cannot be read it
			// stays 0.
			offset = TimeZone.getTimeZone("Europe/Paris").getOffset(dMatch.getTime())/60000; // décalage de Paris en minutes
		}
		catch (Throwable ignore) {}
		// The stored time is read as Paris wall-clock time: with an offset of 120 minutes, 120 *
		// 60000 = 7,200,000 ms are subtracted, so a stored 21:00 becomes 19:00 GMT before
		// conversion to the device's local time.
		dMatchEuLocal = new Date(dMatch.getTime() - (offset*60000));
		dMatchLocal = DateUtil.convertGMT_to_localeDate(dMatchEuLocal);
		// "dd-MMM" renders the month abbreviation in the device's default locale.
		sdf = new SimpleDateFormat("dd-MMM");
		JOUR.setText(sdf.format(dMatchLocal));
		sdf = new SimpleDateFormat("HH:mm");
		HEURE.setText(sdf.format(dMatchLocal));

		// Context labels are the default team names; a team's real code replaces its label when
		// the team is active or the match belongs to a group. A knockout side with YN_ACTI false
		// keeps its context label and an empty flag, and makes incommingMatch2 true, which blocks
		// prediction edits below.
		sTeam1 = hmMatchREF.get("CTX_EQUIPE1");
		sTeam2 = hmMatchREF.get("CTX_EQUIPE2");
		teamActivated1 = StringUtilities.stringToBoolean(hmMatchREF.get("YN_ACTI_EQUIPE1")) || !sGroup.equals("");
		teamActivated2 = StringUtilities.stringToBoolean(hmMatchREF.get("YN_ACTI_EQUIPE2")) || !sGroup.equals("");
		if (teamActivated1) {
			sTeam1 = hmMatchREF.get("EQUIPE1");
		}
		if (teamActivated2) {
			sTeam2 = hmMatchREF.get("EQUIPE2");
		}
		incommingMatch2 = !teamActivated1 || !teamActivated2;

		if (teamActivated1) {
			// Same drawable-by-lowercased-code lookup as in the group table.
			FLAG_EQUIPE1.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(sTeam1.toLowerCase(), "drawable", getPackageName())));
		}
		else {
			FLAG_EQUIPE1.setImageDrawable(getResources().getDrawable(R.drawable.empty_flag));
		}
		if (teamActivated2) {
			FLAG_EQUIPE2.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(sTeam2.toLowerCase(), "drawable", getPackageName())));
		}
		else {
			FLAG_EQUIPE2.setImageDrawable(getResources().getDrawable(R.drawable.empty_flag));
		}
		
		// The match label uses ID_MATCH, which the query takes from ID_GAME_WEEK.
		if (MATCH_ID != null) {
			MATCH_ID.setText("Match "+hmMatchREF.get("ID_MATCH"));
		}
		if (IMG_MATCH_DETAIL != null) {
			// The detail icon carries the match code as its plain tag and both team labels under
			// the TEAM1 and TEAM2 keys; it is hidden while the official result is empty.
			IMG_MATCH_DETAIL.setTag(hmMatchUSER.get("CODE_MATCH"));
			IMG_MATCH_DETAIL.setTag(R.id.TEAM1, sTeam1);
			IMG_MATCH_DETAIL.setTag(R.id.TEAM2, sTeam2);
			if (hmMatchREF.get("RES").equals("")) {
				IMG_MATCH_DETAIL.setVisibility(View.INVISIBLE);
			}
		}
		
		EQUIPE1.setText(sTeam1);
		EQUIPE2.setText(sTeam2);
		
		if (GROUPE != null) GROUPE.setText(getString(R.string.resultats_lbl_groupe)+" "+sGroup);
		
		// Score fields are tagged "<code>#1" and "<code>#2", the same key form as their entries in
		// hmScoreEditText.
		SCORE_EQUIPE1.setTag(hmMatchUSER.get("CODE_MATCH")+"#1");
		SCORE_EQUIPE1.setText(hmMatchUSER.get("SCORE1"));
		SCORE_EQUIPE2.setTag(hmMatchUSER.get("CODE_MATCH")+"#2");
		SCORE_EQUIPE2.setText(hmMatchUSER.get("SCORE2"));

		SCORE_REEL_EQUIPE1.setText(hmMatchREF.get("SCORE1"));
		SCORE_REEL_EQUIPE2.setText(hmMatchREF.get("SCORE2"));

		if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setText(hmMatchUSER.get("TAB1"));
		if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setText(hmMatchUSER.get("TAB2"));
		if (TAB_REEL_EQUIPE1 != null) TAB_REEL_EQUIPE1.setText(hmMatchREF.get("TAB1"));
		if (TAB_REEL_EQUIPE2 != null) TAB_REEL_EQUIPE2.setText(hmMatchREF.get("TAB2"));
		
		// Participant view: always read-only, and while the official result is empty each
		// predicted score is masked with "?"; the shoot-out fields are masked when either score
		// was predicted.
		if (this instanceof PronosParticipantWCActivity) {
			SCORE_EQUIPE1.setEnabled(false);
			SCORE_EQUIPE2.setEnabled(false);
			if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setEnabled(false);
			if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setEnabled(false);
			if (hmMatchREF.get("RES").equals("")) {
				if (!hmMatchUSER.get("SCORE1").equals("")) {
					SCORE_EQUIPE1.setText("?");
				}
				if (!hmMatchUSER.get("SCORE2").equals("")) {
					SCORE_EQUIPE2.setText("?");
				}
				if (!hmMatchUSER.get("SCORE1").equals("") ||
					!hmMatchUSER.get("SCORE2").equals("")) {
					if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setText("?");
					if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setText("?");
				}
			}
		}
		else if (this instanceof PronosWCActivity) {
			// Own predictions stay editable only until an official result exists and while both
			// teams are known; the score watchers use the user row's code and the shoot-out
			// watchers the official row's, which is the same match.
			if (hmMatchREF.get("RES").equals("") && !incommingMatch2) {
				setEnabled(SCORE_EQUIPE1, true);
				setEnabled(SCORE_EQUIPE2, true);
				
				SCORE_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(hmMatchUSER.get("CODE_MATCH")));
				SCORE_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(hmMatchUSER.get("CODE_MATCH")));
				if (TAB_EQUIPE1 != null) {
					setEnabled(TAB_EQUIPE1, true);
					TAB_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(hmMatchREF.get("CODE_MATCH")));
				}
				if (TAB_EQUIPE2 != null) {
					setEnabled(TAB_EQUIPE2, true);
					TAB_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(hmMatchREF.get("CODE_MATCH")));
				}
			}
			else {
				SCORE_EQUIPE1.setEnabled(false);
				SCORE_EQUIPE2.setEnabled(false);
				if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setEnabled(false);
				if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setEnabled(false);
			}
		}
		else if (!isAdmin) {
			SCORE_EQUIPE1.setEnabled(false);
			SCORE_EQUIPE2.setEnabled(false);
			
			if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setEnabled(false);
			if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setEnabled(false);
		}
		else {
			setEnabled(SCORE_EQUIPE1, true);
			setEnabled(SCORE_EQUIPE2, true);
			SCORE_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(hmMatchUSER.get("CODE_MATCH")));
			SCORE_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(hmMatchUSER.get("CODE_MATCH")));

			if (TAB_EQUIPE1 != null) {
				setEnabled(TAB_EQUIPE1, true);
				TAB_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(hmMatchREF.get("CODE_MATCH")));
			}
			if (TAB_EQUIPE2 != null) {
				setEnabled(TAB_EQUIPE2, true);
				TAB_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(hmMatchREF.get("CODE_MATCH")));
			}
		}
		
		// Gestion du bon prono
		gestGoodProno(currentRow, hmMatchREF, hmMatchUSER);
		
		// The same four keys are read back by ScoreTextWatcher; rebuilding a panel replaces them
		// with the new row's fields, and a missing shoot-out field is stored as null, which the
		// watcher checks for.
		hmScoreEditText.put(hmMatchUSER.get("CODE_MATCH")+"#1", SCORE_EQUIPE1);
		hmScoreEditText.put(hmMatchUSER.get("CODE_MATCH")+"#2", SCORE_EQUIPE2);
		hmScoreEditText.put("TAB_"+hmMatchREF.get("CODE_MATCH")+"#1", TAB_EQUIPE1);
		hmScoreEditText.put("TAB_"+hmMatchREF.get("CODE_MATCH")+"#2", TAB_EQUIPE2);
		
		// Must come after the map is filled, because the fields are reused for the next row.
		unreferenceMatchLineComponents();
		
		return 1;
	}
	
	/**
	 * Gestion du bon pronostique (couleur)
	 */
	@Override
   protected boolean gestGoodProno(TableRow currentRow, HashMap<String, String> hmMatchREF, HashMap<String, String> hmMatchUSER) {
      // The inherited check decides whether the prediction counts; when it does not, the shoot-out
      // fields get the disabled background too, and a failure while setting it is only logged.
      if (!super.gestGoodProno(currentRow, hmMatchREF, hmMatchUSER)) {
         try {
            if (TAB_EQUIPE1 != null) {
               TAB_EQUIPE1.setBackgroundResource(R.drawable.pronos_disabled_score);
            }
            if (TAB_EQUIPE2 != null) {
               TAB_EQUIPE2.setBackgroundResource(R.drawable.pronos_disabled_score);
            }
         }
         catch (Throwable e) {
            logger.e("gestGoodProno - ERROR "+e.getMessage());
         }
         return false;
      }
      return true;
   }

	/**
	 * removeExistingRows
	 * @param tableLayout
	 * @param valeur_sup
	 * @param valeur
	 */
	public static void removeExistingRows(TableLayout tableLayout, boolean valeur_sup, int valeur) {
		// Clears only a table whose child count equals valeur plus one when valeur_sup is set; any
		// other count leaves it untouched. With valeur 8 and 9 children, j runs from 8 down to 1,
		// so 8 rows go and child 0 stays; removing from the end keeps the lower indexes valid.
		if (tableLayout.getChildCount() == (valeur+(valeur_sup?1:0))) {
			for (int j=tableLayout.getChildCount()-(valeur_sup?1:0); j>0; j--) {
				tableLayout.removeView(tableLayout.getChildAt(j));
			}
		}
	}
	
	/**
	 * Référencement des composants de TableRow
	 * @param row
	 */	
	@Override
	protected void referenceMatchLineComponents(TableRow row) {
		// Which views exist depends on the template inflated for the row; the code guards
		// MATCH_ID, GROUPE, the TAB fields and IMG_MATCH_DETAIL against null.
		FLAG_EQUIPE1 = (ImageView) ActivityUtilities.findViewById(row, R.id.FLAG_EQUIPE1);
		FLAG_EQUIPE2 = (ImageView) ActivityUtilities.findViewById(row, R.id.FLAG_EQUIPE2);

		MATCH_ID = (TextView) ActivityUtilities.findViewById(row, R.id.MATCH_ID);
		EQUIPE1 = (TextView) ActivityUtilities.findViewById(row, R.id.EQUIPE1);
		EQUIPE2 = (TextView) ActivityUtilities.findViewById(row, R.id.EQUIPE2);
		GROUPE = (TextView) ActivityUtilities.findViewById(row, R.id.GROUPE);
		JOUR = (TextView) ActivityUtilities.findViewById(row, R.id.JOUR);
		HEURE = (TextView) ActivityUtilities.findViewById(row, R.id.HEURE);

		SCORE_EQUIPE1 = (EditText) ActivityUtilities.findViewById(row, R.id.SCORE_EQUIPE1);
		SCORE_EQUIPE2 = (EditText) ActivityUtilities.findViewById(row, R.id.SCORE_EQUIPE2);
		TAB_EQUIPE1 = (EditText) ActivityUtilities.findViewById(row, R.id.TAB_EQUIPE1);
		TAB_EQUIPE2 = (EditText) ActivityUtilities.findViewById(row, R.id.TAB_EQUIPE2);

		SCORE_REEL_EQUIPE1 = (EditText) ActivityUtilities.findViewById(row, R.id.SCORE_REEL_EQUIPE1);
		SCORE_REEL_EQUIPE2 = (EditText) ActivityUtilities.findViewById(row, R.id.SCORE_REEL_EQUIPE2);
		TAB_REEL_EQUIPE1 = (EditText) ActivityUtilities.findViewById(row, R.id.TAB_REEL_EQUIPE1);
		TAB_REEL_EQUIPE2 = (EditText) ActivityUtilities.findViewById(row, R.id.TAB_REEL_EQUIPE2);

      IMG_MATCH_DETAIL = (ImageView) ActivityUtilities.findViewById(row, R.id.IMG_MATCH_DETAIL);
	}
	
	/**
	 * Déréférencement des composants
	 */	
	@Override
	protected void unreferenceMatchLineComponents() {
		// Drops the references to the finished row so the shared fields never keep pointing at it
		// once the next row is built.
		FLAG_EQUIPE1 = null;
		FLAG_EQUIPE2 = null;

		MATCH_ID = null;
		EQUIPE1 = null;
		EQUIPE2 = null;
		GROUPE = null;
		JOUR = null;
		HEURE = null;

		SCORE_EQUIPE1 = null;
		SCORE_EQUIPE2 = null;
		TAB_EQUIPE1 = null;
		TAB_EQUIPE2 = null;

		SCORE_REEL_EQUIPE1 = null;
		SCORE_REEL_EQUIPE2 = null;
		TAB_REEL_EQUIPE1 = null;
		TAB_REEL_EQUIPE2 = null;
	}
	
	/**
	 * refreshPanelClassement
	 */
	@Override
	protected void refreshPanelClassement() {
		// Rebuilds the group tables; errors are only logged.
		try {
			openPanelGroupes();
      }
      catch (Throwable e){
         logger.e(">>>>>>>>>>>> refreshPanelClassement - ERROR " + e.getMessage(), e);
      }
		
	}

	/**
	 * ScoreTextWatcher
	 *
	 */
	public class ScoreTextWatcher implements TextWatcher {
		/**
		 * Code of the match whose four fields this watcher validates and saves, whichever of them
		 * was edited.
		 */
		protected String matchID = null;
		
		public ScoreTextWatcher(String matchID) {
			this.matchID = matchID;
		}

		/**
		 * Only afterTextChanged reacts; the other two callbacks are required by TextWatcher and
		 * stay empty.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The save action is marked pending before validation, so even a rejected value shows
			// it.
			onChangeScore();
			
			ProjectDBManager dbManager = null;
			int score_val1 = -1;
			int score_val2 = -1;
			int tab_val1 = -1;
			int tab_val2 = -1;
			EditText etScore1 = null;
			EditText etScore2 = null;
			EditText etTab1 = null;
			EditText etTab2 = null;
			String score1 = null;
			String score2 = null;
			String tab1 = "";
			String tab2 = "";
			try {
				// Both score fields and both shoot-out fields are fetched by the keys addMachLine
				// stored, so the whole match is saved whichever field changed.
				etScore1 = hmScoreEditText.get(matchID+"#1");
				etScore2 = hmScoreEditText.get(matchID+"#2");
				score1 = etScore1.getText().toString();
				score2 = etScore2.getText().toString();
				
				etTab1 = hmScoreEditText.get("TAB_"+matchID+"#1");
				etTab2 = hmScoreEditText.get("TAB_"+matchID+"#2");
				
				// An empty field is allowed and saved as NULL; text that does not parse or is
				// negative, such as "-1" or "3a", raises an alert and clears the field. Clearing
				// it fires this watcher again, which then saves the field as empty.
				if (!score1.equals("")) {
					try {
						score_val1 = Integer.parseInt(score1);
						if (score_val1 < 0)	{throw new Exception();}
					}
					catch (Throwable t) {
						AlertManager.show(ResultatsWCActivity.this, ResultatsWCActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), ResultatsWCActivity.this.getString(R.string.resultats_msg_invalid_score));
						etScore1.setText("");
						return;
					}
				}
				if (!score2.equals("")) {
					try {
						score_val2 = Integer.parseInt(score2);
						if (score_val2 < 0)	{throw new Exception();}
					}
					catch (Throwable t) {
						AlertManager.show(ResultatsWCActivity.this, ResultatsWCActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), ResultatsWCActivity.this.getString(R.string.resultats_msg_invalid_score));
						etScore2.setText("");
						return;
					}
				}
				
				// Shoot-out fields are optional: absent or empty ones keep tab1 or tab2 as "" and
				// are stored as NULL.
				if (etTab1 != null && !etTab1.getText().toString().equals("")) {
					try {
						tab1 = etTab1.getText().toString();
						tab_val1 = Integer.parseInt(tab1);
						if (tab_val1 < 0) {throw new Exception();}
					}
					catch (Throwable t) {
						AlertManager.show(ResultatsWCActivity.this, ResultatsWCActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), ResultatsWCActivity.this.getString(R.string.resultats_msg_invalid_tab));
						etTab1.setText("");
						return;
					}
				}
				
				if (etTab2 != null && !etTab2.getText().toString().equals("")) {
					try {
						tab2 = etTab2.getText().toString();
						tab_val2 = Integer.parseInt(tab2);
						if (tab_val2 < 0) {throw new Exception();}
					}
					catch (Throwable t) {
						AlertManager.show(ResultatsWCActivity.this, ResultatsWCActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), ResultatsWCActivity.this.getString(R.string.resultats_msg_invalid_tab));
						etTab2.setText("");
						return;
					}
				}
				
				dbManager = new ProjectDBManager(ResultatsWCActivity.this);
				// Delete then insert keeps at most one score row per match and user; SYNC_STATUS
				// "MODIFIED" is what onCreate counts to show pending edits.
				dbManager.delete("MATCH_SCORE", " CODE_MATCH = '"+matchID+"' AND FK_USER = '"+contexteUSER+"'");
				ContentValues value = new ContentValues();
				value.put("CODE_MATCH", this.matchID);
				if (score1.equals("")) {
					value.putNull("SCORE1");
				}
				else {
					value.put("SCORE1", score_val1);
				}
				if (score2.equals("")) {
					value.putNull("SCORE2");
				}
				else {
					value.put("SCORE2", score_val2);
				}
				
				if (etTab1 == null || etTab1.getText().toString().equals("")) {
					value.putNull("TAB1");
				}
				else {
					value.put("TAB1", tab_val1);
				}
				if (etTab2 == null || etTab2.getText().toString().equals("")) {
					value.putNull("TAB2");
				}
				else {
					value.put("TAB2", tab_val2);
				}
				
				value.put("FK_USER", contexteUSER);
				value.put("SYNC_STATUS", "MODIFIED");
				dbManager.insert("MATCH_SCORE", value);
				dbManager.setHashDataInformation("MATCH_SCORE", null);
				
				// Mise à jour du lMatchesDataUSER
				HashMap<String, String> mapMachData = null;
				// The in-memory user row is updated so panels rebuilt later show the edit without
				// a reload; only the first row with this code is changed.
				for (int i=0; i < lMatchesDataUSER.size(); i++) {
					mapMachData = lMatchesDataUSER.get(i);
					if (mapMachData.get("CODE_MATCH").equals(matchID)) {
						mapMachData.put("SCORE1", score1);
						mapMachData.put("SCORE2", score2);
						mapMachData.put("TAB1", tab1);
						mapMachData.put("TAB2", tab2);
						break;
					}
				}
				
			}
			catch (Throwable tx) {
				// Failures while reading or saving are logged and shown; the finally block still
				// closes the database manager.
				logger.e("<<<< ScoreTextWatcher.afterTextChanged - ERROR", tx);
	         AlertManager.show(ResultatsWCActivity.this, ResultatsWCActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), tx.getMessage());
			}
			finally {
				if (dbManager != null) dbManager.close();
			}

			// Runs after every edit, including rejected and re-entrant ones.
			System.runFinalization();
			System.gc();
		}
	}
}
