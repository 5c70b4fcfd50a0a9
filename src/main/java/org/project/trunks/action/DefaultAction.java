package org.project.trunks.action;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.exceptions.ActionException;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.exceptions.NoBackException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.HtmlUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

/**
 * <b> The messager used by the framework to prevent unthoundly results coming from the Webform layer such as:
 * <ul>
 * <li>Connection,</li>
 * <li>Dispatching page</li>
 * <li>Parsing a request</li>
 * </ul>
 * This class groups:
 * <ul>
 * <li>the dispatcher for the webform layer</li>
 * <li>the main page display methods in error case to avoid blank page</li>
 * </ul>
 * </b><br/>
*/
public class DefaultAction extends HttpServlet implements IDefaultAction
{
    public static final String _NONE = "NO_PAGE_TO_DISPATCH";
    private static final Log log = LogFactory.getLog(DefaultAction.class);

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public static boolean isSessionTimeout(HttpServletRequest request)
    {
        return(request==null 
            || request.getSession()==null 
            || request.getSession().isNew() 
            || SessionManager.getInstance().getSession(request)==null);
    }

    /**
     * This method manage some parameter can ask to the Framework 
     * <LI> Resetting an history (as <i>RESET_HISTORY</i> is true</li>
     * <LI> Pop an history (as <i>POP_HISTORY</i> is true</li>
     */    
    public void specialTreatmentForHistory(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
      try
        {
            RequestManager requestManager = new RequestManager(request);
            IGenericUserSession session = SessionManager.getInstance().getSession(request);            
              // Reset the history
            if (StringUtilities.stringToBoolean(requestManager.getParameter("RESET_HISTORY")))
            {
              log.debug("<<<<<<<< DefaultAction.specialTreatmentForHistory - clear user history");
              session.resetHistory(request);
            }
             
              // Pop the history
            if (StringUtilities.stringToBoolean(requestManager.getParameter("POP_HISTORY")))
            {            
              log.debug("<<<<<<<< DefaultAction.specialTreatmentForHistory - pop one user history");                        
              session.pop(request, response);
            }
            
        }
        catch(Exception e){ throw(e); }
    }
 /**
  * Call the method of the current currentWebForm to manage WebFormListeners
  * @param request The http request and the session associated
  * @param response The http response used to dispatch
  * @return true if the request can be process
  */       
    public boolean preProcess(HttpServletRequest request, HttpServletResponse response) 
            throws Exception 
    {
            return (SessionManager.getInstance().getSession(request).gestNavigationForCurrentWebForm(request, response));        
    }

  /**
   * Call the method of the current currentWebForm to manage WebFormListeners
   * @param request The http request and the session associated
   * @param response The http response used to dispatch
   * @return true if the request can be process
   */       
    public boolean preProcess(WebForm form, HttpServletRequest request, HttpServletResponse response) 
            throws Exception 
    {
            return (SessionManager.getInstance().getSession(request).gestNavigationForCurrentWebForm(form, request, response));
    }
    
    /**
     * Dispatch page without parameter (only the TIMESTAMP)
     * @param page name of the jsp file
     */
    public static void dispatchPage(String page, HttpServletRequest request, HttpServletResponse response)
    {
    	DefaultAction.dispatchPage(page, request, response, "");    	
    }
                
    /**
     * Dispatch page 
     * @param page name of the jsp file
     * @param params request parameter name1=val1&name2=val2, etc.
     */
    public static void dispatchPage(String page, HttpServletRequest request, HttpServletResponse response, String params)
    {
        try
        {   
          if (!isInsideJspContext(page))
            throw new ServletException("Page outside of the webform JSP context");
          //TIMESTAMP is used to avoid chaching problems.
          String timestamp = DefaultAction.addFormattedParam("TIMESTAMP", new DateUtil().getUniqueTime(), page + StringUtilities.getNString(params));
          log.debug(">>>>>>>>> DefaultActiondispatchPage : '" + page + params + timestamp + "'");
          RequestDispatcher dispatcher = 
            request.getRequestDispatcher(WebFormManager.getWebformJspContext()+"/"+page+StringUtilities.getNString(params)+timestamp);
          dispatcher.forward(request, response);
        }
        catch(Exception e){
          log.error(e);
          displayMessagePage(request, response, "Error dispatching '"+ page+"'", e.getMessage());         
        }
    }
    
