package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The exports of the list and form views (GestAction CREATE_REPORT -> CreateReport ->
 * WebForm.processReport) on a copy of src/main/webapp in Jetty (WebappServer, as for WebFrameworkTest). An item
 * entered through the form is looked for in each file: PDF text from FOP's content streams, RTF
 * from GenRtf and the jfor stand-in, XLS read back with jxl.
 */
public class ReportTest {

	private static final String ITEM = "Quince & Co <jam>";
	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();
	private WebappServer web;

	@BeforeClass
	public static void addItem() throws Exception {
		ReportTest t = new ReportTest();
		t.login();
		t.get("InitServlet?ACTION=OPEN_NEW_FORM&ID_FORM=F_ITEM");
		assertTrue(new String(t.post("FormServlet", "ID_FORM", "F_ITEM", "ACTION", "SAVE", "F_ITEM.ITEM_ID", "", "F_ITEM.ITEM_NAME", ITEM,
				"F_ITEM.CAT_ID", "2", "F_ITEM.PRICE", "7.25").body(), StandardCharsets.UTF_8).contains("Record added"));
	}

	@Before
	public void login() throws Exception {
		web = new WebappServer();
		get("index.jsp");
	}

	@Test
	public void listToPdf() throws Exception {
		assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS").contains("name='REPORT_TYPE' value='PDF'"));
		String text = pdfText(export("L_ITEMS", "LIST", "PDF", "application/pdf"));
		assertTrue(text, text.contains("Trunks web demo\nItems\n") && text.contains("Id\nName\nCategory\nPrice\n1\nApple\nFruit\n1.20\n"));
		assertTrue(text, text.contains("8\n" + ITEM + "\nVegetable\n7.25\n"));
	}

	@Test
	public void listToExcel() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS");
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(export("L_ITEMS", "LIST", "EXCEL", "application/vnd.ms-excel"))).getSheet(0);
		assertEquals(9, sheet.getRows());
		assertEquals("Name", sheet.getCell(1, 0).getContents());
		assertEquals("Apple", sheet.getCell(1, 1).getContents());
		assertEquals(ITEM, sheet.getCell(1, 8).getContents());
		assertEquals("7.25", sheet.getCell(3, 8).getContents());
	}

	@Test
	public void formToPdf() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS");
		assertTrue(get("ListServlet?ID_LIST=L_ITEMS&ACTION=OPEN_FORM&NR_ROW=7").contains("value='FORM'"));
		String text = pdfText(export("F_ITEM", "FORM", "PDF", "application/pdf"));
		// each field once: GenericFormReport no longer repeats the rows before it
		assertTrue(text, text.contains("Trunks web demo\nItem\n") && text.contains("Id :\n8\nName :\n" + ITEM + "\nCategory :\nVegetable\nPrice :\n7.25\n"));
		assertEquals(1, text.split("Name :").length - 1);
	}

	@Test
	public void formToRtf() throws Exception {
		get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS");
		get("ListServlet?ID_LIST=L_ITEMS&ACTION=OPEN_FORM&NR_ROW=7");
		String text = rtfText(export("F_ITEM", "FORM", "RTF", "application/msword"));
		assertTrue(text, text.contains("Id :\n8\nName :\n" + ITEM + "\nCategory :\nVegetable\nPrice :\n7.25\n"));
		assertEquals(1, text.split("Name :").length - 1);
	}

	@Test
	public void formListToPdf() throws Exception {
		assertTrue(get("InitServlet?ACTION=OPEN_FORM_LIST&ID_FORM=F_ITEM").contains("value='FORM_LIST'"));
		String text = pdfText(export("F_ITEM", "FORM_LIST", "PDF", "application/pdf"));
		// the records in the order of their names, one form each
		assertEquals(8, text.split("Name :").length - 1);
		assertTrue(text, text.contains("Name :\nApple\n") && text.indexOf("Name :\n" + ITEM + "\n") > text.indexOf("Name :\nLeek\n")
				&& text.indexOf("Name :\nWater\n") > text.indexOf("Name :\nTea\n"));
	}

	// ---- helpers

	/** The file of an export button of the current page (GestAction CREATE_REPORT), checking its type */
	private byte[] export(String id, String type, String reportType, String contentType) throws Exception {
		HttpResponse<byte[]> r = post("GestAction", "ACTION", "CREATE_REPORT", "ID_WEBFORM", id, "TYPE_WEBFORM", type, "REPORT_TYPE", reportType);
		assertEquals(contentType, r.headers().firstValue("Content-Type").orElse(""));
		return r.body();
	}

	/** The text of FOP's PDF: the strings of each TJ of the inflated content streams, one line per TJ */
	private static String pdfText(byte[] pdf) throws Exception {
		String s = new String(pdf, StandardCharsets.ISO_8859_1);
		assertTrue(s.startsWith("%PDF-") && s.trim().endsWith("%%EOF"));
		StringBuilder text = new StringBuilder();
		for (int i = s.indexOf("stream\n"); i >= 0; i = s.indexOf("stream\n", i + 1)) {
			Inflater inflater = new Inflater();
			inflater.setInput(pdf, i + 7, pdf.length - i - 7);
			byte[] out = new byte[1 << 20];
			String content;
			try {
				content = new String(out, 0, inflater.inflate(out), StandardCharsets.ISO_8859_1);
			} catch (DataFormatException e) {
				continue; // not a compressed stream
			}
			for (Matcher tj = Pattern.compile("\\[(.*?)\\] TJ").matcher(content); tj.find(); text.append('\n'))
				for (Matcher str = Pattern.compile("\\((.*?)\\)").matcher(tj.group(1)); str.find();)
					text.append(str.start() > 0 ? " " : "").append(str.group(1));
		}
		return text.toString();
	}

	/** The text runs of the RTF ("{\\f0\\fs20 text}", as the converter writes them) but the blank ones, one line per run */
	private static String rtfText(byte[] rtf) {
		String s = new String(rtf, StandardCharsets.ISO_8859_1);
		assertTrue(s.startsWith("{\\rtf1") && s.contains("{\\header ") && s.contains("{\\footer "));
		StringBuilder text = new StringBuilder();
		for (Matcher run = Pattern.compile("\\{\\\\f\\d+[^ ]* ([^{}]*)\\}").matcher(s.substring(s.indexOf("{\\colortbl"))); run.find();)
			text.append(run.group(1).equals("\\~") ? "" : run.group(1) + "\n");
		return text.toString();
	}

	private String get(String path) throws Exception {
		return web.get(path);
	}

	private HttpResponse<byte[]> post(String path, String... params) throws Exception {
		return web.post(path, HttpResponse.BodyHandlers.ofByteArray(), params);
	}
}
