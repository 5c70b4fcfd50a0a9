/*
 * Defines the local SQLite schema of a prediction app: football matches, squads, user rankings and
 * F1 races, plus the fixed reference rows it starts with. Table and view names are public
 * constants, and a static block adds name and label pairs to listGEST_DATA_TABLE, a list declared
 * outside this class. onCreate builds the tables and seeds languages, countries and F1 data.
 * onUpgrade drops the tables and calls onCreate again. onOpen drops and rebuilds the six views
 * while the firstTime flag is set. The views are stacked on one another, so their build order is
 * fixed, and five of the six read only the score rows of the participant RESULTATS_OFFICIELS.
 */
package be.telmemex.predict.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import be.telmemex.predict.activity.R;

import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.SQLiteManager;

/**
 * Extends SQLiteManager and adds the schema, the seed rows, the view rebuild and the SQL text
 * constants. The constructor hands its arguments to the superclass, and this class keeps no
 * instance state of its own.
 */
public class ProjectSQLiteManager	extends	SQLiteManager 
{
	static TLogger logger = new TLogger(ProjectSQLiteManager.class);
	
	/**
	 ***************************************************** CONSTANT *************************************************************/
	public static final  String TABLE_SQUAD = "SQUAD";
	/**
	 * Membership rows pairing ID_USER with ID_SQUAD. There is no primary key or unique constraint,
	 * so the same pair can be inserted twice and would then show up twice in any join over it.
	 */
	public static final  String TABLE_USER_SQUAD = "USER_SQUAD";
	/**
	 * Keyed on LOGIN rather than ID_USER, which is nullable here, so a participant row can exist
	 * with no user id.
	 */
	public static final  String TABLE_PARTICIPANTS = "PARTICIPANTS";
	/**
	 * One row per ID_GAME_WEEK, since that column is the primary key. Each row holds a competition
	 * code, a DATECH text and a YN_ACTIVE flag that holds Y or N according to the schema comment.
	 * A given game-week number can therefore be linked to only one competition in this table.
	 */
	public static final  String TABLE_ACCESS_PRONO = "ACCESS_PRONO";
	/**
	 * One version text per table name, enforced by the TBLNAM primary key.
	 */
	public static final  String TABLE_NUMVER_REF = "NUMVER_REF";
	/**
	 * Holds a hash per table name but declares no key, so unlike NUMVER_REF several rows can share
	 * one TBLNAM.
	 */
	public static final  String TABLE_HASH_DATA = "HASH_DATA";
	/**
	 * Seeded in onCreate with five language codes whose labels come from string resources. The
	 * stored label text is therefore whatever those resources resolved to when the database was
	 * created.
	 */
	public static final  String TABLE_LANGUE = "LANGUE";
	/**
	 * Maps a country code to an English name and is keyed on CODPAY. V_GROUPE_CLASSEMENT
	 * left-joins it to add LIB_EQUIPE_EN, which is null for a team whose CODPAY has no row here.
	 */
	public static final  String TABLE_ALL_PAYS = "ALL_PAYS";
	/**
	 * Rows naming a table, a status text and an integer TREAT_ORDER. No key is declared, so
	 * nothing in the schema stops two rows from carrying the same TABLE_NAME.
	 */
	public static final  String TABLE_DATA_TO_SEND_STATUS = "DATA_TO_SEND_STATUS";
	/**
	 * Fixtures keyed on CODE_MATCH, with FK_TEAM1 and FK_TEAM2 holding TEAM codes. TYPE_MATCH is
	 * free text that the views compare against literal values, 'ZZZ' in one view and 1 in another.
	 */
	public static final  String TABLE_FOOT_MATCH = "FOOT_MATCH";
	/**
	 * Scores per match and per participant in FK_USER, where the RESULTATS_OFFICIELS participant
	 * carries the official result. No key covers CODE_MATCH plus FK_USER, so a second row for the
	 * same pair adds an extra row to every view over this table and is counted twice in standings
	 * sums. TAB1 and TAB2 are exposed only by V_MATCH_SCORE_INT.
	 */
	public static final  String TABLE_MATCH_SCORE = "MATCH_SCORE";
	/**
	 * Global standings per squad and participant. The weekly table below repeats these columns and
	 * adds a mandatory ID_GAME_WEEK, so it can hold one row per participant and week.
	 * NB_PARTICIPANTS is declared TEXT, so any arithmetic on it depends on SQLite converting the
	 * text to a number.
	 */
	public static final  String TABLE_USER_SQUAD_CLASSEMENT = "USER_SQUAD_CLASSEMENT";
	public static final  String TABLE_USER_SQUAD_CLASSEMENT_WEEK = "USER_SQUAD_CLASSEMENT_WEEK";
	public static final  String TABLE_USER_INFO = "USER_INFO";
	public static final  String TABLE_GROUPE = "GROUPE";
	/**
	 * Keyed on CODE. The group views match teams to results through CODPAY, while
	 * V_FOOT_COMPETITION_CLASSEMENT matches through CODE. A team whose CODE_GROUPE is null is left
	 * out of every group view.
	 */
	public static final  String TABLE_TEAM = "TEAM";
	/**
	 * One row of six team codes per competition and user. No key enforces one row per CODE_COMP
	 * and ID_USER.
	 */
	public static final  String TABLE_TOP6 = "TOP6";
	/**
	 * Play-off standings stored as plain rows with the same M, V, N, D, BM, BE, DB and PTS columns
	 * that V_FOOT_COMPETITION_CLASSEMENT computes. Nothing in this class writes to it or derives
	 * it.
	 */
	public static final  String TABLE_FOOT_COMPETITION_CLASSEMENT_PO = "FOOT_COMPETITION_CLASSEMENT_PO";
	public static final  String TABLE_F1_ECURIE = "F1_ECURIE";
	/**
	 * ID_ECURIE is commented as a foreign key but is not declared as one in SQL, so no constraint
	 * ties a driver to an existing F1_ECURIE row.
	 */
	public static final  String TABLE_F1_PILOTE = "F1_PILOTE";
	public static final  String TABLE_F1_GP = "F1_GP";
	/**
	 * Stores a POS integer per race, user and driver. No key is declared, so one user can hold
	 * several rows for the same race and position.
	 */
	public static final  String TABLE_F1_PRONO = "F1_PRONO";
	/**
	 * V_MATCH_SCORE joins each match to every MATCH_SCORE row for it that has a non-null FK_USER,
	 * giving one row per participant. It derives RES as 1 when SCORE1 is higher, 2 when SCORE2 is
	 * higher, 0 on a tie, and NULL if either score is null. COALESCE turns a null into empty text,
	 * and an integer 0 differs from empty text, so 0-0 gives RES 0, not NULL. For example, 2-1
	 * gives 1 and 0-3 gives 2. Matches with no score row do not appear.
	 */
	public static final  String VIEW_V_MATCH_SCORE = "V_MATCH_SCORE";
	/**
	 * V_FOOT_COMPETITION_CLASSEMENT builds per-competition standings from official scores only.
	 * Its inner query unions each team's home rows, joined on EQUIPE1, with its away rows, joined
	 * on EQUIPE2 with goals and win/loss swapped; the outer query sums both sets. Because the
	 * participant filter sits in the join condition, a team with no official match still yields
	 * rows, but their CODE_COMP is null and the WHERE clause drops them. Example: a home 2-1 win
	 * plus an away 0-0 draw sums to M 2, V 1, N 1, BM 2, BE 1, DB 1, PTS 4.
	 */
	public static final  String VIEW_V_FOOT_COMPETITION_CLASSEMENT = "V_FOOT_COMPETITION_CLASSEMENT";
	/**
	 * V_MATCH_SCORE_INT gives one row per match whose TYPE_MATCH equals 1, carrying the official
	 * score if there is one. The RESULTATS_OFFICIELS filter sits in the LEFT JOIN condition, so an
	 * unscored match keeps null scores and a null RES. Both teams are inner-joined to TEAM, so a
	 * match naming an unknown team code is dropped. EQUIPE1 and EQUIPE2 carry the teams' CODPAY
	 * values rather than their codes, and ID_MATCH carries ID_GAME_WEEK.
	 */
	public static final  String VIEW_V_MATCH_SCORE_INT = "V_MATCH_SCORE_INT";
	/**
	 * V_GROUPE_CLASSEMENT joins every TEAM row that has a CODE_GROUPE, by CODPAY, to
	 * V_MATCH_SCORE_INT twice: once as EQUIPE1 and once as EQUIPE2 with the values swapped. It
	 * then sums the rows per group and country. rank packs the tie-breakers into one number,
	 * PTS*10000 + DB*100 + BM. Example: a 2-0 win and a 1-1 draw give PTS 4, DB 2, BM 3, so rank
	 * 40203. A team on 3 points with DB 5 and BM 6 gets 30506 and sorts below it.
	 */
	public static final  String VIEW_V_GROUPE_CLASSEMENT = "V_GROUPE_CLASSEMENT";
	/**
	 * V_GROUPE_CLASSEMENT_POSITION sets each team's POSITION to the number of teams in its group
	 * with a higher rank, plus those with an equal rank and a CODPAY not greater than its own,
	 * itself included. Example: ranks ABC 70305, XYZ 40000 and DEF 40000 give ABC 1, DEF 2, XYZ 3,
	 * so a tie goes to the smaller code. A NULL rank fails the comparison even against itself, so
	 * that team gets no row.
	 */
	public static final  String VIEW_V_GROUPE_CLASSEMENT_POSITION = "V_GROUPE_CLASSEMENT_POSITION";
	/**
	 * V_GROUPE_POSITION_PAYS keeps positions 1 to 3 of each group and labels each row with the
	 * position placed before the group code. For example, the second team of group 'B' gets
	 * POS_GROUPE '2B'. Teams absent from the position view are absent here too.
	 */
	public static final  String VIEW_V_GROUPE_POSITION_PAYS = "V_GROUPE_POSITION_PAYS";
	// Participant "officiel" qui joue les matchs légitimes...
	public static String RESULTATS_OFFICIELS = "-5";
	static{
		// Runs once when the class is loaded and adds one pair per entry to the list: the table or
		// view name, then a display label. The names are literals rather than the TABLE_
		// constants, so renaming a constant does not update this list. Four of the six views
		// appear, and the LANGUE and USER_SQUAD_CLASSEMENT_WEEK tables do not.
		listGEST_DATA_TABLE.add( new String[] { "ACCESS_PRONO", "Accès aux pronos" } );
		listGEST_DATA_TABLE.add( new String[] { "PARTICIPANTS", "Participants" } );
		listGEST_DATA_TABLE.add( new String[] { "SQUAD", "'All teams' participants" } );
		listGEST_DATA_TABLE.add( new String[] { "USER_SQUAD", "Mes 'teams'" } );
		listGEST_DATA_TABLE.add( new String[] { "TEAM", "Equipes" } );
		listGEST_DATA_TABLE.add( new String[] { "ALL_PAYS", "Pays (tous)" } );
		listGEST_DATA_TABLE.add( new String[] { "FOOT_MATCH", "Matches" } );
		listGEST_DATA_TABLE.add( new String[] { "MATCH_SCORE", "Résultats des matches" } );
		listGEST_DATA_TABLE.add( new String[] { "TOP6", "TOP6" } );
		listGEST_DATA_TABLE.add( new String[] { "USER_SQUAD_CLASSEMENT", "Classement" } );
		listGEST_DATA_TABLE.add( new String[] { "GROUPE", "Groupes" } );
		listGEST_DATA_TABLE.add( new String[] { "FOOT_COMPETITION_CLASSEMENT_PO", "Classement Play-off" } );
		// View entries share the list with tables, but the views exist in the database only after
		// onOpen has rebuilt them.
		listGEST_DATA_TABLE.add( new String[] { "V_GROUPE_CLASSEMENT", "Vue - Classement par groupe" } );
		listGEST_DATA_TABLE.add( new String[] { "V_GROUPE_CLASSEMENT_POSITION", "Vue - Groupes classés" } );
		listGEST_DATA_TABLE.add( new String[] { "V_GROUPE_POSITION_PAYS", "Vue - Pays qualifiés" } );
		listGEST_DATA_TABLE.add( new String[] { "V_MATCH_SCORE", "Vue - Résultats des matches" } );
		listGEST_DATA_TABLE.add( new String[] { "F1_ECURIE", "F1 - Ecuries" } );
		listGEST_DATA_TABLE.add( new String[] { "F1_PILOTE", "F1 - Pilote" } );
		listGEST_DATA_TABLE.add( new String[] { "F1_PRONO", "F1 - Pronostics" } );
		listGEST_DATA_TABLE.add( new String[] { "F1_GP", "F1 - Grands Prix" } );
		listGEST_DATA_TABLE.add( new String[] { "USER_INFO", "Informations utilisateur" } );
		listGEST_DATA_TABLE.add( new String[] { "DATA_TO_SEND_STATUS", "Données à synchroniser" } );
		listGEST_DATA_TABLE.add( new String[] { "NUMVER_REF", "Version référentiels" } );
		listGEST_DATA_TABLE.add( new String[] { "HASH_DATA", "Version données de travail" } );
	}
	
