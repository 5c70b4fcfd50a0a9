package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.project.trunks.TestServer;

/**
 * CompleteForm opened by InitServlet (OPEN_COMPLETE_FORM) and driven by CompleteFormServlet
 * (NEXT, PREVIOUS, SAVE) on the SQLite file: webtest/xml/completeForm.xml, a category then an item
 * of it (MASTER).
 */
public class CompleteFormTest extends TestServer.WithUser {

	private String act(String cform, String action, String... params) throws Exception {
		String[] all = java.util.Arrays.copyOf(new String[] {"CURRENT_ID_WEBFORM", cform, "ACTION", action}, 4 + params.length);
		System.arraycopy(params, 0, all, 4, params.length);
		return user.post("CompleteFormServlet", all);
	}

	private static final String[] SWEETS = {"T_CF_CAT.CAT_ID", "", "T_CF_CAT.CAT_CODE", "SWE", "T_CF_CAT.CAT_LABEL", "Sweets"};

	private static String[] candy(String catId) {
		return new String[] {"T_CF_ITEM.ITEM_ID", "", "T_CF_ITEM.CAT_ID", catId, "T_CF_ITEM.ITEM_NAME", "Candy"};
	}

	private static CompleteForm cform(HttpServletRequest req, String id) {
		return (CompleteForm) req.getSession().getAttribute("CFORM_" + id);
	}

	private static String value(CompleteForm cf, String form, String field) {
		return ((Form) cf.getWebFormForId(form)).getTRow().getField(field).getValue();
	}

	private void openSequential() throws Exception {
		assertEquals("/completeFormSeqPage.jsp", user.post("InitServlet", "ACTION", "OPEN_COMPLETE_FORM", "ID_CFORM", "T_CF"));
	}

	@Test
	public void nextSavesTheStepAndGivesItsNewKeyToTheNextForm() throws Exception {
		openSequential();
		assertEquals("/completeFormSeqPage.jsp", act("T_CF", "NEXT", SWEETS));
		assertEquals("3:SWE:Sweets", TestServer.query("SELECT CAT_ID||':'||CAT_CODE||':'||CAT_LABEL FROM CATEGORY WHERE CAT_ID > 2"));
		user.run((req, res) -> {
			assertEquals("T_CF_ITEM", cform(req, "T_CF").getCurrentTabID());
			assertEquals("3", value(cform(req, "T_CF"), "T_CF_ITEM", "CAT_ID"));
		});
	}

	@Test
	public void nextStaysOnAStepThatCannotBeSaved() throws Exception {
		openSequential();
		act("T_CF", "NEXT", "T_CF_CAT.CAT_ID", "", "T_CF_CAT.CAT_CODE", "", "T_CF_CAT.CAT_LABEL", "Sweets");
		assertEquals("2", TestServer.query("SELECT count(*) FROM CATEGORY"));
		user.run((req, res) -> {
			assertEquals("T_CF_CAT", cform(req, "T_CF").getCurrentTabID());
			assertNotEquals("", cform(req, "T_CF").getWebFormForId("T_CF_CAT").getErrorMessage());
		});
	}

	@Test
	public void previousSavesTheStepAndGoesBackToTheSavedOne() throws Exception {
		openSequential();
		act("T_CF", "NEXT", SWEETS);
		act("T_CF", "PREVIOUS", candy("3"));
		assertEquals("4:3:Candy", TestServer.query("SELECT ITEM_ID||':'||CAT_ID||':'||ITEM_NAME FROM ITEM WHERE ITEM_ID > 3"));
		user.run((req, res) -> {
			assertEquals("T_CF_CAT", cform(req, "T_CF").getCurrentTabID());
			assertEquals("Sweets", value(cform(req, "T_CF"), "T_CF_CAT", "CAT_LABEL"));
		});
	}

	@Test
	public void saveAddsTheMasterFirstThenItsDetailFormWithTheNewKey() throws Exception {
		assertEquals("/completeFormPage.jsp", user.post("InitServlet", "ACTION", "OPEN_COMPLETE_FORM", "ID_CFORM", "T_CF_ALL"));
		String[] both = java.util.Arrays.copyOf(SWEETS, 12);
		System.arraycopy(candy(""), 0, both, 6, 6);
		act("T_CF_ALL", "SAVE", both);
		assertEquals("3:0", TestServer.query("SELECT max(CAT_ID)||':'||(SELECT count(*) FROM ITEM WHERE ITEM_NAME = 'Candy') FROM CATEGORY"));
		user.run((req, res) -> {
			assertEquals("3", value(cform(req, "T_CF_ALL"), "T_CF_ITEM", "CAT_ID"));
			assertEquals("NEW", cform(req, "T_CF_ALL").getWebFormForId("T_CF_ITEM").getState());
		});
		both[1] = "3";
		both[9] = "3";
		act("T_CF_ALL", "SAVE", both);
		assertEquals("3:Candy", TestServer.query("SELECT CAT_ID||':'||ITEM_NAME FROM ITEM WHERE ITEM_ID = 4"));
	}
}
