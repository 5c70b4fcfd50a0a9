/*
 * Drives the webapp's pages end to end over HTTP and checks both the HTML sent back and the rows
 * written to the database. The class rule starts one server, with one database, for the whole
 * class. Before each test a new WebappServer, which has its own cookie jar and so its own session,
 * fetches index.jsp. Each test then opens a list through InitServlet before acting on its rows,
 * because the later servlet calls act on what that session has open. Rows written by one test stay
 * for the tests that run after it.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.project.trunks.webform.WebappServer.cat;
import static org.project.trunks.webform.WebappServer.query;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The pages of the cards, master forms and lists, complete form in one page, link details of the
 * other relation types, popups and the reload of the definitions, through the servlets with the
 * real JSPs (a copy of src/main/webapp on its own SQLite file, one session per test). A page
 * opened in a popup is fetched in the same session; the page closing it names, as link "opener",
 * what the window that opened it shows then.
 */
public class WebPagesTest {

	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();
	private WebappServer web;

	@Before
	public void login() throws Exception {
		// A fresh session per test, so no list, form or popup left open by an earlier test carries
		// over.
		web = new WebappServer();
		web.get("index.jsp");
	}

	@Test
	public void cardAndReadOnlyForm() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS_VIEWS");
		// NR_ROW is a zero-based row of the list opened just before: row 0 is Apple here and row 1
		// is Banana below.
		String card = get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_CARD&NR_ROW=0");
		assertTrue(card.contains("<h1>Item</h1>") && card.contains("Apple<input type='hidden'") && card.matches("(?s).*Tags :\\s*\\[Organic\\].*Tag labels :\\s*\\[Organic\\].*"));
		// A card shows values as text, so it must have no text inputs and no SAVE button.
		assertFalse(card.contains("type='text'") || card.contains("value=\"SAVE\""));
		get("Back");
		// The Back call above returns the session to the list, so this row is opened from the list
		// again.
		String ro = get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_FORM_RO&NR_ROW=1");
		assertTrue(ro.contains("Banana<input type='hidden'") && !ro.contains("type='text'"));
	}

	@Test
	public void masterFormTabsAndIncludedDetail() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_CAT_MASTER");
		String form = get("ListServlet?ID_LIST=L_CAT_MASTER&ACTION=OPEN_FORM&NR_ROW=0");
		assertTrue(form.contains("value='FRU'") && form.contains("<b>Items</b>") && form.contains("<td>Cherry</td>"));
		// Switches the master form's tab to another detail; the Tags detail lists each tagged item
		// with its tag.
		String tab = get("FormServlet?ID_FORM=F_CATEGORY_MASTER&ACTION=MASTER_FORM_DETAIL&DETAIL_ID=D_CAT_TAGS");
		assertTrue(tab.contains("<b>Tags</b>") && tab.contains("<td>Apple</td><td>Organic</td>"));
		// Name/value pairs, with each field prefixed by its form id; cat appends the ACTION, so
		// each post resubmits the form's current values.
		String[] fruit = {"ID_FORM", "F_CATEGORY_MASTER", "F_CATEGORY_MASTER.CAT_ID", "1", "F_CATEGORY_MASTER.CAT_CODE", "FRU", "F_CATEGORY_MASTER.CAT_LABEL", "Fruits"};
		String detail = post("FormServlet", cat(fruit, "ACTION", "OPEN_DETAIL", "DETAIL_ID", "D_CAT_ITEMS"));
		assertTrue(detail.contains("value='Fruits'") && detail.contains("id='D_CAT_ITEMS'"));
		assertTrue(post("FormServlet", cat(fruit, "ACTION", "SAVE")).contains("Record saved"));
		// Reads the row directly to confirm that SAVE reached the CATEGORY table.
		assertEquals("Fruits", query("SELECT CAT_LABEL FROM CATEGORY WHERE CAT_ID = 1"));
	}

	@Test
	public void masterListTabs() throws Exception {
		// Each list row links to SELECT_MASTER; the ampersand is written as &amp; because the link
		// is inside HTML.
		assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_CAT_MASTER").contains("ACTION=SELECT_MASTER&amp;NR_ROW=1"));
		String vegetable = get("ListServlet?ID_LIST=L_CAT_MASTER&ACTION=SELECT_MASTER&NR_ROW=1");
		// Selecting row 1 (Vegetable) filters the detail to that category's items, so Apple must
		// be absent.
		assertTrue(vegetable.contains("<h2>2 Vegetable </h2>") && vegetable.contains("<td>Carrot</td>") && !vegetable.contains("<td>Apple</td>"));
		get("ListServlet?ID_LIST=L_CAT_MASTER&ACTION=SELECT_MASTER&NR_ROW=0");
		String tags = get("ListServlet?ID_LIST=L_CAT_MASTER&ACTION=MASTER_LIST_DETAIL&DETAIL_ID=D_CAT_TAGS");
		assertTrue(tags.contains("<b>Tags</b>") && tags.contains("<td>Apple</td><td>Organic</td>"));
	}

	@Test
	public void completeFormInOnePage() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS_VIEWS");
		String page = get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_COMPLETE_FORM&NR_ROW=6");
		assertTrue(page.contains("class=\"current\">1. Category") && page.contains("value='Drink'") && page.contains("value='Tea'"));
		String[] both = {"CURRENT_ID_WEBFORM", "CF_ITEM_TABS", "F_CF_CATEGORY.CAT_ID", "3", "F_CF_CATEGORY.CAT_CODE", "DRI", "F_CF_CATEGORY.CAT_LABEL", "Drinks",
				"F_CF_ITEM.ITEM_ID", "7", "F_CF_ITEM.CAT_ID", "3", "F_CF_ITEM.ITEM_NAME", "Green tea", "F_CF_ITEM.PRICE", "2.1"};
		post("CompleteFormServlet", cat(both, "ACTION", "SAVE_CURRENT"));
		assertEquals("Drinks", query("SELECT CAT_LABEL FROM CATEGORY WHERE CAT_ID = 3"));
		// SAVE_CURRENT wrote only the current webform (Category): the label is now Drinks, but the
		// item keeps Tea although Green tea was posted.
		assertEquals("Tea", query("SELECT ITEM_NAME FROM ITEM WHERE ITEM_ID = 7"));
		// IDX_WEBFORM is zero-based: index 1 shows the second webform, "2. Item".
		assertTrue(post("CompleteFormServlet", cat(both, "ACTION", "GOTO_WEBFORM", "IDX_WEBFORM", "1")).contains("class=\"current\">2. Item"));
		both[7] = "Drink";
		post("CompleteFormServlet", cat(both, "ACTION", "SAVE"));
		// SAVE writes both webforms: the label is set back to Drink and the name becomes Green
		// tea.
		assertEquals("Drink Green tea", query("SELECT CAT_LABEL || ' ' || ITEM_NAME FROM ITEM I, CATEGORY C WHERE I.CAT_ID = C.CAT_ID AND ITEM_ID = 7"));
	}

	@Test
	public void linkDetailMultiselectAndStandard() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS_VIEWS");
		get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_FORM&NR_ROW=2");
		String[] cherry = {"ID_FORM", "F_ITEM_VIEW", "F_ITEM_VIEW.ITEM_ID", "3", "F_ITEM_VIEW.ITEM_NAME", "Cherry", "F_ITEM_VIEW.CAT_ID", "1", "F_ITEM_VIEW.PRICE", "4.5"};
		// The multiselect link detail shows one checkbox named lov_ plus the detail id per tag;
		// its value is the TAG_ID, for example 2 for Local.
		assertTrue(post("FormServlet", cat(cherry, "ACTION", "LINK_DETAIL", "DETAIL_ID", "LD_ITEM_TAGS_MULTI"))
				.contains("<input type=\"checkbox\" name=\"lov_LD_ITEM_TAGS_MULTI\" value=\"2\"> Local"));
		// Sending the same parameter twice selects tags 1 and 2; the page then lists their labels.
		assertTrue(post("DetailServlet", "ACTION", "SAVE_LINK_DETAIL", "DETAIL_ID", "LD_ITEM_TAGS_MULTI", "lov_LD_ITEM_TAGS_MULTI", "1",
				"lov_LD_ITEM_TAGS_MULTI", "2").contains("[Organic] [Local]"));
		post("FormServlet", cat(cherry, "ACTION", "SAVE"));
		// The form is saved before ITEM_TAG is read; the ordered subquery makes group_concat give
		// "1,2".
		assertEquals("1,2", query("SELECT group_concat(TAG_ID) FROM (SELECT TAG_ID FROM ITEM_TAG WHERE ITEM_ID = 3 ORDER BY TAG_ID)"));
		get("Back");
		get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_FORM&NR_ROW=2");
		String labels = post("FormServlet", cat(cherry, "ACTION", "LINK_DETAIL", "DETAIL_ID", "LD_ITEM_TAG_LABELS"));
		// The standard link detail lists the labels as table cells without checkboxes; the page is
		// the assertion message, so a failure shows it.
		assertTrue(labels, labels.contains("<td>Local</td>") && labels.contains("<td>Organic</td>") && !labels.contains("lov_") && !labels.contains("TRANSLATE"));
	}

	@Test
	public void formOpenedInAPopupRefreshesTheList() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS_VIEWS");
		for (String popup : new String[] {"OPEN_CARD_POPUP", "OPEN_FORM_RO_POPUP", "OPEN_DETAIL_POPUP&DETAIL_ID=D_CAT_ITEMS_TAB"}) {
			// Each popup page on row 5 links to the page that closes it; following its opener link
			// brings the session back to the list.
			assertTrue(popup, get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=" + popup + "&NR_ROW=5").contains("closePopupAndRefreshParent.jsp?WEBFORM_ID=L_ITEMS_VIEWS"));
			get(opener(get("closePopupAndRefreshParent.jsp?WEBFORM_ID=L_ITEMS_VIEWS")));
		}
		get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_FORM_POPUP&NR_ROW=5");
		String saved = post("FormServlet", "ID_FORM", "F_ITEM_VIEW", "ACTION", "SAVE", "F_ITEM_VIEW.ITEM_ID", "6", "F_ITEM_VIEW.ITEM_NAME", "Still water",
				"F_ITEM_VIEW.CAT_ID", "3", "F_ITEM_VIEW.PRICE", "0.5");
		// A save made in a popup answers with the message and the close link, not with the form.
		assertTrue(saved.contains("Record saved") && saved.contains("closePopupAndRefreshParent.jsp"));
		String list = get(opener(get("closePopupAndRefreshParent.jsp?WEBFORM_ID=L_ITEMS_VIEWS")));
		assertTrue(list.contains("id='L_ITEMS_VIEWS'") && list.contains("<td>Still water</td>"));
	}

	@Test
	public void valuePickedFromAList() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS_VIEWS");
		get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_FORM&NR_ROW=1");
		// FOREIGN_LIST for CAT_ID answers with the pick list L_CAT_PICK, whose rows link to
		// SELECT; row 2 is Drink.
		assertTrue(post("FormServlet", "ID_FORM", "F_ITEM_VIEW", "ACTION", "FOREIGN_LIST", "CALLER_ID_FIELD", "CAT_ID", "F_ITEM_VIEW.ITEM_ID", "2",
				"F_ITEM_VIEW.ITEM_NAME", "Banana", "F_ITEM_VIEW.CAT_ID", "1", "F_ITEM_VIEW.PRICE", "0.8").contains("ID_LIST=L_CAT_PICK&amp;ACTION=SELECT&amp;NR_ROW=2"));
		// Picking row 2 returns to the form with category 3 selected in its list of options.
		assertTrue(get("ListServlet?ID_LIST=L_CAT_PICK&ACTION=SELECT&NR_ROW=2").contains("<option value='3' selected>Drink</option>"));
		// in a popup, from a row of an edit list
		String edit = get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_ITEM_CATEGORIES");
		String[] rows = {"ID_LIST", "EL_ITEM_CATEGORIES"};
		// Posts each of the 7 rows' current CAT_ID as field name@@row, read in ITEM_ID order; row
		// i's value lands at index 3 + 2i.
		for (int i = 0; i < 7; i++)
			rows = cat(rows, "EL_ITEM_CATEGORIES.CAT_ID@@" + i, query("SELECT CAT_ID FROM ITEM WHERE DELETED IS NULL ORDER BY ITEM_ID LIMIT 1 OFFSET " + i));
		assertTrue(edit.contains("formtarget=\"popup\""));
		// Opens the pick list from row 4 of the edit list.
		post("ListServlet", cat(rows, "ACTION", "FOREIGN_LIST", "CALLER_ID_FIELD", "CAT_ID", "NR_ROW", "4"));
		String back = get(opener(get("ListServlet?ID_LIST=L_CAT_PICK&ACTION=SELECT&NR_ROW=2")));
		// The pick is shown in row 4 of the edit list but is not yet saved.
		assertTrue(back.contains("id='EL_ITEM_CATEGORIES'") && back.contains("name='EL_ITEM_CATEGORIES.CAT_ID@@4' required><option value='3' selected>"));
		// Index 11 = 3 + 2*4 is row 4's CAT_ID, set to the picked 3 so that SAVE stores it.
		rows[11] = "3";
		post("ListServlet", cat(rows, "ACTION", "SAVE"));
		assertEquals("3", query("SELECT CAT_ID FROM ITEM WHERE ITEM_ID = 5"));
	}

	@Test
	public void rowAddedInAPopup() throws Exception {
		assertTrue(get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_TAGS").contains("popupAddListItem.jsp?ID_LIST=EL_TAGS"));
		// A row added in the popup has the suffix @@-1 instead of a row number.
		assertTrue(get("popupAddListItem.jsp?ID_LIST=EL_TAGS").contains("name='EL_TAGS.TAG_LABEL@@-1'"));
		// An empty label is rejected and the page shows an error.
		assertTrue(post("ListServlet", "ID_LIST", "EL_TAGS", "ACTION", "ADD_FROM_POPUP", "EL_TAGS.TAG_LABEL@@-1", "").contains("class=\"error\""));
		String closing = post("ListServlet", "ID_LIST", "EL_TAGS", "ACTION", "ADD_FROM_POPUP", "EL_TAGS.TAG_LABEL@@-1", "Seasonal");
		assertTrue(get(opener(closing)).contains("value='Seasonal'"));
		// Exactly one Seasonal row, so the rejected attempt inserted nothing.
		assertEquals("1", query("SELECT count(*) FROM TAG WHERE TAG_LABEL = 'Seasonal'"));
	}

	@Test
	public void errorOfAnActionInAPopup() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS_VIEWS");
		get("ListServlet?ID_LIST=L_ITEMS_VIEWS&ACTION=OPEN_FORM_POPUP&NR_ROW=0");
		String page = post("FormServlet", "ID_FORM", "F_ITEM_VIEW", "ACTION", "OPEN_BLOB", "YN_POPUP_ACTION", "Y");
		// A failed popup action answers with the error heading and a script that closes the
		// window.
		assertTrue(page.contains("<h1 class=\"error\">The file could not be opened</h1>") && page.contains("window.close()"));
	}

	@Test
	public void definitionsReloaded() throws Exception {
		// list.xml of the server's copy, next to test.db, so the edit leaves src/main/webapp
		// unchanged; the change stays for the remaining tests of the class.
		File lists = new File(WebappServer.db().getParentFile(), "xml/list.xml");
		Files.writeString(lists.toPath(), Files.readString(lists.toPath()).replace("LABEL=\"Tags\"", "LABEL=\"Labels\""));
		// The new label shows only after LOAD_XML_FILES rereads the definitions.
		assertTrue(get("InitServlet?ACTION=LOAD_XML_FILES").contains("The XML definitions have been reloaded"));
		assertTrue(get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_TAGS").contains("<h1>Labels</h1>"));
	}

	// ---- helpers

	private String get(String path) throws Exception {
		return web.get(path);
	}

	private String post(String path, String... params) throws Exception {
		// Sends the pairs as a form and keeps only the body as text.
		return web.post(path, HttpResponse.BodyHandlers.ofString(), params).body();
	}

	/** What the window that opened a popup shows once the page closing the popup has run */
	private static String opener(String page) {
		// The page that closes a popup has an anchor with id opener; its href under /trunks/ is
		// what the opening window then shows.
		Matcher m = Pattern.compile("id=\"opener\" href=\"/trunks/([^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		// Turns the HTML-escaped href into a usable path, e.g.
		// "ListServlet?ID_LIST=X&amp;ACTION=Y" into "ListServlet?ID_LIST=X&ACTION=Y".
		return m.group(1).replace("&amp;", "&");
	}
}
