package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.webform.WebForm;

/**
 * Translate action class.
 */

public class Translate
	extends DefaultAction
{

// logger related parameters


	private final static Log log = LogFactory.getLog( Translate.class );


// Methods


	/**
	 * Process method.
	 * <p>
	 * Displays text in a forced language.
	 * </p>
	 *
	 * @param request a HttpServletRequest
	 * @param response a HttpServletResponse
	 */
	@Override
    public void process( final HttpServletRequest request, final HttpServletResponse response )
	{
		try 
		{
			log.debug( "<<<<< Translate >>>>> " );
			
			// The language is set before the form is refreshed, so the refreshed labels use the
			// language just chosen.
			GenericUserSession userSession = SessionManager.getInstance().getSession( request );

			// Set or get Language
			userSession.gestLanguage( request, response );

			// Get current WebForm to get associated labels
			WebForm webForm = userSession.getCurrentWebForm( request );
			// With no current form there are no labels to refresh; the current page is still
			// dispatched.
			if ( webForm != null )
			{
				webForm.updateForTranslation( true, userSession, request, response );
			}

			// Forward to the current page
			this.dispatchCurrentPage( request, response );
		} 
		catch ( Throwable e )
		{
			// Any failure, including errors, ends on the message page with only the exception
			// message.
			this.displayMessagePage( request, response, "Translate action", e.getMessage() );
		}
	}


}
