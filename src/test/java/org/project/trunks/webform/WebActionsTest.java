/*
 * Opens lists, forms and tree views of the webapp in a fresh session each test and triggers the
 * actions their pages link or post. It checks the returned HTML and, through query, the SQLite
 * rows. Some tests change rows and put them back, such as the Tea price, because every test in the
 * class shares one database. The stored-procedure test reads prices over a separate MariaDB
 * connection. Uploads use a multipart body built by hand, and XLS fixtures are written with jxl.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.project.trunks.webform.WebappServer.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The list and form actions the pages offer, through the servlets in the webapp harness
 * (WebappServer): each action as its page links or posts it. The stored procedure runs on the
 * MariaDB server of db.properties' connection "proc" (.ci/run starts it; README).
 */
public class WebActionsTest {

	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();
	private WebappServer web;

	@Before
	public void login() throws Exception {
		web = new WebappServer();
		web.get("index.jsp");
	}

	@Test
	public void listColumnsPageSizeAllRowsAndRefresh() throws Exception {
		// L_ITEM_PRICES retrieves at most 5 rows and shows 3 per page, so the page offers
		// RETRIEVE_ALL.
		String page = web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEM_PRICES");
		assertTrue(page.contains("Only the first 5 rows are shown.") && page.contains("ACTION=RETRIEVE_ALL"));
		assertEquals(3, count(page, "<tr class='row'>"));
		// Only the checked columns remain visible, so the unchecked category column drops out and
		// Fruit must be absent.
		page = post("ListServlet", "ID_LIST", "L_ITEM_PRICES", "ACTION", "CHOOSE_VISIBLE_FIELDS", "cbVisibleL_ITEM_PRICES.ITEM_NAME", "on",
				"cbVisibleL_ITEM_PRICES.PRICE", "on");
		assertTrue(page, page.contains("<tr class='row'><td>1</td><td>Apple</td><td>1.20</td>") && !page.contains("Fruit"));
		// With a page size of 10, all 5 retrieved rows fit on one page.
		assertEquals(5, count(web.get("ListServlet?ID_LIST=L_ITEM_PRICES&ACTION=PAGE_RESIZING&PAGE_SIZE=10"), "<tr class='row'>"));
		page = web.get("ListServlet?ID_LIST=L_ITEM_PRICES&ACTION=RETRIEVE_ALL");
		// RETRIEVE_ALL brings all 7 items and no longer offers its own link.
		assertTrue(count(page, "<tr class='row'>") == 7 && !page.contains("ACTION=RETRIEVE_ALL"));
		// The price is changed outside the server so that only REFRESH can show it; the update
		// after the check puts back 2.1 for the other tests.
		update("UPDATE ITEM SET PRICE = 9.99 WHERE ITEM_ID = 7");
		assertTrue(web.get("ListServlet?ID_LIST=L_ITEM_PRICES&ACTION=REFRESH").contains("<td>Tea</td><td>9.99</td>"));
		update("UPDATE ITEM SET PRICE = 2.1 WHERE ITEM_ID = 7");
	}

