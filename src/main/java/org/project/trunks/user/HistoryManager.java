/*
 * Keeps a per-user navigation history as a list used as a stack, whose last element is the page
 * currently shown, and mirrors that stack into HTTP session attributes. push adds an item and
 * records its stack position on the page. pop lets a WebForm on top veto the back step, removes
 * the top, and renders the new top through getNavigation to get the JSP name. After a successful
 * pop, the removed page's session entries are cleared and CURRENT_ID_WEBFORM and CURRENT_WEBFORM
 * are republished. gestNavigationForCurrentWebForm pops repeatedly back to a position sent by the
 * browser. getWebFormCodeNavigationItem builds the session key for an item, and the store, lookup
 * and removal code all use that same key.
 */
package org.project.trunks.user;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.IWebForm;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.WebForm;

public class HistoryManager {

    private static final Log log = LogFactory.getLog(HistoryManager.class);

    /**
     * Appends navItem unless it equals the current top, so only consecutive duplicates are
     * skipped. Example: with history [A, B], pushing B keeps size 2, while pushing C gives [A, B,
     * C]. navItem must not be null, because equals and getIPage are called on it.
     */
    public static void push(List<NavigationItem> _history, NavigationItem navItem) {
        log.debug("<<<<<<< push history : "+_history.toString());
        log.debug("<<<<<<< push history : "+_history.size());
        if (_history.size() > 0) {
            NavigationItem navItemTop = _history.get(_history.size() - 1);
            if (navItem.equals(navItemTop)) {
                log.debug("<<<<<<< push >>>>> NOK - identique au precedent");
            } else {
                _history.add(navItem);
                log.debug("<<<<<<< push >>>>> OK - item : ["+navItem+"]");
            }
        } else {
            _history.add(navItem);
            log.debug("<<<<<<< push >>>>> OK - first item : ["+navItem+"]");
        }
        // Runs even when the push was skipped, so the new item's page receives the index of the
        // equal item already on top; in the examples that is 1 for B and 2 for C.
        if (navItem.getIPage()!=null)
            navItem.getIPage().setCurrentHistoryPos(_history.size() - 1);
    }

    /**
     * Renders the top item as an ordinary page, not first-in-popup, with no origin item.
     */
    public static String peek(List<NavigationItem> _history, HttpServletRequest request, HttpServletResponse response) throws Exception {
        return peek(_history, false, request, response, null);
    }

    /**
     * Reads the top without removing it. The list must be non-empty, otherwise get(-1) throws
     * IndexOutOfBoundsException. fromItem is passed on so the page can see which item the user
     * came back from.
     */
    public static String peek(List<NavigationItem> _history, boolean isFirstInPopup, HttpServletRequest request, HttpServletResponse response, NavigationItem fromItem) throws Exception {
        NavigationItem navItem = _history.get(_history.size() - 1);
        log.debug("<<<<<<< peek history : "+navItem);
        return getNavigation(navItem, isFirstInPopup, request, response, fromItem);
    }

