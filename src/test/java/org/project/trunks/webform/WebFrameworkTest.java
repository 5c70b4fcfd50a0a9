/*
 * Walks the framework's main features over HTTP and checks both the HTML and the SQLite rows.
 * These cover lists with search, sort and paging, form save and insert, edit lists and logical
 * delete, detail and master lists, the tree view, the complete-form wizard, link details, Back and
 * translation, and the webapp manager. @Before opens a new session and checks that index.jsp links
 * to InitServlet; the timeout test replaces it with a session that never opened index.jsp. Helpers
 * pull list rows out of the HTML with regular expressions and build the manager's multipart
 * upload.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.project.trunks.webform.WebappServer.cat;
import static org.project.trunks.webform.WebappServer.query;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The jobs of the web framework through its servlets as web.xml joins them: a Jetty with JSP on a
 * loopback port runs a copy of src/main/webapp on its own SQLite file, driven by HTTP with a
 * cookie jar (one session per test, opened by index.jsp).
 */
public class WebFrameworkTest {

	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();
	private WebappServer web;

	@Before
	public void login() throws Exception {
		web = new WebappServer();
		assertTrue(get("index.jsp").contains("InitServlet?ACTION=OPEN_LIST"));
	}

	@Test
	public void listOpenSearchSortPage() throws Exception {
		// L_ITEMS shows three rows per page when it is opened.
		assertEquals(3, rows(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS")).size());
		// Searching ITEM_NAME with "an" must match only Banana among the seeded names.
		List<String> found = rows(post("ListServlet", "ACTION", "SEARCH", "ID_LIST", "L_ITEMS", "L_ITEMS.ITEM_NAME", "an"));
		assertEquals(1, found.size());
		assertTrue(found.get(0).contains("Banana"));
		// An empty search clears the filter, so sorting and paging below see every item again.
		post("ListServlet", "ACTION", "SEARCH", "ID_LIST", "L_ITEMS", "L_ITEMS.ITEM_NAME", "");
		List<String> names = names(get("ListServlet?ID_LIST=L_ITEMS&ACTION=SORT&SORT_FIELD=ITEM_NAME"));
		List<String> sorted = new ArrayList<String>(names);
		// sort(null) uses natural String order, and the page must already be in that order.
		sorted.sort(null);
		assertEquals(sorted, names);
		// PAGE_INDEX is zero-based: index 1 is the second page, which starts at item 4 and is
		// marked [2].
		String page2 = get("ListServlet?ID_LIST=L_ITEMS&ACTION=PAGING&PAGE_INDEX=1");
		assertTrue(page2.contains("<td>4</td>") && page2.contains("[2]"));
	}

	@Test
	public void formOpenUpdateInsertAndListOfValues() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS");
		String form = get("ListServlet?ID_LIST=L_ITEMS&ACTION=OPEN_FORM&NR_ROW=1");
		assertTrue(form.contains("value='Banana'"));
		assertTrue(form.contains("<option value='2'>Vegetable</option>")); // SELECT from F_TABLE CATEGORY
		// SAVE with an existing ITEM_ID updates that row and answers Record saved; with an empty
		// ITEM_ID it inserts and answers Record added.
		assertTrue(post("FormServlet", "ID_FORM", "F_ITEM", "ACTION", "SAVE", "F_ITEM.ITEM_ID", "2", "F_ITEM.ITEM_NAME", "Bananas",
				"F_ITEM.CAT_ID", "1", "F_ITEM.PRICE", "0.9").contains("Record saved"));
		assertEquals("Bananas", query("SELECT ITEM_NAME FROM ITEM WHERE ITEM_ID = 2"));
		get("ListServlet?ID_LIST=L_ITEMS&ACTION=NEW_FORM");
		assertTrue(post("FormServlet", "ID_FORM", "F_ITEM", "ACTION", "SAVE", "F_ITEM.ITEM_ID", "", "F_ITEM.ITEM_NAME", "Kiwi",
				"F_ITEM.CAT_ID", "1", "F_ITEM.PRICE", "2.5").contains("Record added"));
		assertEquals("1", query("SELECT CAT_ID FROM ITEM WHERE ITEM_NAME = 'Kiwi'"));
	}

	@Test
	public void mandatoryFieldLeftEmptyShowsItsError() throws Exception {
		get("InitServlet?ACTION=OPEN_NEW_FORM&ID_FORM=F_ITEM");
		// A new item with an empty name must be refused before anything is inserted.
		String page = post("FormServlet", "ID_FORM", "F_ITEM", "ACTION", "SAVE", "F_ITEM.ITEM_ID", "", "F_ITEM.ITEM_NAME", "",
				"F_ITEM.CAT_ID", "2", "F_ITEM.PRICE", "");
		assertTrue(page.contains("class=\"error\"") && page.contains("ITEM.ITEM_NAME"));
		assertEquals("0", query("SELECT count(*) FROM ITEM WHERE ITEM_NAME IS NULL OR ITEM_NAME = ''"));
	}

	@Test
	public void editListAddAndSave() throws Exception {
		get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_CATEGORIES");
		// ADD on footer row -1 inserts Bread, and the SAVE after it posts only row 0, changing
		// FRU's label to Fruits.
		String page = post("ListServlet", "ID_LIST", "EL_CATEGORIES", "ACTION", "ADD", "EL_CATEGORIES.CAT_CODE@@-1", "BRE",
				"EL_CATEGORIES.CAT_LABEL@@-1", "Bread");
		assertTrue(page.contains("value='Bread'"));
		post("ListServlet", "ID_LIST", "EL_CATEGORIES", "ACTION", "SAVE", "EL_CATEGORIES.CAT_CODE@@0", "FRU", "EL_CATEGORIES.CAT_LABEL@@0", "Fruits");
		assertEquals("Fruits", query("SELECT CAT_LABEL FROM CATEGORY WHERE CAT_ID = 1"));
		assertEquals("BRE", query("SELECT CAT_CODE FROM CATEGORY WHERE CAT_LABEL = 'Bread'"));
	}

	@Test
	public void logicalDeleteAndUndelete() throws Exception {
		get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_ITEMS");
		// NR_ROW 4 is item 5. The delete is logical: it sets DELETED to Y and turns the row's link
		// into UNDELETE.
		assertTrue(get("ListServlet?ID_LIST=EL_ITEMS&ACTION=DELETE&NR_ROW=4").contains("ACTION=UNDELETE&amp;NR_ROW=4"));
		assertEquals("Y", query("SELECT DELETED FROM ITEM WHERE ITEM_ID = 5"));
		get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_ITEMS");
		assertTrue(get("ListServlet?ID_LIST=EL_ITEMS&ACTION=UNDELETE&NR_ROW=4").contains("ACTION=DELETE&amp;NR_ROW=4"));
		// After undelete, DELETED is null or empty; ifnull maps both to the empty string.
		assertEquals("", query("SELECT ifnull(DELETED, '') FROM ITEM WHERE ITEM_ID = 5"));
	}

	@Test
	public void detailListUnderAForm() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_CATEGORIES");
		String form = get("ListServlet?ID_LIST=L_CATEGORIES&ACTION=OPEN_FORM&NR_ROW=2");
		// Row 2 is Drink (DRI), and the detail list D_CAT_ITEMS under its form shows only that
		// category's items, so Carrot is absent.
		assertTrue(form.contains("value='DRI'") && form.contains("id='D_CAT_ITEMS'"));
		assertTrue(form.contains("Water") && form.contains("Tea") && !form.contains("Carrot"));
	}

