package org.project.trunks.user;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldType;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.manager.ResourceManager;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.Translation;
import org.project.trunks.webform.EditList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;
import org.xml.sax.InputSource;

/**
 * Session of a web user: identity, language and translations, custom params (#xxx# keys), the
 * navigation history (logic in HistoryManager) and the access checks. The access checks and the
 * mergeData hooks are permissive defaults that a project subclass overrides.
 * <br>The login creates it, sets it as session attribute "Session" and registers it in the
 * SessionManager.
 */
public class GenericUserSession implements IGenericUserSession {

	private static final Log log = LogFactory.getLog(GenericUserSession.class);

	/** Translations file, an XML whose elements carry one attribute per language : &lt;LBL_YES FR="Oui" EN="Yes"/&gt; */
	public static final String TRANSLATION_FILE = "translation.xml";

	/** Request parameter and cookie holding the chosen language. */
	public static final String LANGUAGE_PARAM = "LANGUAGE";

	/** Comparison operators of the criteria, longest first when they start at the same place. */
	protected static final String[] CRITERIA_OPERATORS = {"#contains#", "#startsWith#", "!=", "<>", ">=", "<=", "==", "=", ">", "<"};

	protected String sessionID;
	protected String login;
	protected String ID_User;
	protected String profile;
	protected String language;
	protected List<NavigationItem> history = new ArrayList<NavigationItem>();
	protected Hashtable<String, String> hsCustomParams = new Hashtable<String, String>();
	protected Hashtable<String, String> hsTranslation = new Hashtable<String, String>();
	protected LabelValueBean[] criteria = new LabelValueBean[] {};

	/**
	 * The language is taken from the request locale (upper case, FR by default).
	 */
	public GenericUserSession(HttpServletRequest request, String login, String ID_User, String profile) {
		this.sessionID = request.getSession().getId();
		this.login = login;
		this.ID_User = ID_User;
		this.profile = profile;
		this.language = StringUtilities.getEString(request.getLocale() == null ? null : request.getLocale().getLanguage(), "FR").toUpperCase();
		readTranslations();
	}

	/**
	 * Id of the HTTP session, the key of the SessionManager.
	 */
	public String getSessionID() {
		return sessionID;
	}

	public String getLogin() {
		return login;
	}

	public String getID_User() {
		return ID_User;
	}