    /**
     * Returns the JSP of the page that becomes current. It returns "NO_PAGE_TO_DISPATCH" when the
     * top page's prePop refuses, or when nothing is left after removal. On any failure while
     * removing or rendering, the removed item is appended back and the error is rethrown wrapped
     * in an Exception.
     */
    public static String pop(List<NavigationItem> _history, HttpServletRequest request, HttpServletResponse response) throws Exception {
        NavigationItem navItem = null;
        boolean _isFirstInPopup = false;
        String navigation;
        try {
            log.debug("<<<<<<< pop history : "+_history);
            if (_history.size() > 0) {
                NavigationItem navItemTop = _history.get(_history.size() - 1);
                // Only WebForm pages get a veto, and a false prePop returns before anything is
                // removed.
                if (navItemTop.getIPage() instanceof WebForm) {
                    boolean _return = ((WebForm)navItemTop.getIPage()).prePop(request, response);
                    if (!_return)
                        return "NO_PAGE_TO_DISPATCH";
                }
                navItem = _history.remove(_history.size() - 1);
                log.debug("<<<<<<< pop - item : "+navItem);
                if (navItem.getIPage() instanceof WebForm) {
                    // This flag makes getNavigation skip process on the page underneath and run
                    // only postTreatment.
                    _isFirstInPopup = ((WebForm)navItem.getIPage()).isFirstInPopup();
                    log.debug("<<<<<<< pop - item.isFirstInPopup : "+_isFirstInPopup);
                }
            }
            // If the history was empty from the start, navItem stays null, "NO_PAGE_TO_DISPATCH"
            // is returned, and the cleanup below is skipped.
            if (_history.size() != 0) {
                navigation = peek(_history, _isFirstInPopup, request, response, navItem);
            } else {
                navigation = "NO_PAGE_TO_DISPATCH";
            }
        } catch (Throwable t) {
            //On re-inscrit l'élément précédemment retire, si un exception existe
            if (navItem!=null)
                _history.add(navItem);
            throw new Exception(t);
        }

        // Cleanup runs only after the new top rendered without error, so a failed back step leaves
        // the removed page's session data in place for the re-added item.
        if (navItem!=null) {
            log.debug("<<<<<<< pop - finally - _history.size() = "+_history.size());
            //si le retour s'est bien passé, on treate la navigation item
            HistoryManager.removeNavigationItem(request, navItem);

            if (_history.size() > 0) {
                NavigationItem currentNavItem = _history.get(_history.size() - 1);
                // Republishes the new top's page and ids into the session.
                treatNavigationItemAfterBack(_history, currentNavItem, request, navItem);
                log.debug("<<<<<<< pop - CURRENT_ID_WEBFORM = '" + currentNavItem.getIdType() + "'");
            }
        }
        return navigation;
    }

    /**
     * Makes the session attributes describe currentNavItem after a back step. An item with a null
     * type id clears CURRENT_ID_WEBFORM to "" and CURRENT_WEBFORM to null. A MASTER item is cast
     * to MasterList to read its detail id.
     */
    public static void treatNavigationItemAfterBack(List<NavigationItem> _history, NavigationItem currentNavItem, HttpServletRequest request, NavigationItem fromNavigationItem) {
        if (currentNavItem == null)
            return;
        if (currentNavItem.getIdType() != null) {

            if (currentNavItem.getIPage() instanceof WebForm) {
                String currentWebFormCodeNavigationItem = getWebFormCodeNavigationItem(request, currentNavItem);
                log.debug("<<<<<<< pop - currentWebFormCodeNavigationItem : " + currentWebFormCodeNavigationItem);
                // Stores the page under its computed key; for example, a FORM item with type id 12
                // is stored as "FORM_12". getCurrentWebForm reads this same key.
                request.getSession().setAttribute(currentWebFormCodeNavigationItem, currentNavItem.getIPage());
            }
            //Dans le cas d'un Master/Detail, on doit updater l'id du detail courant, si il est affiche
            if (currentNavItem.getNavCode().equals("MASTER"))
                request.getSession().setAttribute("CURRENT_ID_WEBFORM", ((MasterList)currentNavItem.getIPage()).getId_detail());
            else
                request.getSession().setAttribute("CURRENT_ID_WEBFORM", currentNavItem.getIdType());
            // Must follow the store above, because getCurrentWebForm reads the session. It looks
            // at the last history item, so it matches currentNavItem only when that item is the
            // top, as it is for both callers here.
            request.getSession().setAttribute("CURRENT_WEBFORM", HistoryManager.getCurrentWebForm(_history, request));
        } else {
            request.getSession().setAttribute("CURRENT_ID_WEBFORM", "");
            request.getSession().setAttribute("CURRENT_WEBFORM", null);
        }
    }