	/**
	 * Competition codes. None of them appears in this class's SQL, which handles whatever
	 * competitions are present in the rows and groups by CODE_COMP where it needs to.
	 */
	public static String CODE_COMP_CMU2026FOOT = "CMU2026";
	public static String CODE_COMP_EURO2024FOOT = "EURO2024";
	public static String CODE_COMP_QATAR2022FOOT = "QATAR2022";
	public static String CODE_COMP_EURO2020FOOT = "EURO2020";
	public static String CODE_COMP_FRANCE2019FOOT = "FRANCE2019";
	public static String CODE_COMP_RUSSIA2018FOOT = "RUSSIA2018";
	public static String CODE_COMP_EURO2016FOOT = "EURO2016";
	public static String CODE_COMP_ALGFOOT = "ALGERIA_FOOTBALL_LEAGUE";
	public static String CODE_COMP_BELFOOT = "BELGIUM_FOOTBALL_LEAGUE";
	public static String CODE_COMP_FRAFOOT = "FRANCE_FOOTBALL_LEAGUE";
	public static String CODE_COMP_ENGFOOT = "ENGLAND_FOOTBALL_LEAGUE";
	public static String CODE_COMP_GERFOOT = "GERMANY_FOOTBALL_LEAGUE";
	public static String CODE_COMP_ITAFOOT = "ITALIA_FOOTBALL_LEAGUE";
	public static String CODE_COMP_ESPFOOT = "SPAIN_FOOTBALL_LEAGUE";
	
	// Table ACCESS_PRONO
	private static final String CREATE_ACCESS_PRONO = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCESS_PRONO + " ( " +
														" ID_GAME_WEEK INTEGER PRIMARY KEY NOT NULL , " +
														"FK_CODE_COMP TEXT , " +
														"DATECH TEXT , " +
														"YN_ACTIVE  TEXT " + // Y ou N
													 ");";

