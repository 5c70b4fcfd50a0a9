/*
 * Opens the same category form twice in one session and checks that a single Back returns to the
 * Categories list, so a page opened again is recorded only once in the navigation history.
 */
package org.project.trunks.user;

import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.project.trunks.webform.WebappServer;

/** GenericUserSession's navigation history as the webapp's servlets fill it and Back reads it (WebappServer). */
public class HistoryTest {

	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();

	@Test
	public void theSamePageOpenedTwiceIsOneStepBack() throws Exception {
		WebappServer web = new WebappServer();
		web.get("index.jsp");
		web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_CATEGORIES");
		web.get("ListServlet?ID_LIST=L_CATEGORIES&ACTION=OPEN_FORM&NR_ROW=0");
		assertTrue(web.get("ListServlet?ID_LIST=L_CATEGORIES&ACTION=OPEN_FORM&NR_ROW=0").contains("<h1>Category</h1>"));
		// If the second opening had been pushed as its own step, this Back would show the Category
		// form again.
		String back = web.get("Back");
		assertTrue(back, back.contains("<h1>Categories</h1>") && back.contains("id='L_CATEGORIES'"));
	}
}
