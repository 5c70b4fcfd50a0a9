/*
 * Shows tournament results and predictions from the local SQLite store and saves score edits back
 * to MATCH_SCORE. onCreate resolves views and sets their visibility according to the concrete
 * activity class. onResume loads the group standings, the reference matches and the current user's
 * matches, then prepares the TOP6 picks in gestTOP6. Each collapsible panel is built only when
 * gestCollapsiblePanel opens it, through openPanelGroupes, openPanelPhase1 or
 * openPanelPhaseFinale, and addMachLine fills each match row through shared view fields while
 * registering its editable fields in hmScoreEditText. ScoreTextWatcher reads those fields back by
 * match code, checks the numbers and replaces the stored row; a reference set of 52 matches
 * switches on four TOP6 teams and the third-place table.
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
 * PronosEuroActivity and PronosParticipantEuroActivity are told apart with instanceof and getClass
 * checks throughout, so the same row-building code yields an editable, a read-only or an
 * admin-only screen.
 */
public class ResultatsEuroActivity extends ResultatsActivity {
	static TLogger logger = new TLogger(ResultatsEuroActivity.class);
	
	/**
	 * GROUPE and the TAB fields below are per-row views: referenceMatchLineComponents points them
	 * at one row and unreferenceMatchLineComponents clears them, so they only refer to a row while
	 * addMachLine is filling it.
	 */
	TextView GROUPE = null;
	EditText TAB_EQUIPE1 = null, 
			 TAB_EQUIPE2 = null;
	/**
	 * Reference shoot-out scores, always filled from the official row, whereas TAB_EQUIPE1 and
	 * TAB_EQUIPE2 hold the current context's own shoot-out values.
	 */
	EditText TAB_REEL_EQUIPE1 = null, 
	 		 TAB_REEL_EQUIPE2 = null;
	
	/**
	 * One table per knockout round; openPanelPhaseFinale routes each knockout row into one of them
	 * by TYPE_MATCH, and removeExistingRows spares each table's first child, its header.
	 */
	TableLayout tl_match_table_huitiemes = null, tl_match_table_quarts = null,
			tl_match_table_demi = null,
			tl_match_table_petite_finale = null,
			tl_match_table_finale = null;
	
	/**
	 * Collapsible panel bodies; gestCollapsiblePanel compares a resolved resource id with their
	 * ids to decide which openPanel method loads content.
	 */
	View panCol_scroll_content_groupes = null,
		 panCol_content_phase1 = null,
		 panCol_content_phase_finale = null;
	
	/**
	 * lMatchesDataREF and lMatchesDataUSER are paired by position, and they are the very same list
	 * object when contexteUSER is the official results context.
	 */
	ArrayList<HashMap<String, String>> lGroupDataREF = null,		// liste des []  pour le classement de groupe (vue [V_GROUPE_CLASSEMENT])
	   								   lMatchesDataREF = null,		// liste des [] pour les matches (référence)
	   								   lMatchesDataUSER = null;		// liste des [] pour les matches du user
	
	/**
	 * Nombre de matchs dans la phase de groupe
	 */
	public static final int NB_MATCH_PHASE1 = 36;
	/**
	 * tables de classement pour chaque groupe
	 */
	HashMap<String, TableLayout> hmClas_GroupeTable = new HashMap<String, TableLayout>();
	
	/**
	 * Runs before onResume loads any data, so it only resolves views and sets visibility; any
	 * Throwable is logged and shown in an alert instead of ending the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			logger.w("************** ResultatsActivity.onCreate (start) ****************************");
			super.onCreate(savedInstanceState);
			logger.i("<<<< ResultatsEuroActivity.onCreate...");
			// Two TOP6 teams by default; onResume raises this to four when the reference data
			// holds 52 matches.
			NB_TEAM_TOP6 = 2;

			/*********************************
			 * référence des composants graphiques
			 */
			panCol_scroll_content_groupes = findViewById(R.id.panCol_scroll_content_groupes);
			panCol_content_phase1 = findViewById(R.id.panCol_content_phase1);
			panCol_content_phase_finale = findViewById(R.id.panCol_content_phase_finale);
			panCol_content_top6 = findViewById(R.id.panCol_content_top6);
	
			// measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so each panel is
			// measured at its natural size before it is hidden.
			panCol_scroll_content_groupes.measure(0, 0);
			panCol_content_phase1.measure(0, 0);
			panCol_content_phase_finale.measure(0, 0);
			panCol_content_top6.measure(0, 0);
			
			// All four panels start collapsed; gestCollapsiblePanel opens them one at a time.
			panCol_scroll_content_groupes.setVisibility(View.GONE);
			panCol_content_phase1.setVisibility(View.GONE);
			panCol_content_phase_finale.setVisibility(View.GONE);
			panCol_content_top6.setVisibility(View.GONE);
			