	// Table NUMVER_REF
	private static final String CREATE_NUMVER_REF = "CREATE TABLE IF NOT EXISTS " + TABLE_NUMVER_REF + " ( " +
														" TBLNAM TEXT PRIMARY KEY NOT NULL , " + 
														"NUMVER TEXT " + 
													 ");";

	/**
	 *  HASH_DATA table **************************************************/
	private static final String CREATE_HASH_DATA = "CREATE TABLE " + TABLE_HASH_DATA + " ( " +
														" TBLNAM TEXT NOT NULL , " + 
														"HASH TEXT " + 
													 ");";
	
	// Table USER_INFO
	private static final String CREATE_TABLE_USER_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO + " ( " +
														" ID_USER TEXT PRIMARY KEY , " + 
														"PWD TEXT , " +
														"LOGIN TEXT , " + 
														"FIRSTNAME TEXT , " + 
														"LASTNAME TEXT , " +  
														"EMAIL TEXT , " +  
														"PROFILE TEXT , " +  
														"CODLAN TEXT , " +  
														"CODPAY TEXT , " + 
														"ID_SQUAD TEXT , " +  
														"DATE_LAST_SYNC TEXT , " +
														"ID_SOCNET TEXT , " +
														"USERNAME_SOCNET TEXT , " +
														"CODE_COMP TEXT , " + // Competition dans laquelle le user est 'logged'
														"STATUS TEXT " + 
													 ");";
	
	// Table DATA_TO_SEND_STATUS
	private static final String CREATE_TABLE_DATA_TO_SEND_STATUS = "CREATE TABLE IF NOT EXISTS " + TABLE_DATA_TO_SEND_STATUS + " ( " +													
														" TABLE_NAME TEXT , " + 
														"STATUS TEXT , " +   
														"TREAT_ORDER INTEGER " + 
													 ");";
	
	// Table TEAM
	private static final String CREATE_TABLE_TEAM = "CREATE TABLE IF NOT EXISTS " + TABLE_TEAM + " ( " +													
														" CODE TEXT NOT NULL PRIMARY KEY, " + 
														"NAME TEXT NOT NULL, " +   
														"CODPAY TEXT, " +
														"CTX TEXT, " +
														"CODE_GROUPE TEXT, " +
														"YN_ACTI TEXT, " + // activated ?
														"SYNC_STATUS TEXT" + // synchro ou pas...
													 ");";
	
	// Table GROUPE
	private static final String CREATE_TABLE_GROUPE = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUPE + " ( " +													
														" CODE TEXT NOT NULL PRIMARY KEY, " + 
														"LIBELLE TEXT NOT NULL" +   
													 ");";
	
	// Table TOP6
	private static final String CREATE_TABLE_TOP6 = "CREATE TABLE IF NOT EXISTS " + TABLE_TOP6 + " ( " +
														" CODE_COMP TEXT , " + 
														"ID_USER TEXT , " +  
														"FK_TEAM1 TEXT , " + 
														"FK_TEAM2 TEXT , " + 
														"FK_TEAM3 TEXT , " +
														"FK_TEAM4 TEXT , " + 
														"FK_TEAM5 TEXT , " + 
														"FK_TEAM6 TEXT , " +
														"SYNC_STATUS TEXT" +
													 ");";
	
	
	// Table ALL_PAYS
	private static final String CREATE_TABLE_ALL_PAYS = "CREATE TABLE IF NOT EXISTS " + TABLE_ALL_PAYS + " ( " +													
														" CODPAY TEXT NOT NULL PRIMARY KEY, " + 
														"NOMPAY TEXT NOT NULL" +   
													 ");";
	
	// Table FOOT_MATCH
	private static final String CREATE_TABLE_FOOT_MATCH = "CREATE TABLE IF NOT EXISTS " + TABLE_FOOT_MATCH + " ( " +													
														" CODE_MATCH TEXT NOT NULL PRIMARY KEY, " + 
														"FK_CODE_COMP TEXT , " +   
														"ID_GAME_WEEK INTEGER , " +
														"MATCH_DAY TEXT NOT NULL, " +
														"JOUR TEXT NOT NULL, " +
														"HEURE TEXT NOT NULL, " +
														"FK_TEAM1 TEXT NOT NULL, " +
														"FK_TEAM2 TEXT NOT NULL, " + 
														"TYPE_MATCH TEXT" +
													 ");";
		
	// Table MATCH_SCORE
	private static final  String CREATE_TABLE_MATCH_SCORE = "CREATE TABLE IF NOT EXISTS " + TABLE_MATCH_SCORE + " ( " +													
														" CODE_MATCH TEXT NOT NULL, " + 
														"FK_USER TEXT NOT NULL, " +   
														"SCORE1 INTEGER , " +
														"SCORE2 INTEGER , " +
														"TAB1 INTEGER , " +
														"TAB2 INTEGER , " + 
														"SYNC_STATUS TEXT " + // synchro ou pas...
													 ");";
	
	
	// Table USER_SQUAD_CLASSEMENT (classement squad GLOBAL)
	private static final String CREATE_TABLE_USER_SQUAD_CLASSEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_SQUAD_CLASSEMENT + " ( " + 
															"FK_SQUAD TEXT NOT NULL , " + 								
															"NOM_SQUAD TEXT NOT NULL , " + 
															"ID_USER TEXT NOT NULL  , " + 
															"PARTICIPANT_ID TEXT NOT NULL  , " + 
															"PARTICIPANT_LOGIN TEXT NOT NULL , " + 
															"CODPAY TEXT  , " +
															"NB_GOOD_MATCH INTEGER , " +
															"NB_GOOD_SCORE INTEGER , " + 
															"TOT_DIFF_BUTS INTEGER , " +
															"BONUS INTEGER , " +
															"POINTS INTEGER , " +								
															"POS INTEGER , " +
															"NB_PARTICIPANTS TEXT" + // son but est de pouvoir calculer le % de progrès dans le classement...
															""  +
														 ");";
	
	
	// Table USER_SQUAD_CLASSEMENT_WEEK (classement squad HEBDO)
	private static final String CREATE_TABLE_USER_SQUAD_CLASSEMENT_WEEK = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_SQUAD_CLASSEMENT_WEEK + " ( " + 
																"FK_SQUAD TEXT NOT NULL , " +								
																"NOM_SQUAD TEXT NOT NULL , " + 
																"ID_GAME_WEEK INTEGER NOT NULL , " + 
																"ID_USER TEXT NOT NULL  , " + 
																"PARTICIPANT_ID TEXT NOT NULL  , " + 
																"PARTICIPANT_LOGIN TEXT NOT NULL , " + 
																"CODPAY TEXT  , " +
																"NB_GOOD_MATCH INTEGER , " +
																"NB_GOOD_SCORE INTEGER , " + 
																"TOT_DIFF_BUTS INTEGER , " +
																"BONUS INTEGER , " +
																"POINTS INTEGER , " +								
																"POS INTEGER , " +
																"NB_PARTICIPANTS TEXT" + // son but est de pouvoir calculer le % de progrès dans le classement...
																""  +
															 ");";
	// Table SQUAD	
	private static final String CREATE_TABLE_SQUAD = "CREATE TABLE IF NOT EXISTS " + TABLE_SQUAD + " ( " + 
															" ID_SQUAD TEXT NOT NULL PRIMARY KEY, " +
															"NOM_SQUAD TEXT NOT NULL, " + 
															"RECOMP TEXT, " + 
															"USRCRE TEXT, " + // user creator
															"SYNC_STATUS TEXT" + // synchro ou pas...
														 ");";
	
