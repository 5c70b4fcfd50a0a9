/*
 * Tracks live sessions in two tables keyed by session id. One holds GenericUserSession objects
 * read from the "Session" attribute, and the other holds HttpSession objects. As an
 * HttpSessionListener, it records each HttpSession on creation and drops both entries for that id
 * on destruction. User sessions enter the table only through explicit addSession calls. Each table
 * is read and written inside a block synchronized on that table.
 */
package org.project.trunks.user;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionManager implements HttpSessionListener {

    private static final Log log = LogFactory.getLog(SessionManager.class);

    /**
     * Every constructor call overwrites this, so getInstance returns the most recently built
     * instance, creating one only if none exists yet.
     */
    protected static SessionManager _sessionManager = null;

    protected final Hashtable<String, GenericUserSession> htSession = new Hashtable<String, GenericUserSession>();
    protected final Hashtable<String, HttpSession> htHTTPSession = new Hashtable<String, HttpSession>();

    public static SessionManager getInstance() {

        if (_sessionManager == null)
            _sessionManager = new SessionManager();
        return _sessionManager;
    }

    public SessionManager() {
        _sessionManager = this;
    }

    /**
     * Drops the user session entry before invalidating the HTTP session. This method locks the
     * manager itself, while the other methods lock the individual tables.
     */
    public synchronized void disconnectUser(HttpServletRequest request) {
        log.debug("<<<<<< SessionManager.disconnectUser >>>>>> Begin - nbSession = "+htSession.size());
        removeSession(request);
        request.getSession().invalidate();
        log.debug("<<<<<< SessionManager.disconnectUser >>>>>> End - nbSession = "+htSession.size());
    }

    /**
     * request.getSession() creates an HTTP session if none exists. A missing "Session" attribute
     * makes the whole chain a no-op, since null is ignored.
     */
    public void removeSession(HttpServletRequest request) {
        if (request != null)
            removeSession((GenericUserSession) request.getSession().getAttribute("Session"));
    }

    /**
     * Null ids are ignored, and removing an unknown id changes nothing.
     */
    public void removeSession(String sessionID) {
        if (sessionID != null) {
            synchronized (htSession) {
                htSession.remove(sessionID);
            }
        }
    }

    public void removeSession(GenericUserSession session) {
        if (session != null)
            removeSession(session.getSessionID());
    }

    /**
     * Keyed by the session's own getSessionID, so adding again with the same id replaces the
     * earlier entry.
     */
    public void addSession(GenericUserSession session) {
        if (session != null) {
            synchronized (htSession) {
                htSession.put(session.getSessionID(), session);
            }
        }
    }

    public void addSession(HttpServletRequest request) {
        if (request != null)
            addSession((GenericUserSession) request.getSession().getAttribute("Session"));
    }


    public void sessionCreated(HttpSessionEvent se) {
        addHTTPSession(se.getSession());
    }

    public void addHTTPSession(HttpSession httpSession) {
        if (httpSession != null) {
            synchronized (htHTTPSession) {
                htHTTPSession.put(httpSession.getId(), httpSession);
            }
        }
    }

    public void addHTTPSession(HttpServletRequest request) {
        if (request != null)
            addHTTPSession(request.getSession());
    }

    /**
     * Only the id is used, so both tables lose their entry for it whichever objects were
     * registered.
     */
    public void sessionDestroyed(HttpSessionEvent se) {
        HttpSession httpSession = se.getSession();
        if (httpSession != null) {
            removeSession(httpSession.getId());
            removeHTTPSession(httpSession.getId());
        }
    }

    public void removeHTTPSession(String sessionID) {
        if (sessionID != null) {
            synchronized (htHTTPSession) {
                htHTTPSession.remove(sessionID);
            }
        }
    }

    public void removeHTTPSession(HttpSession session) {
        if (session != null)
            removeHTTPSession(session.getId());
    }


    public void removeHTTPSession(HttpServletRequest request) {
        if (request != null)
            removeHTTPSession(request.getSession());
    }


    /**
     * Returns null for a null id or for an id never added.
     */
    public GenericUserSession getSession(String sessionID) {
        if (sessionID != null) {
            synchronized (htSession) {
                return htSession.get(sessionID);
            }
        }
        return null;
    }

    public GenericUserSession getSession(GenericUserSession session) {
        if (session != null)
            return getSession(session.getSessionID());
        return null;
    }

    /**
     * Looks up by the HTTP session id, so this finds a user session only if it was added under
     * that same id.
     */
    public GenericUserSession getSession(HttpServletRequest request) {
        if (request != null)
            return getSession(request.getSession().getId());
        return null;
    }

    /**
     * Returns a new ArrayList copied while the table lock is held, so later table changes do not
     * affect it; the element order follows Hashtable enumeration.
     */
    public List<GenericUserSession> getSessionList() {
        synchronized (htSession) {
            return getList(htSession);
        }
    }

    private List<GenericUserSession> getList(final Hashtable<String, GenericUserSession> hts) {
        final List<GenericUserSession> v = new ArrayList<GenericUserSession>();
        for (final Enumeration<GenericUserSession> enumer = hts.elements(); enumer.hasMoreElements();) {
            v.add(enumer.nextElement());
        }
        return v;
    }

}