	@Test
	public void groupings() throws Exception {
		assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEM_TOTALS").contains("name=\"cbGroupByL_ITEM_TOTALS.CAT_LABEL\""));
		String page = post("ListServlet", "ID_LIST", "L_ITEM_TOTALS", "ACTION", "CHANGE_GROUP_BY", "cbGroupByL_ITEM_TOTALS.CAT_LABEL", "on");
		// Grouping by category gives a count and a sum per group, for example 3 fruits totalling
		// 6.50.
		assertTrue(page, page.contains("<td>Fruit</td><td>3</td><td>6.50</td>") && page.contains("<td>Drink</td><td>2</td><td>2.60</td>"));
		assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=CH_ITEMS").contains("<td>Vegetable</td><td>2</td>"));
		// Switching CH_ITEMS' grouping field to PRICE groups items by their rounded price.
		page = web.get("ListServlet?ID_LIST=CH_ITEMS&ACTION=CHANGE_GROUP_BY_FIELD&GROUP_BY_FIELD=PRICE");
		assertTrue(page, page.contains("[Price (rounded)]") && page.contains("<tr class='row'><td>1</td><td>1</td><td>4</td>")); // 0.5, 0.8, 0.9, 1.2
		web.get("InitServlet?ACTION=OPEN_TREE_VIEW&ID_LIST=TV_ITEMS");
		// Inserting ITEM_NAME at position 0 of the tree's grouping makes item names the top level,
		// above the category.
		page = post("ListServlet", "ID_LIST", "TV_ITEMS", "ACTION", "GROUP_BY", "idNewGroupByField", "ITEM_NAME", "posNewGroupByField", "0");
		assertTrue(page, page.contains("<li class=\"node\">Apple Fruit <ul>"));
	}

	@Test
	public void blobUploadOpenAndDelete() throws Exception {
		web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEM_PHOTOS");
		assertTrue(web.get("ListServlet?ID_LIST=L_ITEM_PHOTOS&ACTION=OPEN_FORM&NR_ROW=2").contains("<input type='file' name='F_ITEM_PHOTO.PHOTO'>"));
		// A zero byte and a byte above 127 would not survive a text conversion, so equality proves
		// the blob is stored as raw bytes.
		byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
		// The file part and the ordinary form fields travel in one multipart request.
		assertTrue(upload("FormServlet", "F_ITEM_PHOTO.PHOTO", photo, "ID_FORM", "F_ITEM_PHOTO", "ACTION", "SAVE", "F_ITEM_PHOTO.ITEM_ID", "3",
				"F_ITEM_PHOTO.ITEM_NAME", "Cherry").contains("Record saved"));
		// OPEN_BLOB on the form and OPEN_BLOB_POPUP on the list must both return the stored bytes
		// unchanged.
		assertArrayEquals(photo, bytes("FormServlet?ID_FORM=F_ITEM_PHOTO&CALLER_ID_FIELD=PHOTO&ACTION=OPEN_BLOB"));
		assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEM_PHOTOS").contains("ACTION=DELETE_BLOB&amp;CALLER_ID_FIELD=PHOTO&amp;NR_ROW=2"));
		assertArrayEquals(photo, bytes("ListServlet?ID_LIST=L_ITEM_PHOTOS&ACTION=OPEN_BLOB_POPUP&CALLER_ID_FIELD=PHOTO&NR_ROW=2"));
		web.get("ListServlet?ID_LIST=L_ITEM_PHOTOS&ACTION=DELETE_BLOB&CALLER_ID_FIELD=PHOTO&NR_ROW=2");
		assertEquals(null, query("SELECT PHOTO FROM ITEM WHERE ITEM_ID = 3"));
	}

	@Test
	public void editListImportXls() throws Exception {
		assertTrue(web.get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_CATEGORIES").contains("name=\"EL_CATEGORIES.IMPORT_XLS\""));
		// The first sheet row holds headers. The row with Id 1 updates category 1's code to FRT,
		// and the row with an empty Id adds a new category.
		String page = upload("ListServlet", "EL_CATEGORIES.IMPORT_XLS", xls("Id", "Code", "Label", "1", "FRT", "Fruit", "", "BAK", "Bakery"),
				"ID_LIST", "EL_CATEGORIES", "ACTION", "IMPORT_XLS");
		assertTrue(page, page.contains("value='FRT'") && page.contains("value='Bakery'"));
		assertEquals("FRT", query("SELECT CAT_CODE FROM CATEGORY WHERE CAT_ID = 1"));
		assertEquals("BAK", query("SELECT CAT_CODE FROM CATEGORY WHERE CAT_LABEL = 'Bakery'"));
		// A non-integer Id rejects the import with a format error, with the quotes HTML-escaped as
		// &#39;, and nothing of that sheet is written.
		page = upload("ListServlet", "EL_CATEGORIES.IMPORT_XLS", xls("Id", "Code", "Label", "x1", "BAD", "Bad"), "ID_LIST", "EL_CATEGORIES", "ACTION", "IMPORT_XLS");
		assertTrue(page, page.contains("class=\"error\"") && page.contains("format INTEGER expected for &#39;x1&#39;"));
		assertEquals("0", query("SELECT count(*) FROM CATEGORY WHERE CAT_CODE = 'BAD'"));
	}

	@Test
	public void importedValueWithADollarShowsItsFormatError() throws Exception {
		web.get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=EL_CATEGORIES");
		// The value 1$ must appear whole, dollar sign included, inside the escaped error message.
		String page = upload("ListServlet", "EL_CATEGORIES.IMPORT_XLS", xls("Id", "Code", "Label", "1$", "BAD", "Bad"), "ID_LIST", "EL_CATEGORIES", "ACTION", "IMPORT_XLS");
		assertTrue(page, page.contains("class=\"error\"") && page.contains("format INTEGER expected for &#39;1$&#39;"));
	}

	@Test
	public void storedProcedureOnMariaDb() throws Exception {
		// The price is read directly on the database the procedure changes, before and after the
		// action.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/trunks?permitMysqlScheme", "trunks", "trunks")) {
			double before = price(c);
			assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_PROC_PRICES").contains("ACTION=EXECUTE_STORED_PROC&amp;CALLER_ID_FIELD=PRICE&amp;NR_ROW=0"));
			String page = web.get("ListServlet?ID_LIST=L_PROC_PRICES&ACTION=EXECUTE_STORED_PROC&CALLER_ID_FIELD=PRICE&NR_ROW=0");
			// Expected price: 10% more, rounded to cents; for example 1.20 times 1.1 is 1.32.
			double after = Math.round(before * 1.1 * 100) / 100.0;
			assertTrue(page, page.contains("Price raised by 10%") && page.contains(String.format("<td>Apple</td><td>%.2f</td>", after)));
			assertEquals(after, price(c), 0.001);
		}
	}

	@Test
	public void formListLinksItsRecords() throws Exception {
		String page = web.get("InitServlet?ACTION=OPEN_FORM_LIST&ID_FORM=F_ITEM");
		// Each record of the form list links SELECT_FL with its ID, and Leek is item 5.
		assertTrue(page, page.contains("ACTION=SELECT_FL&amp;ID=5\">Leek</a>"));
		assertTrue(web.get("FormServlet?ID_FORM=F_ITEM&ACTION=SELECT_FL&ID=5").contains("value='Leek'"));
	}

	@Test
	public void treeViewExcelKeepsItsGroups() throws Exception {
		assertTrue(web.get("InitServlet?ACTION=OPEN_TREE_VIEW&ID_LIST=TV_ITEMS").contains("name='REPORT_TYPE' value='EXCEL'"));
		// The export helper posts TYPE_WEBFORM LIST even for this tree view, with EXCEL as the
		// report type.
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(export("TV_ITEMS", "EXCEL"))).getSheet(0);
		// The group label Drink sits in column 0 of its own row with column 2 empty, and the
		// group's items follow in column 2 on the next rows.
		assertEquals("Drink", sheet.getCell(0, 1).getContents());
		assertEquals("", sheet.getCell(2, 1).getContents());
		assertEquals("Water", sheet.getCell(2, 2).getContents());
	}

	@Test
	public void listSumRowInTheReport() throws Exception {
		web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEM_PRICES");
		// ISO-8859-1 maps each byte to one char, so RTF control words can be matched as written.
		String rtf = new String(export("L_ITEM_PRICES", "RTF"), StandardCharsets.ISO_8859_1);
		assertTrue(rtf, rtf.contains("Total of the prices:} {\\f0\\fs20\\b\\cf1 8.90}")); // the 5 rows retrieved
	}

	@Test
	public void languageLinksOnlyWhereThePageComesBack() throws Exception {
		// The start page and default.jsp offer no TRANSLATE link, while a form page offers one
		// with French as the target.
		assertFalse(web.get("index.jsp").contains("TRANSLATE"));
		web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_CATEGORIES");
		assertFalse(web.get("default.jsp").contains("TRANSLATE"));
		assertTrue(web.get("ListServlet?ID_LIST=L_CATEGORIES&ACTION=OPEN_FORM&NR_ROW=0").contains("ACTION=TRANSLATE&amp;LANGUAGE=FR"));
	}

	@Test
	public void mandatoryInputsAreRequired() throws Exception {
		String page = web.get("InitServlet?ACTION=OPEN_NEW_FORM&ID_FORM=F_ITEM");
		// Mandatory fields carry the HTML required attribute, both on text inputs and on selects;
		// PRICE has none.
		assertTrue(page, page.contains("<input type='text' name='F_ITEM.ITEM_NAME' value='' required>") && page.contains("<select name='F_ITEM.CAT_ID' required>"));
		assertTrue(page.contains("<input type='text' name='F_ITEM.PRICE' value=''>"));
	}

	// ---- helpers

	private String post(String path, String... params) throws Exception {
		return web.post(path, HttpResponse.BodyHandlers.ofString(), params).body();
	}

	private byte[] bytes(String path) throws Exception {
		// Posts with no parameters and keeps the raw bytes, as blob downloads need.
		return web.post(path, HttpResponse.BodyHandlers.ofByteArray()).body();
	}

	private byte[] export(String id, String type) throws Exception {
		// The export is always requested as TYPE_WEBFORM LIST, with only the report type varying.
		return web.post("GestAction", HttpResponse.BodyHandlers.ofByteArray(), "ACTION", "CREATE_REPORT", "ID_WEBFORM", id, "TYPE_WEBFORM", "LIST",
				"REPORT_TYPE", type).body();
	}

	/** POSTs the name/value pairs and the file as multipart/form-data */
	private String upload(String path, String fileParam, byte[] file, String... params) throws Exception {
		// Fixed boundary: no part may contain it, or the server would split the body in the wrong
		// place.
		String b = "----trunks";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// params are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < params.length; i += 2)
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		// The file part comes last and carries a filename, which marks it as a file upload in
		// multipart/form-data.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileParam + "\"; filename=\"upload.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		// Closing delimiter: a CRLF ends the file bytes, then the boundary followed by two dashes.
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// web.send returns the response body as a String, which callers search with contains.
		return web.send(web.request(path).header("Content-Type", "multipart/form-data; boundary=" + b)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
	}

	/** An .xls file of three columns, the cells row by row */
	private static byte[] xls(String... cells) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook workbook = Workbook.createWorkbook(out);
		WritableSheet sheet = workbook.createSheet("import", 0);
		// i % 3 is the column and i / 3 the row; for example the fourth cell (i = 3) lands in
		// column 0 of row 1.
		for (int i = 0; i < cells.length; i++)
			sheet.addCell(new Label(i % 3, i / 3, cells[i]));
		// The byte stream holds a complete file only after write and close.
		workbook.write();
		workbook.close();
		return out.toByteArray();
	}

	private static int count(String page, String s) {
		// Pattern.quote makes the search literal, so quotes and brackets in s need no escaping;
		// matches do not overlap.
		Matcher m = Pattern.compile(Pattern.quote(s)).matcher(page);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	private static double price(Connection c) throws Exception {
		// Expects a row for item 1; the result of rs.next() is not checked.
		try (ResultSet rs = c.createStatement().executeQuery("SELECT PRICE FROM PRICE WHERE ITEM_ID = 1")) {
			rs.next();
			return rs.getDouble(1);
		}
	}

	private static void update(String sql) throws Exception {
		// Opens its own connection on the webapp's SQLite file; JDBC autocommit is on by default,
		// so the change is committed when the statement runs.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + WebappServer.db().getAbsolutePath())) {
			c.createStatement().executeUpdate(sql);
		}
	}
}