	// Table USER_SQUAD
	private static final String CREATE_TABLE_USER_SQUAD = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_SQUAD + " ( " +													
														" ID_USER TEXT NOT NULL, " + 
														"ID_SQUAD TEXT NOT NULL, " +   
														"SYNC_STATUS TEXT" + // synchro ou pas...
													 ");";

	// Table PARTICIPANTS
	private static final String CREATE_TABLE_PARTICIPANTS = "CREATE TABLE IF NOT EXISTS " + TABLE_PARTICIPANTS + " ( " +													
														" LOGIN TEXT NOT NULL PRIMARY KEY, " + 
														"PWD TEXT NOT NULL, " +   
														"ID_USER TEXT , " +
														"FIRSTNAME TEXT , " +
														"LASTNAME TEXT , " +
														"PROFILE TEXT , " +
														"CODLAN TEXT , " +
														"CODPAY TEXT , " +  
														"DATE_LAST_SYNC TEXT , " +  
														"SYNC_STATUS TEXT" + // synchro ou pas...
													 ");";
	
	// Table LANGUE
	private static final String CREATE_TABLE_LANGUE = "CREATE TABLE IF NOT EXISTS " + TABLE_LANGUE + " ( " +													
														" CODLAN TEXT PRIMARY KEY , " + 
														"LIBLAN TEXT " +  
													 ");";
	
	// F1_GP ("referential")	
	private static final String CREATE_TABLE_F1_GP = "CREATE TABLE IF NOT EXISTS " + TABLE_F1_GP + " ( " +
															"ID_GP TEXT  NOT NULL PRIMARY KEY , " +
															"DATE_GP TEXT NOT NULL , " + 
															"CODPAY TEXT NOT NULL , " +
															"WINNER TEXT NOT NULL" +															 
													" );";
	
	// F1_PRONO 
	private static final String CREATE_TABLE_F1_PRONO = "CREATE TABLE IF NOT EXISTS " + TABLE_F1_PRONO + " ( " +
															"ID_GP TEXT NOT NULL, " + // Grand Prix...
															"ID_USER TEXT NOT NULL, " +
															"ID_PILOTE TEXT NOT NULL, " +
															"POS INT NOT NULL , " +
															"SYNC_STATUS TEXT" + 
													" );";
	
	// F1_Pilote ("referential")	
	private static final String CREATE_TABLE_F1_PILOTE = "CREATE TABLE IF NOT EXISTS " + TABLE_F1_PILOTE + " ( " +
															"ID_PILOTE TEXT NOT NULL PRIMARY KEY , " + 
															"NOM_PILOTE TEXT NOT NULL  , " +
															"ID_ECURIE TEXT NOT NULL" + // foreign key							
													" );";
	
	// F1_Ecurie ("referential")	
	private static final String CREATE_TABLE_F1_ECURIE = "CREATE TABLE IF NOT EXISTS " + TABLE_F1_ECURIE + " ( " +										
															"ID_ECURIE TEXT NOT NULL PRIMARY KEY , " + 
															"NOM_ECURIE TEXT NOT NULL" +															
													" );";
	
	// FOOT_COMPETITION_CLASSEMENT_PO = classement des équipes en play-off (hors poule)
	private static final String CREATE_TABLE_FOOT_COMPETITION_CLASSEMENT_PO = "CREATE TABLE IF NOT EXISTS " + TABLE_FOOT_COMPETITION_CLASSEMENT_PO + " ( " +
							"CODE_COMP TEXT  , " +
							"TYPE_MATCH TEXT  , " +
							"CODE_TEAM TEXT  , " + 
							"M INTEGER  , " +
							"V INTEGER  , " +
							"N INTEGER  , " +
							"D INTEGER  , " +
							"BM INTEGER  , " +
							"BE INTEGER  , " +
							"DB INTEGER  , " + // difference buts
							"PTS INTEGER" +
					" );";
	
	// View V_MATCH_SCORE
	private static final String CREATE_VIEW_V_MATCH_SCORE = "CREATE VIEW " + VIEW_V_MATCH_SCORE + " AS " + 
							"    SELECT M.CODE_MATCH AS CODE_MATCH," +
							"        M.FK_CODE_COMP AS CODE_COMP," + 
							"        M.ID_GAME_WEEK AS ID_GAME_WEEK," + 
							"        M.MATCH_DAY AS MATCH_DAY," +
							"        M.FK_TEAM1 AS EQUIPE1," +
							"        M.FK_TEAM2 AS EQUIPE2," +  
							"        MS.SCORE1 AS SCORE1," + 
							"        MS.SCORE2 AS SCORE2," +
							"        (CASE WHEN (COALESCE(MS.SCORE1, '') != '' AND COALESCE(MS.SCORE2, '') != '')" +  
							"              THEN (CASE WHEN (MS.SCORE1 > MS.SCORE2)" + 
							"                         THEN 1" + 
							"                         ELSE (CASE WHEN (MS.SCORE2 > MS.SCORE1) THEN 2 ELSE 0 END)" + 
							"                     END)" + 
							"              ELSE NULL END) AS RES," +
							"        M.TYPE_MATCH AS TYPE_MATCH," +
							"        MS.FK_USER AS FK_USER" + 
							"      FROM " + TABLE_FOOT_MATCH + " M" +
							"      JOIN " + TABLE_MATCH_SCORE + " MS" +
							"     WHERE M.CODE_MATCH = MS.CODE_MATCH AND MS.FK_USER IS NOT NULL" +
							"     ORDER BY M.FK_CODE_COMP, M.ID_GAME_WEEK, M.MATCH_DAY";
	
	
	// View V_FOOT_COMPETITION_CLASSEMENT : classement des équipes par compétition (résultats officiels)
	private static final String CREATE_VIEW_V_FOOT_COMPETITION_CLASSEMENT =  
							"CREATE VIEW " + VIEW_V_FOOT_COMPETITION_CLASSEMENT + " AS " +
							"  SELECT C.CODE_COMP, C.CODE CODE_TEAM" +
							"     , SUM(C.M) M, SUM(C.V) V, SUM(C.N) N, SUM(C.D) D" +
							"     , SUM(C.BM) BM, SUM(C.BE) BE, SUM(C.DB) DB" +
							"     , SUM(C.PTS) PTS" +
							"   FROM (" +
							"     SELECT R.CODE_COMP, T.CODE" +
							"        , R.SCORE1 AS BM, R.SCORE2 AS BE, (R.SCORE1 - R.SCORE2) AS DB" +
							"        , (CASE WHEN R.TYPE_MATCH = 'ZZZ' THEN 1 WHEN R.RES IS NULL OR R.RES=-1 THEN 0 ELSE 1 END) AS M" +
							"        , (CASE WHEN R.RES=1 THEN 1 ELSE 0 END) AS V" +
							"        , (CASE WHEN R.RES=0 THEN 1 ELSE 0 END) AS N" +
							"        , (CASE WHEN R.RES=2 THEN 1 ELSE 0 END) AS D" +
							"        , (CASE R.RES WHEN 1 THEN 3 WHEN 0 THEN 1 ELSE 0 END) AS PTS" +
							"       FROM " + TABLE_TEAM + " T LEFT OUTER JOIN " + VIEW_V_MATCH_SCORE + " R ON T.CODE = R.EQUIPE1 AND R.FK_USER = " + RESULTATS_OFFICIELS +
							"    UNION ALL" +
							"      SELECT R.CODE_COMP, T.CODE " +
							"        , R.SCORE2 AS BM, R.SCORE1 AS BE, (R.SCORE2 - R.SCORE1) AS DB" +
							"        , (CASE WHEN R.TYPE_MATCH = 'ZZZ' THEN 1 WHEN R.RES IS NULL OR R.RES=-1 THEN 0 ELSE 1 END) AS M" +
							"        , (CASE WHEN R.RES=2 THEN 1 ELSE 0 END) AS V" +
							"        , (CASE WHEN R.RES=0 THEN 1 ELSE 0 END) AS N" +
							"        , (CASE WHEN R.RES=1 THEN 1 ELSE 0 END) AS D" +
							"        , (CASE R.RES WHEN 2 THEN 3 WHEN 0 THEN 1 ELSE 0 END) AS PTS" +
							"       FROM " + TABLE_TEAM + " T LEFT OUTER JOIN " + VIEW_V_MATCH_SCORE + " R ON T.CODE = R.EQUIPE2 AND R.FK_USER = " + RESULTATS_OFFICIELS +
							"  ) C" +
							"    WHERE C.CODE_COMP is not null" +
							"  GROUP BY C.CODE_COMP, C.CODE" +
							"  ORDER BY CODE_COMP, PTS desc, V desc, DB desc, BM desc ";
								
