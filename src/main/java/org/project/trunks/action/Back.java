package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.WebForm;

/**
 * <b> Perform a <i>BACK</i> on user's history. The page dispatched is the 
 * poped page from stack</b><br/>
*/
public final class Back extends DefaultAction
{
    private static final Log log = LogFactory.getLog(Back.class);
    /**
     * Process history : poping the history of a first level (ie. remove one level up in the history)
     * Dispatches the JSP <code>errorPage.jsp</code> if the stack is empty.
     * @param request contains stack history
     * @param response response used to dispatch the page
     *  
     */
    public void service(HttpServletRequest request, HttpServletResponse response){
        log.debug("\n\n<<<<<<<< Back.Service >>>>>>>>");
        try{
           // A User Session must exist
           if (isSessionTimeout(request)) throw new UserException("Session timeout");

           String currentPopedPage;
           super.preProcess(request, response);
            
           // Current session of the user
           IGenericUserSession session = SessionManager.getInstance().getSession(request);

           // Stack is empty
           if (session.getHistory().size()<=0)
           {
           		dispatchPage("errorPage.jsp?titre=Back&msg=Exception : Stack is empty !", request, response);
           		return;
           }

           // get the current form where history is poped with back action
           WebForm currentWebForm = session.getCurrentWebForm(request);
           // Poped history (WebForm's name, etc).
           currentPopedPage = session.pop(request, response);

           // No dispatch is requested
           if (StringUtilities.getNString((String)request.getAttribute("GOTO_PAGE")).equals(DefaultAction._NONE))      
           	   return;
               
           log.debug("<<<<<<<< Back.Service - dispatch page = '" + currentPopedPage + "'");
           // Pass the opener webform (and the caller field) to the dispatched page
           String params = "";
           if (currentWebForm != null && currentWebForm.getWebFormOpener()!=null)
            {
              params += DefaultAction.addFormattedParam("ID_WEBFORM_DISPATCHED", currentWebForm.getWebFormOpener().getID(), currentPopedPage);

              if (!StringUtilities.getNString(currentWebForm.getCaller_field_id()).equals(""))
              	  params += DefaultAction.addFormattedParam("CALLER_ID_FIELD", currentWebForm.getCaller_field_id(), currentPopedPage+params);
            }
           
           dispatchPage(currentPopedPage, request, response, params);            
        }
        catch(org.project.trunks.exceptions.UserException e)
        {
        	log.warn("<<<< Back.service - USER EXCEPTION : " + e.getMessage());
        	dispatchTimeOutPage(request, response);        	
        }
        catch(Exception e){
			log.error("<<<< Back.service - EXCEPTION : " + e.getMessage());
          dispatchPage("errorPage.jsp?titre=Back&msg=Exception : " + e.getMessage(), request, response); 
        }
    }
}
