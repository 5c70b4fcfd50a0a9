package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.navigation.Page;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.webform.RequestManager;

/**
 * <b> The purpose of the servlet is to dispatch a page.
 * </b>
 * <P>
 * The page is pushed on the user history before being dispatched.
  */
public class DisplayPage extends DefaultAction 
{
	private static final Log log = LogFactory.getLog(DisplayPage.class);
    
	/**
	 * Process the action - param passed by an HTTP parameter
	 * @param request HTTP request information with system parameter,
	 * form parameter and user session
	 * @see RequestManager for more details
	 * @param response HTTP response to the request
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) 
	{
		try
		{
		    log.debug("<<<<< DisplayPage >>>>> ");
		    RequestManager requestManager = new RequestManager(request);
	        IGenericUserSession session = SessionManager.getInstance().getSession(request);
	        this.specialTreatmentForHistory(request, response);
	        String pageNameToDisplay = requestManager.getParameter("PAGE");
	        String labelOfThePageToDisplay = requestManager.getParameter("LABEL");
	        log.debug("<<<<< DisplayPage - page  = '"+pageNameToDisplay+" - label = '"+labelOfThePageToDisplay+"'");
	        Page page = new Page(pageNameToDisplay, labelOfThePageToDisplay);
		      
	        // Set the new page as current page
			  session.push(new NavigationItem("PAGE", page));
        DefaultAction.dispatchPage(page.getJspPage(), request, response);
		}
		catch(Exception e){
			  DefaultAction.displayMessagePage(request, response, "DisplayPage action", e.getMessage());        
        }
	}
}