	// View internal data used (ie MATCH_SCORE linked with TEAM joined on 'real participant), only official data 
	private static final String CREATE_VIEW_V_MATCH_SCORE_INT = "CREATE VIEW " + VIEW_V_MATCH_SCORE_INT + " AS " +
							"SELECT M.FK_CODE_COMP AS CODE_COMP,\n" + 
							"          MS.FK_USER AS FK_USER,\n" + 
							"          M.ID_GAME_WEEK AS ID_MATCH,\n" + 
							"          M.CODE_MATCH AS CODE_MATCH,\n" + 
							"          M.MATCH_DAY AS MATCH_DAY,\n" + 
							"          T1.CODE_GROUPE AS CODE_GROUPE,\n" + 
							"          -- Equipe 1\n" + 
							"          M.FK_TEAM1 AS FK_TEAM1,\n" + 
							"          T1.CODPAY AS EQUIPE1,\n" + 
							"          T1.NAME AS LIB_EQUIPE1,\n" +
							"          -- Equipe 2\n" + 
							"          M.FK_TEAM2 AS FK_TEAM2,\n" +
							"          T2.CODPAY AS EQUIPE2,\n" + 
							"          T2.NAME AS LIB_EQUIPE2,\n" + 
							"          MS.SCORE1 AS SCORE1,\n" + 
							"          MS.SCORE2 AS SCORE2,\n" + 
							"          MS.TAB1 AS TAB1,\n" + 
							"          MS.TAB2 AS TAB2,\n" + 
							"          (CASE\n" + 
							"              WHEN MS.SCORE1 is null OR MS.SCORE2 is null THEN NULL\n" + 
							"              WHEN (MS.SCORE1 > MS.SCORE2) THEN 1\n" + 
							"              WHEN (MS.SCORE1 < MS.SCORE2) THEN 2\n" + 
							"              ELSE 0\n" + 
							"           END)\n" + 
							"             AS RES\n" + 
							"    FROM " + TABLE_FOOT_MATCH + " M\n" + 
							"    LEFT JOIN " + TABLE_MATCH_SCORE + " MS "+
							" ON MS.CODE_MATCH = M.CODE_MATCH AND MS.FK_USER = " + RESULTATS_OFFICIELS + "\n" + 
							"    JOIN " + TABLE_TEAM + " T1 ON T1.CODE = M.FK_TEAM1\n" + 
							"    JOIN " + TABLE_TEAM + " T2 ON T2.CODE = M.FK_TEAM2\n" +
							"    WHERE M.TYPE_MATCH = 1" +
							"      \n" +
							"   ORDER BY MS.FK_USER, MS.CODE_MATCH";
	
	// V_GROUPE_CLASSEMENT classé + rang
	private static final String CREATE_VIEW_V_GROUPE_CLASSEMENT = "CREATE VIEW " + VIEW_V_GROUPE_CLASSEMENT + " AS " +
							"select cg.*, P.NOMPAY as LIB_EQUIPE_EN, cg.PTS*10000 + cg.DB*100 + cg.BM as rank\n" +
							"from \n" +
							"(   \n" +
							"    select c.CODE_GROUPE, c.codpay, c.lib_equipe, c.ctx_equipe \n" +
							"    , sum(c.m) M, sum(c.v) V, sum(c.n) N, sum(c.D) D \n" +
							"    , sum(c.bm) BM, sum(c.be) BE, sum(c.db) DB \n" +
							"    , sum(c.PTS) PTS\n" +
							"    from \n" +
							"    (                 \n" + 
							"        SELECT    P.CODE_GROUPE AS CODE_GROUPE,\n" + 
							"                  P.CODPAY AS CODPAY,\n" + 
							"                  P.NAME AS LIB_EQUIPE,\n" + 
							"                  P.CTX AS CTX_EQUIPE,\n" + 
							"                  R.SCORE1 AS BM,\n" + 
							"                  R.SCORE2 AS BE,\n" + 
							"                  (R.SCORE1 - R.SCORE2) AS DB,\n" + 
							"                  (CASE\n" + 
							"                      WHEN R.RES is null OR R.RES = -1 THEN 0\n" + 
							"                      ELSE 1\n" + 
							"                   END)\n" + 
							"                     AS M,       \n" + 
							"                  (case when r.res=1 then 1 else 0 end) as V ,\n" + 
							"                  (case when r.res=0 then 1 else 0 end) as N ,\n" + 
							"                  (case when r.res=2 then 1 else 0 end) as D ,\n" + 
							"                  (case r.res when 1 then 3 when 0 then 1 else 0 end) as PTS                 \n" + 
							"                  -- , R.FK_USER AS FK_USER\n" + 
							"             FROM " + TABLE_TEAM + " P\n" + 
							"             LEFT JOIN " + VIEW_V_MATCH_SCORE_INT + " R ON P.CODPAY = R.EQUIPE1 \n" + 
							"             WHERE P.CODE_GROUPE is not null     \n" + 
							"        UNION ALL\n" + 
							"        SELECT    P.CODE_GROUPE AS CODE_GROUPE,\n" + 
							"                  P.CODPAY AS CODPAY,\n" + 
							"                  P.NAME AS LIB_EQUIPE,\n" + 
							"                  P.CTX AS CTX_EQUIPE,\n" + 
							"                  R.SCORE2 AS BM,\n" + 
							"                  R.SCORE1 AS BE,\n" + 
							"                  (R.SCORE2 - R.SCORE1) AS DB,\n" +
							"                  (CASE\n" + 
							"                      WHEN R.RES is null OR R.RES = -1 THEN 0\n" + 
							"                      ELSE 1\n" + 
							"                   END)\n" + 
							"                     AS M,\n" + 
							"                  \n" + 
							"                  (case when r.res=2 then 1 else 0 end) as V,\n" + 
							"                  (case when r.res=0 then 1 else 0 end) as N,\n" + 
							"                  (case when r.res=1 then 1 else 0 end) as D,\n" + 
							"                  (case r.res when 2 then 3 when 0 then 1 else 0 end) as PTS\n" + 
							"                  -- , R.FK_USER AS FK_USER\n" + 
							"             FROM " + TABLE_TEAM + " P\n" + 
							"             LEFT JOIN " + VIEW_V_MATCH_SCORE_INT + " R ON P.CODPAY = R.EQUIPE2 \n" + 
							"             WHERE P.CODE_GROUPE is not null     \n" + 
							"    ) c \n" + 
							"    group by c.CODE_GROUPE, c.CODPAY, c.lib_equipe\n" + 
							") cg left join ALL_PAYS P on cg.CODPAY = P.CODPAY \n" + 
							"-- where cg.fk_user is not null\n" + 
							"order by cg.CODE_GROUPE, rank desc, cg.ctx_equipe";
	