	@Test
	public void masterListWithItsDetail() throws Exception {
		assertTrue(get("InitServlet?ACTION=OPEN_MASTER_LIST&ID_LIST=M_CATEGORIES").contains("Cherry"));
		// MASTER_INDEX 1 selects Vegetable, so the detail now lists its items instead of those of
		// the first category.
		String page = get("MasterListServlet?ACTION=SELECT&MASTER_INDEX=1");
		assertTrue(page.contains("<b>Vegetable</b>") && page.contains("Carrot") && !page.contains("Cherry"));
	}

	@Test
	public void treeView() throws Exception {
		String page = get("InitServlet?ACTION=OPEN_TREE_VIEW&ID_LIST=TV_ITEMS");
		// Items 6 and 7 must be leaves under the Drink node, in that order; \s* allows whitespace
		// between the tags.
		Matcher m = Pattern.compile("<li class=\"node\">Drink <ul>\\s*<li class=\"leaf\">6 [^<]*</li>\\s*<li class=\"leaf\">7 ").matcher(page);
		assertTrue(page, m.find());
	}

	@Test
	public void completeFormWizard() throws Exception {
		assertTrue(get("InitServlet?ACTION=OPEN_COMPLETE_FORM&ID_CFORM=CF_NEW_ITEM").contains("<b>1. Category</b>"));
		// NEXT with an empty CAT_ID inserts the category and carries its new ID into step 2's
		// CAT_ID field.
		String step2 = post("CompleteFormServlet", "CURRENT_ID_WEBFORM", "CF_NEW_ITEM", "ACTION", "NEXT", "F_CF_CATEGORY.CAT_ID", "",
				"F_CF_CATEGORY.CAT_CODE", "SWE", "F_CF_CATEGORY.CAT_LABEL", "Sweets");
		String catId = query("SELECT CAT_ID FROM CATEGORY WHERE CAT_CODE = 'SWE'");
		assertTrue(step2.contains("<b>2. Item</b>") && step2.contains("name='F_CF_ITEM.CAT_ID' value='" + catId + "'"));
		// PREVIOUS from step 2 returns to step 1 with the category as it was entered.
		String step1 = post("CompleteFormServlet", "CURRENT_ID_WEBFORM", "CF_NEW_ITEM", "ACTION", "PREVIOUS", "F_CF_ITEM.ITEM_ID", "",
				"F_CF_ITEM.CAT_ID", catId, "F_CF_ITEM.ITEM_NAME", "Candy", "F_CF_ITEM.PRICE", "3");
		assertTrue(step1.contains("<b>1. Category</b>") && step1.contains("value='Sweets'"));
		post("CompleteFormServlet", "CURRENT_ID_WEBFORM", "CF_NEW_ITEM", "ACTION", "NEXT", "F_CF_CATEGORY.CAT_ID", catId,
				"F_CF_CATEGORY.CAT_CODE", "SWE", "F_CF_CATEGORY.CAT_LABEL", "Sweets");
		// The item Candy must be in ITEM by now, since its ID is needed for the final SAVE.
		String itemId = query("SELECT ITEM_ID FROM ITEM WHERE ITEM_NAME = 'Candy'");
		// SAVE with that ITEM_ID renames the item to Candies, still tied to the new category.
		post("CompleteFormServlet", "CURRENT_ID_WEBFORM", "CF_NEW_ITEM", "ACTION", "SAVE", "F_CF_ITEM.ITEM_ID", itemId,
				"F_CF_ITEM.CAT_ID", catId, "F_CF_ITEM.ITEM_NAME", "Candies", "F_CF_ITEM.PRICE", "3.5");
		assertEquals(catId, query("SELECT CAT_ID FROM ITEM WHERE ITEM_NAME = 'Candies'"));
	}