    /**
     * Same as the full overload with isFirstInPopup false, so process always runs.
     */
    protected static String getNavigation(NavigationItem navItem, HttpServletRequest request, HttpServletResponse response, NavigationItem fromItem) throws Exception {
        return getNavigation(navItem, false, request, response, fromItem);
    }


    /**
     * @param isFirstInPopup force à false, sauf dans le cas particulier d'une  webform First in popup.
     */
    protected static String getNavigation(NavigationItem navItem, boolean isFirstInPopup, HttpServletRequest request, HttpServletResponse response, NavigationItem fromItem) throws Exception {
        // Any Exception from the page is rethrown as a GeneralException built from a fixed
        // location label and the original message.
        try {
            String navigation = null;
            IPage navSpec = navItem.getIPage();

            if (!isFirstInPopup) {
                log.debug("<<<<<<< getNavigation => iPage.process");
                // The origin item reaches process through a request attribute, which is set only
                // when process runs.
                request.setAttribute("NAVIGATION.FROM_ITEM", fromItem);
                navSpec.process(request, response);
            }
            // postTreatment always runs, and the JSP name is read from the page after both calls.
            navSpec.postTreatment(false, request, response);
            navigation = navSpec.getJspPage();
            return navigation;
        } catch (Exception e) {
            throw new GeneralException("HistoryManager.processNavigation", e.getMessage());
        }
    }

    /**
     * Reads CURRENT_HISTORY_POS from the request. Missing or empty leaves -1, which makes the int
     * overload change nothing. A value such as "2" is parsed, and a non-numeric value throws
     * NumberFormatException.
     */
    public static void gestNavigationForCurrentWebForm(List<NavigationItem> _history, HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestManager requestMNGR = new RequestManager(request);
        int CURRENT_HISTORY_POS = -1; //CURRENT history[] position
        String _strCURRENT_HISTORY_POS = StringUtilities.getNString(requestMNGR.getParameter("CURRENT_HISTORY_POS"));
        if (!_strCURRENT_HISTORY_POS.equals(""))
            CURRENT_HISTORY_POS = Integer.parseInt(_strCURRENT_HISTORY_POS);

        gestNavigationForCurrentWebForm(CURRENT_HISTORY_POS, _history, request, response);
    }

    /**
     * Delegates to the overload that reads the position from the request.
     */
    public static void gestNavigationForCurrentWebForm(WebForm webform, List<NavigationItem> _history, HttpServletRequest request, HttpServletResponse response) throws Exception {
        gestNavigationForCurrentWebForm(_history, request, response);
    }

