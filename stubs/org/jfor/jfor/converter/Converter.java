/*
 * Stands in for jfor's converter (org.jfor.jfor.converter.Converter): jfor is served by no
 * reachable registry, and FOP 2.x, which has an RTF renderer, cannot share the class path with
 * fop 0.20.5. Only what GenRtf calls is here. The XSL-FO is parsed into a DOM with the JDK and
 * walked once: the first page master gives the page size and margins, the before/after
 * static-content the header and footer, fo:block the paragraphs, fo:inline and the inherited font
 * properties the runs, fo:table the rows and cells (a table inside a cell is laid out as plain
 * paragraphs), fo:page-number a PAGE field, a leader a space. Images and the other formatting
 * objects are left out.
 */
package org.jfor.jfor.converter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Converter {

	/** Options of the conversion: none are used, the type only keeps jfor's call shape. */
	public static class ConverterOption {
	}

	private static final String FO_NS = "http://www.w3.org/1999/XSL/Format";

	/** Font table entries ("\fswiss\fcharset0 Arial"); the index is the RTF font number. */
	private final List<String> fonts = new ArrayList<String>();
	/** Colour table entries ("\red0\green0\blue0"); RTF colour n is entry n-1 (0 is "auto"). */
	private final List<String> colors = new ArrayList<String>();

	/** Where finished paragraphs go (document body, header or footer). */
	private StringBuilder out;
	/** Paragraphs of the cell being filled, null outside table cells. */
	private List<String> cellParas;
	/** Runs of the open paragraph, null when no paragraph is open. */
	private StringBuilder para;
	private String paraAlign;
	private boolean pendingSpace;
	/** Set by break-before="page": the next paragraph outside tables starts a page. */
	private boolean pageBreak;

	public static ConverterOption createConverterOption() {
		return new ConverterOption();
	}

	/**
	 * Converts the whole FO document; GenRtf reads the file back at once, so the writer is flushed
	 * and closed here.
	 */
	public Converter(InputSource fo, Writer rtf, ConverterOption option)
			throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element root = dbf.newDocumentBuilder().parse(fo).getDocumentElement();
		fontIndex("Helvetica");

		StringBuilder doc = new StringBuilder();
		List<Element> masters = children(first(root, "layout-master-set"), "simple-page-master");
		boolean firstSequence = true;
		for (Element seq : children(root, "page-sequence")) {
			Element master = masters.isEmpty() ? null : masters.get(0);
			for (Element m : masters)
				if (m.getAttribute("master-name").equals(attr(seq, "master-reference", seq.getAttribute("master-name"))))
					master = m;
			// the first page master also gives the document's page size and margins
			doc.append(firstSequence ? pageSetup(master, false) : "\\sect").append("\\sectd").append(pageSetup(master, true)).append('\n');
			firstSequence = false;

			String before = "xsl-region-before", after = "xsl-region-after";
			if (master != null) {
				before = attr(first(master, "region-before"), "region-name", before);
				after = attr(first(master, "region-after"), "region-name", after);
			}
			for (Element sc : children(seq, "static-content")) {
				String flow = sc.getAttribute("flow-name");
				if (flow.equals(before) || flow.equals(after))
					doc.append(flow.equals(before) ? "{\\header " : "{\\footer ").append(render(sc, contentWidth(master))).append("}\n");
			}
			for (Element flow : children(seq, "flow"))
				doc.append(render(flow, contentWidth(master)));
		}

		rtf.write("{\\rtf1\\ansi\\ansicpg1252\\deff0\\uc1\n{\\fonttbl");
		for (int i = 0; i < fonts.size(); i++)
			rtf.write("{\\f" + i + fonts.get(i) + ";}");
		rtf.write("}\n{\\colortbl;");
		for (String c : colors)
			rtf.write(c + ";");
		rtf.write("}\n");
		rtf.write(doc.toString());
		rtf.write("}\n");
		rtf.flush();
		rtf.close();
	}

	// ------------------------------------------------------------ walk

	/** Renders the children of e as paragraphs; width (twips) is what a table may span. */
	private String render(Element e, int width) {
		StringBuilder saved = out;
		out = new StringBuilder();
		walkChildren(e, width);
		endPara();
		String s = out.toString();
		out = saved;
		return s;
	}

	private void walkChildren(Element e, int width) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				walk((Element) n, width);
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text(n.getNodeValue(), (Element) n.getParentNode());
		}
	}

	private void walk(Element e, int width) {
		String name = FO_NS.equals(e.getNamespaceURI()) ? e.getLocalName() : "";
		if (name.equals("block") || name.equals("block-container") || name.equals("list-block")) {
			endPara();
			pageBreak |= cellParas == null && "page".equals(e.getAttribute("break-before"));
			walkChildren(e, width);
			endPara();
		} else if (name.equals("table") && cellParas == null) {
			endPara();
			table(e, width);
		} else if (name.equals("page-number")) {
			run("{\\field{\\*\\fldinst PAGE }{\\fldrslt 1}}", e);
		} else if (name.equals("leader")) {
			text(" ", e);
		} else if (!name.equals("table-column") && !name.equals("external-graphic")
				&& !name.equals("instream-foreign-object") && !name.equals("marker")
				&& !name.equals("page-number-citation")) {
			walkChildren(e, width);
		}
	}

	/** Adds text to the open paragraph, collapsing white space as XSL-FO does by default. */
	private void text(String s, Element parent) {
		s = s.replaceAll("[ \\t\\r\\n]+", " ");
		if (s.startsWith(" ") && para != null)
			pendingSpace = true;
		String t = s.trim();
		if (t.length() == 0)
			return;
		run(escape(t, isSymbolFont(parent)), parent);
		pendingSpace = s.endsWith(" ");
	}

	/** Appends rtf (already escaped) to the open paragraph, with the formatting in force at e. */
	private void run(String rtf, Element e) {
		if (pendingSpace && para != null)
			para.append(' ');
		pendingSpace = false;
		if (para == null) {
			para = new StringBuilder();
			String align = inherited(e, "text-align");
			paraAlign = align.equals("center") ? "\\qc"
					: align.equals("end") || align.equals("right") ? "\\qr"
					: align.equals("justify") ? "\\qj" : "\\ql";
		}
		String weight = inherited(e, "font-weight");
		String color = inherited(e, "color");
		para.append("{\\f").append(fontIndex(inherited(e, "font-family")))
			.append("\\fs").append(Math.round(fontSize(e) * 2))
			.append(weight.equals("bold") || weight.equals("bolder") || weight.compareTo("600") >= 0 && weight.matches("\\d+") ? "\\b" : "")
			.append(inherited(e, "font-style").matches("italic|oblique") ? "\\i" : "")
			.append(inherited(e, "text-decoration").contains("underline") ? "\\ul" : "")
			.append(color.equals("") ? "" : "\\cf" + colorIndex(color))
			.append(' ').append(rtf).append('}');
	}

	/** Closes the open paragraph: inside a cell it is kept for the cell, else written out. */
	private void endPara() {
		if (para != null) {
			if (cellParas != null)
				cellParas.add("\\pard\\plain\\intbl" + paraAlign + " " + para);
			else
				out.append("\\pard\\plain").append(pageBreak ? "\\pagebb" : "").append(paraAlign).append(' ').append(para).append("\\par\n");
			pageBreak &= cellParas != null;
		}
		para = null;
		pendingSpace = false;
	}

	// ------------------------------------------------------------ tables

	private void table(Element table, int width) {
		double tableWidth = length(table.getAttribute("width"), width / 20.0) * 20;
		if (tableWidth > 0)
			width = (int) Math.round(tableWidth);
		// column widths: fixed lengths first, the rest shared by proportional-column-width(n)
		List<Double> cols = new ArrayList<Double>();
		double fixed = 0, proportions = 0;
		for (Element c : children(table, "table-column")) {
			String w = c.getAttribute("column-width").trim();
			int repeat = c.hasAttribute("number-columns-repeated") ? Integer.parseInt(c.getAttribute("number-columns-repeated").trim()) : 1;
			for (int i = 0; i < repeat; i++) {
				double t = w.startsWith("proportional-column-width(") ? -1 : length(w, width / 20.0) * 20;
				if (t < 0) {
					// a proportional column, or one whose width cannot be read (counted as 1)
					double p = t == -1 ? Double.parseDouble(w.substring(26, w.indexOf(')')).trim()) : 1;
					proportions += p;
					cols.add(-p);
				} else {
					fixed += t;
					cols.add(t);
				}
			}
		}
		for (int i = 0; i < cols.size(); i++)
			if (cols.get(i) < 0)
				cols.set(i, Math.max(width - fixed, 0) * -cols.get(i) / proportions);

		for (Element part : children(table, null)) {
			String partName = part.getLocalName();
			if (partName.equals("table-header") || partName.equals("table-body") || partName.equals("table-footer"))
				for (Element row : children(part, "table-row"))
					row(row, cols, width, partName.equals("table-header"));
		}
	}

	private void row(Element row, List<Double> cols, int width, boolean header) {
		List<Element> cells = children(row, "table-cell");
		StringBuilder defs = new StringBuilder("\\trowd\\trgaph60\\trleft0" + (header ? "\\trhdr" : ""));
		StringBuilder content = new StringBuilder();
		int col = 0;
		double right = 0;
		for (Element cell : cells) {
			int span = cell.hasAttribute("number-columns-spanned") ? Integer.parseInt(cell.getAttribute("number-columns-spanned").trim()) : 1;
			for (int i = 0; i < span; i++, col++)
				right += col < cols.size() ? cols.get(col) : (double) width / Math.max(cells.size(), 1);
			String bg = cell.hasAttribute("background-color") ? cell.getAttribute("background-color") : row.getAttribute("background-color");
			if (colorIndex(bg) > 0)
				defs.append("\\clcbpat").append(colorIndex(bg));
			if (hasBorder(cell)) {
				int bc = colorIndex(cell.getAttribute("border-color"));
				for (String side : new String[] {"t", "l", "b", "r"})
					defs.append("\\clbrdr").append(side).append("\\brdrs\\brdrw10").append(bc > 0 ? "\\brdrcf" + bc : "");
			}
			defs.append("\\cellx").append(Math.round(right));

			cellParas = new ArrayList<String>();
			walkChildren(cell, 0);
			endPara();
			if (cellParas.isEmpty())
				cellParas.add("\\pard\\plain\\intbl ");
			for (int i = 0; i < cellParas.size(); i++)
				content.append(cellParas.get(i)).append(i < cellParas.size() - 1 ? "\\par\n" : "\\cell\n");
			cellParas = null;
		}
		out.append(defs).append('\n').append(content).append("\\row\n");
	}

	private static boolean hasBorder(Element cell) {
		for (int i = 0; i < cell.getAttributes().getLength(); i++) {
			Node a = cell.getAttributes().item(i);
			if (a.getNodeName().startsWith("border") && a.getNodeName().endsWith("style")
					&& !a.getNodeValue().matches("\\s*(none|hidden)\\s*"))
				return true;
			if (a.getNodeName().matches("border(-(top|bottom|left|right|before|after|start|end))?") && !a.getNodeValue().contains("none"))
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------ page

	/** Page size, margins (region-body margins included) and header/footer distances, in twips. */
	private static String pageSetup(Element m, boolean section) {
		String[] k = section ? new String[] {"pgwsxn", "pghsxn", "marglsxn", "margrsxn", "margtsxn", "margbsxn"}
				: new String[] {"paperw", "paperh", "margl", "margr", "margt", "margb"};
		double top = margin(m, "top"), bottom = margin(m, "bottom");
		Element body = m == null ? null : first(m, "region-body");
		return "\\" + k[0] + tw(length(attr(m, "page-width", "210mm"), 0)) + "\\" + k[1] + tw(length(attr(m, "page-height", "297mm"), 0))
			+ "\\" + k[2] + tw(margin(m, "left") + margin(body, "left")) + "\\" + k[3] + tw(margin(m, "right") + margin(body, "right"))
			+ "\\" + k[4] + tw(top + margin(body, "top")) + "\\" + k[5] + tw(bottom + margin(body, "bottom"))
			+ (section ? "\\headery" + tw(top) + "\\footery" + tw(bottom) : "");
	}

	/** Width of the region body in twips. */
	private static int contentWidth(Element m) {
		Element body = m == null ? null : first(m, "region-body");
		return tw(length(attr(m, "page-width", "210mm"), 0) - margin(m, "left") - margin(m, "right")
				- margin(body, "left") - margin(body, "right"));
	}

	private static double margin(Element e, String side) {
		if (e == null)
			return 0;
		double v = length(attr(e, "margin-" + side, e.getAttribute("margin")), 0);
		return v < 0 ? 0 : v;
	}

	private static int tw(double points) {
		return (int) Math.round(points * 20);
	}

	/** A length in points (mm, cm, in, pt, pc, px, %); -1 when it cannot be read. */
	private static double length(String v, double base) {
		v = v.trim();
		String[][] units = {{"mm", "2.834645669"}, {"cm", "28.34645669"}, {"in", "72"}, {"pt", "1"}, {"pc", "12"}, {"px", "0.75"}};
		try {
			if (v.endsWith("%"))
				return base * Double.parseDouble(v.substring(0, v.length() - 1)) / 100;
			for (String[] u : units)
				if (v.endsWith(u[0]))
					return Double.parseDouble(v.substring(0, v.length() - 2).trim()) * Double.parseDouble(u[1]);
			return Double.parseDouble(v);
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	// ------------------------------------------------------------ fonts, colours, text

	/** Value of an inherited property at e ("" when no ancestor sets it). */
	private static String inherited(Element e, String name) {
		for (Node n = e; n instanceof Element; n = n.getParentNode())
			if (((Element) n).hasAttribute(name))
				return ((Element) n).getAttribute(name).trim();
		return "";
	}

	private static double fontSize(Element e) {
		if (e == null)
			return 12;
		Node parent = e.getParentNode();
		double inheritedSize = fontSize(parent instanceof Element ? (Element) parent : null);
		String v = e.getAttribute("font-size").trim();
		if (v.equals(""))
			return inheritedSize;
		double size = v.endsWith("em") ? inheritedSize * Double.parseDouble(v.substring(0, v.length() - 2))
				: v.equals("smaller") ? inheritedSize / 1.2 : v.equals("larger") ? inheritedSize * 1.2 : length(v, inheritedSize);
		return size > 0 ? size : inheritedSize;
	}

	private static boolean isSymbolFont(Element e) {
		return fontDef(inherited(e, "font-family")).contains("\\fcharset2");
	}

	private int fontIndex(String family) {
		String def = fontDef(family);
		if (!fonts.contains(def))
			fonts.add(def);
		return fonts.indexOf(def);
	}

	/** Maps an FO font-family (first name of the list) to an RTF font table entry. */
	private static String fontDef(String family) {
		String f = family.split(",")[0].replaceAll("[\"']", "").trim();
		String l = f.toLowerCase();
		if (l.equals("") || l.equals("helvetica") || l.equals("sans-serif") || l.equals("arial"))
			return "\\fswiss\\fcharset0 Arial";
		if (l.startsWith("times") || l.equals("serif"))
			return "\\froman\\fcharset0 Times New Roman";
		if (l.startsWith("courier") || l.equals("monospace"))
			return "\\fmodern\\fcharset0 Courier New";
		if (l.startsWith("wingdings") || l.equals("symbol") || l.equals("zapfdingbats") || l.equals("webdings"))
			return "\\fnil\\fcharset2 " + f;
		return "\\fnil\\fcharset0 " + f;
	}

	/** RTF colour number of an FO colour (#rgb, #rrggbb or a basic name); 0 when unknown. */
	private int colorIndex(String color) {
		String c = color.trim().toLowerCase();
		String[][] names = {{"black", "#000000"}, {"white", "#ffffff"}, {"red", "#ff0000"}, {"green", "#008000"},
			{"blue", "#0000ff"}, {"yellow", "#ffff00"}, {"gray", "#808080"}, {"grey", "#808080"}, {"silver", "#c0c0c0"}, {"navy", "#000080"}};
		for (String[] n : names)
			if (c.equals(n[0]))
				c = n[1];
		if (c.matches("#[0-9a-f]{3}"))
			c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
		if (!c.matches("#[0-9a-f]{6}"))
			return 0;
		String def = "\\red" + Integer.parseInt(c.substring(1, 3), 16) + "\\green" + Integer.parseInt(c.substring(3, 5), 16)
			+ "\\blue" + Integer.parseInt(c.substring(5, 7), 16);
		if (!colors.contains(def))
			colors.add(def);
		return colors.indexOf(def) + 1;
	}

	/**
	 * Escapes \ { } and writes non-ASCII as \\uN followed by a one-byte fallback (\\'hh for
	 * Latin-1, else "?"), as \\'hh alone in a symbol font below 256.
	 */
	private static String escape(String s, boolean symbol) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '{' || c == '}')
				sb.append('\\').append(c);
			else if (c == '\u00a0')
				sb.append("\\~");
			else if (c < 0x80)
				sb.append(c);
			else if (symbol && c < 0x100)
				sb.append("\\'").append(Integer.toHexString(c));
			else
				sb.append("\\u").append((int) (short) c).append("\\'").append(c < 0x100 ? Integer.toHexString(c) : "3f");
		}
		return sb.toString();
	}

	// ------------------------------------------------------------ DOM helpers

	private static String attr(Element e, String name, String def) {
		return e != null && e.hasAttribute(name) ? e.getAttribute(name) : def;
	}

	/** FO child elements of e with the given local name (all FO children when name is null). */
	private static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && FO_NS.equals(n.getNamespaceURI()) && (name == null || name.equals(n.getLocalName())))
					l.add((Element) n);
		return l;
	}

	private static Element first(Element e, String name) {
		List<Element> l = children(e, name);
		return l.isEmpty() ? null : l.get(0);
	}
}