	@Test
	public void linkDetail() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS");
		assertTrue(get("ListServlet?ID_LIST=L_ITEMS&ACTION=OPEN_FORM&NR_ROW=0").contains("[Organic]"));
		// Apple's form values are reused for both posts, combined with each action's pairs by cat.
		String[] apple = {"ID_FORM", "F_ITEM", "F_ITEM.ITEM_ID", "1", "F_ITEM.ITEM_NAME", "Apple", "F_ITEM.CAT_ID", "1", "F_ITEM.PRICE", "1.2"};
		assertTrue(post("FormServlet", cat(apple, "ACTION", "LINK_DETAIL", "DETAIL_ID", "LD_ITEM_TAGS")).contains("name=\"lov_LD_ITEM_TAGS\""));
		// Repeating lov_LD_ITEM_TAGS selects tags 1 and 3 at once.
		assertTrue(post("DetailServlet", "ACTION", "SAVE_LINK_DETAIL", "DETAIL_ID", "LD_ITEM_TAGS", "lov_LD_ITEM_TAGS", "1",
				"lov_LD_ITEM_TAGS", "3").contains("[Organic] [Promo]"));
		// The form save is what the test relies on to write the chosen tags to ITEM_TAG.
		post("FormServlet", cat(apple, "ACTION", "SAVE"));
		assertEquals("1,3", query("SELECT group_concat(TAG_ID) FROM (SELECT TAG_ID FROM ITEM_TAG WHERE ITEM_ID = 1 ORDER BY TAG_ID)"));
	}

	@Test
	public void backAndLanguageSwitch() throws Exception {
		// A fresh session has no history, so Back reports an empty stack.
		assertTrue(get("Back").contains("Stack is empty"));
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_CATEGORIES");
		assertTrue(get("ListServlet?ID_LIST=L_CATEGORIES&ACTION=OPEN_FORM&NR_ROW=0").contains("<h1>Category</h1>"));
		// Translating redraws the current page in French, and Back then shows the list in French
		// too, marked (FR).
		assertTrue(get("GestAction?ACTION=TRANSLATE&LANGUAGE=FR").contains("<h1>Catégorie</h1>"));
		String back = get("Back");
		assertTrue(back.contains("id='L_CATEGORIES'") && back.contains("(FR)"));
	}

	@Test
	public void webappManagerZipAndUpdate() throws Exception {
		// ZIP with the manager password returns the webapp as an archive. Backslashes in entry
		// names are turned into slashes before looking for index.jsp.
		HttpResponse<byte[]> zip = web.post("WebappManagerServlet", HttpResponse.BodyHandlers.ofByteArray(), "ACTION", "ZIP", "PWD", "webadmin");
		assertEquals("application/zip", zip.headers().firstValue("Content-Type").orElse(""));
		boolean hasIndex = false;
		try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip.body()))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				hasIndex |= e.getName().replace('\\', '/').endsWith("index.jsp");
		}
		assertTrue(hasIndex);
		// A wrong password is refused with a French message. The right one applies the uploaded
		// zip, whose updated.txt is then served with v2.
		assertTrue(update("wrong").contains("Mot de passe invalide"));
		assertTrue(update("webadmin").contains("class=\"info\""));
		assertEquals("v2", get("updated.txt").trim());
	}

	@Test
	public void sessionTimeoutPage() throws Exception {
		// A new session that skipped index.jsp gets the timeout page from both InitServlet and
		// ListServlet.
		web = new WebappServer();
		assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS").contains("Session timeout"));
		assertTrue(get("ListServlet?ID_LIST=L_ITEMS&ACTION=SORT&SORT_FIELD=ITEM_NAME").contains("Session timeout"));
	}

	@Test
	public void pageWithoutItsListShowsTheErrorMessage() throws Exception {
		// Opening the list page directly, with no list in the session, must show the general error
		// with the exception text and no unprocessed scriptlet.
		String page = get("standardListPage.jsp");
		assertTrue(page.contains("erreur generale") && page.contains("<pre>Cannot invoke") && !page.contains("<%="));
	}

	// ---- helpers

	private String update(String key) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			// The archive holds a _version entry and updated.txt, which the test fetches
			// afterwards to see the update applied.
			out.putNextEntry(new ZipEntry("_version/TST.20240101.01.txt"));
			out.write("test update".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("updated.txt"));
			out.write("v2".getBytes(StandardCharsets.UTF_8));
		}
		String b = "----trunks";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// ACTION, PWD and the file part theFile are sent in that order in one multipart body with
		// a fixed boundary.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"ACTION\"\r\n\r\nUPDATE\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"PWD\"\r\n\r\n" + key + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"theFile\"; filename=\"upd.zip\"\r\nContent-Type: application/zip\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(zip.toByteArray());
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return web.send(web.request("WebappManagerServlet").header("Content-Type", "multipart/form-data; boundary=" + b)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
	}

	private String get(String path) throws Exception {
		return web.get(path);
	}

	private String post(String path, String... params) throws Exception {
		return web.post(path, HttpResponse.BodyHandlers.ofString(), params).body();
	}

	/** Rows of the list table of a page */
	private static List<String> rows(String page) {
		List<String> rows = new ArrayList<String>();
		// The non-greedy match ends each row at its own </tr>; because . excludes newlines, a row
		// spanning lines would not match.
		Matcher m = Pattern.compile("<tr class='row'>(.*?)</tr>").matcher(page);
		while (m.find())
			rows.add(m.group(1));
		return rows;
	}

	/** Third cell (the name) of each row */
	private static List<String> names(String page) {
		List<String> names = new ArrayList<String>();
		for (String row : rows(page))
			names.add(row.split("</td><td>")[2]);
		return names;
	}
}