	// V_GROUPE_CLASSEMENT_POSITION (position all teams)
	private static final String CREATE_VIEW_V_GROUPE_CLASSEMENT_POSITION = "CREATE VIEW " + VIEW_V_GROUPE_CLASSEMENT_POSITION + " AS " +										 
							"SELECT    CG.CODE_GROUPE AS CODE_GROUPE,\n" + 
							"          CG.CODPAY AS CODPAY,\n" + 
							"          CG.LIB_EQUIPE AS LIB_EQUIPE,\n" + 
							"          count(0) AS POSITION,\n" + 
							"          -- CG.FK_USER AS FK_USER,\n" + 
							"          CG.RANK AS RANK\n" + 
							"     FROM " + VIEW_V_GROUPE_CLASSEMENT + " CG\n" + 
							"           JOIN " + VIEW_V_GROUPE_CLASSEMENT + " CG2\n" + 
							"              ON (CG.CODE_GROUPE = CG2.CODE_GROUPE\n" + 
							"                   AND CG.RANK <= CG2.RANK\n" + 
							"                   AND ( CASE WHEN CG.RANK = CG2.RANK\n" + 
							"                           THEN CG2.CODPAY\n" + 
							"                           ELSE CG.CODPAY\n" + 
							"                           END) <= CG.CODPAY\n" + 
							"                 )\n" + 
							"   GROUP BY CG.CODE_GROUPE,\n" + 
							"            CG.CODPAY,\n" + 
							"            CG.LIB_EQUIPE,            \n" + 
							"            CG.RANK\n" + 
							"   ORDER BY CG.CODE_GROUPE,\n" + 
							"            CG.RANK desc,\n" + 
							"            CG.CODPAY,\n" + 
							"            CG.LIB_EQUIPE ";
	
	// V_GROUPE_POSITION_PAYS ("officialisation" des pays dans les groupes + ordre)
	private static final String CREATE_VIEW_V_GROUPE_POSITION_PAYS = "CREATE VIEW " + VIEW_V_GROUPE_POSITION_PAYS + " AS " + 
							"SELECT (CP.POSITION || CP.CODE_GROUPE) AS POS_GROUPE,\n" +
							"          CP.CODPAY AS CODPAY,\n" + 
							"          CP.LIB_EQUIPE AS LIB_EQUIPE          \n" + 
							"     FROM " + VIEW_V_GROUPE_CLASSEMENT_POSITION + " CP\n" +
							"    WHERE (CP.POSITION < 4)\n" + 
							"   ORDER BY CP.CODE_GROUPE, CP.POSITION;       ";
	
	// Query V_MATCH_SCORE_OJ : tous les matches avec les scores d'un participant (paramètre)
	public static final String V_MATCH_SCORE_OJ = 	
		       "SELECT M.CODE_MATCH AS CODE_MATCH, \n" +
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
		       "                         FROM " + ProjectSQLiteManager.TABLE_FOOT_MATCH + " M \n"+
		       "                         LEFT OUTER JOIN " + ProjectSQLiteManager.TABLE_MATCH_SCORE + " MS \n" + 
		       "                           on (M.CODE_MATCH = MS.CODE_MATCH and (MS.FK_USER = ?  or MS.FK_USER is null))\n" + 
      	       "                        ORDER BY M.FK_CODE_COMP, M.ID_GAME_WEEK, M.CODE_MATCH";
								
	
	// Specific constructor
	public ProjectSQLiteManager(Context context, String name,
							    SQLiteDatabase.CursorFactory factory, int version)	
	{
		// All four arguments go unchanged to SQLiteManager.
		super			(context, name, factory, version);		
	}
	
