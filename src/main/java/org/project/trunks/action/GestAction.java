package org.project.trunks.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.factory.ActionFactory;
import org.project.trunks.webform.RequestManager;

/**
 * <b> Perform action only with the ACTION parameter
 * The ACTION parameter is used to get an action from the ActionFactory
 * whose process method is called with request, response parameter, in order to get rid off various
 * servlet class.
 * <b><br/>
*/
public class GestAction extends DefaultAction
{
	
	private static final Log log = LogFactory.getLog(DefaultAction.class);

      public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException
      {
          try
          {        	  
            RequestManager requestManager = new RequestManager(request);
            log.debug("\n\n<<<<<<<< GestAction.Service >>>>>>>>");
            String ACTION = requestManager.getParameter("ACTION");
            log.debug("---> Use an ActionFactory - action = '"+ACTION+"'");
            // A User Session must exist
            if (isSessionTimeout(request)) throw new UserException("Session timeout");

            super.preProcess(request, response);            

            this.specialTreatmentForHistory(request, response);
              // Get the action registered for the ACTION parameter
            IDefaultAction actionToProcess = (IDefaultAction) ActionFactory.getInstance().getResource(ACTION);
            actionToProcess.process(request, response);
          }
         catch(UserException e)
          {
           log.warn("<<<< GestAction.service - USER EXCEPTION : " + e.getMessage());
           dispatchTimeOutPage(request, response);        	
         }
         catch(Exception e){
           log.error("<<<< GestAction.service - EXCEPTION : " + e.getMessage());
           DefaultAction.displayMessagePage(request, response, "GestAction.service - use an ActionFactory'", e.getMessage());               
         }
      }
}