    /**
     * Check that the path part of a page does not climb above the webform JSP context.
     * @param page name of the jsp file, possibly followed by parameters
     * @return true if the page stays inside the JSP context
     */
    private static boolean isInsideJspContext(String page)
    {
      String path = StringUtilities.getNString(page);
      int queryIndex = path.indexOf('?');
      if (queryIndex != -1)
        path = path.substring(0, queryIndex);
      int depth = 0;
      for (String segment : path.replace('\\', '/').split("/"))
      {
        String decoded = segment.replaceAll("(?i)%2e", ".");
        if (decoded.equals(".."))
        {
          if (--depth < 0)
            return false;
        }
        else if (!decoded.isEmpty() && !decoded.equals("."))
          depth++;
      }
      return true;
    }

     /**
     * Dispatch a special page to alert that the time out is over.
     * @param request Http request
     * @param response Http response to the page dispatched
     */
    public static void dispatchTimeOutPage(HttpServletRequest request, HttpServletResponse response) 
    {
      DefaultAction.dispatchPage("isSessionTimeOut.jsp", request, response);
    }    
    
    /**
     * Write a message page to the response to display a message to the end user.
     * @param request default parameter used by the servlet system
     * @param response default parameter used by the servlet system  
     * @param message title of the message
     * @param detail detail of the message
     */
    public static void displayMessagePage(HttpServletRequest request, HttpServletResponse response, 
                                          String message, String detail)
    {
    	DefaultAction.displayMessagePage(request, response, message, detail, false);
    }
        
    /**
     * Write a message page to the response built from an action exception.
     * @param request default parameter used by the servlet system
     * @param response default parameter used by the servlet system  
     * @param ex exception giving the title, message, back action, servlet and action to submit
     */
    public static void displayMessagePage(HttpServletRequest request, HttpServletResponse response, ActionException ex)
    {
        DefaultAction.displayMessagePage(request, response, ex.getTitre(), ex.getMessage(), ex.isBackAction(), ex.getServlet(), ex.getActionToSubmit());
    }    
                
    /**
     * Write a message page to the response to display a message to the end user.
     * @param request default parameter used by the servlet system
     * @param response default parameter used by the servlet system  
     * @param message title of the message
     * @param detail detail of the message
     * @param backAction true if the OK button performs a back action
     */
      public static void displayMessagePage(HttpServletRequest request, HttpServletResponse response, 
                                          String message, String detail, boolean backAction)
    {
    	DefaultAction.displayMessagePage(request, response, message, detail, backAction, "", "");    	
    }    
    
