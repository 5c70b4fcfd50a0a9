/*
 * Shows one game week of a football competition at a time, with its matches and scores, the
 * standings, the play-off tables and a six-team ranking, and lets the scores be edited and sent to
 * the server. onCreate picks the layout, hides the panels and calls setData, which fills the week
 * spinner. The spinner's selection listener calls openPanelMatches, which loads the official rows
 * and, when contexteUSER is not the official context, that user's rows from the local database,
 * then inflates one table row per match. Each edit of a score goes through ScoreTextWatcher, which
 * rewrites that match's MATCH_SCORE row with SYNC_STATUS "MODIFIED" and sets valueChanged through
 * onChangeScore. saveToServer then runs WsAsyncTask, which posts the marked MATCH_SCORE and TOP6
 * rows and clears their marks on success. Checks on the runtime class (PronosActivity,
 * PronosParticipantActivity) decide which panels show and which score fields can be edited.
 */
package be.telmemex.predict.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import be.telmemex.predict.activity.R;
import be.telmemex.predict.connection.DBAccessManager;
import be.telmemex.predict.connection.ProjectDBManager;
import be.telmemex.predict.connection.ProjectSQLiteManager;
import be.telmemex.predict.data.ItemEquipe;
import be.telmemex.predict.data.ItemWithFlag;
import be.telmemex.predict.ui.EquipeAdapter;
import be.telmemex.predict.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.LOVItemAdapter;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.webservices.api.v1.data.MergeDataDto;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;
import org.project.trunks.mobile.webservices.client.ApiClient;
import org.project.trunks.mobile.webservices.client.TrunksApiService;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.THelperDTO;
import org.project.trunks.webform.dto.TListDTO;
import org.project.trunks.webform.dto.TOptionValueDTO;
import org.project.trunks.webform.dto.TRowDTO;

import retrofit2.Response;

public class ResultatsActivity extends GenericActivity {
    static TLogger logger = new TLogger(ResultatsActivity.class);

    /**
     * Starts at -1 and is set to MAX_GAME_WEEK_TOP6 only in the default-layout branch of onCreate.
     * Until then the loops in SpinnerTeamItemSelectListener, which run j from 1 to NB_TEAM_TOP6,
     * run zero times.
     */
    public int NB_TEAM_TOP6 = -1;

    /**
     * The official rows and the contexteUSER rows for the selected week, both from loadMatchesData
     * with the same week filter and the same ORDER BY. openPanelMatches pairs them by list index.
     * In the official context both fields refer to the same list.
     */
    private ArrayList<HashMap<String, String>> lMatchesData_phase1REF = null, lMatchesData_phase1USER = null;
    /**
     * The TOP6 row of contexteUSER. It is kept only when exactly one such row exists.
     */
    HashMap<String, String> hmTop6USER = null;
    /**
     * Whose scores are read and written. It is used as FK_USER in MATCH_SCORE and as ID_USER in
     * the TOP6 sync. When it equals RESULTATS_OFFICIELS, gestGoodProno skips the comparison and
     * openPanelMatches reuses the official list.
     */
    String contexteUSER = ProjectSQLiteManager.RESULTATS_OFFICIELS;

    /**
     * The value of the selected spinner option. loadMatchesData concatenates it into its query,
     * and it stays null until the first selection.
     */
    String ID_GAME_WEEK = null;

    /**
     * Views of the match row that openPanelMatches is currently building. They hold a row's views
     * only between referenceMatchLineComponents and unreferenceMatchLineComponents.
     */
    ImageView
            IMG_MATCH_DETAIL = null,
            IMG_TOP4_DETAIL = null,
            FLAG_EQUIPE1 = null, FLAG_EQUIPE2 = null
            ;

    TextView
            MATCH_ID = null,
            EQUIPE1 = null, EQUIPE2 = null,
            JOUR = null, HEURE = null
            ;
    /**
     * SCORE_EQUIPE1/2 hold the scores shown or entered for contexteUSER. SCORE_REEL_EQUIPE1/2 show
     * the official score beside a forecast.
     */
    EditText
            SCORE_EQUIPE1 = null, SCORE_EQUIPE2 = null,
            SCORE_REEL_EQUIPE1 = null, SCORE_REEL_EQUIPE2 = null
            ;

    TextView TV_ID_GAME_WEEK = null;
    Spinner spinnerID_GAME_WEEK = null;
    /**
     * The six ranking spinners. selectTeamTop6 and SpinnerTeamItemSelectListener read the slot
     * number from the last character of a view id, so these ids must end in a single digit from 1
     * to 6.
     */
    Spinner RES_CFP_SPINNER_EQUIPE1 = null, RES_CFP_SPINNER_EQUIPE2 = null, RES_CFP_SPINNER_EQUIPE3 = null, RES_CFP_SPINNER_EQUIPE4 = null,
            RES_CFP_SPINNER_EQUIPE5 = null, RES_CFP_SPINNER_EQUIPE6 = null;

    TableLayout tl_match_table = null;

    /**
     * open_panCol is the panel that is currently expanded. last_open_panCol is the panel most
     * recently closed. gestCollapsiblePanel uses both to keep one panel open and to decide when
     * the standings must be reloaded.
     */
    View open_panCol = null, last_open_panCol = null ;
    View panCol_content_classement_PO1 = null, panCol_content_classement_PO2A = null, panCol_content_classement_PO2B = null;
    View panCol_content_classement = null, panCol_content_matches = null, panCol_content_top6 = null;

    /**
     * Maps CODE_MATCH + "#1" or "#2" to that match's score fields. ScoreTextWatcher looks up both
     * fields of its match here, whichever field changed.
     */
    HashMap<String, EditText> hmScoreEditText = new HashMap<String, EditText>();

    /**
     * Gives the size of bGestTop6, the number of ranking spinners, and how many standings rows are
     * copied into the official ranking slots.
     */
    public static final int MAX_GAME_WEEK_TOP6 = 6;

    /**
     * isAdmin and readonly are computed only when the runtime class is exactly ResultatsActivity.
     * YN_ACTIVE is refreshed from the attributes of each selected week.
     */
    boolean isAdmin = false, readonly = false, YN_ACTIVE = false;

    /**
     * One flag per ranking spinner. Each stays false until that spinner's first selection
     * callback, which is the one caused by setting its adapter.
     */
    protected boolean[] bGestTop6 = new boolean[MAX_GAME_WEEK_TOP6];