			// Only runs when the layout has ll_carre_final: the participant screen hides that
			// block and the TOP6 deadline notice, the user's own prediction screen hides just that
			// block, and any other screen hides ll_carre_final_prono and the notice.
			if (findViewById(R.id.ll_carre_final) != null)
				if (this instanceof PronosParticipantEuroActivity) {
					findViewById(R.id.ll_carre_final).setVisibility(View.GONE);
					findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.GONE);
				}
				else if (this instanceof PronosEuroActivity)
					findViewById(R.id.ll_carre_final).setVisibility(View.GONE);
				else {
					findViewById(R.id.ll_carre_final_prono).setVisibility(View.GONE);
					findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.GONE);
				}

			if (this.getClass().equals(ResultatsActivity.class) ) {
				// site courant
				isAdmin = UserSession.getInstance().getProfile().equals("ADMIN");
				if (! isAdmin ) readonly = true;
			}
			
			// euro
			if ( (this.getClass().equals(ResultatsEuroActivity.class) ||
				 this.getClass().equals(PronosParticipantEuroActivity.class) ) && readonly) {
				// Only the official results screen and the participant screen hide the save
				// action, and only when readonly is set; the user's own prediction screen keeps
				// it.
				findViewById(R.id.ll_action_save).setVisibility(View.INVISIBLE);
			}

			
			// Some of these tables may be absent from a layout; openPanelPhase1 and
			// openPanelPhaseFinale return early when the tables they need are null.
			tl_match_table = (TableLayout) findViewById(R.id.resultats_match_table);
			tl_match_table_huitiemes = (TableLayout) findViewById(R.id.resultats_match_table_huitiemes);
			tl_match_table_quarts = (TableLayout) findViewById(R.id.resultats_match_table_quarts);
			tl_match_table_demi = (TableLayout) findViewById(R.id.resultats_match_table_demi);
			tl_match_table_petite_finale = (TableLayout) findViewById(R.id.resultats_match_table_petite_finale);
			tl_match_table_finale = (TableLayout) findViewById(R.id.resultats_match_table_finale);
	
			// Spinners for the TOP6 picks; gestTOP6 gives them an adapter and listener only while
			// picks can still be entered.
			RES_CFP_SPINNER_EQUIPE1 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE1);
			RES_CFP_SPINNER_EQUIPE2 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE2);
			RES_CFP_SPINNER_EQUIPE3 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE3);
			RES_CFP_SPINNER_EQUIPE4 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE4);
			
			/******************************
			 * Fin initialisation données
			 */
			
			/******************************
			 * Initialisation gestion page
			 */
			// spécifique euro
			if (this.getClass().equals(PronosEuroActivity.class)) {
				// Counts this user's MATCH_SCORE rows that carry any SYNC_STATUS; a result other
				// than "0" means scores were stored locally, and onChangeScore then shows the save
				// action as pending.
				DBAccessManager dbMgr = new DBAccessManager(this);
				// Single quotes in contexteUSER are doubled so the value stays one SQL string
				// literal.
				String nb_match_with_score = dbMgr.selectSingleValue("SELECT count(1) FROM MATCH_SCORE WHERE FK_USER = '" + String.valueOf(contexteUSER).replace("'", "''") + "' AND SYNC_STATUS is not null");
				if (! "0".equals(nb_match_with_score )) onChangeScore();	// vérifier que ya des scores enregistrés, sinon ya pas de synchro
				// ne pas afficher nom du participant
				findViewById(R.id.participantName).setVisibility(View.GONE);
			}
			else if (this.getClass().equals(PronosParticipantEuroActivity.class)) {
				// The participant screen shows the participant's name, while the user's own screen
				// hides it above.
				findViewById(R.id.participantName).setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {
			logger.e("<<<< ResultatsEuroActivity.onCreate - ERROR", e);
			AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads all three lists every time the activity returns to the foreground, so panels
		// opened afterwards show fresh database content; the ProjectDBManager is closed in finally
		// even when a query throws.
		ProjectDBManager projectDBManager = null;
		try {
			// requêter le classement des groupes
			projectDBManager = new ProjectDBManager(this);
			// When contexteUSER is the official context, lMatchesDataUSER becomes the same list as
			// lMatchesDataREF, so ScoreTextWatcher's in-memory updates then also change the
			// reference rows. A count of 52 reference matches sets NB_TEAM_TOP6 to 4 before
			// gestTOP6 reads it.
			lGroupDataREF = loadGroupData(projectDBManager);
	
			// requêter les matches (référence)
			lMatchesDataREF = loadMatchesData(projectDBManager, ProjectSQLiteManager.RESULTATS_OFFICIELS);
			
			// requêter les matches (user)
			if (! contexteUSER.equals(ProjectSQLiteManager.RESULTATS_OFFICIELS))
				lMatchesDataUSER = loadMatchesData(projectDBManager, contexteUSER);
			else lMatchesDataUSER = lMatchesDataREF;	// dans cas d'un résultat officiel, inutile de requêter 2 fois pareil
			// en euro, si 52 matches de réf, use le nbre d'équipes phase finale = 4
			if (lMatchesDataREF.size() == 52) NB_TEAM_TOP6 = 4;
			
			/*
			 * préparer le TOP6
			 */
			gestTOP6();

		} catch (Throwable e) {
			logger.e("<<<< ResultatsEuroActivity.onResume - ERROR", e);
			AlertManager.show(this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
		} finally {
			if (projectDBManager != null) projectDBManager.close();
		}
	}

	/**
	 * Decides whether TOP6 picks can still be entered and fills the pick spinners and the official
	 * TOP6. The deadline counts as passed when there are no reference matches, or when the first
	 * one in date order already has a non-empty RES, that is, both reference scores.
	 */
	protected void gestTOP6() throws Throwable {
		bGestTop6 = new boolean[MAX_GAME_WEEK_TOP6];	// the spinners get their adapter again: their first call is not a pick
		boolean echeance_depassee = true;
		// The deadline notice starts hidden and is shown again only when picks can be entered.
		findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.GONE);
		
		// Example: if the first match has no reference scores yet, RES is empty and
		// echeance_depassee becomes false.
		if (lMatchesDataREF.size() > 0)
			echeance_depassee = ! StringUtilities.getNString(lMatchesDataREF.get(0).get("RES")).equals("");

		// en euro, si nbre de matches de réf = 52, afficher 4 équipes, sinon 2 seulement
		if (lMatchesDataREF.size() == 52) {
			// TOP6 rows 3 and 4 exist only for a 52-match reference set; with any other count they
			// are hidden.
			findViewById(R.id.resultats_tr_top6_3).setVisibility(View.VISIBLE);
			findViewById(R.id.resultats_tr_top6_4).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.resultats_tr_top6_3).setVisibility(View.GONE);
			findViewById(R.id.resultats_tr_top6_4).setVisibility(View.GONE);
		}
		
		// saisie du top6 possible seulement en pronos, avant l'échéance
		boolean saisie_top6 = false;
		// Picks can be entered only on the user's own prediction screen and only before the
		// deadline.
		if ((this instanceof PronosEuroActivity ) && ! echeance_depassee) {
			findViewById(R.id.resultats_lbl_info_echeance_top6).setVisibility(View.VISIBLE);
			saisie_top6 = true;
		}
		
		// Both prediction screens fill the TOP6 spinners; on any other screen this whole block is
		// skipped.
		if ((this instanceof PronosEuroActivity ) || (this instanceof PronosParticipantEuroActivity ) ) {
			if (saisie_top6) {
				DBAccessManager dbMgr = new DBAccessManager(this);
				// configurer les spinners de choix des équipes
				String whereClause = "CODE_GROUPE is not null";
				// Country choices come from TEAM rows whose CODE_GROUPE is not null, keyed and
				// sorted by CODPAY, and each becomes an ItemPays for the shared PaysAdapter.
				ArrayList<TOptionValueDTO> alChoix = dbMgr.selectData("TEAM", "CODPAY", "CODPAY", null, whereClause, "CODPAY", true, "");
				// liste des pays
				ArrayList<ItemPays> lItemPays = new ArrayList<ItemPays>();
				for (TOptionValueDTO to : alChoix) {
					lItemPays.add(new ItemPays(to.getValue(), to.getLabel()));
				}
				
				PaysAdapter adapter = new PaysAdapter(this, android.R.layout.simple_spinner_item, lItemPays);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				// All spinners share one adapter and, below, one listener; spinners 3 and 4 are
				// wired only in the 52-match case.
				RES_CFP_SPINNER_EQUIPE1.setAdapter(adapter);
				RES_CFP_SPINNER_EQUIPE2.setAdapter(adapter);
				if (lMatchesDataREF.size() == 52) {
					RES_CFP_SPINNER_EQUIPE3.setAdapter(adapter);
					RES_CFP_SPINNER_EQUIPE4.setAdapter(adapter);
				}
				
				SpinnerTeamItemSelectListener listener = new SpinnerTeamItemSelectListener();
				RES_CFP_SPINNER_EQUIPE1.setOnItemSelectedListener(listener);
				RES_CFP_SPINNER_EQUIPE2.setOnItemSelectedListener(listener);
				if (lMatchesDataREF.size() == 52) {
					RES_CFP_SPINNER_EQUIPE3.setOnItemSelectedListener(listener);
					RES_CFP_SPINNER_EQUIPE4.setOnItemSelectedListener(listener);
				}
			}

			// A participant's picks stay hidden behind "?" until the deadline; after it, or on the
			// user's own screen, the stored TOP6 row is loaded instead.
			if ((this instanceof PronosParticipantEuroActivity ) && ! echeance_depassee ) {
				// avant l'échéance, masquer le TOP6 du participant
				setTeamTOP6(RES_CFP_SPINNER_EQUIPE1, "?");
				setTeamTOP6(RES_CFP_SPINNER_EQUIPE2, "?");
				setTeamTOP6(RES_CFP_SPINNER_EQUIPE3, "?");
				setTeamTOP6(RES_CFP_SPINNER_EQUIPE4, "?");
			} else {
				/**
				 * lister les pronostics user pour le top6
				 */
				DBAccessManager dbMgr = new DBAccessManager(this);
				// The user's TOP6 is used only when exactly one row matches; zero or several rows
				// leave hmTop6USER and the spinners as they were.
				String[] whereVals = { contexteUSER};
				ArrayList<HashMap<String, String>> userDatas = dbMgr.selectData("TOP6", null, 
						"ID_USER = ?", null, whereVals);
				if ((userDatas != null) && (userDatas.size() == 1)) {
					// sauvegarder le pronos de l'user pour le TOP6
					hmTop6USER = userDatas.get(0);
					logger.i("<<<< ResultatsEuroActivity.gestTOP6 - hmTop6USER = " + hmTop6USER.toString());
					setTeamTOP6(RES_CFP_SPINNER_EQUIPE1, hmTop6USER.get("FK_TEAM1"));
					setTeamTOP6(RES_CFP_SPINNER_EQUIPE2, hmTop6USER.get("FK_TEAM2"));
					if (lMatchesDataREF.size() == 52) {
						setTeamTOP6(RES_CFP_SPINNER_EQUIPE3, hmTop6USER.get("FK_TEAM3"));
						setTeamTOP6(RES_CFP_SPINNER_EQUIPE4, hmTop6USER.get("FK_TEAM4"));
					}
				}

				// The official TOP6 is shown in the panel for positions 1 to NB_TEAM_TOP6,
				// skipping empty FK_TEAMn columns; with NB_TEAM_TOP6 = 2, for example, only
				// FK_TEAM1 and FK_TEAM2 are read.
				String[] whereVals2 = { ProjectSQLiteManager.RESULTATS_OFFICIELS };
				ArrayList<HashMap<String, String>> refdatas = new DBAccessManager(this).selectData("TOP6", null, 
						"ID_USER = ?", null, whereVals2);
				if ((refdatas != null) && (refdatas.size() == 1)) {
					// afficher le top6 de référence
					HashMap<String, String> hmRefDatas = refdatas.get(0);
					for (int i=1; i <= NB_TEAM_TOP6; i++) {
						String fk_team = StringUtilities.getNString(hmRefDatas.get("FK_TEAM" + i));
						if (! fk_team.equals("")) {
							setTeamTOP6(panCol_content_top6, "CFR", "" + i, fk_team);
						}
					}
				}
			}
		}

		// Outside input mode the pick icons become INVISIBLE, which keeps their space in the
		// layout.
		if (! saisie_top6 || getClass().equals(PronosParticipantActivity.class) ) {
			findViewById(R.id.imageSelectTOP6_1).setVisibility(View.INVISIBLE);
			findViewById(R.id.imageSelectTOP6_2).setVisibility(View.INVISIBLE);
			if (lMatchesDataREF.size() == 52) {
				findViewById(R.id.imageSelectTOP6_3).setVisibility(View.INVISIBLE);
				findViewById(R.id.imageSelectTOP6_4).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Remplir un tableau groupe
	 * @param tl_clas_groupe
	 * @param alClasGroupeMatchesDataREF
	 * @param index
	 */
	public void fillClas_GroupeTable(TableLayout tl_clas_groupe, 
			ArrayList<HashMap<String, String>> alClasGroupeMatchesDataREF, int index) {
		// Reads four consecutive rows starting at index, so V_GROUPE_CLASSEMENT must list each
		// group's four teams together; with fewer than four rows left after index, get throws
		// IndexOutOfBoundsException.
		for (int count = 0; count < 4; count++) {
			HashMap<String, String> hmCurrGroupDataREF = alClasGroupeMatchesDataREF.get(index);
			
			// The first team row titles the table, tags it CLAS_GROUPE_ followed by the group
			// code, and registers it in hmClas_GroupeTable under that tag, replacing any table
			// stored for the same group.
			if (count == 0) {
				((TextView)ActivityUtilities.findViewById(tl_clas_groupe, R.id.CLAS_GROUPE_NAME)).setText(getString(R.string.resultats_lbl_groupe) + " " + hmCurrGroupDataREF.get("CODE_GROUPE"));
				tl_clas_groupe.setTag("CLAS_GROUPE_" + hmCurrGroupDataREF.get("CODE_GROUPE"));
				hmClas_GroupeTable.put("CLAS_GROUPE_" + hmCurrGroupDataREF.get("CODE_GROUPE"), tl_clas_groupe);
			}
			
			// Each team gets a freshly inflated line appended below the table's existing children.
			TableRow tr_clas_groupe = (TableRow) getLayoutInflater().inflate(R.layout.template_resultats_clas_groupe_line, null);
			
			ImageView FLAG_EQUIPE = (ImageView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.FLAG_EQUIPE);
			TextView EQUIPE = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.EQUIPE);
			// The flag is the drawable named after the lowercased CODPAY; getIdentifier returns 0
			// when no such drawable exists, and getDrawable then throws
			// Resources.NotFoundException.
			FLAG_EQUIPE.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(hmCurrGroupDataREF.get("CODPAY").toLowerCase(), "drawable", this.getPackageName())));
			// French users see LIB_EQUIPE; any other language code gets LIB_EQUIPE_EN.
			if (UserSession.getInstance().getCodlan().equals("FR"))
				EQUIPE.setText(hmCurrGroupDataREF.get("LIB_EQUIPE"));
			else EQUIPE.setText(hmCurrGroupDataREF.get("LIB_EQUIPE_EN"));
			
			// M
			TextView value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_M);
			// Each stat cell shows its column from the view, with "0" passed to
			// StringUtilities.getEString as the fallback.
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("M"), "0"));
			// V
			value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_V);
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("V"), "0"));
			// D
			value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_D);
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("D"), "0"));
			// N
			value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_N);
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("N"), "0"));
			// BM
			value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_BM);
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("BM"), "0"));
			// BE
			value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_BE);
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("BE"), "0"));
			// DB
			value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_DB);
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("DB"), "0"));
			// PTS
			value = (TextView)ActivityUtilities.findViewById(tr_clas_groupe, R.id.VALUE_PTS);
			value.setText(StringUtilities.getEString(hmCurrGroupDataREF.get("PTS"), "0"));

			tl_clas_groupe.addView(tr_clas_groupe);
			// index advances once per team, so the caller's next call starts four rows further on.
			index++;
		} // FIN -> for count = 0 to 3
	}

	/**
	 * Both final-four panels delegate here, and this method only logs.
	 */
	public void fillData_carre_final() throws Throwable {
		logger.i("<<<< ResultatsActivity.fillData_carre_final...");

	}

	@Override
	public ArrayList<HashMap<String, String>> loadMatchesData(ProjectDBManager projectDBManager, String context_user) throws Throwable {
		// The left outer join keeps every FOOT_MATCH whose two teams exist in TEAM, even when
		// context_user has no score, in which case the score columns are null. RES is null when
		// either score is missing or empty, 1 for a home win, 2 for an away win and 0 for a draw,
		// so SCORE1 2 and SCORE2 1 give 1. Ordering rebuilds JOUR from characters 7 to 10, 4 to 5
		// and 1 to 2 into year, month and day, then appends HEURE, so the rows sort
		// chronologically.
		String query = "SELECT m.CODE_MATCH, m.JOUR, m.HEURE\n" + 
				"      , ms.SCORE1, ms.SCORE2\n" + 
				"      , ms.TAB1, ms.TAB2, ms.FK_USER       \n" +
				", m.ID_GAME_WEEK as ID_MATCH \n" + 
				", T1.CODPAY as EQUIPE1   \n" + 
				", T2.CODPAY as EQUIPE2\n" + 
				", T1.YN_ACTI as YN_ACTI_EQUIPE1 \n" + 
				", T2.YN_ACTI as YN_ACTI_EQUIPE2\n" + 
				", T1.CTX as CTX_EQUIPE1\n" + 
				", T2.CTX as CTX_EQUIPE2\n" + 
				", (CASE\n" + 
				"      WHEN coalesce(ms.SCORE1, '') = '' OR coalesce(ms.SCORE2, '') = '' THEN NULL\n" + 
				"      WHEN (ms.SCORE1 > ms.SCORE2) THEN 1\n" + 
				"      WHEN (ms.SCORE1 < ms.SCORE2) THEN 2\n" + 
				"      ELSE 0\n" + 
				"   END) as RES\n" + 
				", T1.CODE_GROUPE as CODE_GROUPE\n" +
				", m.TYPE_MATCH as TYPE_MATCH\n" +
				" FROM FOOT_MATCH  m \n" + 
				" left outer join (select * from MATCH_SCORE  ms \n" + 
				"                        where ms.FK_USER = ? ) ms \n" + 
				"   on m.CODE_MATCH = ms.CODE_MATCH   \n" + 
				"JOIN TEAM T1 ON T1.CODE = m.FK_TEAM1\n" + 
				"JOIN TEAM T2 ON T2.CODE = m.FK_TEAM2\n" + 
				"ORDER BY substr(m.JOUR, 7, 4) || substr(m.JOUR, 4, 2) || substr(m.JOUR, 1,2) || ' ' || m.HEURE asc";
				
		// The single ? in the subquery takes context_user, so one query serves both the official
		// and any user's scores; openPanelPhase1 and openPanelPhaseFinale rely on both calls
		// returning the same order.
		String[] whereVals = { context_user };
		ArrayList<HashMap<String, String>> lMatchesDataREF = projectDBManager.selectData(query, whereVals);
		return lMatchesDataREF;
	}

	/**
	 * requêter le classement des groupes
	 */
	public ArrayList<HashMap<String, String>> loadGroupData(ProjectDBManager projectDBManager) throws Throwable {
		// Reads the view with no parameters and in the view's own order; openPanelGroupes slices
		// the result in blocks of four.
		String query = " SELECT * from V_GROUPE_CLASSEMENT";
		ArrayList<HashMap<String, String>> alTeams = projectDBManager.selectData(query, new String[0]);
		return alTeams;
	}
	
	/**
	 * En cas de modification de résultat.
	 */
	@Override
	public void onChangeScore() {
		// Marks unsaved changes and switches the save label and icon; it is called both by
		// ScoreTextWatcher and by onCreate when unsynchronised scores exist.
		valueChanged = true;
		((TextView)findViewById(R.id.resultats_lbl_action_save)).setText(R.string.resultats_lbl_action_save);
		((ImageView)findViewById(R.id.img_save)).setImageDrawable(this.getResources().getDrawable(R.drawable.save));
	}
	/**
	 * Ouverture/fermeture du panel
	 * @param currentView
	 */
	@Override
	public void gestCollapsiblePanel(View currentView) {
		// Opens one panel at a time and loads its content only when it differs from the panel most
		// recently closed or replaced.
		try {
			String idPanCol = null;
			// A label id such as lbl_panCol_content_phase1 loses its first lbl_ to give
			// panCol_content_phase1, which is then resolved to a resource id.
			if (currentView instanceof TextView) {
				idPanCol = ActivityUtilities.getViewId(this, currentView);
				if (idPanCol == null) return;
				idPanCol = idPanCol.replaceFirst("lbl_", "");
			} 
			
			int resId = this.getResources().getIdentifier(idPanCol, 
					"id", this.getPackageName());
			View currObj = findViewById(resId);
			// A visible panel is simply hidden and remembered as last_open_panCol; open_panCol
			// still points to it afterwards.
			if (currObj.getVisibility() == View.VISIBLE) {
				currObj.setVisibility(View.GONE);
				last_open_panCol = currObj;
			} else {
				// GONE le panel ouvert
				if (open_panCol != null) {
					open_panCol.setVisibility(View.GONE);
					last_open_panCol = open_panCol;
				}
				currObj.setVisibility(View.VISIBLE);
				open_panCol = currObj;
				// Example: open the groups panel (loaded), close it, open it again: open_panCol
				// equals last_open_panCol, so the existing tables are kept without a rebuild; the
				// TOP6 panel never loads anything here.
				if (open_panCol != last_open_panCol) {
					if (resId == panCol_scroll_content_groupes.getId()) {
						openPanelGroupes();
					} else if (resId == panCol_content_phase1.getId() ) {
						openPanelPhase1();
					} else if (resId == panCol_content_phase_finale.getId() ) {
						openPanelPhaseFinale();
					} else if (resId == panCol_content_top6.getId() ) {
						// rien à charger pour le top6
					}
				}
			}
		} catch (Throwable e) {
			// Errors are only logged, so a failing load leaves the panel visible with whatever it
			// already held.
			logger.e("<<<< ResultatsActivity.gestCollapsiblePanel(" + currentView.getTag() + ") ERROR : " + e.getMessage(), e);
		}
	}

	protected void openPanelGroupes() throws Throwable {
		logger.i("<<<< ResultatsActivity.openPanelGroupes...");
		
		// Clears and rebuilds every group table; with 24 rows in lGroupDataREF the loop runs for
		// index 0, 4, 8, 12, 16 and 20, giving six tables.
		LinearLayout pLL_parentClasGroupe = (LinearLayout) findViewById(R.id.panCol_content_groupes);
		pLL_parentClasGroupe.removeAllViews();
		
		if (lGroupDataREF != null) {
			// ajout des tables des classements pour chaque groupe partir de [vue V_GROUPE_CLASSEMENT]
			for (int index = 0; index < lGroupDataREF.size(); index+=4) {
				TableLayout tl_clas_groupe = (TableLayout)getLayoutInflater().inflate(R.layout.template_resultats_clas_groupe, null);
				
				fillClas_GroupeTable(tl_clas_groupe, lGroupDataREF, index);
		        pLL_parentClasGroupe.addView(tl_clas_groupe);
			}
		}
        // Explicit finalization and collection requests follow each rebuild; the VM may treat them
        // only as hints.
        System.runFinalization();
        System.gc();
	}
	
	protected void openPanelPhase1() throws Throwable {
		logger.i("<<<< ResultatsEuroActivity.openPanelPhase1...");
		
		// Without the group-stage table there is nothing to fill, so the panel stays as it is.
		if (tl_match_table == null) return;

		tl_match_table.removeAllViews();
		
		// ajout des lignes des matches phase1 
		for (int index = 0; index < lMatchesDataUSER.size(); index++) {
			// User and reference rows are matched by position, which relies on both lists coming
			// from the same loadMatchesData query.
			HashMap<String, String> currMatchDataUSER = lMatchesDataUSER.get(index);
			HashMap<String, String> currMatchDataREF = lMatchesDataREF.get(index);
			TableRow tr_row = (TableRow) getLayoutInflater().inflate(R.layout.template_resultats_phase1, null);
			
			// The loop stops at the first row without a CODE_GROUPE, so only the leading
			// group-stage rows are shown.
			if (addMachLine(currMatchDataUSER, currMatchDataREF, index, tr_row, true) == -1) break; // il ne reste plus aucune ligne intéressante
			
			tl_match_table.addView(tr_row);
		}
		
        System.runFinalization();
        System.gc();
	}

	protected void openPanelPhaseFinale() throws Throwable {
		logger.i("<<<< ResultatsActivity.openPanelPhaseFinale...");

		// Needs at least the round-of-16 and quarter-final tables; otherwise nothing is shown or
		// cleared.
		if (tl_match_table_huitiemes == null || tl_match_table_quarts == null) return;

		// afficher la petite finale seulement s'il y a 52 matches de référence
		if (lMatchesDataREF.size() == 52)
			tl_match_table_petite_finale.setVisibility(View.VISIBLE);
		else tl_match_table_petite_finale.setVisibility(View.GONE);

		// suppression des lignes
		removeExistingRows(tl_match_table_huitiemes, true, 8);	// header + 8
		// Each table is cleared only when it holds exactly its header plus a full round, such as 9
		// children for the 8 round-of-16 matches; a table with any other count is left unchanged.
		removeExistingRows(tl_match_table_quarts, true, 4);		// header + 4
		removeExistingRows(tl_match_table_demi, true, 2);		// header + 2
		removeExistingRows(tl_match_table_petite_finale, true, 1);			// header + 1
		removeExistingRows(tl_match_table_finale, true, 1);			// header + 1
		
		// ajout des lignes des matches phase finale 
		for (int index = NB_MATCH_PHASE1; index < lMatchesDataREF.size(); index++) {
			// Knockout rows start at NB_MATCH_PHASE1 = 36: 52 reference matches are 36 + 8 + 4 + 2
			// + 1 + 1 with a third-place match, and 51 are 36 + 8 + 4 + 2 + 1 without one.
			HashMap<String, String> currMatchDataREF = lMatchesDataREF.get(index);
			HashMap<String, String> currMatchDataUSER = lMatchesDataUSER.get(index);
			TableRow tr_row = (TableRow) getLayoutInflater().inflate(R.layout.template_resultats_phase_finale, null);
			
			referenceMatchLineComponents(tr_row);
			
			// positionnement dans la bonne section
			String typeMatch = currMatchDataREF.get("TYPE_MATCH");
			// TYPE_MATCH 5 goes to the third-place table with 52 matches and to the final table
			// with 51; a row of any other type is filled but never attached.
			if (typeMatch.equals("2"))
				tl_match_table_huitiemes.addView(tr_row);
			else if (typeMatch.equals("3"))
				tl_match_table_quarts.addView(tr_row);
			else if (typeMatch.equals("4"))
				tl_match_table_demi.addView(tr_row);
			else if (typeMatch.equals("5") && lMatchesDataREF.size() == 52)
				tl_match_table_petite_finale.addView(tr_row);
			else if (typeMatch.equals("5") && lMatchesDataREF.size() == 51)
				tl_match_table_finale.addView(tr_row);
			else if (typeMatch.equals("6"))
				tl_match_table_finale.addView(tr_row);
			        
			// The row is attached before it is filled; with phase_groupes false addMachLine never
			// returns -1 here.
			if (addMachLine(currMatchDataUSER, currMatchDataREF, index, tr_row, false) == -1) break; // il ne reste plus aucune ligne intéressante
		}
	}

	protected void openPanelCarreFinal() throws Throwable {
		logger.i("<<<< ResultatsEuroActivity.openPanelCarreFinal...");

		// Both final-four panels only reach fillData_carre_final, which logs and adds no rows.
		fillData_carre_final();		
	}
	
	protected void openPanelCarreFinalProno() throws Throwable {
		logger.i("<<<< ResultatsEuroActivity.openPanelCarreFinalProno...");

		fillData_carre_final();
	}

	/**
	 * Incrément d'une ligne match
	 * @param currMatchDataUSER 
	 * @param currMatchDataREF
	 * @param index index courant dans la liste chargée
	 * @param tr_row le rangée pour laquelle il faut effectuer l'injection des infos enregistrées ou importées
	 * @return 1 si la ligne du match est ajoutée, -1 si il n'y a plus de matches avec équipes correspondantes
	 */
	protected int addMachLine(HashMap<String, String> currMatchDataUSER, HashMap<String, String> currMatchDataREF, int index, TableRow tr_row, boolean phase_groupes) {
		// filtre, ne traiter que les matches avec équipe concernée
		String groupe = StringUtilities.getNString(currMatchDataUSER.get("CODE_GROUPE")); 
		// In group mode a row without a group code ends the listing; in knockout mode the empty
		// group is allowed and makes both team names depend on their YN_ACTI flags.
		if (groupe.equals("") && phase_groupes ) 
			return -1;
		
		// Points the shared view fields at this row; every write below goes through them until
		// unreferenceMatchLineComponents clears them at the end.
		referenceMatchLineComponents(tr_row);
		
		// Date and time come from the reference row, joined with a space before
		// DateUtil.stringToCompleteDate parses them.
		Date match_datetime = DateUtil.stringToCompleteDate(currMatchDataREF.get("JOUR") + " " + currMatchDataREF.get("HEURE")); 
		
		// => soustraire le décalage horaire de Europe/Paris
		int offset_in_minutes = 0;
		try {
			TimeZone tz = TimeZone.getTimeZone("Europe/Paris");
			// getOffset returns milliseconds for the given instant, daylight saving included, and
			// dividing by 60000 turns that into minutes.
			offset_in_minutes = tz.getOffset(match_datetime.getTime()) / 60000;
		} catch (Throwable e1) {
		}
		// The Europe/Paris offset is taken at the match time. For
		// example, with a 120 minute offset, a stored 21:00 becomes 19:00 before the conversion to
		// local time.
		Date ddMMM_datetime = DateUtil.convertGMT_to_localeDate(new Date(match_datetime.getTime() - offset_in_minutes*60000));
		// The day prints as day number and short month name and the time as 24-hour hours and
		// minutes, both in the default locale of SimpleDateFormat.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM");
		JOUR.setText(sdf.format(ddMMM_datetime));
		// heure
		sdf = new SimpleDateFormat("HH:mm");
		HEURE.setText(sdf.format(ddMMM_datetime));

		// par défaut, libellé du contexte de l'équipe
		String libEquipe1 = currMatchDataREF.get("CTX_EQUIPE1");
		// Each side shows its CTX_EQUIPE text until the team counts as active, and then its CODPAY
		// code.
		String libEquipe2 = currMatchDataREF.get("CTX_EQUIPE2");

		// en phase de groupe, afficher tout même les anonymes
		boolean active1 = StringUtilities.stringToBoolean(currMatchDataREF.get("YN_ACTI_EQUIPE1")) || ! groupe.equals("");
		// A team is active when YN_ACTI says so or when the match has a group, so every
		// group-stage side is named; anonymous is true when either side is inactive, for example a
		// knockout match whose second team is still open.
		boolean active2 = StringUtilities.stringToBoolean(currMatchDataREF.get("YN_ACTI_EQUIPE2")) || ! groupe.equals("");
		if (active1)
			libEquipe1 = currMatchDataREF.get("EQUIPE1");
		if (active2)
			libEquipe2 = currMatchDataREF.get("EQUIPE2");

		boolean anonymous = ! (active1 && active2); 

//		FLAG_EQUIPE1
		// récup de la réf drawable
		if (active1)
			FLAG_EQUIPE1.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(libEquipe1.toLowerCase(), "drawable", this.getPackageName())));
		else FLAG_EQUIPE1.setImageDrawable(this.getResources().getDrawable(R.drawable.empty_flag));
		