    /**
     * Pops until index CURRENT_HISTORY_POS is on top. Example: with size 5 and position 2, it pops
     * at size 5 and at size 4, stopping at size 3. It never goes below one item. The
     * CURRENT_ID_WEBFORM and CURRENT_WEBFORM_TO_STRING parameters are only logged.
     */
    public static void gestNavigationForCurrentWebForm(int CURRENT_HISTORY_POS, List<NavigationItem> _history, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("<<<<<<< gestNavigationForCurrentWebForm >>>>>");
        RequestManager requestMNGR = new RequestManager(request);
        String CURRENT_ID_WEBFORM = StringUtilities.getNString(requestMNGR.getParameter("CURRENT_ID_WEBFORM"));
        String CURRENT_WEBFORM_TO_STRING = StringUtilities.getNString(requestMNGR.getParameter("CURRENT_WEBFORM_TO_STRING"));

        log.debug("<<<<<<< gestNavigationForCurrentWebForm => history : '"+_history.toString()+"'"); 
        log.debug("<<<<<<< gestNavigationForCurrentWebForm - CURRENT_HISTORY_POS  = '"+CURRENT_HISTORY_POS+"'");
        log.debug("<<<<<<< gestNavigationForCurrentWebForm - CURRENT_ID_WEBFORM        = '"+CURRENT_ID_WEBFORM+"'");
        log.debug("<<<<<<< gestNavigationForCurrentWebForm - CURRENT_WEBFORM_TO_STRING = '"+CURRENT_WEBFORM_TO_STRING+"'");

        if (CURRENT_HISTORY_POS != -1) {
            // Taken before any pop, so the final treatment gets the page the user left as its
            // origin item, not the last one popped.
            NavigationItem currentNavItem = _history.get(_history.size() - 1);
            String poped;
            boolean isPop = false;
            while (_history.size() > 1 && CURRENT_HISTORY_POS < _history.size() - 1) {
                int sizeBeforePop = _history.size();
                poped = HistoryManager.pop(_history, request, response);
                log.debug("<<<<<<< gestNavigationForCurrentWebForm - pop '"+poped+"'");
                // An unchanged size means pop removed nothing, for example after a prePop veto.
                // Breaking here stops the loop from spinning forever.
                if (_history.size() == sizeBeforePop)
                    break;
                isPop = true;
            }
            // Session state is refreshed once more for the final top. Each pop already did this
            // for its own new top.
            if (isPop==true) {
                NavigationItem navItemAfterBack = _history.get(_history.size() - 1);
                treatNavigationItemAfterBack(_history, navItemAfterBack, request, currentNavItem);
            }
        }
        log.debug("<<<<<<< gestNavigationForCurrentWebForm => history : '"+_history.toString()+"'");    
        log.debug("<<<<<<< gestNavigationForCurrentWebForm => CURRENT_ID_WEBFORM = '"+request.getSession().getAttribute("CURRENT_ID_WEBFORM")+"'");
        log.debug("<<<<<<< gestNavigationForCurrentWebForm => CURRENT_WEBFORM    = '"+request.getSession().getAttribute("CURRENT_WEBFORM")+"'");
    }

    /**
     * Looks up the top item's session key rather than the item's own page. Returns null when the
     * history is empty, the attribute is absent, or the stored object is not a WebForm.
     */
    public static WebForm getCurrentWebForm(List<NavigationItem> _history, HttpServletRequest request) {
        Object navSpec = null;
        if (_history.size() > 0) {
            String webformCodeNavItem = getWebFormCodeNavigationItem(request, _history.get(_history.size() - 1));
            navSpec = request.getSession().getAttribute(webformCodeNavItem);
        }
        if (navSpec instanceof WebForm) {
            return (WebForm) navSpec;
        } else
            return null;
    }

    /**
     * Unlike getCurrentWebForm, this returns the page held by the top item directly, of any IPage
     * type.
     */
    public static IPage getCurrentPage(List<NavigationItem> _history, HttpServletRequest request) {
        if (_history.size() > 0) {
            return _history.get(_history.size() - 1).getIPage();
        } else
            return null;
    }

    /**
     * Removes the item's own key as well as its child entries.
     */
    public static void removeNavigationItem(HttpServletRequest request, NavigationItem navItem) {
        removeNavigationItem(request, navItem, true);
    }

