/*
 * Declares what a per-user session object offers the web layer. It covers navigation history
 * operations named like HistoryManager's static helpers, user identity, language, profile and
 * translations. It also covers access checks on web forms at form, row, column index and Field
 * level.
 */
package org.project.trunks.user;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.data.Field;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public interface IGenericUserSession {
    void push(NavigationItem param);

    List<NavigationItem> getHistory();

    public String peek(HttpServletRequest param, HttpServletResponse param2)
            throws Exception;

    public String pop(HttpServletRequest param, HttpServletResponse param2)
            throws Exception;

    public void gestAccess(String param)
            throws Exception;

    public String getProfile();

    public boolean hasAccess();

    String getTranslation(String param);

    String getTranslation(String param, String param2);

    public LabelValueBean[] getCriteria();

    /**
     * The overloads narrow the check from a whole form down to a row, a column index, or both.
     */
    public boolean hasWebFormAccess(HttpServletRequest request, WebForm webform);

    public boolean hasWebFormAccess(HttpServletRequest request, WebForm webform, TRow trow, int colNb);

    /**
     * The hasWebFormAccessRW overloads take the same targets plus, in one case, an access string.
     */
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, String newAccess);

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform);

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow);

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow, int colNb);

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow, Field field);

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webform, TRow trow, int colNb, Field field);

    /**
     * The only access check that takes a JDBC Connection instead of the request.
     */
    public boolean hasWebFormAccessRW(WebForm webform, TRow trowCurent, Connection conn);

    String getLanguage();

    String getLogin();

    String getID_User();

    boolean isConnected();

    WebForm getCurrentWebForm(HttpServletRequest param);

    IPage getCurrentPage(HttpServletRequest param);

    void resetHistory(HttpServletRequest param);

    /**
     * Returns boolean, unlike the void HistoryManager methods of the same name.
     */
    public boolean gestNavigationForCurrentWebForm(HttpServletRequest request, HttpServletResponse response) throws Exception;

    public boolean gestNavigationForCurrentWebForm(WebForm webform, HttpServletRequest request, HttpServletResponse response) throws Exception;

    String getHistoryTopPage();

    public void initWhenMenu(HttpServletRequest request);

    public String getUserCacheWebFormPK();

    public Hashtable getHsCustomParams();


}