    /**
     * Write a message page to the response to display a message to the end user.
     * @param request default parameter used by the servlet system
     * @param response default parameter used by the servlet system  
     * @param message title of the message
     * @param detail detail of the message
     * @param backAction true if the OK button performs a back action
     * @param servlet servlet the page form is posted to
     * @param actionToSubmit ACTION submitted by the OK button when a back action is requested
     */
    public static void displayMessagePage(HttpServletRequest request, HttpServletResponse response, 
                                          String message, String detail, boolean backAction, String servlet, String actionToSubmit)
    {
      String appTitle;
      try (ServletOutputStream out = response.getOutputStream())
      {
        appTitle = StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"), "[Titre de l'application]");        
        out.println("<HTML>");
        out.println("<HEAD><TITLE>"+appTitle+"</TITLE>");
        out.println("<LINK href='"+request.getContextPath()+"/styles/style.css' type='text/css' rel='stylesheet'>");
        out.println("<SCRIPT LANGUAGE='JAVASCRIPT' SRC='"+request.getContextPath()+"/js/utilities.js'></SCRIPT>");
        out.println("<SCRIPT LANGUAGE='JAVASCRIPT' SRC='"+request.getContextPath()+"/js/gestFormular.js'></SCRIPT>");            
        out.println("</HEAD>");
        out.println("<BODY>");

        out.println("<FORM method='POST' action='"+request.getContextPath()+"/" + servlet + "'>");
        out.println("<input type='hidden' name='contextPath' value='"+request.getContextPath()+"'>");
        out.println("<input type='hidden' name='ACTION' value='"+actionToSubmit+"'>");
        out.println("<h2><p align=\"center\">"+StringUtilities.getNString(message)+"</p></h2>");
        out.println("<table width='90%'><tr><td>");
        out.println("<p align=\"center\"><br/><pre>"+detail+"</pre><br/></p>");            
        out.println("</td></tr></table>");
        out.println("<p align=\"center\">");                   
        if (backAction && !StringUtilities.getNString(actionToSubmit).equals(""))            
            out.println("<input type='button' class='button' value='OK' onClick='document.forms[0].submit();'>");
        else if (backAction)            
            out.println("<input type='button' class='button' value='OK' onClick='back();'>");
        else
            out.println("<input type='button' class='button' value='OK' onClick=\"history.go(-1);\">");
        out.println("</p></FORM></BODY>");
        out.println("</HTML>");
      }
      catch (Exception e)
      {
        log.error("<<< displayMessagePage : Exception : "+e.getMessage());
      }
    }
    
    /**
     * Display a message page whose only button closes the window.
     */
    public static void displayMessageInNoBackPage(HttpServletRequest request, HttpServletResponse response, String message, String detail)
    {
        DefaultAction.displayMessageInNoBackPage(request, response, message, detail, false);    	
    }
    
    /**
     * Display a message page whose only button closes the window.
     * @param preformat true if the detail is preformated (i.e. <pre> is set before display)
     */
    public static void displayMessageInNoBackPage(HttpServletRequest request, HttpServletResponse response, String message, String detail, boolean preformat)
    {
      String appTitle;
      try (ServletOutputStream out = response.getOutputStream())
      {
        appTitle = StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"), "[Titre de l'application]");        
        out.println("<HTML>");
        out.println("<HEAD><TITLE>"+appTitle+"</TITLE>");
        out.println("<LINK href='"+request.getContextPath()+"/styles/style.css' type='text/css' rel='stylesheet'>");
        out.println("<SCRIPT LANGUAGE='JAVASCRIPT' SRC='"+request.getContextPath()+"/js/utilities.js'></SCRIPT>");
        out.println("</HEAD>");
        out.println("<BODY bgcolor='#EFEFEF' text='#336699'>");
        out.println("<h2><p align=\"center\">"+StringUtilities.getNString(message)+"</p></h2>");
        out.println("<table align=\"center\"><tr><td>"+ (preformat?"<pre>":"") + detail +(!preformat?"":"</pre>") +"</td></tr></table>");
        out.println("<p align=\"center\">");                   
        out.println("<input type='button' class='button' value='OK' onClick='window.close();'>");
        out.println("</p></BODY>");
        out.println("</HTML>");
      }
      catch (Exception e) { log.error("<<< displayMessagePage : Exception : "+e.getMessage()); }
    }
    
    /**
     * Dispatch the current page from the current user session
     * @param request http parameters and session containing current page
     * @param response http response used to dispatch the page
     */
	public static void dispatchCurrentPage(HttpServletRequest request, HttpServletResponse response) throws Exception    	
	{
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		
		if (session.getCurrentWebForm(request)!=null)
		{
			DefaultAction.dispatchPage(session.getHistoryTopPage(), request, response);
		}
		else	if (session.getHistory().size()>0 && session.getHistory().get(session.getHistory().size()-1) instanceof NavigationItem)
		{
	    DefaultAction.dispatchPage(session.getHistory().get(session.getHistory().size()-1).getIPage().getJspPage(), request, response);				
		}
		else
    	throw new Exception("Cannot dispatchCurrentPage - currentForm is null");		
	}
    
    /**
     * Dispatch the page denoted by the webform. 
     * Try to set the actual page as top user history.
     * <br/>If user history is empty, the <i>defaultPage</i> parameter is used.
     * Extension is added
     * @param form webform used to dispatch the page
     * @param request http parameters and user session
     * @param response http parameter
     */
	public static void dispatchCurrentPage(WebForm form, String defaultPage, String extension, HttpServletRequest request, HttpServletResponse response) throws Exception    	
	{
    	String params;
    	extension = StringUtilities.getNString(extension).trim();
		String currentPage = defaultPage;
		IGenericUserSession session = SessionManager.getInstance().getSession(request);
		String ACTION = StringUtilities.getNString(request.getParameter("ACTION"));
		   
		WebForm currentWebForm = session.getCurrentWebForm(request);
		
		// For a complete form or a master list, uses the top of the history page stack,
		// otherwise the default page
		if (currentWebForm!=null 
				&& (currentWebForm instanceof CompleteForm 
						|| currentWebForm instanceof MasterList)
				&& !ACTION.equals("SELECT"))
	    	currentPage = StringUtilities.getNString(session.getHistoryTopPage(), defaultPage);
		currentPage += extension;
			    
		params = (form == null) ? "" : DefaultAction.addFormattedParam("ID_WEBFORM_DISPATCHED", form.getID(), currentPage);
		DefaultAction.dispatchPage(StringUtilities.getNString(currentPage)+params, request, response);
	}
    
	/**
	 * In the general case, the method can be overloaded.
     * @param request http parameters and user session
     * @param response http parameter
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws GeneralException
	{
        throw(new GeneralException("DefaultAction.process", "This method must overloaded"));		
	}
	
	/**
	 * Use according the ACTION parameter the methods defined in the servlet subclass
	 * The defaultPage is automatically dispatched by this method.
	 * @param request contains parameter to dispatch
	 * @param response to the request
 	 * @param defaultPage is jsp page to dispatch by default
	 * @warning The called method is "public String process&lt;ACTION&gt;(HttpServletRequest request, HttpServletResponse response)";
	 * 	a non null result replaces the default page
	 */
	public void processACTION(HttpServletRequest request, HttpServletResponse response, String defaultPage) throws Throwable
	{
		RequestManager requestManager;
		String ACTION;
		String pageToDispatch = defaultPage;
		try
		{
			requestManager = new RequestManager(request);
			ACTION = requestManager.getParameter("ACTION");
			log.debug("<<<<<<<< DefaultAction.processACTION - ACTION = '"+ACTION+"'");    
			specialTreatmentForHistory(request, response);
	        Class c = this.getClass();		        
	        Class [] formalParams = {HttpServletRequest.class, HttpServletResponse.class};
	        Method action = c.getMethod("process"+ACTION, formalParams);	        
	        Object [] actualParams = {request, response};

	        // the method to call manages the dispatch
	        String returnedPage = (String) action.invoke(this, actualParams);
	        if (returnedPage != null)
	        	pageToDispatch = returnedPage;
	        
	        // The dispatch is not requested by the method called from this present method
	        if (!pageToDispatch.equals(DefaultAction._NONE))
	        {
	        	DefaultAction.dispatchPage(pageToDispatch, request, response);    
	        }
	    }
	    catch(InvocationTargetException e)
	    {
			log.error("<<<<<<<< DefaultAction.processACTION - InvocationTargetException ");
			log.error(e.toString());
			log.error(e);
			// Rethrow the exception raised by the invoked method
			if (e.getTargetException() instanceof NoBackException)
				throw e.getTargetException();
			else
				throw (e.getTargetException());
	    }
	}

    /**
     * Method used to display the general message page in a case of webform framework exception. It is
     * a fallback. This page is the last one used so that only the HTML language is used
     * to avoid misuse problem if the application context is unaccessible.
     * All elements are embedded in this method.
     * @param exception coming from the Webform framework
     */
    public static void displayMessagePage(ServletRequest request, ServletResponse response, 
    	Throwable exception)
    {	
	  	StringBuilder codeHTML = new StringBuilder();
      try (ServletOutputStream out = response.getOutputStream())
      {
      	// Without an http request the context path is unknown, so relative paths are used
      	String contextPath = "";
      	if (request instanceof HttpServletRequest)
      		contextPath = ((HttpServletRequest) request).getContextPath() + "/";
      	 
	  	codeHTML.append("<html><HEAD><TITLE>Page d'erreur</TITLE>")
			      	.append("<LINK href='"+contextPath+"styles/style.css' type='text/css' rel='stylesheet'>")
			      	.append("<SCRIPT type='text/javascript' SRC='"+contextPath+"js/utilities.js'></SCRIPT>")
			      	.append("<SCRIPT type='text/javascript'>function openLayer(divId){  var srcElement = document.getElementById(divId);  if (srcElement.style.display == 'none')  {  srcElement.style.display = '';  }  else  {  srcElement.style.display = 'none'  }}</script></HEAD>")
			      	.append("<BODY ><center>")
			      	.append("  <br/><br/><br/><br/>")
			      	.append("  Une <a class='erreur' href='JavaScript:openLayer(\"DivError\");'>erreur generale</a> est survenue dans l'application")
			      	.append("  <br/><br/>")
			      	.append("  <center><b><pre>" + HtmlUtil.escapeHtml(StringUtilities.getNString(exception.getMessage())) + "</pre></b></center>")
			      	.append("  <p><input type='button' class='button' name='bRetourMenu' value='Retour' onclick='history.go(-1);'></p>")
			      	.append("  <div id='DivError' style='display:none'>")
			      	.append("  <table border='0' cellpadding='0' cellspacing='0' width='740' class='fileBorder' align='center'>")
			      	.append("  <tr><td valign='top'>")
			      	.append("    <br><br/>Message is : " + HtmlUtil.escapeHtml(StringUtilities.getNString(exception.getMessage())) + "<br/>Stack Trace is : <pre><font class='errorMessage'>");

		    // Collect the stack trace as text
        CharArrayWriter outStack = new CharArrayWriter();
        try (PrintWriter pw = new PrintWriter(outStack, true))
        {       	     
           exception.printStackTrace(pw);
        }
         
        // Need to add stackframe to the HTML
      	codeHTML.append(HtmlUtil.escapeHtml(outStack.toString()));
	    	codeHTML.append("</font></pre><br/>")
	    	.append("    </td>")
	    	.append("  </tr>")
	    	.append("  </table>")
	    	.append("  <br/><br/>")
	    	.append("  </div>")
	    	.append("  </center></BODY></HTML>");
	    	
        out.println(codeHTML.toString());      
    	}     	
      catch (Throwable e)
      {
        log.error("<<< displayMessagePage : Exception : "+e.getMessage());
      }      
   }

    /** 
     * Return the formatted parameter name=value in the context of the path
     * A ? is added if the path has no param, otherwise a &
     * @param paramName param name
     * @param paramValue param value
     * @param path path the parameter is appended to
     */
    public static String addFormattedParam(String paramName, String paramValue, String path)
    {
    	String param = paramName + "=" + paramValue;
    	// Already have a first parameter add an &, otherwise add a ?
    	param = (path.indexOf('?')==-1?"?":"&")+param;
    	
    	return param;
    }    
        
}
