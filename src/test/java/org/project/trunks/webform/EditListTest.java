package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.project.trunks.TestServer;

/**
 * EditList opened by InitServlet (OPEN_EDIT_LIST) and driven by ListServlet's actions on the
 * SQLite file; its state is read from the session where ListServlet finds it.
 */
public class EditListTest extends TestServer.WithUser {

	@Before
	public void open() throws Exception {
		open("T_EL");
	}

	private void open(String id) throws Exception {
		assertEquals("/editListPage.jsp", user.post("InitServlet", "ACTION", "OPEN_EDIT_LIST", "ID_LIST", id));
	}

	/** ListServlet's action on the list; the page dispatched. */
	private String act(String id, String action, String... params) throws Exception {
		String[] all = java.util.Arrays.copyOf(new String[] {"ID_LIST", id, "ACTION", action}, 4 + params.length);
		System.arraycopy(params, 0, all, 4, params.length);
		return user.post("ListServlet", all);
	}

	private static EditList list(HttpServletRequest req, String id) {
		return (EditList) req.getSession().getAttribute("LIST_" + id);
	}

	private static String items() throws Exception {
		return TestServer.query("SELECT ITEM_ID||':'||ITEM_NAME||':'||ifnull(PRICE,'')||':'||ifnull(DELETED,'') FROM ITEM ORDER BY ITEM_ID");
	}

	@Test
	public void addInsertsTheFooterRowAndOffersAnEmptyOne() throws Exception {
		assertTrue(act("T_EL", "ADD", "T_EL.ITEM_NAME@@-1", "Kiwi", "T_EL.PRICE@@-1", "3").startsWith("/editListPage.jsp"));
		assertEquals("1:Apple:1.2:,2:Banana:10.5:,3:Leek::Y,4:Kiwi:3:", items());
		user.run((req, res) -> {
			assertEquals("Kiwi", list(req, "T_EL").getTTable().getVRow().get(3).getField("ITEM_NAME").getValue());
			assertEquals("", list(req, "T_EL").getRowForAdd().getField("ITEM_NAME").getValue());
		});
	}

	@Test
	public void failedAddKeepsTheFooterRowForCorrection() throws Exception {
		act("T_EL", "ADD", "T_EL.ITEM_NAME@@-1", "", "T_EL.PRICE@@-1", "7");
		assertEquals("1:Apple:1.2:,2:Banana:10.5:,3:Leek::Y", items());
		user.run((req, res) -> {
			assertNotEquals("", list(req, "T_EL").getErrorMessage());
			assertEquals("7", list(req, "T_EL").getRowForAdd().getField("PRICE").getValue());
		});
	}

	@Test
	public void saveWritesTheChangedValuesTheRowLetsChange() throws Exception {
		// PRICE is a label on a row whose price is above 9 (FORCE_LABEL_IF): Banana keeps its price
		act("T_EL", "SAVE", "T_EL.ITEM_NAME@@0", "Apples", "T_EL.PRICE@@0", "1.5", "T_EL.PRICE@@1", "1", "T_EL.PRICE@@2", "2");
		assertEquals("1:Apples:1.5:,2:Banana:10.5:,3:Leek:2:Y", items());
		user.run((req, res) -> {
			for (TRow row : list(req, "T_EL").getTTable().getVRow())
				assertEquals(TRowState.UNCHANGED, row.getRowState());
		});
	}

	@Test
	public void rowSentForAnotherRowIsNotSaved() throws Exception {
		act("T_EL", "SAVE", "T_EL.UUID@@0", "stale", "T_EL.ITEM_NAME@@0", "Pear");
		assertEquals("1:Apple:1.2:,2:Banana:10.5:,3:Leek::Y", items());
	}

	@Test
	public void rowAddedInMemoryIsInsertedBySave() throws Exception {
		act("T_EL", "ADD_MEMORY");
		assertEquals(3, TestServer.query("SELECT ITEM_ID FROM ITEM").split(",").length);
		act("T_EL", "SAVE", "T_EL.ITEM_NAME@@3", "Fig", "T_EL.PRICE@@3", "4");
		assertEquals("1:Apple:1.2:,2:Banana:10.5:,3:Leek::Y,4:Fig:4:", items());
	}

	@Test
	public void deleteRemovesTheRowFromTheTableAndTheList() throws Exception {
		act("T_EL", "DELETE", "NR_ROW", "1");
		assertEquals("1:Apple:1.2:,3:Leek::Y", items());
		user.run((req, res) -> assertEquals(2, list(req, "T_EL").getTTable().getVRow().size()));
	}

	@Test
	public void deleteOfARowAddedInMemoryOnlyDropsIt() throws Exception {
		act("T_EL", "ADD_MEMORY");
		act("T_EL", "DELETE", "NR_ROW", "3");
		act("T_EL", "SAVE");
		assertEquals("1:Apple:1.2:,2:Banana:10.5:,3:Leek::Y", items());
		user.run((req, res) -> assertEquals(3, list(req, "T_EL").getTTable().getVRow().size()));
	}

	@Test
	public void logicalDeleteMarksTheRowAndUndeleteRestoresOnlyAMarkedRow() throws Exception {
		open("T_EL_LOG");
		user.run((req, res) -> assertEquals(0, list(req, "T_EL_LOG").undelete(req)), "NR_ROW", "0");
		user.run((req, res) -> assertEquals(1, list(req, "T_EL_LOG").undelete(req)), "NR_ROW", "2");
		act("T_EL_LOG", "DELETE", "NR_ROW", "1");
		assertEquals("1:Apple:1.2:,2:Banana:10.5:Y,3:Leek::", items());
		user.run((req, res) -> assertEquals(3, list(req, "T_EL_LOG").getTTable().getVRow().size()));
	}
}