    /**
     * Child cleanup runs only if the item's own key is present in the session. A CompleteForm
     * loses the LIST_ or FORM_ entry of each contained StandardList or Form, and a Form loses the
     * LIST_ entries of its detail ids.
     */
    public static void removeNavigationItem(HttpServletRequest request, NavigationItem navItem, boolean removeItemItSelf) {
        String navItemWebFormKey = getWebFormCodeNavigationItem(request, navItem);
        if (request.getSession().getAttribute(navItemWebFormKey) != null) {
            // If the key contains "§§", the piece after the first separator is re-attached to
            // every child key. For example, "FORM_12§§x" yields child keys like "LIST_5§§x".
            // Without a separator, children use the bare prefix plus id.
            String webFormCodeCmpList[] = navItemWebFormKey.split("§§");
            String postFixKey;

            if (webFormCodeCmpList.length > 1)
                postFixKey = "§§"+webFormCodeCmpList[1];
            else
                postFixKey = "";

            //CForm
            if (request.getSession().getAttribute(navItemWebFormKey) instanceof CompleteForm) {
                CompleteForm cform = (CompleteForm) request.getSession().getAttribute(navItemWebFormKey);
                for (int i=0; i<cform.getVWebForm().size(); i++) {
                    IWebForm webform = (IWebForm) cform.getVWebForm().get(i);
                    // Child keys use the same LIST_ and FORM_ prefixes that
                    // getWebFormCodeNavigationItem gives LIST and FORM items, built from each
                    // child's own ID.
                    if (webform instanceof StandardList) {
                        String _key = "LIST_"+webform.getID()+postFixKey;
                        request.getSession().removeAttribute(_key);
                        log.debug("<<<<<<< removeNavigationItem - '" + _key + "' removed");
                    } else {
                        //Si c'est une Form qui contient un detail
                        if (webform instanceof Form) {
                            String _key = "FORM_"+webform.getID()+postFixKey;
                            request.getSession().removeAttribute(_key);
                            log.debug("<<<<<<< removeNavigationItem - '" + _key + "' removed");
                        }
                    }
                }
            }

            //Remove des listes de detail de la Form
            if (request.getSession().getAttribute(navItemWebFormKey) instanceof Form) {
                Form parentForm = (Form) request.getSession().getAttribute(navItemWebFormKey);
                for (int i=0; i<parentForm.getVDetailsID().size(); i++) {
                    String detailListKey = "LIST_"+parentForm.getVDetailsID().get(i)+postFixKey;
                    if (request.getSession().getAttribute(detailListKey)!=null) {
                        request.getSession().removeAttribute(detailListKey);
                        log.debug("<<<<<<< removeNavigationItem - '" + detailListKey + "' removed");
                    }
                }
            }

        }
        //Remove de la webform elle même
        if (removeItemItSelf) {
            // Runs even when the child cleanup was skipped; removing an absent attribute has no
            // effect.
            request.getSession().removeAttribute(navItemWebFormKey);
            log.debug("<<<<<<< removeNavigationItem - '" + navItemWebFormKey + "' removed");
        }
    }

    /**
     * Builds a prefix, "_" and the type id. For example, LINK_DETAIL with type 4 gives "DETAIL_4".
     * A null item or an unlisted code gives "", and a null nav code throws NullPointerException in
     * the String switch.
     */
    public static String getWebFormCodeNavigationItem(HttpServletRequest request, NavigationItem navItem) {
        String strNavItemWebFormCode = "";
        if (navItem != null) {
            String navItemCode = navItem.getNavCode();
            switch (navItemCode) {
                case "CFORM":
                    strNavItemWebFormCode = "CFORM" + "_" + navItem.getIdType();
                    break;
                case "LIST":
                    strNavItemWebFormCode = "LIST" + "_" + navItem.getIdType();
                    break;
                case "FORM":
                    strNavItemWebFormCode = "FORM" + "_" + navItem.getIdType();
                    break;
                case "LINK_DETAIL":
                    strNavItemWebFormCode = "DETAIL" + "_" + navItem.getIdType();
                    break;
                case "SUB_PAGE":
                    strNavItemWebFormCode = "SUB_PAGE" + "_" + navItem.getIdType();
                    break;
                case "MASTER":
                    strNavItemWebFormCode = "MASTER" + "_" + navItem.getIdType();
                    break;
            }
        }
        return strNavItemWebFormCode;
    }

    /**
     * Empties the history from the top down, clearing each item's session entries, then asks the
     * JVM to run pending finalizers.
     */
    public static void resetHistory(List<NavigationItem> _history, HttpServletRequest request) {
        log.debug("<<<<<<< reset history : "+_history);
        while (_history.size() > 0)
            removeNavigationItem(request, _history.remove(_history.size() - 1));
        Runtime.getRuntime().runFinalization();
    }


}