	public String getProfile() {
		return profile;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isConnected() {
		return !StringUtilities.getNString(login).equals("");
	}

	public Hashtable<String, String> getHsCustomParams() {
		return hsCustomParams;
	}

	/**
	 * Criteria applied to the objects read from the XML definitions (label = attribute, value = expected value).
	 */
	public LabelValueBean[] getCriteria() {
		return criteria;
	}

	/**
	 * Key of the user's entries in the web form cache.
	 */
	public String getUserCacheWebFormPK() {
		return StringUtilities.getEString(ID_User, login);
	}

	//--------------------------------------------------o
	// Langue et traductions
	//-------------------------------------------------->

	/**
	 * (Re)lit les traductions de la langue courante, sauf si la propriete
	 * 'trunks.disable-read-translations' est vraie. Un fichier absent laisse la table vide.
	 */
	protected void readTranslations() {
		hsTranslation = new Hashtable<String, String>();
		if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty("trunks.disable-read-translations"), false))
			return;
		try (InputStream is = ResourceManager.getResource("xml" + File.separator + TRANSLATION_FILE)) {
			if (is == null) {
				log.debug("<<<< GenericUserSession.readTranslations - no " + TRANSLATION_FILE);
				return;
			}
			Translation translation = new Translation();
			translation.readXmlFile(new InputSource(is), language);
			hsTranslation = translation.getHsTranslation();
		} catch (Exception e) {
			log.warn("<<<< GenericUserSession.readTranslations(" + language + ") - " + e.getMessage());
		}
	}

	/**
	 * Changes the language and reloads the translations.
	 */
	public void setLanguage(String language) {
		this.language = StringUtilities.getNString(language).toUpperCase();
		readTranslations();
	}

	/**
	 * Set or get the language : the request parameter LANGUAGE sets it and is kept in a cookie;
	 * without the parameter, the cookie gives it back.
	 */
	public void gestLanguage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		RequestManager requestManager = new RequestManager(request);
		String lang = StringUtilities.getNString(requestManager.getParameter(LANGUAGE_PARAM));
		if (!lang.equals("")) {
			Cookie cookie = new Cookie(LANGUAGE_PARAM, lang);
			cookie.setMaxAge(365 * 24 * 3600);
			response.addCookie(cookie);
		} else if (requestManager.getCookie(LANGUAGE_PARAM) != null) {
			lang = StringUtilities.getNString(requestManager.getCookie(LANGUAGE_PARAM).getValue());
		}
		if (!lang.equals("") && !lang.equalsIgnoreCase(language)) {
			log.debug("<<<< GenericUserSession.gestLanguage - language = '" + lang + "'");
			setLanguage(lang);
		}
	}

	/**
	 * @return the translation, or the key itself when there is none
	 */
	public String getTranslation(String key) {
		return getTranslation(key, StringUtilities.getNString(key));
	}

	/**
	 * @return the translation, or defaultValue when there is none
	 */
	public String getTranslation(String key, String defaultValue) {
		String value = key == null ? null : hsTranslation.get(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * Translation through the session of the request; the key itself without session.
	 */
	public static String getTranslation(HttpServletRequest request, String key) {
		GenericUserSession session = SessionManager.getInstance().getSession(request);
		return session != null ? session.getTranslation(key) : StringUtilities.getNString(key);
	}

	//--------------------------------------------------o
	// Historique de navigation (voir HistoryManager)
	//-------------------------------------------------->

	public void push(NavigationItem navItem) {
		HistoryManager.push(history, navItem);
	}

	public List<NavigationItem> getHistory() {
		return history;
	}

	public String peek(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return HistoryManager.peek(history, request, response);
	}

	public String pop(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return HistoryManager.pop(history, request, response);
	}

	public WebForm getCurrentWebForm(HttpServletRequest request) {
		return HistoryManager.getCurrentWebForm(history, request);
	}

	public IPage getCurrentPage(HttpServletRequest request) {
		return HistoryManager.getCurrentPage(history, request);
	}

	public void resetHistory(HttpServletRequest request) {
		HistoryManager.resetHistory(history, request);
	}

	/**
	 * Unwinds the history to the CURRENT_HISTORY_POS of the request.
	 * @return true : the request can be processed
	 */
	public boolean gestNavigationForCurrentWebForm(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HistoryManager.gestNavigationForCurrentWebForm(history, request, response);
		return true;
	}

	public boolean gestNavigationForCurrentWebForm(WebForm webform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HistoryManager.gestNavigationForCurrentWebForm(webform, history, request, response);
		return true;
	}

	/**
	 * @return the JSP page of the top of the history, null when it is empty
	 */
	public String getHistoryTopPage() {
		IPage page = history.size() > 0 ? history.get(history.size() - 1).getIPage() : null;
		return page == null ? null : page.getJspPage();
	}

	/**
	 * Nouvelle navigation depuis le menu : l'historique et la page courante sont vides.
	 */
	public void initWhenMenu(HttpServletRequest request) {
		resetHistory(request);
		request.getSession().setAttribute("CURRENT_ID_WEBFORM", "");
		request.getSession().setAttribute("CURRENT_WEBFORM", null);
	}

	//--------------------------------------------------o
	// Droits d'acces
	//-------------------------------------------------->

	/**
	 * Access to the application : a connected user.
	 */
	public boolean hasAccess() {
		return isConnected();
	}

	/**
	 * @param context the action asking for the access (e.g. "ListServlet.save")
	 * @throws UserException when the user has no access
	 */
	public void gestAccess(String context) throws Exception {
		if (!hasAccess()) {
			log.warn("<<<< GenericUserSession.gestAccess(" + context + ") - no access for '" + login + "'");
			throw new UserException(context, getTranslation("MSG_NO_ACCESS", "Access denied"));
		}
	}

	/**
	 * A web form without PROFILE is open to all; otherwise the user profile must be in its list
	 * (separated by ',' or ';').
	 */
	public boolean hasWebFormAccess(HttpServletRequest request, WebForm webform) {
		String webformProfiles = webform == null ? "" : StringUtilities.getNString(webform.getProfile()).trim();
		if (webformProfiles.equals(""))
			return true;
		for (String p : webformProfiles.split("[,;]")) {
			if (p.trim().equals(StringUtilities.getNString(profile)))
				return true;
		}
		return false;
	}

	public boolean hasWebFormAccess(HttpServletRequest request, WebForm webform, TRow trow, int colNb) {
		return hasWebFormAccess(request, webform);
	}

	/**
	 * @param newAccess the access asked for; the default ignores it
	 */
	public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, String newAccess) {
		return hasWebFormAccessRW(request, webform);
	}

	public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform) {
		return hasWebFormAccess(request, webform);
	}

	public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow) {
		return hasWebFormAccessRW(request, webform);
	}

	public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow, int colNb) {
		Field field = (trow != null && colNb >= 0 && colNb < trow.getFields().length) ? trow.getField(colNb) : null;
		return hasWebFormAccessRW(request, webform, trow, colNb, field);
	}

	public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow, Field field) {
		return hasWebFormAccessRW(request, webform, trow, -1, field);
	}

	/**
	 * Write access to a field : access to the row, the web form's field access, and the field's
	 * forceLabelIf expression (a matching one shows the field as a label).
	 */
	public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow, int colNb, Field field) {
		if (!hasWebFormAccessRW(request, webform, trow))
			return false;
		if (field == null)
			return true;
		if (webform != null && !webform.hasFieldAccessRW(field, trow))
			return false;
		String forceLabelIf = StringUtilities.getNString(field.getForceLabelIf());
		return forceLabelIf.equals("") || !isMatchingCriteria(forceLabelIf, webform, trow, this);
	}

	/**
	 * Row access checked in the database; the default grants it.
	 */
	public boolean hasWebFormAccessRW(WebForm webform, TRow trowCurent, Connection conn) {
		return true;
	}

	//--------------------------------------------------o
	// Criteres (visibleIf, forceLabelIf, WHERE_CLAUSE_CASE, filtre en memoire)
	//-------------------------------------------------->

	/**
	 * Evaluates an expression on a row : conditions "OPERAND OPERATOR OPERAND" joined by "&amp;&amp;".
	 * An operand is a field ID of the row (its value), #NULL# (empty value),
	 * a session keyword or custom param (#LOGIN#, #PROFILE#, #xxx#...) or a constant (quotes
	 * removed). Operators : = (==), != (&lt;&gt;), &lt;, &gt;, &lt;=, &gt;= (as numbers or dates of
	 * the field when possible), #contains# and #startsWith# (case-insensitive). A condition without
	 * operator is the boolean value of its operand.
	 * <br>Example : "STATUS = OPEN &amp;&amp; AMOUNT &gt; 100"
	 */
	public static boolean isMatchingCriteria(String expression, WebForm webform, TRow trow, GenericUserSession userSession) {
		for (String condition : StringUtilities.getNString(expression).split("&&")) {
			if (!isMatchingCondition(condition.trim(), trow, userSession))
				return false;
		}
		return true;
	}

	protected static boolean isMatchingCondition(String condition, TRow trow, GenericUserSession userSession) {
		String operator = null;
		int pos = -1;
		for (String op : CRITERIA_OPERATORS) {
			int i = condition.indexOf(op);
			if (i != -1 && (pos == -1 || i < pos)) {
				pos = i;
				operator = op;
			}
		}
		if (operator == null)
			return StringUtilities.stringToBoolean(getOperandValue(condition, trow, userSession));

		String left = condition.substring(0, pos).trim();
		Field field = trow == null ? null : trow.getField(left);
		String v1 = getOperandValue(left, trow, userSession);
		String v2 = getOperandValue(condition.substring(pos + operator.length()).trim(), trow, userSession);
		switch (operator) {
			case "#contains#":
				return v1.toUpperCase().contains(v2.toUpperCase());
			case "#startsWith#":
				return v1.toUpperCase().startsWith(v2.toUpperCase());
			case "=":
			case "==":
				return v1.equals(v2) || (!v1.equals("") && !v2.equals("") && compareValues(v1, v2, field) == 0);
			case "!=":
			case "<>":
				return !(v1.equals(v2) || (!v1.equals("") && !v2.equals("") && compareValues(v1, v2, field) == 0));
			case "<":
				return compareValues(v1, v2, field) < 0;
			case ">":
				return compareValues(v1, v2, field) > 0;
			case "<=":
				return compareValues(v1, v2, field) <= 0;
			default: // ">="
				return compareValues(v1, v2, field) >= 0;
		}
	}

	protected static String getOperandValue(String operand, TRow trow, GenericUserSession userSession) {
		if (operand.equals(Field.VALUE_NULL))
			return "";
		Field field = trow == null ? null : trow.getField(operand);
		if (field != null)
			return StringUtilities.getNString(field.getValue());
		if (operand.length() > 1 && operand.startsWith("#") && operand.endsWith("#"))
			return StringUtilities.getNString(new WebFieldHelper(userSession).replaceValue(operand, operand, "CRITERIA", null));
		if (operand.length() > 1 && (operand.startsWith("'") && operand.endsWith("'") || operand.startsWith("\"") && operand.endsWith("\"")))
			return operand.substring(1, operand.length() - 1);
		return operand;
	}

	/**
	 * Compares as dates for a DATE field, else as numbers when both are numbers, else as strings.
	 */
	protected static int compareValues(String v1, String v2, Field field) {
		if (field != null && FieldType.DATE.equals(field.getType()))
			return StringUtilities.compareDate(v1, v2, field.getFormatDate());
		try {
			return Double.compare(Double.parseDouble(v1.replace(',', '.')), Double.parseDouble(v2.replace(',', '.')));
		} catch (NumberFormatException e) {
			return v1.compareTo(v2);
		}
	}

	//--------------------------------------------------o
	// Hooks de WebFormDBManager.mergeData (a surcharger par le projet)
	//-------------------------------------------------->

	/**
	 * @return 0 : the row is left to the triggers (skipped), -1 : stop the following rows, other : update it
	 */
	public int preActionMergeDataUpdateRow(Connection connection, EditList editList, TRow trow) throws Exception {
		return 1;
	}

	/**
	 * @return false stops the following rows and the commit
	 */
	public boolean postActionMergeDataUpdateRow(Connection connection, EditList editList, TRow trow, int affectedRows) throws Exception {
		return true;
	}

	/**
	 * @return 0 : the row is left to the triggers, -1 : stop, other : insert it
	 */
	public int preActionMergeDataInsertRow(Connection connection, EditList editList, TRow trow) throws Exception {
		return 1;
	}

	public boolean postActionMergeDataInsertRow(Connection connection, EditList editList, TRow trow, int affectedRows) throws Exception {
		return true;
	}

	/**
	 * @return 0 : the row is left to the triggers (skipped), -1 : stop, other : delete it
	 */
	public int preActionMergeDataDeleteRow(Connection connection, EditList editList, TRow trow) throws Exception {
		return 1;
	}

	public boolean postActionMergeDataDeleteRow(Connection connection, EditList editList, TRow trow, int affectedRows) throws Exception {
		return true;
	}

	/**
	 * Called once all rows are treated.
	 * @return false : no commit
	 */
	public boolean postActionMergeData(Connection connection, EditList editList, int nbInserted, int nbUpdated, int nbDeleted) throws Exception {
		return true;
	}

}
