/*
 * Posts NEXT on the first step of CF_NEW_ITEM with an empty category code. It checks that the
 * wizard stays on step 1, shows an error, keeps the typed label Sweets, and writes no category.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** The complete form CF_NEW_ITEM of the webapp driven by CompleteFormServlet (WebappServer). */
public class CompleteFormTest {

	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();

	@Test
	public void nextStaysOnAStepThatCannotBeSaved() throws Exception {
		WebappServer web = new WebappServer();
		web.get("index.jsp");
		web.get("InitServlet?ACTION=OPEN_COMPLETE_FORM&ID_CFORM=CF_NEW_ITEM");
		String page = web.post("CompleteFormServlet", HttpResponse.BodyHandlers.ofString(), "CURRENT_ID_WEBFORM", "CF_NEW_ITEM", "ACTION", "NEXT",
				"F_CF_CATEGORY.CAT_ID", "", "F_CF_CATEGORY.CAT_CODE", "", "F_CF_CATEGORY.CAT_LABEL", "Sweets").body();
		assertTrue(page, page.contains("<h2>1. Category</h2>") && page.contains("class=\"error\"") && page.contains("value='Sweets'"));
		// The seed holds three categories, so a fourth would mean the refused step was stored
		// anyway.
		assertEquals("3", WebappServer.query("SELECT count(*) FROM CATEGORY"));
	}
}
