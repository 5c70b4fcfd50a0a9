package org.project.trunks.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.project.trunks.math.geometry.Line;
import org.project.trunks.math.geometry.Point;
import org.project.trunks.math.geometry.Rectangle;
import org.project.trunks.math.geometry.exception.ParallelXAxisException;
import org.project.trunks.math.geometry.exception.ParallelYAxisException;
import org.project.trunks.math.geometry.exception.SameLinesException;
import org.project.trunks.utilities.LabelValueBean;

/** ParseXmlFile on the test list definitions (webtest/xml/list.xml), validation through CHandler; Line and Rectangle. */
public class XmlAndGeometryTest {

	private final File lists;

	public XmlAndGeometryTest() throws Exception {
		lists = new File(getClass().getResource("/webtest/xml/list.xml").toURI());
	}

	/** Built by ParseXmlFile.loadObjects through its public constructor and init. */
	public static class Ids implements IXmlBasedObject {
		static final List<String> ids = new ArrayList<String>();

		@Override
		public void init(XmlObject xmlObject) {
			ids.add(xmlObject.getID());
		}
	}

	@Test
	public void parseReturnsTheObjectOfTheIdWithItsChildren() throws Exception {
		XmlObject list = new ParseXmlFile().parse(lists, "LIST", "T_EL");
		assertEquals("Y", list.getAttributeValue("YN_IGNORE_METADATA"));
		assertEquals("ITEM", list.getChild("TABLE").getAttributeValue("NAME"));
		assertEquals("ITEM_ID", list.getChildValue("PK_FIELD"));
		assertEquals(3, list.getChildren("FIELD").size());
		assertEquals("PRICE > 9", list.getChildren("FIELD").get(2).getAttributeValue("FORCE_LABEL_IF"));
		assertNull(new ParseXmlFile().parse(lists, "LIST", "NONE"));
	}

	@Test
	public void loadObjectsBuildsOneObjectPerElementMeetingTheCriteria() throws Exception {
		Ids.ids.clear();
		ParseXmlFile.loadObjects(lists, "LIST", new Ids(), new LabelValueBean[] {new LabelValueBean("LOGICAL_DELETE", "N")});
		assertEquals("[T_ITEMS, T_EL]", Ids.ids.toString());
	}

	@Test
	public void everyElementKeepsItsOwnAttributesAndText() throws Exception {
		List<String> names = new ArrayList<String>();
		String orderBy = null;
		for (XmlElement e : new ParseXmlFile().parse(lists.getPath())) {
			if (e.getQName().equals("FIELD"))
				names.add(e.getAttributeValue("ID"));
			if (e.getQName().equals("ORDER_BY_CLAUSE"))
				orderBy = e.getValue();
		}
		assertEquals("[ITEM_ID, ITEM_NAME, PRICE, DELETED, ITEM_ID, ITEM_NAME, PRICE, ITEM_ID, DELETED]", names.toString());
		assertEquals("I.ITEM_ID", orderBy);
	}

	@Test
	public void validationStopsAtTheFirstInvalidContent() throws Exception {
		File xml = File.createTempFile("dtd", ".xml");
		String dtd = "<!DOCTYPE ROOT [<!ELEMENT ROOT (A)><!ELEMENT A EMPTY>]>";
		Files.writeString(xml.toPath(), dtd + "<ROOT><A/></ROOT>");
		assertNotNull(XMLValidator.validationXMLwithDTD(xml));
		Files.writeString(xml.toPath(), dtd + "<ROOT><B/></ROOT>");
		try {
			XMLValidator.validationXMLwithDTD(xml);
			fail("an element the DTD does not declare must stop the parse");
		} catch (org.xml.sax.SAXParseException expected) {
		} finally {
			xml.delete();
		}
	}

	private static Line line(double x1, double y1, double x2, double y2) throws Exception {
		return new Line(new Point(x1, y1), new Point(x2, y2));
	}

	@Test
	public void intersectionOfCrossingVerticalAndParallelLines() throws Exception {
		assertEquals(new Point(1, 3), line(0, 1, 2, 5).getIntersection(line(0, 4, 4, 0)));
		assertEquals(new Point(2, 5), line(2, 0, 2, 1).getIntersection(line(0, 1, 1, 3)));
		assertEquals(new Point(2, 5), line(0, 1, 1, 3).getIntersection(line(2, 0, 2, 1)));
		assertNull(line(0, 1, 1, 3).getIntersection(line(0, 0, 1, 2)));
		assertNull(line(0, 0, 0, 1).getIntersection(line(1, 0, 1, 1)));
	}

	@Test
	public void sameLinesAndAxisParallelLinesThrow() throws Exception {
		expect(SameLinesException.class, () -> line(0, 1, 1, 3).getIntersection(line(2, 5, 3, 7)));
		expect(SameLinesException.class, () -> line(0, 2, 1, 2).getIntersection(line(5, 2, 6, 2)));
		expect(SameLinesException.class, () -> line(3, 0, 3, 1).getIntersection(line(3, 5, 3, 9)));
		expect(ParallelYAxisException.class, () -> line(3, 0, 3, 1).getY(1));
		expect(ParallelXAxisException.class, () -> line(0, 2, 1, 2).getX(1));
		expect(Exception.class, () -> line(1, 1, 1, 1));
	}

	private interface Call {
		Object call() throws Exception;
	}

	private static void expect(Class<? extends Exception> type, Call c) {
		try {
			c.call();
			fail(type.getSimpleName() + " expected");
		} catch (Exception e) {
			assertEquals(type, e.getClass());
		}
	}

	@Test
	public void rectangleGivesACornerHitThroughTwoSidesOnce() throws Exception {
		assertArrayEquals(new Point[] {new Point(0, 0), new Point(2, 2)}, new Rectangle(2, 2, 0, 0).getIntersection(line(-1, -1, 5, 5)));
	}
}
