/*
 * Checks ParseXmlFile on the webapp's list.xml and XMLValidator on a small inline DTD. parse
 * returns the element with a given tag and ID, with its children, or null when none matches.
 * loadObjects creates one Ids for each element that meets the criteria and calls its init, so the
 * IDs are collected in a static list that the test clears first.
 */
package org.project.trunks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.project.trunks.utilities.LabelValueBean;

/** ParseXmlFile on the webapp's list definitions (xml/list.xml), validation through CHandler. */
public class ParseXmlFileTest {

	/**
	 * Read straight from the source tree, so no server is needed.
	 */
	private final File lists = new File("src/main/webapp/xml/list.xml");

	/** Built by ParseXmlFile.loadObjects through its public constructor and init. */
	public static class Ids implements IXmlBasedObject {
		/**
		 * Static, because loadObjects builds its own instances and only a shared list lets the
		 * test see what they received.
		 */
		static final List<String> ids = new ArrayList<String>();

		@Override
		public void init(XmlObject xmlObject) {
			ids.add(xmlObject.getID());
		}
	}

	@Test
	public void parseReturnsTheObjectOfTheIdWithItsChildren() throws Exception {
		XmlObject list = new ParseXmlFile().parse(lists, "LIST", "EL_ITEMS");
		assertEquals("Y", list.getAttributeValue("LOGICAL_DELETE"));
		assertEquals("ITEM", list.getChild("TABLE").getAttributeValue("NAME"));
		assertEquals("ITEM_ID", list.getChildValue("PK_FIELD"));
		assertEquals(3, list.getChildren("FIELD").size());
		// FIELD children come back in document order; the third one is the deletable field.
		assertEquals("Y", list.getChildren("FIELD").get(2).getAttributeValue("DELETEABLE"));
		// An unknown ID returns null, not an exception.
		assertNull(new ParseXmlFile().parse(lists, "LIST", "NONE"));
	}

	@Test
	public void loadObjectsBuildsOneObjectPerElementMeetingTheCriteria() throws Exception {
		Ids.ids.clear();
		// Only lists whose LOGICAL_DELETE is N are kept, so EL_ITEMS, which has Y, is skipped.
		ParseXmlFile.loadObjects(lists, "LIST", new Ids(), new LabelValueBean[] {new LabelValueBean("LOGICAL_DELETE", "N")});
		assertEquals("[L_ITEMS, L_CATEGORIES, EL_CATEGORIES]", Ids.ids.subList(0, 3).toString());
		assertFalse(Ids.ids.contains("EL_ITEMS"));
	}

	@Test
	public void validationStopsAtTheFirstInvalidContent() throws Exception {
		File xml = File.createTempFile("dtd", ".xml");
		String dtd = "<!DOCTYPE ROOT [<!ELEMENT ROOT (A)><!ELEMENT A EMPTY>]>";
		Files.writeString(xml.toPath(), dtd + "<ROOT><A/></ROOT>");
		// A document that matches its DTD returns a result.
		assertNotNull(XMLValidator.validationXMLwithDTD(xml));
		Files.writeString(xml.toPath(), dtd + "<ROOT><B/></ROOT>");
		try {
			// The undeclared element B must raise SAXParseException; the finally block deletes the
			// temporary file on either outcome.
			XMLValidator.validationXMLwithDTD(xml);
			fail("an element the DTD does not declare must stop the parse");
		} catch (org.xml.sax.SAXParseException expected) {
		} finally {
			xml.delete();
		}
	}
}
