package org.project.trunks.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.project.trunks.TestServer;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebFormManager;
import org.project.trunks.webform.action.ListServlet;

/**
 * GenericUserSession: the navigation history as InitServlet and ListServlet fill it, the criteria
 * on rows of a loaded list, the default access checks.
 */
public class HistoryAndCriteriaTest extends TestServer.WithUser {

	@Before
	public void openListThenForm() throws Exception {
		assertEquals("/standardListPage.jsp", user.post("InitServlet", "ACTION", "OPEN_LIST", "ID_LIST", "T_ITEMS"));
		assertEquals("/standardFormPage.jsp", user.post("ListServlet", "ACTION", "OPEN_FORM", "ID_LIST", "T_ITEMS", "NR_ROW", "1"));
	}

	private static GenericUserSession session(HttpServletRequest req) {
		return SessionManager.getInstance().getSession(req);
	}

	@Test
	public void pushIgnoresTheSameTopAndPeekShowsIt() throws Exception {
		user.run((req, res) -> {
			List<NavigationItem> history = session(req).getHistory();
			NavigationItem top = history.get(1);
			session(req).push(new NavigationItem(top.getNavCode(), top.getIdType(), top.getIPage(), top.getAction()));
			assertEquals(2, history.size());
			assertEquals("standardFormPage.jsp", session(req).peek(req, res));
			assertEquals("Banana", ((Form) session(req).getCurrentWebForm(req)).getTRow().getField("ITEM_NAME").getValue());
		});
	}

	@Test
	public void popGoesBackToThePageBelowAndForgetsTheFormLeft() throws Exception {
		user.run((req, res) -> {
			assertEquals("standardListPage.jsp", session(req).pop(req, res));
			assertEquals(1, session(req).getHistory().size());
			assertNull(req.getSession().getAttribute("FORM_T_ITEM"));
			assertEquals("T_ITEMS", req.getSession().getAttribute("CURRENT_ID_WEBFORM"));
			assertEquals("NO_PAGE_TO_DISPATCH", session(req).pop(req, res));
			assertTrue(session(req).getHistory().isEmpty());
		});
	}

	@Test
	public void criteriaOnTheValuesOfARow() throws Exception {
		user.run((req, res) -> {
			List<TRow> rows = ListServlet.loadList("T_ITEMS", req, res, false, null).getTTable().getVRow();
			TRow apple = rows.get(0), banana = rows.get(1), leek = rows.get(2);
			GenericUserSession us = session(req);
			assertTrue(GenericUserSession.isMatchingCriteria("PRICE > 9", null, banana, us)); // as numbers
			assertFalse(GenericUserSession.isMatchingCriteria("PRICE > 9", null, apple, us));
			assertTrue(GenericUserSession.isMatchingCriteria("PRICE <= 1.20", null, apple, us));
			assertTrue(GenericUserSession.isMatchingCriteria("ITEM_NAME #contains# NAN", null, banana, us));
			assertFalse(GenericUserSession.isMatchingCriteria("ITEM_NAME #startsWith# an", null, banana, us));
			assertTrue(GenericUserSession.isMatchingCriteria("PRICE = #NULL#", null, leek, us));
			assertFalse(GenericUserSession.isMatchingCriteria("PRICE = #NULL#", null, apple, us));
			String expr = "ITEM_NAME = Apple && PRICE < 1 || ITEM_NAME = 'Leek'";
			assertFalse(GenericUserSession.isMatchingCriteria(expr, null, apple, us));
			assertTrue(GenericUserSession.isMatchingCriteria(expr, null, leek, us));
			assertTrue(GenericUserSession.isMatchingCriteria("#LOGIN# = demo", null, apple, us));
			assertFalse(GenericUserSession.isMatchingCriteria("#LOGIN# != demo", null, apple, us));
		});
	}

	@Test
	public void visibleIfOfAFieldIsEvaluatedOnEachRow() throws Exception {
		user.run((req, res) -> {
			StandardList list = ListServlet.loadList("T_ITEMS", req, res, false, null);
			StringBuilder visible = new StringBuilder();
			for (TRow row : list.getTTable().getVRow())
				visible.append(row.getField("DELETED").isVisible(list, row) ? "Y" : "N");
			assertEquals("NNY", visible.toString());
		});
	}

	@Test
	public void webFormsWithAProfileListAreForItsProfilesOnly() throws Exception {
		user.run((req, res) -> {
			assertNull(WebFormManager.getForm("T_ADMIN", req));
			assertNotNull(WebFormManager.getForm("T_ITEM", req));
		});
		TestServer.login("chief", "BOSS").run((req, res) -> assertNotNull(WebFormManager.getForm("T_ADMIN", req)));
	}

	@Test
	public void actionsNeedAConnectedUser() throws Exception {
		user.run((req, res) -> session(req).gestAccess("test"));
		TestServer.login("", "ADMIN").run((req, res) -> {
			try {
				session(req).gestAccess("ListServlet.save");
				fail("a session without login has no access");
			} catch (UserException expected) {
			}
		});
	}
}