    /**
     * Chooses the layout from the competition type and binds the shared views. It then calls
     * setData, which selects a week and so builds the match table. Any Throwable is logged and
     * shown in an alert, so a failure leaves a partly built screen instead of a crash.
     */
    @Override
    public void onCreate(Bundle savedState)  {
        try {
            logger.w("************** ResultatsActivity.onCreate (start) ****************************");
            super.onCreate(savedState);
            // For Euro and World Cup competitions only the layout is set. The method returns
            // early, so none of the fields below are bound and setData never runs.
            if ( UserSession.getInstance().isCompetitionEuro() ) {
                setContentView(R.layout.resultats_euro);
                return;
            } else if ( UserSession.getInstance().isWorldCupCompetition() ) {
                setContentView(R.layout.resultats_wc);
                return;
            } else {
                setContentView(R.layout.resultats_activity);
            }
            logger.i( "<<<< ResultatsActivity.onCreate...");

            // Must be set before setData, because the ranking listeners it installs use
            // NB_TEAM_TOP6 as their loop bound.
            NB_TEAM_TOP6 = MAX_GAME_WEEK_TOP6;

            panCol_content_classement_PO1 = findViewById( R.id.panCol_scroll_content_classement_PO1 );
            panCol_content_classement_PO2A = findViewById( R.id.panCol_scroll_content_classement_PO2A );
            panCol_content_classement_PO2B = findViewById( R.id.panCol_scroll_content_classement_PO2B );
            panCol_content_classement = findViewById( R.id.panCol_scroll_content_classement );
            panCol_content_matches = findViewById( R.id.panCol_content_matches );
            panCol_content_top6 = findViewById( R.id.panCol_content_top6 );

            // measure(0, 0) asks each panel for its natural size with unspecified constraints,
            // before it is hidden. Nothing in this method reads the measured sizes.
            panCol_content_classement_PO1.measure(0, 0);
            panCol_content_classement_PO2A.measure(0, 0);
            panCol_content_classement_PO2B.measure(0, 0);
            panCol_content_classement.measure(0, 0);
            panCol_content_matches.measure(0, 0);
            panCol_content_top6.measure(0, 0);

            panCol_content_classement_PO1.setVisibility(View.GONE);
            panCol_content_classement_PO2A.setVisibility(View.GONE);
            panCol_content_classement_PO2B.setVisibility(View.GONE);
            panCol_content_classement.setVisibility(View.GONE);
            panCol_content_matches.setVisibility(View.GONE);
            panCol_content_top6.setVisibility(View.GONE);

            // PronosParticipantActivity keeps every block. PronosActivity hides only the
            // participant info. The plain results screen also hides the ranking block, the
            // deadline label and the standings panels.
            if ( this instanceof PronosParticipantActivity ) {
            } else if ( this instanceof PronosActivity ) {
                findViewById(R.id.ll_participant_info).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_participant_info).setVisibility(View.GONE);
                findViewById(R.id.ll_top6).setVisibility(View.GONE);
                findViewById(R.id.resultats_lbl_info_echeance).setVisibility(View.GONE);
                panCol_content_classement.setVisibility(View.GONE);
                panCol_content_classement_PO1.setVisibility(View.GONE);
                panCol_content_classement_PO2A.setVisibility(View.GONE);
                panCol_content_classement_PO2B.setVisibility(View.GONE);
            }

            // Marks the matches panel as the open one, which openPanelMatches will fill. The first
            // tap on another panel title in gestCollapsiblePanel therefore closes it.
            last_open_panCol = open_panCol = panCol_content_matches;

            // Uses getClass().equals rather than instanceof, so subclasses keep isAdmin and
            // readonly false here. Non-admins of the plain results screen become read-only.
            if ( getClass().equals( ResultatsActivity.class ) ) {
                isAdmin = UserSession.getInstance().getProfile().equals("ADMIN");
                if ( !isAdmin ) readonly = true;
            }

            // Within this class readonly is set only for ResultatsActivity itself. For those users
            // the save action is made invisible, while its space in the layout is kept.
            if ( getClass().equals( ResultatsActivity.class ) || getClass().equals( PronosParticipantActivity.class ) ) {
                if ( readonly ) findViewById(R.id.ll_action_save).setVisibility(View.INVISIBLE);
            }

            TV_ID_GAME_WEEK = (TextView) findViewById(R.id.LIB_ID_GAME_WEEK);
            spinnerID_GAME_WEEK = (Spinner) findViewById(R.id.ID_GAME_WEEK);

            tl_match_table = (TableLayout) findViewById(R.id.resultats_match_table);

            RES_CFP_SPINNER_EQUIPE1 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE1);
            RES_CFP_SPINNER_EQUIPE2 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE2);
            RES_CFP_SPINNER_EQUIPE3 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE3);
            RES_CFP_SPINNER_EQUIPE4 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE4);
            RES_CFP_SPINNER_EQUIPE5 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE5);
            RES_CFP_SPINNER_EQUIPE6 = (Spinner) findViewById(R.id.RES_CFP_SPINNER_EQUIPE6);

            // Needs the week spinner and the six ranking spinners bound above. The initial
            // setSelection inside it reaches openPanelMatches through the spinner listener.
            setData();

            logger.d( "<<<< ResultatsActivity.onCreate - CODE COMP = " + UserSession.getInstance().getCODE_COMP() );
            // play-off panels only exist for the Belgian championship
            if ( !UserSession.getInstance().getCODE_COMP().equals(ProjectSQLiteManager.CODE_COMP_BELFOOT) || !createPanelClassementPO() ) {
                findViewById(R.id.ll_classement_PO1).setVisibility(View.GONE);
                findViewById(R.id.ll_classement_PO2A).setVisibility(View.GONE);
                findViewById(R.id.ll_classement_PO2B).setVisibility(View.GONE);
            }

            // Only for PronosActivity itself: when some MATCH_SCORE row of contexteUSER still
            // carries a SYNC_STATUS, the save action is armed at startup so those pending edits
            // can be sent. The query result is compared as the string "0".
            if ( this.getClass().equals(PronosActivity.class) && !"0".equals(new DBAccessManager(this).selectSingleValue( "SELECT count(1) FROM MATCH_SCORE WHERE FK_USER = '" + contexteUSER + "' AND SYNC_STATUS is not null" ))) {
                onChangeScore();
            }
        } catch( Throwable e ) {
            logger.e( "<<<< ResultatsActivity.onCreate - ERROR", e );
            AlertManager.show( this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage() );
        }
    }

    /**
     * Fills the week spinner from ACCESS_PRONO, chooses the starting week and, on the forecast
     * screens, sets up the ranking spinners and both ranking panels. Exceptions go to the caller,
     * which is onCreate.
     */
    protected void setData() throws Throwable {
        String query_GW;
        // Builds an SQL label expression. On tablets it gives the long label, the week id and the
        // first 10 characters of DATECH. On phones it gives the short label, the id, and
        // characters 1 to 6 plus 9 to 10 of DATECH, so characters 7 and 8 are dropped.
        if ( UserSession.getInstance().isTablet() ) {
            query_GW = "'" + getString(R.string.resultats_lbl_game_week) + " ' || ID_GAME_WEEK || ' - ' || substr(DATECH, 1, 10)";
        } else {
            query_GW = "'" + getString(R.string.resultats_lbl_game_week_c) + "' || ID_GAME_WEEK || ' ' || substr(DATECH, 1, 6) || substr(DATECH, 9, 2)";
        }
        DBAccessManager dbai = new DBAccessManager(this);
        // ID_GAME_WEEK is the option value and query_GW the label. DATECH and YN_ACTIVE are
        // requested alongside, and YN_ACTIVE is later read back from each option's attributes.
        // Rows are ordered by ID_GAME_WEEK.
        ArrayList<TOptionValueDTO> data = dbai.selectData(
                "ACCESS_PRONO", "ID_GAME_WEEK",
                query_GW,
                new String[]{"DATECH","YN_ACTIVE"}, "",
                "ID_GAME_WEEK", false, null
        );
        LOVItemAdapter adapter = new LOVItemAdapter(this,
                android.R.layout.simple_spinner_item,
                data );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerID_GAME_WEEK.setAdapter(adapter);
        // Every selection, including the programmatic ones from changeWeek and from the
        // setSelection below, updates the label, ID_GAME_WEEK and YN_ACTIVE and rebuilds the whole
        // match table.
        spinnerID_GAME_WEEK.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                TOptionValueDTO o = (TOptionValueDTO) parent.getAdapter().getItem(position);
                TV_ID_GAME_WEEK.setText( o.getLabel() );
                ID_GAME_WEEK = o.getValue();
                YN_ACTIVE = StringUtilities.stringToBoolean( THelperDTO.getAttributeValue( o.getAttributes(), "YN_ACTIVE" ) );
                openPanelMatches();
                panCol_content_matches.setVisibility(View.VISIBLE);
                TextView v = (TextView) findViewById(R.id.resultats_lbl_info_echeance);
                v.setVisibility(View.GONE);

                if ( getClass().equals( PronosActivity.class ) ) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // select the week just before the first active one
        int id_gw_current_open = 0 ;
        // Advances to the first option whose YN_ACTIVE attribute is true. When none is active, the
        // loop stops at data.size().
        while ( id_gw_current_open < data.size() && ( !StringUtilities.stringToBoolean( THelperDTO.getAttributeValue( data.get(id_gw_current_open).getAttributes(), "YN_ACTIVE" ) ) ) ) {
            id_gw_current_open++;
        }
        // For example, flags false, false, true give index 2, so position 1 is selected. If the
        // first option is active, index 0 is raised to 1 and position 0 is selected. If no option
        // is active, the last position is selected.
        if ( id_gw_current_open == 0 ) id_gw_current_open = 1;
        spinnerID_GAME_WEEK.setSelection( id_gw_current_open - 1);
        /******* TOP 6 *************************************************************************/
        View v = findViewById(R.id.resultats_lbl_info_echeance_top6);
        v.setVisibility(View.GONE);
        boolean verrouilleTOP6 = false ;
        // Uses the already adjusted index. On the PronosActivity family, a first active week
        // within the first six options shows the deadline label and sets verrouilleTOP6. Only then
        // are the ranking spinners filled, and their select icons kept visible.
        if ( ( this instanceof PronosActivity ) && id_gw_current_open < 6 ) {
            v = findViewById(R.id.resultats_lbl_info_echeance_top6);
            v.setVisibility(View.VISIBLE);
            verrouilleTOP6 = true;
        }

        if ( ( this instanceof PronosActivity ) || ( this instanceof PronosParticipantActivity ) ) {
            if ( verrouilleTOP6 ) {
                // Team codes serve as both value and label, sorted by CODE. One adapter instance
                // is shared by all six spinners.
                DBAccessManager dbaiTeam = new DBAccessManager(this);
                ArrayList<TOptionValueDTO> dataEquipe = dbaiTeam.selectData(
                        "TEAM", "CODE",
                        "CODE", null, null,
                        "CODE", true, ""
                );
                ArrayList<ItemEquipe> listeEquipe = new ArrayList<ItemEquipe>();
                for (TOptionValueDTO item : dataEquipe) {
                    listeEquipe.add(new ItemEquipe(item.getValue(), item.getLabel()));
                }

                // data pour la liste déroulante :
                EquipeAdapter adapterTeam = new EquipeAdapter(this,
                        android.R.layout.simple_spinner_item,
                        listeEquipe);
                adapterTeam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                RES_CFP_SPINNER_EQUIPE1.setAdapter(adapterTeam);
                RES_CFP_SPINNER_EQUIPE2.setAdapter(adapterTeam);
                RES_CFP_SPINNER_EQUIPE3.setAdapter(adapterTeam);
                RES_CFP_SPINNER_EQUIPE4.setAdapter(adapterTeam);
                RES_CFP_SPINNER_EQUIPE5.setAdapter(adapterTeam);
                RES_CFP_SPINNER_EQUIPE6.setAdapter(adapterTeam);

                // A single listener serves all six spinners. It tells them apart by the digit that
                // ends each spinner's view id.
                SpinnerTeamItemSelectListener spiListener = new SpinnerTeamItemSelectListener();

                RES_CFP_SPINNER_EQUIPE1.setOnItemSelectedListener(spiListener);
                RES_CFP_SPINNER_EQUIPE2.setOnItemSelectedListener(spiListener);
                RES_CFP_SPINNER_EQUIPE3.setOnItemSelectedListener(spiListener);
                RES_CFP_SPINNER_EQUIPE4.setOnItemSelectedListener(spiListener);
                RES_CFP_SPINNER_EQUIPE5.setOnItemSelectedListener(spiListener);
                RES_CFP_SPINNER_EQUIPE6.setOnItemSelectedListener(spiListener);

            }

            // Équipe du TOP 6 pronostiqué par l'utilisateur :
            ArrayList<HashMap<String, String>> ltop6USER = new DBAccessManager(this).selectData("TOP6", null,
                    "ID_USER = ?", null,
                    new String[]{contexteUSER}
            );
            if ( ltop6USER != null && ltop6USER.size() == 1 ) {
                hmTop6USER = ltop6USER.get(0);
                // This overload takes the slot number from the spinner's id and writes the flag
                // and label in the spinner's parent. It does not change the spinner's own
                // selection.
                setTeamTOP6( RES_CFP_SPINNER_EQUIPE1, hmTop6USER.get( "FK_TEAM1" ) );
                setTeamTOP6( RES_CFP_SPINNER_EQUIPE2, hmTop6USER.get( "FK_TEAM2" ) );
                setTeamTOP6( RES_CFP_SPINNER_EQUIPE3, hmTop6USER.get( "FK_TEAM3" ) );
                setTeamTOP6( RES_CFP_SPINNER_EQUIPE4, hmTop6USER.get( "FK_TEAM4" ) );
                setTeamTOP6( RES_CFP_SPINNER_EQUIPE5, hmTop6USER.get( "FK_TEAM5" ) );
                setTeamTOP6( RES_CFP_SPINNER_EQUIPE6, hmTop6USER.get( "FK_TEAM6" ) );
            }

            // Copies the first six rows of the standings view, in the view's order, into the "CFR"
            // slots 1 to 6. With fewer than six rows none are filled.
            ArrayList<HashMap<String, String>> ldata = new DBAccessManager(this).selectData("V_FOOT_COMPETITION_CLASSEMENT", null, null);
            if ( ldata.size() >= MAX_GAME_WEEK_TOP6 ) {
                for ( int i = 0; i < MAX_GAME_WEEK_TOP6 ; i++ ) {
                    setTeamTOP6( panCol_content_top6, "CFR", "" + ( i + 1 ), ldata.get(i).get("CODE_TEAM") );
                }
            }
        }
        // The select icons are hidden whenever the ranking spinners were not filled, and always on
        // the participant view, where the ranking is not editable.
        if ( !verrouilleTOP6 || getClass().equals( PronosParticipantActivity.class ) ) {
            findViewById(R.id.imageSelectTOP6_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageSelectTOP6_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageSelectTOP6_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageSelectTOP6_4).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageSelectTOP6_5).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageSelectTOP6_6).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Styles the current row's score fields by comparing the forecast with the official result,
     * using the view fields bound by referenceMatchLineComponents. It returns false for a match
     * whose TYPE_MATCH is "ZZZ", and for disabled fields with no comparison; otherwise it returns
     * true.
     */
    protected boolean gestGoodProno(TableRow tr, HashMap<String, String> refMatch, HashMap<String, String> userMatch) {
        boolean result = true;
        boolean pronoExist = false;
        // A comparison happens only outside the official context and when both RES values are
        // non-empty after getNString. RES is 1 for a home win, 2 for an away win and 0 otherwise,
        // as computed in loadMatchesData.
        if (!contexteUSER.equals( ProjectSQLiteManager.RESULTATS_OFFICIELS ) ) {
            if ( !StringUtilities.getNString( userMatch.get("RES") ).equals( "" )
                    && !StringUtilities.getNString( refMatch.get("RES") ).equals( "" ) ) {
                pronoExist = true;
                boolean goodMatch ;
                if ( userMatch.get("RES").equals( refMatch.get("RES") ) ) {
                    goodMatch = true ;
                } else {
                    goodMatch = false ;
                }
                // Despite its name, this holds the good colour when the outcomes match and the bad
                // colour when they don't.
                int bad_match_color = ( goodMatch )?R.color.pronos_good_match:R.color.pronos_bad_match;
                EQUIPE1.setTextColor(getResources().getColor(bad_match_color, getTheme()));
                EQUIPE2.setTextColor(getResources().getColor(bad_match_color, getTheme()));
                try {
                    // Example: a forecast of 2-1 against an official 3-0 gives RES 1 on both
                    // sides, so goodMatch holds but the scores differ, and the fields get
                    // pronos_bad_score with the good text colour. A forecast of 1-1 (RES 0)
                    // against 2-1 (RES 1) takes the bad-match branch.
                    if (
                            userMatch.get("SCORE1").equals( refMatch.get("SCORE1") )
                            && userMatch.get("SCORE2").equals( refMatch.get("SCORE2") ) ) {
                        // bonne qualification et bon score précis
                        SCORE_EQUIPE1.setBackgroundResource(R.drawable.pronos_good_score);
                        SCORE_EQUIPE2.setBackgroundResource(R.drawable.pronos_good_score);
                    } else {
                        if (goodMatch) {
                            // bonne qualification mais mauvais score
                            SCORE_EQUIPE1.setBackgroundResource(R.drawable.pronos_bad_score);
                            SCORE_EQUIPE1.setTextColor(getResources().getColor(R.color.pronos_good_match, getTheme()));
                            SCORE_EQUIPE2.setBackgroundResource(R.drawable.pronos_bad_score);
                            SCORE_EQUIPE2.setTextColor(getResources().getColor(R.color.pronos_good_match, getTheme()));
                        } else {
                            // mauvaise qualification
                            SCORE_EQUIPE1.setBackgroundResource(R.drawable.pronos_bad_match);
                            SCORE_EQUIPE1.setTextColor(getResources().getColor(R.color.pronos_bad_match, getTheme()));
                            SCORE_EQUIPE2.setBackgroundResource(R.drawable.pronos_bad_match);
                            SCORE_EQUIPE2.setTextColor(getResources().getColor(R.color.pronos_bad_match, getTheme()));
                        }
                    }
                } catch ( Throwable e ) {
                    logger.e( "gestGoodProno - ERROR " + e.getMessage() );
                }
            }
        }
        // Checked after the comparison and in every context, so a "ZZZ" match always ends up with
        // the pronos_match_cancelled background and disabled fields, overriding the colours set
        // above.
        if ( refMatch.get("TYPE_MATCH").equals( "ZZZ" ) ) {
            try {
                SCORE_EQUIPE1.setBackgroundResource(R.drawable.pronos_match_cancelled);
                SCORE_EQUIPE2.setBackgroundResource(R.drawable.pronos_match_cancelled);
            } catch ( Throwable e ) {
                logger.e( "gestGoodProno - ERROR " + e.getMessage() );
            }
            SCORE_EQUIPE1.setEnabled( false );
            SCORE_EQUIPE2.setEnabled( false );
            result = false;
        } else if ( !SCORE_EQUIPE1.isEnabled() && !pronoExist ) {
            try {
                SCORE_EQUIPE1.setBackgroundResource(R.drawable.pronos_disabled_score);
                SCORE_EQUIPE2.setBackgroundResource(R.drawable.pronos_disabled_score);
            } catch ( Throwable e ) {
                logger.e( "gestGoodProno - ERROR " + e.getMessage() );
            }
            result = false;
        }
        return result ;
    }

    /**
     * Left-joins the scores of pCODE_USER onto every FOOT_MATCH of ID_GAME_WEEK, so unscored
     * matches still return a row with null scores. Both calls in openPanelMatches therefore return
     * the same matches in the same order.
     */
    public ArrayList<HashMap<String, String> > loadMatchesData(ProjectDBManager dbai, String pCODE_USER ) throws Throwable {
        // RES is null when both scores are empty, 1 or 2 for the larger score, and 0 otherwise.
        // With only SCORE1 set, both comparisons against null are not true, so the ELSE gives 0.
        // The ORDER BY puts characters 7 to 10, 4 to 5 and 1 to 2 of JOUR first, then HEURE, which
        // sorts chronologically for a day-month-four-digit-year JOUR.
        return dbai.selectData(
            " SELECT m.CODE_MATCH, m.JOUR, m.HEURE, m.FK_TEAM1, m.FK_TEAM2, ms.SCORE1, ms.SCORE2" +
            "        , (CASE WHEN(COALESCE(SCORE1, '') == '' AND COALESCE(SCORE2, '') == '') THEN NULL" +
            "        WHEN (SCORE1>SCORE2) THEN 1" +
            "        WHEN (SCORE2>SCORE1) THEN 2" +
            "        ELSE 0" +
            "        END) as RES" +
            ", m.TYPE_MATCH, ms.FK_USER" +
            "    FROM FOOT_MATCH m" +
            "    left outer join (select * from MATCH_SCORE ms " +
            "                          where ms.FK_USER = ? ) ms" +
            "      on m.CODE_MATCH = ms.CODE_MATCH" +
            "  WHERE m.ID_GAME_WEEK = " + ID_GAME_WEEK + " " +
            " ORDER BY substr(m.JOUR, 7, 4) || substr(m.JOUR, 4, 2) || substr(m.JOUR, 1,2) || ' ' || m.HEURE asc" ,
                new String[]{pCODE_USER}
        );
    }

    /**
     * Binds the shared per-row fields to the views inside tr. It must run before anything in the
     * row is filled, and before gestGoodProno, which works through these fields.
     */
    protected void referenceMatchLineComponents( TableRow tr ) {
        FLAG_EQUIPE1 = (ImageView) ActivityUtilities.findViewById( tr, R.id.FLAG_EQUIPE1 );
        FLAG_EQUIPE2 = (ImageView) ActivityUtilities.findViewById( tr, R.id.FLAG_EQUIPE2 );
        EQUIPE1 = (TextView) ActivityUtilities.findViewById( tr, R.id.EQUIPE1 );
        EQUIPE2 = (TextView) ActivityUtilities.findViewById( tr, R.id.EQUIPE2 );
        JOUR = (TextView) ActivityUtilities.findViewById( tr, R.id.JOUR );
        HEURE = (TextView) ActivityUtilities.findViewById( tr, R.id.HEURE );
        SCORE_EQUIPE1 = (EditText) ActivityUtilities.findViewById( tr, R.id.SCORE_EQUIPE1 );
        SCORE_EQUIPE2 = (EditText) ActivityUtilities.findViewById( tr, R.id.SCORE_EQUIPE2 );
        SCORE_REEL_EQUIPE1 = (EditText) ActivityUtilities.findViewById( tr, R.id.SCORE_REEL_EQUIPE1 );
        SCORE_REEL_EQUIPE2 = (EditText) ActivityUtilities.findViewById( tr, R.id.SCORE_REEL_EQUIPE2 );
    }

    /**
     * Drops the references once a row has been added to the table, so the fields do not keep the
     * last row's views after the loop. The next row binds its own views.
     */
    protected void unreferenceMatchLineComponents() {
        FLAG_EQUIPE1 = null;
        FLAG_EQUIPE2 = null;
        EQUIPE1 =  null;
        EQUIPE2 =  null;
        JOUR =  null;
        HEURE =  null;
        SCORE_EQUIPE1 =  null;
        SCORE_EQUIPE2 =  null;
        SCORE_REEL_EQUIPE1 = null;
        SCORE_REEL_EQUIPE2 = null;
    }

    /**
     * Set by onChangeScore on any edit and cleared only by a successful WsAsyncTask. It controls
     * whether saveToServer does anything and whether onBackPressed asks for confirmation.
     */
    boolean valueChanged ;

    /**
     * Marks the screen as changed and shows the save label and the enabled save icon. A successful
     * WsAsyncTask undoes both.
     */
    public void onChangeScore() {
        valueChanged = true;

        ((TextView)findViewById(R.id.resultats_lbl_action_save)).setText( R.string.resultats_lbl_action_save );
        ( (ImageView)findViewById( R.id.img_save ) ).setImageDrawable( getResources().getDrawable( R.drawable.save ) );
    }

    /**
     * Does nothing when valueChanged is false. Otherwise it shows a blocking progress dialog and
     * starts WsAsyncTask. onPostExecute closes that dialog through killProgressDialog.
     */
    public void saveToServer( View view ) {
        if ( valueChanged ) {
            try {
                progressDialogTitle = getString(org.project.trunks.mobile.R.string.msg_progress_dialog_title);
                progressDialogMessage = getString(org.project.trunks.mobile.R.string.msg_progress_msg_save);
                mProgressDialog = ProgressDialog.show(this, progressDialogTitle, progressDialogMessage, true);
                new WsAsyncTask().execute();
            } catch( Throwable e ) {
                logger.e( "<<<< ResultatsActivity.saveToServer - ERROR", e );
                AlertManager.show( this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage() );
            } finally {
                UserSession.getInstance().killProgressDialogWaiting(this);
            }
        }
    }

    /**
     * Toggles the panel under a tapped title. The panel id is the title id with its first "lbl_"
     * removed: lbl_panCol_content_matches gives panCol_content_matches. A view that is not a
     * TextView leaves panColID null.
     */
    @Override
    public void gestCollapsiblePanel( View currentView ) {
        // <TextView id="lbl_panCol_scroll_content_top6"
        String panColID = null;
        try {
            if ( currentView instanceof TextView) {
                TextView lbl = (TextView) currentView;
                String  lblID = ActivityUtilities.getViewId(this, lbl);
                if ( lblID == null ) return;
                panColID = lblID.replaceFirst("lbl_", "");
            }
            int resId = getResources().getIdentifier( panColID, "id", getPackageName() );
            View panCol = findViewById(resId);
            // A visible panel is closed and recorded as last_open_panCol. Otherwise the open panel
            // is closed and recorded, and this one is opened.
            if ( panCol.getVisibility() == View.VISIBLE ) {
                panCol.setVisibility( View.GONE );
                last_open_panCol = panCol;
            } else {
                if ( open_panCol != null ) {
                    open_panCol.setVisibility( View.GONE );
                    last_open_panCol = open_panCol;
                }
                panCol.setVisibility( View.VISIBLE );
                open_panCol = panCol;
                // The standings are reloaded only when the opened panel is not the one just
                // closed. Opening standings from matches reloads them. Closing standings and
                // reopening them leaves last_open_panCol equal to the standings panel, so nothing
                // is reloaded.
                if ( panCol != last_open_panCol ) {
                    if ( resId == panCol_content_classement.getId() ) {
                        openPanelClassement();
                    }
                }
            }
        } catch ( Throwable e ) {
            logger.e( "<<<< ResultatsActivity.gestCollapsiblePanel(" + currentView.getTag() + ") ERROR : " + e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the standings table from V_FOOT_COMPETITION_CLASSEMENT. The rank shown is the row
     * index plus one, so the ranking is whatever order the view returns. Each statistic is passed
     * to getEString with "0" as the second argument.
     */
    protected void openPanelClassement() throws Throwable {
        logger.i( "<<<< ResultatsActivity.openPanelClassement..." );
        TableLayout table_panCol_content_classement = (TableLayout) findViewById( R.id.table_panCol_content_classement );
        ArrayList<HashMap<String, String> > ldata = new ProjectDBManager(this).selectData("V_FOOT_COMPETITION_CLASSEMENT", null, null);
        table_panCol_content_classement.removeAllViews();
        TableRow trClassement;

        for (int pos_equipe = 0; pos_equipe < ldata.size(); pos_equipe++) {
            HashMap<String, String> classement = ldata.get(pos_equipe);

            trClassement = (TableRow) this.getLayoutInflater().inflate(R.layout.template_resultats_clas_line, null);
            ImageView FLAG_EQUIPE = (ImageView) ActivityUtilities.findViewById( trClassement, R.id.FLAG_EQUIPE );
            TextView EQUIPE = (TextView) ActivityUtilities.findViewById( trClassement, R.id.EQUIPE );
            // The flag drawable name is CODE_COMP, an underscore and the team code with '-'
            // replaced by '_', all lowercased. For example, competition "XX" and team "AB-C" give
            // "xx_ab_c".
            String icon_id = ( UserSession.getInstance().getCODE_COMP() + "_" + classement.get("CODE_TEAM").replace('-','_') ).toLowerCase();
            FLAG_EQUIPE.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(icon_id, "drawable", getPackageName())));
            EQUIPE.setText(classement.get("CODE_TEAM"));

            TextView POS_EQUIPE = (TextView) ActivityUtilities.findViewById( trClassement, R.id.POS_EQUIPE );
            POS_EQUIPE.setText(( pos_equipe + 1 ) + "");

            TextView VALUE_M = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_M );
            VALUE_M.setText(StringUtilities.getEString( classement.get("M"), "0"));
            TextView VALUE_V = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_V );
            VALUE_V.setText(StringUtilities.getEString( classement.get("V"), "0"));
            TextView VALUE_D = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_D );
            VALUE_D.setText(StringUtilities.getEString( classement.get("D"), "0"));
            TextView VALUE_N = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_N );
            VALUE_N.setText(StringUtilities.getEString( classement.get("N"), "0"));

            TextView VALUE_BM = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_BM );
            VALUE_BM.setText(StringUtilities.getEString( classement.get("BM"), "0"));
            TextView VALUE_BE = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_BE );
            VALUE_BE.setText(StringUtilities.getEString( classement.get("BE"), "0"));
            TextView VALUE_DB = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_DB );
            VALUE_DB.setText(StringUtilities.getEString( classement.get("DB"), "0"));

            TextView VALUE_PTS = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_PTS );
            VALUE_PTS.setText(StringUtilities.getEString( classement.get("PTS"), "0"));
            table_panCol_content_classement.addView(trClassement);
        }
        // Asks the runtime to run finalizers and collect after the rows are inflated. The runtime
        // treats both calls only as requests.
        System.runFinalization(); System.gc();
    }

    /**
     * PO2A and PO2B are built only when PO1 has rows, and the result reflects PO1 alone. onCreate
     * hides all three blocks when it is false.
     */
    protected boolean createPanelClassementPO() throws Throwable {
        boolean resultGlobal = createPanelClassementPO( R.id.table_panCol_content_classement_PO1, "PO1" );
        if ( resultGlobal ) {
            createPanelClassementPO( R.id.table_panCol_content_classement_PO2A, "PO2A" );
            createPanelClassementPO( R.id.table_panCol_content_classement_PO2B, "PO2B" );
        }
        return resultGlobal ;
    }
    /**
     * Lists the play-off rows of one TYPE_MATCH, ordered by CODE_COMP, then descending PTS, V, DB
     * and BM. The rank shown is the position in that order plus one. With no rows the table is
     * left cleared and false is returned.
     */
    protected boolean createPanelClassementPO( int panCol_content_classement_PO, String TYPE_MATCH ) throws Throwable {
        logger.i( "<<<< ResultatsActivity.createPanelClassementPO..." );
        TableLayout table_panCol_content_classement_PO = (TableLayout) findViewById( panCol_content_classement_PO );
        ArrayList<HashMap<String, String> > ldata = new ProjectDBManager(this).selectData("FOOT_COMPETITION_CLASSEMENT_PO", null, "TYPE_MATCH = '" + TYPE_MATCH + "'", "CODE_COMP, PTS desc, V desc, DB desc, BM desc");
        table_panCol_content_classement_PO.removeAllViews();
        TableRow trClassement;
        if ( ldata.size() == 0 ) return false;
        for (int pos_equipe = 0; pos_equipe < ldata.size(); pos_equipe++) {
            HashMap<String, String> classement = ldata.get(pos_equipe);

            trClassement = (TableRow) this.getLayoutInflater().inflate(R.layout.template_resultats_clas_line, null);
            ImageView FLAG_EQUIPE = (ImageView) ActivityUtilities.findViewById( trClassement, R.id.FLAG_EQUIPE );
            TextView EQUIPE = (TextView) ActivityUtilities.findViewById( trClassement, R.id.EQUIPE );
            String icon_id = ( UserSession.getInstance().getCODE_COMP() + "_" + classement.get("CODE_TEAM").replace('-','_') ).toLowerCase();
            FLAG_EQUIPE.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(icon_id, "drawable", getPackageName())));
            EQUIPE.setText(classement.get("CODE_TEAM"));
            TextView POS_EQUIPE = (TextView) ActivityUtilities.findViewById( trClassement, R.id.POS_EQUIPE );
            POS_EQUIPE.setText(( pos_equipe + 1 ) + "");

            TextView VALUE_M = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_M );
            VALUE_M.setText(StringUtilities.getEString( classement.get("M"), "0"));
            TextView VALUE_V = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_V );
            VALUE_V.setText(StringUtilities.getEString( classement.get("V"), "0"));
            TextView VALUE_D = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_D );
            VALUE_D.setText(StringUtilities.getEString( classement.get("D"), "0"));
            TextView VALUE_N = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_N );
            VALUE_N.setText(StringUtilities.getEString( classement.get("N"), "0"));

            TextView VALUE_BM = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_BM );
            VALUE_BM.setText(StringUtilities.getEString( classement.get("BM"), "0"));
            TextView VALUE_BE = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_BE );
            VALUE_BE.setText(StringUtilities.getEString( classement.get("BE"), "0"));
            TextView VALUE_DB = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_DB );
            VALUE_DB.setText(StringUtilities.getEString( classement.get("DB"), "0"));

            TextView VALUE_PTS = (TextView) ActivityUtilities.findViewById( trClassement, R.id.VALUE_PTS );
            VALUE_PTS.setText(StringUtilities.getEString( classement.get("PTS"), "0"));
            table_panCol_content_classement_PO.addView(trClassement);
        }
        System.runFinalization(); System.gc();
        return true;
    }

    /**
     * Rebuilds the match table for ID_GAME_WEEK. Any failure is logged and shown in an alert.
     * Table rows already added stay in the table.
     */
    protected void openPanelMatches() {
        try {
            logger.i( "<<<< ResultatsActivity.openPanelPhase1..." );

            if ( tl_match_table != null ) {
                TableRow trMatch;

                ProjectDBManager dbai = new ProjectDBManager(this);
                // The official rows are always loaded. The user's rows are loaded separately only
                // in a non-official context, because they are what gestGoodProno compares against.
                lMatchesData_phase1REF = loadMatchesData( dbai, ProjectSQLiteManager.RESULTATS_OFFICIELS);
                if ( !contexteUSER.equals( ProjectSQLiteManager.RESULTATS_OFFICIELS ) ) {
                    lMatchesData_phase1USER = loadMatchesData( dbai, contexteUSER );
                } else {
                    lMatchesData_phase1USER = lMatchesData_phase1REF ;
                }
                // Both lists are already in memory, so the database handle is closed before any
                // row is built.
                dbai.close();
                HashMap<String, String> refMatch = null, userMatch = null;
                // Clears the previous week's rows, so changing week replaces the table instead of
                // appending to it.
                tl_match_table.removeAllViews();
                // Walks the user list and reads the official list at the same index. This relies
                // on both queries returning the same matches in the same order.
                for (int idx_match = 0; idx_match < lMatchesData_phase1USER.size(); idx_match++) {
                    userMatch = lMatchesData_phase1USER.get(idx_match);
                    refMatch = lMatchesData_phase1REF.get(idx_match);

                    trMatch = (TableRow) this.getLayoutInflater().inflate(R.layout.template_resultats_matches, null);
                    referenceMatchLineComponents( trMatch );

                    Date match_date = DateUtil.stringToCompleteDate( refMatch.get("JOUR") + " " + refMatch.get("HEURE") );
                    int ONE_HOUR = 0 ;
                    try {
                        TimeZone tz = TimeZone.getTimeZone( "Europe/Paris");
                        Date d = match_date;
                        // Offset of Paris from UTC at the match time, in minutes (for example
                        // 120 when it is two hours ahead). If this throws, ONE_HOUR stays 0 and no
                        // shift is applied.
                        ONE_HOUR = tz.getOffset(d.getTime()) / (1000 * 60); // decalage horaire en minute
                    } catch ( Throwable e ) {
                        // pas de décalage horaire
                    }
                    // Turns minutes into milliseconds. An offset of 120 minutes becomes 7,200,000
                    // ms, so a stored 21:00 is moved back two hours before the conversion.
                    ONE_HOUR *= ( 60 * 1000 );
                    Date display = DateUtil.convertGMT_to_localeDate( new Date( match_date.getTime() - ONE_HOUR ));
                    // Day and abbreviated month, then 24-hour time, formatted with the device's
                    // default locale and time zone.
                    JOUR.setText(new SimpleDateFormat("dd-MMM").format( display ));
                    HEURE.setText(new SimpleDateFormat("HH:mm").format( display ));

                    // Flags use the same drawable naming as the standings, built from the team
                    // codes in the user row.
                    FLAG_EQUIPE1.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                            ( UserSession.getInstance().getCODE_COMP() + "_" + userMatch.get("FK_TEAM1").replace('-','_') ).toLowerCase(),
                            "drawable", getPackageName())));
                    FLAG_EQUIPE2.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                            ( UserSession.getInstance().getCODE_COMP() + "_" + userMatch.get("FK_TEAM2").replace('-','_') ).toLowerCase(),
                            "drawable", getPackageName())));
                    EQUIPE1.setText( userMatch.get("FK_TEAM1") );
                    EQUIPE2.setText( userMatch.get("FK_TEAM2") );
                    // Each text is set before its watcher is attached, so filling the row does not
                    // fire ScoreTextWatcher or write to the database. The tag "CODE_MATCH#n"
                    // matches the keys in hmScoreEditText.
                    SCORE_EQUIPE1.setTag( userMatch.get("CODE_MATCH") + "#1" );
                    SCORE_EQUIPE1.setText(userMatch.get("SCORE1"));
                    SCORE_EQUIPE1.addTextChangedListener(new ScoreTextWatcher( SCORE_EQUIPE1, userMatch.get("CODE_MATCH")));
                    SCORE_EQUIPE2.setTag( userMatch.get("CODE_MATCH") + "#2" );
                    SCORE_EQUIPE2.setText(userMatch.get("SCORE2"));
                    SCORE_EQUIPE2.addTextChangedListener(new ScoreTextWatcher( SCORE_EQUIPE2, userMatch.get("CODE_MATCH")));
                    // The participant view never allows editing. PronosActivity locks a match once
                    // it has an official result. The plain results screen allows editing only for
                    // admins.
                    if ( this instanceof PronosParticipantActivity ) {
                        SCORE_EQUIPE1.setEnabled( false );
                        SCORE_EQUIPE2.setEnabled( false );
                    } else if ( this instanceof PronosActivity ) {
                        if ( !refMatch.get("RES").equals("") ) {
                            SCORE_EQUIPE1.setEnabled(false);
                            SCORE_EQUIPE2.setEnabled(false);
                        }
                    } else {
                        if ( !isAdmin ) {
                            SCORE_EQUIPE1.setEnabled(false);
                            SCORE_EQUIPE2.setEnabled(false);
                        }
                    }
                    // Must follow the setEnabled calls above, because gestGoodProno checks
                    // isEnabled to choose the disabled style. Its return value is not used here.
                    gestGoodProno( trMatch, refMatch, userMatch );

                    // The official score block appears only on the forecast screens, and only for
                    // matches that already have an official result.
                    View ll_TOP4_DETAIL = ActivityUtilities.findViewById(trMatch, R.id.ll_SCORE_REEL);
                    if ( ll_TOP4_DETAIL != null ) {
                        if ( !( this instanceof PronosActivity ) && !( this instanceof PronosParticipantActivity ) ) {
                            ll_TOP4_DETAIL.setVisibility(View.GONE);
                        } else if ( refMatch.get("RES").equals("") ) {
                            ll_TOP4_DETAIL.setVisibility(View.GONE);
                        } else {
                            SCORE_REEL_EQUIPE1.setText(refMatch.get("SCORE1"));
                            SCORE_REEL_EQUIPE2.setText(refMatch.get("SCORE2"));
                        }
                    }
                    // hide another participant's forecast for matches not yet played
                    if (( this instanceof PronosParticipantActivity ) && refMatch.get("RES").equals("") ) {
                        // Replaces another participant's score with "?" after the watchers are
                        // attached. ScoreTextWatcher ignores "?", so this does not overwrite the
                        // stored score.
                        if ( !userMatch.get("SCORE1").equals( "" ) ) SCORE_EQUIPE1.setText("?");
                        if ( !userMatch.get("SCORE2").equals( "" ) ) SCORE_EQUIPE2.setText("?");
                    }
                    // Registers both fields so that a watcher for either field can read the pair.
                    // Entries for the same match code are overwritten when the week is shown
                    // again.
                    hmScoreEditText.put(userMatch.get("CODE_MATCH") + "#1", SCORE_EQUIPE1);
                    hmScoreEditText.put(userMatch.get("CODE_MATCH") + "#2", SCORE_EQUIPE2);
                    tl_match_table.addView(trMatch);

                    // Clears the shared row fields once this row is in the table. The next
                    // iteration binds its own views.
                    unreferenceMatchLineComponents();
                }
                System.runFinalization(); System.gc();
            }
        } catch (Throwable e ) {
            logger.e( "<<<< ResultatsActivity openPanelMatches - ERROR", e );
            AlertManager.show( this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage() );
        }
    }

    /**
     * The btn_prev_week button steps back one week, and any other view steps forward. A step past
     * either end is ignored, for example back from position 0 or forward from the last position.
     */
    public void changeWeek(View v) {
        int delta = ( v.getId() == R.id.btn_prev_week )?-1:1;
        logger.i( "<<<< ResultatsActivity.changeWeek(" +  delta + ")" );
        int nb = spinnerID_GAME_WEEK.getSelectedItemPosition();
        if (( nb == 0 && delta < 0 ) || ( nb == spinnerID_GAME_WEEK.getAdapter().getCount() - 1 && delta > 0 ) ) return;
        spinnerID_GAME_WEEK.setSelection( nb + delta );
    }

    /**
     * Opens the week drop-down as if the spinner itself had been tapped.
     */
    public void selectID_GAME_WEEK(View v) {
        spinnerID_GAME_WEEK.performClick();
    }

    @Override
    public void onBackPressed( ) {
        logger.d( "<<<< FormItemActivity.onBackPressed..." );
        if ( valueChanged ) {
            // ask for confirmation before leaving with unsaved changes
            new AlertDialog.Builder(getActivityContext())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString( org.project.trunks.mobile.R.string.msg_confirm_title_back ))
                    .setMessage(getString( org.project.trunks.mobile.R.string.msg_confirm_back ))

                    .setPositiveButton( getString( org.project.trunks.mobile.R.string.msg_confirm_back_ok ), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // ResultatsActivity.super reaches the activity's inherited
                            // onBackPressed from inside the anonymous listener, skipping this
                            // override and its check.
                            ResultatsActivity.super.onBackPressed();
                        }

                    })
                    .setNegativeButton( getString( org.project.trunks.mobile.R.string.msg_confirm_back_cancel ), null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The last character of the tapped view's id is the slot number. An id ending in 3, for
     * example, opens RES_CFP_SPINNER_EQUIPE3. Nothing happens when no such spinner is found.
     */
    public void selectTeamTop6( View v ) {
        String panID = ActivityUtilities.getViewId( this, v );
        String i = panID.substring( panID.length()-1);
        Spinner s = ( Spinner ) ActivityUtilities.getViewForField(this, "RES_CFP_SPINNER_EQUIPE" + i );
        if ( s != null ) s.performClick();
    }

    /**
     * Writes fk_team into the "CFP" slot inside the spinner's parent. It returns the slot digit,
     * which the listener uses to skip that slot when removing duplicates.
     */
    public String setTeamTOP6( View v, String fk_team ) {
        String panID = ActivityUtilities.getViewId( this, v );
        String i = panID.substring( panID.length()-1);
        View p = (View) v.getParent();
        setTeamTOP6( p, "CFP", i, fk_team );
        return i;
    }

    /**
     * Finds RES_<CFT>_FLAG_EQUIPE<i> and RES_<CFT>_LBL_EQUIPE<i> under panCol. CFP is used for the
     * user's ranking and CFR for the official copy. International competitions use the bare
     * lowercased team code as the drawable name, while others add the CODE_COMP prefix.
     */
    public void setTeamTOP6( View panCol, String CFT, String i, String fk_team ) {
        ImageView FLAG_TEAM = (ImageView) ActivityUtilities.findViewById( panCol, "RES_" + CFT + "_FLAG_EQUIPE" + i );
        TextView LBL_TEAM = (TextView) ActivityUtilities.findViewById( panCol, "RES_" + CFT + "_LBL_EQUIPE" + i );
        // An empty code shows empty_flag and a blank label. A failure while loading a flag is only
        // logged, and the label is still set.
        if ( !fk_team.equals("") ) {
            try {
                if ( UserSession.getInstance().isInternationalCompetition() ) {
                    FLAG_TEAM.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(fk_team.toLowerCase(), "drawable", this.getPackageName())));
                } else {
                    FLAG_TEAM.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(
                            ( UserSession.getInstance().getCODE_COMP() + "_" + fk_team.replace('-', '_') ).toLowerCase(),
                            "drawable", this.getPackageName())));
                }
            } catch( Throwable e ) {
                logger.e( ">>>>>>>>>>>> setTeamTOP6 - FLAG_TEAM.setImageDrawable(" + fk_team + ") ERROR " + e.getMessage() );
            }
            LBL_TEAM.setText(fk_team);
        } else {
            FLAG_TEAM.setImageDrawable(getResources().getDrawable(R.drawable.empty_flag));
            LBL_TEAM.setText("");
        }
    }

    /**
     * Swallows and logs errors, so updateAfterChangeLocale can continue with the remaining labels.
     */
    protected void refreshPanelClassement() {
        try {
            openPanelClassement();
        } catch ( Throwable e ) {
            logger.e( ">>>>>>>>>>>> refreshPanelClassement - ERROR " + e.getMessage(), e );
        }
    }

    /**
     * Handles a choice in any ranking spinner. It shows the team in that slot, blanks every other
     * slot holding the same team, then replaces the TOP6 row with the six labels and arms the save
     * action.
     */
    class SpinnerTeamItemSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ItemWithFlag i = ( ItemWithFlag ) parent.getAdapter().getItem( position );

            String panID = ActivityUtilities.getViewId( ResultatsActivity.this, parent );
            // For example, a spinner id ending in 4 gives index 3 in bGestTop6.
            int pos = Integer.parseInt( panID.substring(panID.length()-1) ) - 1;
            // the first call for each spinner comes from its initialisation and is ignored
            if ( !bGestTop6[pos] ) {
                bGestTop6[pos] = true;
            } else {
                String newTOP6 = setTeamTOP6(parent, i.getCode());
                if ( !i.getCode().equals("")) {
                    // Only a non-empty choice removes duplicates. For example, if team X is in
                    // slot 2 and X is chosen in slot 5, slot 2 gets an empty flag and label, so
                    // each team appears at most once.
                    for (int j = 1; j <= NB_TEAM_TOP6; j++) {
                        if (!newTOP6.equals("" + j)) {
                            TextView LBL_TEAM = (TextView) ActivityUtilities.getViewForField(ResultatsActivity.this, "RES_CFP_LBL_EQUIPE" + j);
                            if (LBL_TEAM != null) {
                                if (LBL_TEAM.getText().toString().equals(i.getCode())) {
                                    setTeamTOP6(ResultatsActivity.this.panCol_content_top6, "CFP", "" + j, "");
                                }
                            }
                        }
                    }
                }
                ProjectDBManager dbai = new ProjectDBManager(ResultatsActivity.this);
                try {
                    // Delete followed by insert replaces the whole row. ID_USER here comes from
                    // the session's getId_user.
                    dbai.delete("TOP6", " ID_USER = '" + UserSession.getInstance().getId_user() + "' ");

                    ContentValues initialValues = new ContentValues();
                    initialValues.put("CODE_COMP", UserSession.getInstance().getCODE_COMP());
                    initialValues.put("ID_USER", UserSession.getInstance().getId_user());

                    // The labels, not the spinner selections, are the source of the saved values.
                    // A blank label is stored as NULL.
                    for (int j = 1; j <= NB_TEAM_TOP6; j++) {
                        TextView LBL_TEAM = (TextView) ActivityUtilities.getViewForField(ResultatsActivity.this, "RES_CFP_LBL_EQUIPE" + j);
                        String fk_team = LBL_TEAM.getText().toString();
                        if (fk_team.equals("")) {
                            initialValues.putNull("FK_TEAM" + j);
                        } else {
                            initialValues.put("FK_TEAM" + j, fk_team);
                        }
                    }
                    // "MODIFIED" is what WsAsyncTask's non-empty SYNC_STATUS filter picks up on
                    // the next save.
                    initialValues.put("SYNC_STATUS", "MODIFIED");
                    dbai.insert("TOP6", initialValues);
                    dbai.setHashDataInformation("TOP6", null);
                    ResultatsActivity.this.onChangeScore();
                } catch (Throwable e) {
                    logger.e("<<<< ResultatsActivity SpinnerTeamItemSelectListener.onItemSelected - ERROR", e);
                    AlertManager.show(ResultatsActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                } finally {
                    dbai.close();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Attached to one score field of one match. On every edit it validates both fields of that
     * match and rewrites its MATCH_SCORE row for contexteUSER.
     */
    public class ScoreTextWatcher implements TextWatcher {
        protected EditText editText ;
        protected String matchID ;
        public ScoreTextWatcher( EditText editText, String matchID ) {
            this.editText = editText ;
            this.matchID = matchID ;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable et) {
            // "?" is the placeholder for a hidden forecast, not a real score
            if ( et == null || !et.toString().equals("?") ) {
                // onChangeScore runs before validation, so even a rejected value leaves the save
                // action armed.
                onChangeScore();
                ProjectDBManager dbai = null;
                try {
                    // Both fields are read, whichever one changed, so the stored row always holds
                    // the current pair.
                    EditText t1 = hmScoreEditText.get( matchID + "#1" );
                    EditText t2 = hmScoreEditText.get( matchID + "#2" );
                    String s1 = t1.getText().toString();
                    String s2 = t2.getText().toString();
                    // -1 only marks a blank field, which is written as NULL. A non-number or a
                    // negative number shows an alert and clears the field. For example, typing
                    // "-2" clears it, which re-enters this watcher with "" and stores NULL before
                    // this call returns.
                    int SCORE1 = -1;
                    if (!s1.equals("")) {
                        try {
                            SCORE1 = Integer.parseInt(s1);
                            if (SCORE1 < 0) throw new Exception();
                        } catch (Throwable e) {
                            AlertManager.show( ResultatsActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.resultats_msg_invalid_score));
                            t1.setText("");
                            return;
                        }
                    }
                    int SCORE2 = -1;
                    if (!s2.equals("")) {
                        try {
                            SCORE2 = Integer.parseInt(s2);
                            if (SCORE2 < 0) throw new Exception();
                        } catch (Throwable e) {
                            AlertManager.show( ResultatsActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), getString(R.string.resultats_msg_invalid_score));
                            t2.setText("");
                            return;
                        }
                    }

                    dbai = new ProjectDBManager(ResultatsActivity.this);
                    // Delete then insert replaces any existing score of this match for
                    // contexteUSER.
                    dbai.delete("MATCH_SCORE", " CODE_MATCH = '" + matchID + "' AND FK_USER = '" + contexteUSER + "' ");

                    ContentValues initialValues = new ContentValues();
                    initialValues.put("CODE_MATCH", matchID);

                    if (s1.equals("")) {
                        initialValues.putNull("SCORE1");
                    } else {
                        initialValues.put("SCORE1", SCORE1);
                    }
                    if (s2.equals("")) {
                        initialValues.putNull("SCORE2");
                    } else {
                        initialValues.put("SCORE2", SCORE2);
                    }
                    initialValues.put("FK_USER", contexteUSER);
                    initialValues.put("SYNC_STATUS", "MODIFIED");
                    dbai.insert("MATCH_SCORE", initialValues);
                    dbai.setHashDataInformation("MATCH_SCORE", null);
                    // Also updates the in-memory user list, so later reads of
                    // lMatchesData_phase1USER see the edit. The raw strings are stored, "" for
                    // blank.
                    for (int idx = 0; idx < lMatchesData_phase1USER.size(); idx++) {
                        HashMap<String, String> m = lMatchesData_phase1USER.get(idx);
                        if (m.get("CODE_MATCH").equals( matchID )) {
                            m.put("SCORE1", s1);
                            m.put("SCORE2", s2);
                            break;
                        }
                    }
                } catch (Throwable e) {
                    logger.e("<<<< ScoreTextWatcher.afterTextChanged - ERROR", e);
                    AlertManager.show( ResultatsActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
                } finally {
                    if ( dbai != null ) dbai.close();
                    System.runFinalization();
                    System.gc();
                }
            }
        }

    }

    /**
     * Reapplies the translated labels after a locale change. Each view is null-checked because the
     * layouts differ between competitions. The title depends on whether the runtime class name
     * starts with "Prono".
     */
    @Override
    public void updateAfterChangeLocale() {
        super.updateAfterChangeLocale();
        // R.id.activityTitle
        if ( this.getClass().getSimpleName().startsWith("Prono") ) {
            ((TextView)findViewById(R.id.activityTitle)).setText(getString(R.string.pronos_title));
        } else {
            ((TextView)findViewById(R.id.activityTitle)).setText(getString(R.string.resultats_title));
        }
        if ( findViewById(R.id.lbl_panCol_content_matches) != null ) {
            ((TextView) findViewById(R.id.lbl_panCol_content_matches)).setText(getString(R.string.resultats_panel_lbl_championnat));
        }
        if ( findViewById(R.id.lbl_panCol_scroll_content_classement) != null ) {
            ((TextView) findViewById(R.id.lbl_panCol_scroll_content_classement)).setText(getString(R.string.resultats_panel_lbl_classement));
        }
        // Rebuilds the standings even when their panel is closed, so the table is current when it
        // is opened.
        refreshPanelClassement();

        // Classement Phase Finale :
        if ( findViewById(R.id.resultats_panel_lbl_cfp_pronostique) != null ) {
            ((TextView) findViewById(R.id.resultats_panel_lbl_cfp_pronostique)).setText(getString(R.string.resultats_panel_lbl_cfp_pronostique));
        }
        if ( findViewById(R.id.resultats_panel_lbl_cfp_officiel) != null ) {
            ((TextView) findViewById(R.id.resultats_panel_lbl_cfp_officiel)).setText(getString(R.string.resultats_panel_lbl_cfp_officiel));
        }
        if ( findViewById(R.id.resultats_lbl_1er) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_1er)).setText(getString(R.string.resultats_lbl_1er));
        }
        if ( findViewById(R.id.resultats_lbl_2eme) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_2eme)).setText(getString(R.string.resultats_lbl_2eme));
        }
        if ( findViewById(R.id.resultats_lbl_3eme) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_3eme)).setText(getString(R.string.resultats_lbl_3eme));
        }
        if ( findViewById(R.id.resultats_lbl_4eme) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_4eme)).setText(getString(R.string.resultats_lbl_4eme));
        }
        if ( findViewById(R.id.resultats_lbl_5eme) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_5eme)).setText(getString(R.string.resultats_lbl_5eme));
        }
        if ( findViewById(R.id.resultats_lbl_6eme) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_6eme)).setText(getString(R.string.resultats_lbl_6eme));
        }
        // résultats :
        if ( findViewById(R.id.resultats_lbl_info_echeance_top6) != null ) {
            // Classes whose names start with PronosEuro or PronosWC get the top-two deadline text,
            // and all others the top-six text.
            if ( this.getClass().getSimpleName().startsWith("PronosEuro") || this.getClass().getSimpleName().startsWith("PronosWC") ) {
                ((TextView) findViewById(R.id.resultats_lbl_info_echeance_top6)).setText(getString(R.string.resultats_lbl_info_echeance_top2));
            } else {
                ((TextView) findViewById(R.id.resultats_lbl_info_echeance_top6)).setText(getString(R.string.resultats_lbl_info_echeance_top6));
            }
        }
        // panCol_content_phase1
        if ( findViewById(R.id.lbl_panCol_content_phase1) != null ) {
            ((TextView) findViewById(R.id.lbl_panCol_content_phase1)).setText(getString(R.string.resultats_panel_lbl_phase_groupes));
        }
        // panCol_content_phase_finale
        if ( findViewById(R.id.lbl_panCol_content_phase_finale) != null ) {
            ((TextView) findViewById(R.id.lbl_panCol_content_phase_finale)).setText(getString(R.string.resultats_panel_lbl_phase_finale));
        }
        // resultats_lbl_huitiemes
        if ( findViewById(R.id.resultats_lbl_huitiemes) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_huitiemes)).setText(getString(R.string.resultats_lbl_huitiemes));
        }
        // resultats_lbl_quarts
        if ( findViewById(R.id.resultats_lbl_quarts) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_quarts)).setText(getString(R.string.resultats_lbl_quarts));
        }
        // resultats_lbl_demi
        if ( findViewById(R.id.resultats_lbl_demi) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_demi)).setText(getString(R.string.resultats_lbl_demi));
        }
        // resultats_lbl_petite_finale
        if ( findViewById(R.id.resultats_lbl_petite_finale) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_petite_finale)).setText(getString(R.string.resultats_lbl_petite_finale));
        }
        // resultats_lbl_finale
        if ( findViewById(R.id.resultats_lbl_finale) != null ) {
            ((TextView) findViewById(R.id.resultats_lbl_finale)).setText(getString(R.string.resultats_lbl_finale));
        }
    }

    /**
     * The tapped view's tag holds the match code, and its TEAM1 and TEAM2 tags hold the teams.
     * They are stored in UserSession rather than in the intent, so MatchDetailActivity reads them
     * from there.
     */
    public void openMATCH_DETAIL( View v ) {
        // MATCH_DETAIL
        logger.w("<<<<< openMATCH_DETAIL (" + ((String) v.getTag()) + ")" );
        UserSession.getInstance().setCODE_MATCH( (String) v.getTag() );
        UserSession.getInstance().setEQUIPE1((String) v.getTag(R.id.TEAM1));
        UserSession.getInstance().setEQUIPE2((String) v.getTag(R.id.TEAM2));

        Intent Deb = new Intent( this.getActivityContext(), MatchDetailActivity.class);
        startActivityForResult(Deb, 0);
    }

    /**
     * Opens the detail screen with no data passed. The tag is only logged.
     */
    public void openTOP4_DETAIL( View v ) {
        // TOP 4
        logger.w("<<<<< openTOP4_DETAIL (" + ((String) v.getTag()) + ")" );

        Intent Deb = new Intent( this.getActivityContext(), Top4DetailActivity.class);
        startActivityForResult(Deb, 0);
    }

    /**
     * Turns focus, touch focus, clicks, cursor and long clicks on or off together with the enabled
     * state.
     */
    protected void setEnabled( EditText editText, boolean enabled ) {
        editText.setEnabled( enabled );
        editText.setFocusable( enabled );
        editText.setFocusableInTouchMode( enabled );
        editText.setClickable( enabled );
        editText.setCursorVisible( enabled );
        editText.setLongClickable( enabled );
    }

    /**
     * Runs the upload off the main thread. doInBackground stores any error in throwable, and
     * onPostExecute reports it on the main thread.
     */
    private class WsAsyncTask extends AsyncTask<Void, Void, Void> {
        Throwable throwable = null;

        @Override
        protected Void doInBackground(Void... params) {
            ProjectDBManager dbai = null;
            try {
                TrunksApiService service = ApiClient.getClient().create(TrunksApiService.class);
                dbai = new ProjectDBManager(ResultatsActivity.this);
                ArrayList<String> listTables = new ArrayList<String>();
                listTables.add("MATCH_SCORE");
                listTables.add("TOP6");
                // MATCH_SCORE is sent before TOP6. A failure throws out of the loop, so TOP6 is
                // not sent in that run.
                for ( String genere_Id : listTables ) {
                    String sWhere = null;
                    if ( genere_Id.equals("MATCH_SCORE" ) ) {
                        // Selects only the rows of contexteUSER whose SYNC_STATUS is non-empty,
                        // which are the edits not yet sent.
                        sWhere = " FK_USER = '"
                                + ResultatsActivity.this.contexteUSER
                                + "' and coalesce(SYNC_STATUS, '') <> ''";
                    } else if ( genere_Id.equals("TOP6" ) ) {
                        sWhere = " ID_USER = '"
                                + ResultatsActivity.this.contexteUSER
                                + "' and coalesce(SYNC_STATUS, '') <> ''";
                    }
                    TListDTO tlist = dbai.getTListFromDB(genere_Id, sWhere);
                    // With nothing pending for a table, no request is made for it.
                    if ( !tlist.getRows().isEmpty() ) {
                        TRowDTO searchCriterias = new TRowDTO();
                        // The request carries the session's custom parameters and the pending
                        // rows, and the login is passed as a separate argument.
                        UserSession.getInstance().addCustomParams( searchCriterias );
                        MergeDataDto mergeDataDto = new MergeDataDto();
                        mergeDataDto.setParams(searchCriterias);
                        mergeDataDto.settListDTO(tlist);

                        // execute() is a blocking call, which is acceptable because it runs on the
                        // background thread.
                        Response<ResponseDTO<String>> response = service.mergeData(
                                UserSession.getInstance().getLogin(),
                                mergeDataDto).execute();
                        logger.d("<<<<  ResultatsActivity.WsAsyncTask.mergeData(" + tlist.getId() + ") - response " + response);
                        // SYNC_STATUS is cleared only when the response succeeded, its status is
                        // "success", and its message is null or "OK". Any other message throws.
                        // Otherwise an error is raised and the rows stay marked, to be sent again
                        // on the next save.
                        if (response.isSuccessful()
                                && response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())
                            ) {
                            if ( response.body().getMessage() != null && !response.body().getMessage().toString().equals("OK") )
                                throw new Exception( response.body().getMessage().toString() );
                            logger.d("<<<< ResultatsActivity.WsAsyncTask.mergeData[" + genere_Id + "] - sResponse = " + response.body().getMessage());
                            // Reuses sWhere, so all rows matching the selection, including any
                            // marked since it was read, lose their mark.
                            dbai.executeSQL("UPDATE " + genere_Id + " SET SYNC_STATUS = null WHERE " + sWhere);
                        } else {
                            // Uses the body's message when there is one, and otherwise the HTTP
                            // status message.
                            throw new Exception( response.body() != null && response.body().getMessage() != null ? response.body().getMessage().toString() : response.message() );
                        }
                    } else {
                        logger.d( "<<<< ResultatsActivity.WsAsyncTask.mergeData[" + tlist.getId() + "] - no data -> no call" );
                    }
                }
            } catch ( Throwable e ) {
                logger.e( "<<<< ResultatsActivity WsAsyncTask.doInBackground - ERROR", e );
                throwable = e ;
            } finally {
                if ( dbai != null ) dbai.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                killProgressDialog();
                if ( throwable != null ) {
                    if ( "SAVE_ERROR".equals( throwable.getMessage() ) ) {
                        new ToastManager().showErrorToast(ResultatsActivity.this, R.string.resultats_msg_save_error);
                        finish();
                        Intent activity = new Intent(ResultatsActivity.this, SyncActivity.class);
                        startActivityForResult(activity, 0);
                    } else {
                        showGeneralErrorAlert(throwable);
                    }
                } else {
                    logger.d( "<<<< ResultatsActivity WsAsyncTask.onPostExecute - OK " );
                    valueChanged = false ;
                    ( (ImageView)findViewById( R.id.img_save ) ).setImageDrawable( getResources().getDrawable( R.drawable.save_disabled ) );
                    ((TextView)findViewById(R.id.resultats_lbl_action_save)).setText( "" );
                    new ToastManager().showSuccessToast(ResultatsActivity.this, org.project.trunks.mobile.R.string.msg_form_ok_update);
                }
            } catch ( Exception e ) {
                logger.e("<<<< ResultatsActivity WsAsyncTask.onPostExecute - ERROR", e);
                AlertManager.show(ResultatsActivity.this, getString(org.project.trunks.mobile.R.string.lbl_msg_error), e.getMessage());
            } finally {
                System.runFinalization();
                System.gc();
            }
        }
    }
}