//		FLAG_EQUIPE2
		// récup de la réf drawable
		if (active2)
			FLAG_EQUIPE2.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(libEquipe2.toLowerCase(), "drawable", this.getPackageName())));
		else FLAG_EQUIPE2.setImageDrawable(this.getResources().getDrawable(R.drawable.empty_flag));
		
//		MATCH_ID
		if (MATCH_ID != null)
			MATCH_ID.setText(currMatchDataREF.get("ID_MATCH"));
		
		// The detail icon carries the match code and both team labels as tags, and is hidden while
		// the reference RES is empty.
		if (IMG_MATCH_DETAIL != null ) {
			IMG_MATCH_DETAIL.setTag(currMatchDataUSER.get("CODE_MATCH"));
			IMG_MATCH_DETAIL.setTag(R.id.TEAM1, libEquipe1);
			IMG_MATCH_DETAIL.setTag(R.id.TEAM2, libEquipe2);
			if (currMatchDataREF.get("RES").equals(""))
				IMG_MATCH_DETAIL.setVisibility(View.INVISIBLE);
		}

		//-- remplissage valeur de référence
		// remplissage nom équipe
		EQUIPE1.setText(libEquipe1);
		EQUIPE2.setText(libEquipe2);

		// gestion du groupe
		if (GROUPE != null) 
			GROUPE.setText(groupe);
		
		// placer les valeurs pronos de l'utilisateur courant
		SCORE_EQUIPE1.setTag(currMatchDataUSER.get("CODE_MATCH") + "#1");
		// Score fields are tagged with the match code plus #1 or #2, the same keys later stored in
		// hmScoreEditText.
		SCORE_EQUIPE1.setText(currMatchDataUSER.get("SCORE1"));
		
		SCORE_EQUIPE2.setTag(currMatchDataUSER.get("CODE_MATCH") + "#2");
		SCORE_EQUIPE2.setText(currMatchDataUSER.get("SCORE2"));

		//-- ajouter résultats officiels
		SCORE_REEL_EQUIPE1.setText(currMatchDataREF.get("SCORE1"));
		// The reference fields always show the official row, whatever contexteUSER is.
		SCORE_REEL_EQUIPE2.setText(currMatchDataREF.get("SCORE2"));

		if (TAB_EQUIPE1 != null)
			TAB_EQUIPE1.setText(currMatchDataUSER.get("TAB1"));
		if (TAB_EQUIPE2 != null)
			TAB_EQUIPE2.setText(currMatchDataUSER.get("TAB2"));

		if (TAB_REEL_EQUIPE1 != null)
			TAB_REEL_EQUIPE1.setText(currMatchDataREF.get("TAB1"));
		if (TAB_REEL_EQUIPE2 != null)
			TAB_REEL_EQUIPE2.setText(currMatchDataREF.get("TAB2"));
		
		// si mode participant, désactiver la saisie et vérifier les bons pronostics
		if (this instanceof PronosParticipantEuroActivity) {
			// The participant view is read-only; while a match has no reference result, each
			// non-empty participant score is replaced by "?", and both shoot-out fields too once
			// either score is filled.
			SCORE_EQUIPE1.setEnabled(false);
			SCORE_EQUIPE2.setEnabled(false);
			if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setEnabled(false);
			if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setEnabled(false);
			
			// si le match n'a pas de résultats de référence, ne pas afficher les scores du
			// participant
			if (currMatchDataREF.get("RES").equals("")) {
				// remplacer le score enregistré par '?' si ya pas encore de score de référence
				if (! currMatchDataUSER.get("SCORE1").equals(""))
					SCORE_EQUIPE1.setText("?");	
				if (! currMatchDataUSER.get("SCORE2").equals(""))
					SCORE_EQUIPE2.setText("?");
				
				// masquer aussi les tab
				if (! currMatchDataUSER.get("SCORE1").equals("") ||
						! currMatchDataUSER.get("SCORE2").equals("")) {
					if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setText("?");
					if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setText("?");
				}
			}
		} else if (this instanceof PronosEuroActivity ) {
			// si ya un score de réf, ne pas permettre de saisir => désactiver
			if (! currMatchDataREF.get("RES").equals("") ||
					anonymous) {	// désactiver si match encore incomplet
				// On the user's own screen, input closes once the reference result exists or a
				// team is still anonymous; otherwise the fields are enabled and each gets a
				// ScoreTextWatcher for this match.
				SCORE_EQUIPE1.setEnabled(false);
				SCORE_EQUIPE2.setEnabled(false);
				if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setEnabled(false);
				if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setEnabled(false);
			} else {
				setEnabled(SCORE_EQUIPE1, true);
				setEnabled(SCORE_EQUIPE2, true);
				SCORE_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(currMatchDataUSER.get("CODE_MATCH")));
				SCORE_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(currMatchDataUSER.get("CODE_MATCH")));
				if (TAB_EQUIPE1 != null) {
					setEnabled(TAB_EQUIPE1, true);
					// Shoot-out watchers take the reference row's CODE_MATCH, which at this
					// position is the same match as the user row, so they save through the same
					// hmScoreEditText keys.
					TAB_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(currMatchDataREF.get("CODE_MATCH")));
				}
				if (TAB_EQUIPE2 != null) {
					setEnabled(TAB_EQUIPE2, true);
					TAB_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(currMatchDataREF.get("CODE_MATCH")));
				}
			}
		} else {
			// On the official results screen only isAdmin allows edits.
			if (! isAdmin) {
				// pas admin: pas de mise à jour de résultat
				SCORE_EQUIPE1.setEnabled(false);
				SCORE_EQUIPE2.setEnabled(false);
				if (TAB_EQUIPE1 != null) TAB_EQUIPE1.setEnabled(false);
				if (TAB_EQUIPE2 != null) TAB_EQUIPE2.setEnabled(false);
			} else {
				setEnabled(SCORE_EQUIPE1, true);
				setEnabled(SCORE_EQUIPE2, true);
				SCORE_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(currMatchDataUSER.get("CODE_MATCH")));
				SCORE_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(currMatchDataUSER.get("CODE_MATCH")));
				if (TAB_EQUIPE1 != null) {
					setEnabled(TAB_EQUIPE1, true);
					TAB_EQUIPE1.addTextChangedListener(new ScoreTextWatcher(currMatchDataREF.get("CODE_MATCH")));
				}
				if (TAB_EQUIPE2 != null) {
					setEnabled(TAB_EQUIPE2, true);
					TAB_EQUIPE2.addTextChangedListener(new ScoreTextWatcher(currMatchDataREF.get("CODE_MATCH")));
				}
			}
		}

		// gestGoodProno runs while the shared fields still point at this row, because the override
		// colours TAB_EQUIPE1 and TAB_EQUIPE2.
		gestGoodProno(tr_row, currMatchDataREF, currMatchDataUSER);
		
		// These entries keep the row's fields reachable for ScoreTextWatcher after the shared
		// fields are cleared; the TAB entries may be null, which the watcher checks.
		hmScoreEditText.put(currMatchDataUSER.get("CODE_MATCH") + "#1", SCORE_EQUIPE1);
		hmScoreEditText.put(currMatchDataUSER.get("CODE_MATCH") + "#2", SCORE_EQUIPE2);
		hmScoreEditText.put("TAB_" + currMatchDataREF.get("CODE_MATCH") + "#1", TAB_EQUIPE1);
		hmScoreEditText.put("TAB_" + currMatchDataREF.get("CODE_MATCH") + "#2", TAB_EQUIPE2);
		
		unreferenceMatchLineComponents();
		
		return 1;
	}
	
	@Override
	protected boolean gestGoodProno(TableRow tr_row, HashMap<String, String> currMatchDataREF, HashMap<String, String> currMatchDataUSER) {
		// Keeps the base result and, when it is false, also gives both shoot-out fields the
		// disabled-score background; errors there are only logged.
		boolean match_result = super.gestGoodProno(tr_row, currMatchDataREF, currMatchDataUSER);
		if (! match_result) {
			try {
				if (TAB_EQUIPE1 != null)
					TAB_EQUIPE1.setBackgroundResource(R.drawable.pronos_disabled_score);
				if (TAB_EQUIPE2 != null)
					TAB_EQUIPE2.setBackgroundResource(R.drawable.pronos_disabled_score);
			} catch (Throwable e) {
				logger.e("gestGoodProno - ERROR " + e.getMessage());
			}
		}
		
		return match_result;
	}
	
	/**
	 * Saves one match on every edit: matchID selects the four fields in hmScoreEditText, so a
	 * change in any one of them rewrites the whole MATCH_SCORE row for this match and
	 * contexteUSER.
	 */
	public class ScoreTextWatcher implements TextWatcher {
		protected String matchID;
		
		public ScoreTextWatcher(String pMatch_id) {
			matchID = pMatch_id;
		}
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	    @Override
	    public void afterTextChanged(Editable s) {
	    	// onChangeScore runs first, so the save action shows as pending even when the checks
	    	// below reject the input.
	    	onChangeScore();

	    	ProjectDBManager projDBMgr = null;
	    	try {
	    		EditText SCORE_EQUIPE1 = hmScoreEditText.get(matchID + "#1");
	    		EditText SCORE_EQUIPE2 = hmScoreEditText.get(matchID + "#2");
	    		String score_equipe1 = SCORE_EQUIPE1.getText().toString();
	    		String score_equipe2 = SCORE_EQUIPE2.getText().toString();
	    		// tirs au but
	    		EditText TAB_EQUIPE1 = hmScoreEditText.get("TAB_" + matchID + "#1");
	    		EditText TAB_EQUIPE2 = hmScoreEditText.get("TAB_" + matchID + "#2");
	    		// vérifier s'il s'agit bien d'un score de type numérique
	    		int iScore1 = -1,
	    			iScore2 = -1,
	    			iTab1 = -1,
	    			iTab2= -1;
	    		// An empty field is allowed, stays -1 and is stored as NULL; text such as "a"
	    		// fails parseInt and "-1" is refused by the sign check, both raising an alert and
	    		// clearing the field. Clearing it with setText fires this watcher again with empty
	    		// text, which then saves NULL for that score.
	    		if (! score_equipe1.equals("")) {
	    			try {
	    				iScore1 = Integer.parseInt(score_equipe1);
	    				if (iScore1 < 0) throw new Exception();
	    			} catch (Throwable e) {
	    				AlertManager.show(ResultatsEuroActivity.this, ResultatsEuroActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), 
	    							ResultatsEuroActivity.this.getString(R.string.resultats_msg_invalid_score));
	    				SCORE_EQUIPE1.setText("");
	    				return;
	    			}
	    		}
	    		if (! score_equipe2.equals("")) {
	    			try {
	    				iScore2 = Integer.parseInt(score_equipe2);
	    				if (iScore2 < 0) throw new Exception();
	    			} catch (Throwable e) {
	    				AlertManager.show(ResultatsEuroActivity.this, ResultatsEuroActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), 
	    							ResultatsEuroActivity.this.getString(R.string.resultats_msg_invalid_score));
	    				SCORE_EQUIPE2.setText("");
	    				return;
	    			}
	    		}
	    		// Shoot-out fields follow the same rules, and an absent or empty field keeps
	    		// tab_equipe1 or tab_equipe2 as the empty string.
	    		String tab_equipe1 = "";
	    		if (TAB_EQUIPE1 != null && ! TAB_EQUIPE1.getText().toString().equals("")) {
		    		tab_equipe1 = TAB_EQUIPE1.getText().toString();
	    			try {
	    				iTab1 = Integer.parseInt(tab_equipe1);
	    				if (iTab1 < 0) throw new Exception();
	    			} catch (Throwable e) {
	    				AlertManager.show(ResultatsEuroActivity.this, ResultatsEuroActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), 
	    							ResultatsEuroActivity.this.getString(R.string.resultats_msg_invalid_tab));
	    				TAB_EQUIPE1.setText("");
	    				return;
	    			}
	    		}
	    		String tab_equipe2 = "";
	    		if (TAB_EQUIPE2 != null && ! TAB_EQUIPE2.getText().toString().equals("")) {
		    		tab_equipe2 = TAB_EQUIPE2.getText().toString();
	    			try {
	    				iTab2 = Integer.parseInt(tab_equipe2);
	    				if (iTab2 < 0) throw new Exception();
	    			} catch (Throwable e) {
	    				AlertManager.show(ResultatsEuroActivity.this, ResultatsEuroActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), 
	    							ResultatsEuroActivity.this.getString(R.string.resultats_msg_invalid_tab));
	    				TAB_EQUIPE2.setText("");
	    				return;
	    			}
	    		}
	    		
	    		// The old row for this match and user is deleted and a new one inserted, so each
	    		// save replaces the row rather than merging into it.
	    		projDBMgr = new ProjectDBManager(ResultatsEuroActivity.this);
	    		// supprimer le score existant
	    		projDBMgr.delete("MATCH_SCORE", " CODE_MATCH = '" + String.valueOf(matchID).replace("'", "''") + "' AND FK_USER = '" + String.valueOf(contexteUSER).replace("'", "''") + "'");
	    		// ajouter le score dans le tableau
	    		ContentValues args = new ContentValues();
	    		args.put("CODE_MATCH", matchID);
	    		if (score_equipe1.equals("")) args.putNull("SCORE1");
	    		else args.put("SCORE1", iScore1);
	    		if (score_equipe2.equals("")) args.putNull("SCORE2");
	    		else args.put("SCORE2", iScore2);

	    		if (TAB_EQUIPE1 == null || TAB_EQUIPE1.getText().toString().equals("")) args.putNull("TAB1");
	    		else args.put("TAB1", iTab1);
	    		if (TAB_EQUIPE2 == null || TAB_EQUIPE2.getText().toString().equals("")) args.putNull("TAB2");
	    		else args.put("TAB2", iTab2);
	    		
	    		args.put("FK_USER", contexteUSER);
	    		// MODIFIED is one of the SYNC_STATUS values onCreate counts when deciding whether
	    		// the save action starts as pending.
	    		args.put("SYNC_STATUS", "MODIFIED");
	    		projDBMgr.insert("MATCH_SCORE", args);
	    		projDBMgr.setHashDataInformation("MATCH_SCORE", null);
	    		
	    		// sauvegarder les scores également dans lMatchesDataUSER 
	    		for (int index = 0; index < lMatchesDataUSER.size(); index++) {
	    			HashMap<String, String> currMatchDataUSER = lMatchesDataUSER.get(index);
	    			if (currMatchDataUSER.get("CODE_MATCH").equals(matchID)) { 
	    				currMatchDataUSER.put("SCORE1", score_equipe1);
	    				currMatchDataUSER.put("SCORE2", score_equipe2);
	    				currMatchDataUSER.put("TAB1", tab_equipe1);
	    				currMatchDataUSER.put("TAB2", tab_equipe2);
	    				break;
	    			}
	    		}
	    	} catch (Throwable t) {
	    		// Any failure is logged and shown, and the finally block still closes the database
	    		// manager.
	    		logger.e("<<<< ScoreTextWatcher.afterTextChanged - ERROR", t);
				AlertManager.show(ResultatsEuroActivity.this, ResultatsEuroActivity.this.getString(org.project.trunks.mobile.R.string.lbl_msg_error), t.getMessage());
	    	} finally {
	    		if (projDBMgr != null ) projDBMgr.close();
	    	}
	    	System.runFinalization();
	    	System.gc();
	    }
	}

	/**
	 * Supprimer toutes les lignes sauf la première
	 * @param tl_match_table
	 * @param remove_first_row
	 * @param nbRow_deleteIfEquals
	 */
	public static void removeExistingRows(TableLayout tl_match_table, boolean remove_first_row, int nbRow_deleteIfEquals) {
		// Acts only when the child count equals nbRow_deleteIfEquals plus one header; the loop
		// then removes children from the last index down to 1 and keeps child 0. Example:
		// nbRow_deleteIfEquals = 4 with 5 children removes indexes 4, 3, 2 and 1.
		if (tl_match_table.getChildCount() == (nbRow_deleteIfEquals + (remove_first_row?1:0))) {
			for (int index_child = tl_match_table.getChildCount() - (remove_first_row?1:0); 
						index_child > 0; index_child--)
				tl_match_table.removeView(tl_match_table.getChildAt(index_child));
		}
	}

	@Override	
	protected void referenceMatchLineComponents(TableRow tr_row) {
		// Looks each id up inside tr_row only; addMachLine null-checks TAB_EQUIPE1, TAB_EQUIPE2,
		// the TAB_REEL fields, MATCH_ID, GROUPE and IMG_MATCH_DETAIL before using them.
		FLAG_EQUIPE1 = (ImageView)ActivityUtilities.findViewById(tr_row, R.id.FLAG_EQUIPE1);
		FLAG_EQUIPE2 = (ImageView)ActivityUtilities.findViewById(tr_row, R.id.FLAG_EQUIPE2);
		MATCH_ID = (TextView)ActivityUtilities.findViewById(tr_row, R.id.MATCH_ID);
		EQUIPE1 = (TextView)ActivityUtilities.findViewById(tr_row, R.id.EQUIPE1);
		EQUIPE2 = (TextView)ActivityUtilities.findViewById(tr_row, R.id.EQUIPE2);
		GROUPE = (TextView)ActivityUtilities.findViewById(tr_row, R.id.GROUPE);
		JOUR = (TextView)ActivityUtilities.findViewById(tr_row, R.id.JOUR);
		HEURE = (TextView)ActivityUtilities.findViewById(tr_row, R.id.HEURE);
		SCORE_EQUIPE1 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.SCORE_EQUIPE1);
		SCORE_EQUIPE2 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.SCORE_EQUIPE2);
		TAB_EQUIPE1 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.TAB_EQUIPE1);
		TAB_EQUIPE2 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.TAB_EQUIPE2);
		SCORE_REEL_EQUIPE1 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.SCORE_REEL_EQUIPE1);
		SCORE_REEL_EQUIPE2 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.SCORE_REEL_EQUIPE2);
		TAB_REEL_EQUIPE1 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.TAB_REEL_EQUIPE1);
		TAB_REEL_EQUIPE2 = (EditText)ActivityUtilities.findViewById(tr_row, R.id.TAB_REEL_EQUIPE2);
		IMG_MATCH_DETAIL = (ImageView)ActivityUtilities.findViewById(tr_row, R.id.IMG_MATCH_DETAIL);
	}

	@Override	
	protected void unreferenceMatchLineComponents() {
		// Drops the per-row field references once addMachLine has finished a row; the row's
		// editable fields stay reachable through hmScoreEditText.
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
	 * Rafraichir le panel du classement
	 */
	@Override
	protected void refreshPanelClassement() {
		// Rebuilds the group tables from the lGroupDataREF already in memory, without querying
		// V_GROUPE_CLASSEMENT again.
		try {
			openPanelGroupes();
		} catch (Throwable e) {
			logger.e(">>>>>>>>>>>> refreshPanelClassement - ERROR " + e.getMessage(), e);
		}
	}
	

	@Override
	public void updateAfterChangeLocale() {
		// After the base class relabels the screen, the TOP6 panel title becomes the top-two label
		// for competitions whose code starts with EURO and the final-four label for any other.
		super.updateAfterChangeLocale();
		if (findViewById(R.id.lbl_panCol_content_top6) != null)
			if (UserSession.getInstance().getCODE_COMP().startsWith("EURO"))
				((TextView)findViewById(R.id.lbl_panCol_content_top6)).setText(getString(R.string.resultats_panel_lbl_top2));
			else ((TextView)findViewById(R.id.lbl_panCol_content_top6)).setText(getString(R.string.resultats_panel_lbl_carre_final));
	}
}
