/*
 * Drives the edit list EL_CATEGORIES with posted actions and compares the page with the CATEGORY
 * table. Each test opens a fresh session in @Before. Inputs are named FIELD@@index, with -1 for
 * the footer row used by ADD and 0 to 2 for the seeded rows. Tests that end by comparing with SEED
 * check that nothing they did stayed in the shared table.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.project.trunks.webform.WebappServer.query;

import java.net.http.HttpResponse;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The edit list EL_CATEGORIES of the webapp driven by ListServlet's actions (WebappServer): what
 * the page shows and what the database keeps.
 */
public class EditListTest {

	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();
	private WebappServer web;

	@Before
	public void open() throws Exception {
		web = new WebappServer();
		web.get("index.jsp");
		web.get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_CATEGORIES");
	}

	/** ListServlet's action on the list; the page written. */
	private String act(String action, String... params) throws Exception {
		// ID_LIST and ACTION come first and the caller's pairs after them: copyOf pads the array
		// with nulls, which arraycopy then fills.
		String[] all = java.util.Arrays.copyOf(new String[] {"ID_LIST", "EL_CATEGORIES", "ACTION", action}, 4 + params.length);
		System.arraycopy(params, 0, all, 4, params.length);
		return web.post("ListServlet", HttpResponse.BodyHandlers.ofString(), all).body();
	}

	private static String categories() throws Exception {
		return query("SELECT group_concat(CAT_CODE || ':' || CAT_LABEL) FROM (SELECT * FROM CATEGORY ORDER BY CAT_ID)");
	}

	private static final String SEED = "FRU:Fruit,VEG:Vegetable,DRI:Drink";

	@Test
	public void failedAddKeepsTheFooterRowForCorrection() throws Exception {
		// An empty code on the footer row must fail, and the page must send Bread back in that
		// same footer input for correction.
		String page = act("ADD", "EL_CATEGORIES.CAT_CODE@@-1", "", "EL_CATEGORIES.CAT_LABEL@@-1", "Bread");
		assertTrue(page, page.contains("class=\"error\"") && page.contains("name='EL_CATEGORIES.CAT_LABEL@@-1' value='Bread'"));
		assertEquals(SEED, categories());
	}

	@Test
	public void rowSentForAnotherRowIsNotSaved() throws Exception {
		// A UUID that does not match row 0 must make the save fail, so the label Pear never
		// reaches the table.
		assertTrue(act("SAVE", "EL_CATEGORIES.UUID@@0", "stale", "EL_CATEGORIES.CAT_LABEL@@0", "Pear").contains("class=\"error\""));
		assertEquals(SEED, categories());
	}

	@Test
	public void rowAddedInMemoryIsInsertedBySaveThenDeleted() throws Exception {
		// ADD_MEMORY adds an empty fourth row, index 3, to the page only; the table is unchanged
		// until SAVE.
		assertTrue(act("ADD_MEMORY").contains("name='EL_CATEGORIES.CAT_CODE@@3' value=''"));
		assertEquals(SEED, categories());
		act("SAVE", "EL_CATEGORIES.CAT_CODE@@3", "BRE", "EL_CATEGORIES.CAT_LABEL@@3", "Bread");
		assertEquals(SEED + ",BRE:Bread", categories());
		// Deleting the saved row removes it from the table, bringing it back to the seed.
		assertTrue(act("DELETE", "NR_ROW", "3").contains("<tr class='row'><td>3</td>"));
		assertEquals(SEED, categories());
	}

	@Test
	public void deleteOfARowAddedInMemoryOnlyDropsIt() throws Exception {
		act("ADD_MEMORY");
		// After deleting the unsaved row, no fourth row may be shown, and the SAVE that follows
		// must write nothing.
		assertFalse(act("DELETE", "NR_ROW", "3").contains("<td>4</td>"));
		act("SAVE");
		assertEquals(SEED, categories());
	}
}