	/**
	 * Builds all 22 tables, then seeds LANGUE, ALL_PAYS and the three F1 reference tables. Views
	 * are not created here: onOpen creates them while firstTime is set. No foreign keys are
	 * declared, so the order of the table statements does not matter to SQLite. CREATE_HASH_DATA
	 * has no IF NOT EXISTS, so this method throws if HASH_DATA already exists in the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)	
	{		
		// Tables holding languages, the user info row, the send status, and the two per-table
		// version and hash stores.
		db.execSQL(CREATE_TABLE_LANGUE);
		db.execSQL(CREATE_TABLE_USER_INFO);		
		db.execSQL(CREATE_TABLE_DATA_TO_SEND_STATUS);
		db.execSQL(CREATE_NUMVER_REF);
		db.execSQL(CREATE_HASH_DATA);
		
		// Football and squad tables. FOOT_MATCH, MATCH_SCORE and TEAM are the ones the views read,
		// directly or through another view.
		db.execSQL(CREATE_ACCESS_PRONO);
		db.execSQL(CREATE_TABLE_PARTICIPANTS);
		db.execSQL(CREATE_TABLE_SQUAD);
		db.execSQL(CREATE_TABLE_USER_SQUAD);
		db.execSQL(CREATE_TABLE_TOP6);
		db.execSQL(CREATE_TABLE_GROUPE);
		db.execSQL(CREATE_TABLE_TEAM);
		db.execSQL(CREATE_TABLE_ALL_PAYS);
		// Each of the six views reads FOOT_MATCH and MATCH_SCORE, either directly or through
		// V_MATCH_SCORE or V_MATCH_SCORE_INT.
		db.execSQL(CREATE_TABLE_FOOT_MATCH);
		db.execSQL(CREATE_TABLE_MATCH_SCORE);		
		db.execSQL(CREATE_TABLE_USER_SQUAD_CLASSEMENT);
		db.execSQL(CREATE_TABLE_USER_SQUAD_CLASSEMENT_WEEK);
		db.execSQL(CREATE_TABLE_FOOT_COMPETITION_CLASSEMENT_PO);
		// F1 sheets
		db.execSQL(CREATE_TABLE_F1_GP);
		// F1 tables. GP, PILOTE and ECURIE are seeded below, while F1_PRONO starts empty.
		db.execSQL(CREATE_TABLE_F1_PRONO);
		db.execSQL(CREATE_TABLE_F1_PILOTE);
		db.execSQL(CREATE_TABLE_F1_ECURIE);
		
		
		// data load				
		String[] toInsert = new String[] { "CODLAN", "LIBLAN" };
		// Labels are read through DefaultApplication.getContext() rather than the context given to
		// the constructor, so that application context must be usable when the database is first
		// created. db.insert returns -1 for a row it cannot insert instead of throwing, and these
		// return values go unchecked, so a failing row is skipped and the rest still go in.
		db.insert(ProjectSQLiteManager.TABLE_LANGUE, null, toContentValues(toInsert, "FR", DefaultApplication.getContext().getString(R.string.language_fr)));
		db.insert(ProjectSQLiteManager.TABLE_LANGUE, null, toContentValues(toInsert, "EN", DefaultApplication.getContext().getString(R.string.language_en)));
		db.insert(ProjectSQLiteManager.TABLE_LANGUE, null, toContentValues(toInsert, "ES", DefaultApplication.getContext().getString(R.string.language_es)));
		db.insert(ProjectSQLiteManager.TABLE_LANGUE, null, toContentValues(toInsert, "NL", DefaultApplication.getContext().getString(R.string.language_nl)));
		db.insert(ProjectSQLiteManager.TABLE_LANGUE, null, toContentValues(toInsert, "DE", DefaultApplication.getContext().getString(R.string.language_de)));
		
		// data load		
		toInsert = new String[] { "CODPAY", "NOMPAY" };
		// Country rows keyed by a three-letter CODPAY. Since CODPAY is the primary key, a repeated
		// code would make that insert return -1 and keep the first name.
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ALB", "Albania"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "DZA", "Algeria"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ASM", "American Samoa"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "AND", "Andorra"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "AGO", "Angola"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "AIA", "Anguilla"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ATA", "Antarctica"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ARG", "Argentina"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ARM", "Armenia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ABW", "Aruba"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "AUS", "Australia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "AUT", "Austria"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "AZE", "Azerbaijan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BHS", "Bahamas"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BHR", "Bahrain"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BGD", "Bangladesh"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BRB", "Barbados"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BLR", "Belarus"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BEL", "Belgium"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BLZ", "Belize"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BEN", "Benin"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BMU", "Bermuda"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BTN", "Bhutan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BOL", "Bolivia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BIH", "Bosnia and Herzegovina"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BWA", "Botswana"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BRA", "Brazil"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "VGB", "British Virgin Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BRN", "Brunei"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BGR", "Bulgaria"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BFA", "Burkina Faso"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BDI", "Burundi"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KHM", "Cambodia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CMR", "Cameroon"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CAN", "Canada"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CPV", "Cape Verde"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CYM", "Cayman Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CAF", "Central African Republic"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CHL", "Chile"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CHN", "China"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "COL", "Colombia"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "COM", "Comoros"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "COK", "Cook Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CRI", "Costa Rica"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "HRV", "Croatia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CUB", "Cuba"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CUW", "Curacao"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CYP", "Cyprus"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CZE", "Czech Republic"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "COD", "Democratic Republic of Congo"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "DNK", "Denmark"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "DJI", "Djibouti"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "DMA", "Dominica"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "DOM", "Dominican Republic"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TLS", "East Timor"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ECU", "Ecuador"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "EGY", "Egypt"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SLV", "El Salvador"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GNQ", "Equatorial Guinea"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ERI", "Eritrea"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "EST", "Estonia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ETH", "Ethiopia"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "FLK", "Falkland Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "FRO", "Faroe Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "FJI", "Fiji"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "FIN", "Finland"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "FRA", "France"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PYF", "French Polynesia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GAB", "Gabon"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GMB", "Gambia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GEO", "Georgia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GER", "Germany"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GHA", "Ghana"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GIB", "Gibraltar"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GRC", "Greece"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GRL", "Greenland"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GLP", "Guadeloupe"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GUM", "Guam"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GTM", "Guatemala"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GIN", "Guinea"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GNB", "Guinea-Bissau"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "GUY", "Guyana"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "HTI", "Haiti"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "HND", "Honduras"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "HKG", "Hong Kong"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "HUN", "Hungary"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ISL", "Iceland"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "IND", "India"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "IDN", "Indonesia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "IRN", "Iran"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "IRQ", "Iraq"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "IRL", "Ireland"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "IMN", "Isle of Man"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ISR", "Israel"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ITA", "Italy"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CIV", "Ivory Coast"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "JAM", "Jamaica"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "JPN", "Japan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "JOR", "Jordan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KAZ", "Kazakhstan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KEN", "Kenya"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KIR", "Kiribati"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "XKX", "Kosovo"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KWT", "Kuwait"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KGZ", "Kyrgyzstan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LAO", "Laos"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LVA", "Latvia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LBN", "Lebanon"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LSO", "Lesotho"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LBR", "Liberia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LBY", "Libya"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LIE", "Liechtenstein"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LTU", "Lithuania"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LUX", "Luxembourg"));	
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MAC", "Macau"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MKD", "Macedonia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MDG", "Madagascar"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MWI", "Malawi"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MYS", "Malaysia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MDV", "Maldives"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MLI", "Mali"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MLT", "Malta"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MHL", "Marshall Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MRT", "Mauritania"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MUS", "Mauritius"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MEX", "Mexico"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "FSM", "Micronesia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MDA", "Moldova"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MCO", "Monaco"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MNG", "Mongolia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MNE", "Montenegro"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MSR", "Montserrat"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MAR", "Morocco"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MOZ", "Mozambique"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MMR", "Myanmar [Burma]"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NAM", "Namibia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NRU", "Nauru"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NPL", "Nepal"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NLD", "Netherlands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NCL", "New Caledonia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NZL", "New Zealand"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NIC", "Nicaragua"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NER", "Niger"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NGA", "Nigeria"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NIU", "Niue"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NFK", "Norfolk Island"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PRK", "North Korea"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MNP", "Northern Mariana Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NOR", "Norway"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "OMN", "Oman"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PAK", "Pakistan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PLW", "Palau"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PAN", "Panama"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PNG", "Papua New Guinea"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PRY", "Paraguay"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PER", "Peru"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PHL", "Philippines"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PCN", "Pitcairn Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "POL", "Poland"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PRT", "Portugal"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "PRI", "Puerto Rico"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "QAT", "Qatar"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "COG", "Republic of the Congo"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "REU", "Reunion"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ROU", "Romania"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "RUS", "Russia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "RWA", "Rwanda"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "BLM", "Saint Barthélemy"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SHN", "Saint Helena"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KNA", "Saint Kitts and Nevis"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LCA", "Saint Lucia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "MAF", "Saint Martin"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SPM", "Saint Pierre and Miquelon"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "VCT", "Saint Vincent and the Grenadines"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "WSM", "Samoa"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SMR", "San Marino"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "STP", "Sao Tome and Principe"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SAU", "Saudi Arabia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SEN", "Senegal"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SRB", "Serbia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SYC", "Seychelles"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SLE", "Sierra Leone"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SGP", "Singapore"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SVK", "Slovakia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SVN", "Slovenia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SLB", "Solomon Islands"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SOM", "Somalia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ZAF", "South Africa"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "KOR", "South Korea"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SSD", "South Sudan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ESP", "Spain"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "LKA", "Sri Lanka"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SDN", "Sudan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SUR", "Suriname"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SWZ", "Swaziland"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SWE", "Sweden"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "CHE", "Switzerland"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SYR", "Syria"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TWN", "Taiwan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TJK", "Tajikistan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TZA", "Tanzania"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "THA", "Thailand"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TGO", "Togo"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TKL", "Tokelau"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TTO", "Trinidad and Tobago"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TUN", "Tunisia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TUR", "Turkey"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TKM", "Turkmenistan"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "TUV", "Tuvalu"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "UGA", "Uganda"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "UKR", "Ukraine"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ARE", "United Arab Emirates"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "USA", "United States"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "URY", "Uruguay"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "UZB", "Uzbekistan"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "VUT", "Vanuatu"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "VAT", "Vatican"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "VEN", "Venezuela"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "VNM", "Vietnam"));		
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ESH", "Western Sahara"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "YEM", "Yemen"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ZMB", "Zambia"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ZWE", "Zimbabwe"));
		
		// Scotland, England, Wales and Northern Ireland are added after the alphabetical run. A
		// TEAM row must use one of these exact codes in CODPAY for V_GROUPE_CLASSEMENT to find its
		// name in ALL_PAYS.
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "SCO", "Scotland"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "ENG", "England"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "WAL", "Wales"));
		db.insert(ProjectSQLiteManager.TABLE_ALL_PAYS, null, toContentValues(toInsert, "NIR", "North Ireland"));
		
		// F1 DATA
		toInsert = new String[] { "ID_GP", "DATE_GP", "CODPAY", "WINNER" };
		// In these race rows, WINNER holds a driver number that matches an ID_PILOTE seeded below.
		// DATE_GP is TEXT with the day first, so ordering by that column gives text order, not
		// calendar order.
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_AUS", "16/03/2014", "AUS", "6"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_MAL", "30/03/2014", "MAL", "44"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_BAH", "06/04/2014", "BAH", "44"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_CHI", "20/04/2014", "CHI", "44"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_ESP", "11/05/2014", "ESP", "44"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_MON", "25/05/2014", "MON", "6"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_CAN", "08/06/2014", "CAN", "3"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_AUT", "22/06/2014", "AUT", "6"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_GB", "06/07/2014", "GB", "44"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_GER", "20/07/2014", "GER", "6"));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_HON", "27/07/2014", "HON", "3"));
		// From this row on, WINNER gets empty text, which the NOT NULL constraint accepts where a
		// NULL would be rejected.
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_BEL", "24/08/2014", "BEL", ""));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_ITA", "07/09/2014", "ITA", ""));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_SIN", "21/09/2014", "SIN", ""));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_JAP", "05/10/2014", "JAP", ""));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_RUS", "12/10/2014", "RUS", ""));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_USA", "02/11/2014", "USA", ""));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_BRA", "09/11/2014", "BRA", ""));
		db.insert(ProjectSQLiteManager.TABLE_F1_GP, null, toContentValues(toInsert, "GP_ABU", "23/11/2014", "ABU", ""));
		
		toInsert = new String[] { "ID_ECURIE", "NOM_ECURIE" };		
		// Eleven rows keyed by ID_ECURIE. The code MAR here is unrelated to the ALL_PAYS row with
		// the same text, as this class never joins the two tables.
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "MER", "Mercedes"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "RB", "Red Bull"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "FER", "Ferrari"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "WIL", "Williams"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "FI", "Force India"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "MCL", "McLaren"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "TR", "Toro Rosso"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "LOT", "Lotus"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "MAR", "Marussia"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "SAU", "Sauber"));
		db.insert(ProjectSQLiteManager.TABLE_F1_ECURIE, null, toContentValues(toInsert, "CAT", "Caterham"));
		
		toInsert = new String[] { "ID_PILOTE", "NOM_PILOTE", "ID_ECURIE" };
		// Twenty-two driver rows keyed by their number as text, two per ecurie code above. As
		// TEXT, these ids sort as '1', '10', '11' and so on, not numerically.
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "6", "Nico Rosberg", "MER"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "44", "Lewis Hamilton", "MER"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "3", "Daniel Ricciardo", "RB"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "14", "Fernando Alonso", "FER"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "77", "Valtteri Bottas", "WIL"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "1", "Sebastian Vettel", "RB"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "27", "Nico Hulkenberg", "FI"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "22", "Jenson Button", "MCL"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "19", "Felipe Massa", "WIL"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "20", "Kevin Magnussen", "MCL"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "11", "Sergio Perez", "FI"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "7", "Kimi Räikkönen", "FER"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "25", "Jean-Eric Vergne", "TR"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "8", "Romain Grosjean", "LOT"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "26", "Daniil Kvyat", "TR"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "17", "Jules Bianchi", "MAR"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "99", "Adrian Sutil", "SAU"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "9", "Marcus Ericsson", "CAT"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "13", "Pastor Maldonado", "LOT"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "21", "Esteban Gutierrez", "SAU"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "4", "Max Chilton", "MAR"));
		db.insert(ProjectSQLiteManager.TABLE_F1_PILOTE, null, toContentValues(toInsert, "10", "Kamui Kobayashi", "CAT"));
		
	}

	/**
	 * Drops and recreates the six views only while firstTime is true, then clears the flag so
	 * later calls skip the work. The CREATE VIEW strings have no IF NOT EXISTS, so the drops must
	 * come first. Rebuilding also makes each stored view match the current SQL text in this class.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// views are dropped and recreated once, to keep them up to date
		if (firstTime) {
			// DROP VIEW IF EXISTS does nothing when a view is absent, as in a freshly created
			// file, so this sequence runs the same on new and existing databases.
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_MATCH_SCORE + ";");
			// V_FOOT_COMPETITION_CLASSEMENT sorts each competition by PTS, then V, DB and BM, all
			// descending. A row whose TYPE_MATCH is the literal 'ZZZ' counts toward M even with a
			// null RES, while other rows count only once RES holds a result. The
			// RESULTATS_OFFICIELS value was concatenated into the SQL text when the class loaded,
			// so reassigning that public field later does not change any view.
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_FOOT_COMPETITION_CLASSEMENT + ";");
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_MATCH_SCORE_INT + ";");
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_GROUPE_CLASSEMENT + ";");
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_GROUPE_CLASSEMENT_POSITION + ";");
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_V_GROUPE_POSITION_PAYS + ";");
			// Creation follows dependencies. V_MATCH_SCORE comes before
			// V_FOOT_COMPETITION_CLASSEMENT, which reads it. V_MATCH_SCORE_INT comes before
			// V_GROUPE_CLASSEMENT, which reads it. The position view is built on
			// V_GROUPE_CLASSEMENT, and the country view on the position view. Keep that order when
			// adding or moving a view.
			db.execSQL(CREATE_VIEW_V_MATCH_SCORE);	
			// WARNING view below uses "V_MATCH_SCORE", it must be created after	
			db.execSQL(CREATE_VIEW_V_FOOT_COMPETITION_CLASSEMENT);		
			// Reads only tables, so it only needs to exist before V_GROUPE_CLASSEMENT.
			db.execSQL(CREATE_VIEW_V_MATCH_SCORE_INT);
			// A team with no joined result gets M 0 and PTS 0. If all its joined rows have null
			// scores, SUM over only nulls gives a NULL BM and DB, and so a NULL rank. Such teams
			// sort after the ranked ones, because SQLite orders NULL lowest.
			db.execSQL(CREATE_VIEW_V_GROUPE_CLASSEMENT);
			// Each row is compared with every row of its own group. As long as CODPAY values
			// within a group are distinct, positions run 1, 2, 3 and onward with no gaps or
			// repeats.
			db.execSQL(CREATE_VIEW_V_GROUPE_CLASSEMENT_POSITION);
			// Created last because it reads V_GROUPE_CLASSEMENT_POSITION.
			db.execSQL(CREATE_VIEW_V_GROUPE_POSITION_PAYS);
			
			// Cleared only after all twelve statements above succeed. If one throws, the flag
			// stays set and a later onOpen call repeats the whole drop-and-create sequence.
			firstTime = false;
		}
		
	} 
	

	
	/**
	 * Uses neither oldVersion nor newVersion: every call drops all 22 tables and rebuilds them
	 * through onCreate. Every local row is lost, including user info, scores, squads and the send
	 * status, and only the seed rows come back. Views are not dropped here; they keep their
	 * definitions until onOpen rebuilds them, which happens only while firstTime is set.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		
		// With no foreign keys declared, the drop order is free. IF EXISTS lets this run on a file
		// that lacks some of these tables.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_INFO + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA_TO_SEND_STATUS + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCESS_PRONO + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MATCH_SCORE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_SQUAD_CLASSEMENT_WEEK + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_SQUAD_CLASSEMENT + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOOT_COMPETITION_CLASSEMENT_PO + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOOT_MATCH + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOP6 + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEAM + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALL_PAYS + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_SQUAD + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUAD + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARTICIPANTS + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NUMVER_REF + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HASH_DATA + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_F1_PRONO + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_F1_GP + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_F1_PILOTE + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_F1_ECURIE + ";");
		
		// Recreates the tables and reinserts languages, countries and F1 rows. CREATE_HASH_DATA,
		// which has no IF NOT EXISTS, succeeds here because HASH_DATA was dropped just above.
		onCreate(db);
	}

	
}
