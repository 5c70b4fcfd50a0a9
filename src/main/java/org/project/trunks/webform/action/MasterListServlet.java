package org.project.trunks.webform.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;

public class MasterListServlet extends DefaultAction {
	
	
	private static final Log log = LogFactory.getLog(MasterListServlet.class);

	/**
	 *  Launch the good operation among
	 *  -- SELECT = an object is choosen, the cursor is moved
	 * 
	 * @param request
	 * @param response 
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException    {
		
		try {
            if (isSessionTimeout(request)) {
            	throw new UserException("Session timeout");
            }
		
			//Traitement generique
			super.preProcess(request, response);
			specialTreatmentForHistory(request, response);

			//recuperation de la requete
			RequestManager requestManager = new RequestManager(request);

			//recup des infos necessaires
			log.debug("\n\n<<<< MasterListServlet.service - Begin >>>>");
			String action = requestManager.getParameter("ACTION");
			log.debug("<<<< MasterListServlet.service - action = '" + action + "'");
			
			if (action == null)
				action = "";

			if (action.equals("SELECT"))	{
				selectMaster(request, response);
				return;
			}

		} catch (UserException ue) {
            log.warn("<<<< MasterListServlet.service - USER EXCEPTION : " + ue.getMessage());
			dispatchTimeOutPage(request, response);
        } catch (Exception ex) {
			log.error("<<<< MasterListServlet.service - EXCEPTION : "+ ex.getMessage(), ex);
			displayMessagePage(request, response, "MasterListServlet.service", ex.getMessage());
		}
	}

	/**
	 *  Used to choose a form among the form list and move the cursor (display the form details)
	 * 
	 * @param request
	 * @param response
	 */
	protected void selectMaster(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {

			//recuperation de l'index d'element selectionne
			String masterIndex = new RequestManager(request).getParameter("MASTER_INDEX");
			log.debug("<<<< MasterListServlet.selectForm - MASTER_INDEX = '" + masterIndex + "'");

			//recup de l'objet si elle a ete chargee
			String idMaster = (String)request.getSession().getAttribute("CURRENT_ID_MASTER");
			MasterList master = (MasterList)request.getSession().getAttribute("MASTER_" + idMaster);
			master.getDetailObject(Integer.parseInt(masterIndex), request);
			
			//page jsp
			dispatchPage(master.getJspPage(), request, response);
		}catch (Exception e) {
			throw new ServletException(e);
		}
	}


}//fin MasterListServlet.java
