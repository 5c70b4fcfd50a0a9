package org.project.trunks.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.project.trunks.TestServer;
import org.project.trunks.data.FieldDB;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.WebFormManager;

/**
 * ApplicDBManager's primitives as the framework's Form reaches them (WebFormManager reads
 * webtest/xml/form.xml, WebFormDBManager runs the SQL) on the SQLite file of db.properties.
 */
public class DBPrimitivesTest extends TestServer.WithUser {

	/** The form T_ITEM for the row of this key, or for a new row when key is null. */
	private static Form item(HttpServletRequest req, String key) throws Exception {
		Form f = WebFormManager.getForm("T_ITEM", req);
		if (key == null)
			f.loadForNewRow(req);
		else
			assertTrue(f.loadFromDB(new String[] {key}));
		return f;
	}

	private static String[] values(String id, String name, String cat, String price, String bought) {
		return new String[] {"T_ITEM.ITEM_ID", id, "T_ITEM.ITEM_NAME", name, "T_ITEM.CAT_ID", cat, "T_ITEM.PRICE", price, "T_ITEM.BOUGHT", bought};
	}

	@Test
	public void insertBindsEachValueByItsTypeAndReadsTheNewKeyBack() throws Exception {
		user.run((req, res) -> {
			Form f = item(req, null);
			assertTrue(f.getErrorMessage(), f.save(req));
			assertEquals("4", f.getTRow().getField("ITEM_ID").getValue());
		}, values("", "Kiwi", "2", "2,5", "31/12/2024"));
		assertEquals("Kiwi|2|integer|2.5|real|2024-12-31", TestServer.query(
				"SELECT ITEM_NAME||'|'||CAT_ID||'|'||typeof(CAT_ID)||'|'||PRICE||'|'||typeof(PRICE)||'|'||BOUGHT FROM ITEM WHERE ITEM_ID = 4"));
	}

	@Test
	public void selectReadsEachColumnInTheFieldsFormat() throws Exception {
		user.run((req, res) -> {
			assertEquals("Apple|1|1.2|05/01/2024", row(item(req, "1")));
			assertEquals("Leek|2||", row(item(req, "3")));
		});
	}

	private static String row(Form f) {
		return String.join("|", f.getTRow().getField("ITEM_NAME").getValue(), f.getTRow().getField("CAT_ID").getValue(),
				f.getTRow().getField("PRICE").getValue(), f.getTRow().getField("BOUGHT").getValue());
	}

	@Test
	public void updateWritesTheChangesOfTheRowOnly() throws Exception {
		user.run((req, res) -> assertTrue(item(req, "1").save(req)), values("1", "Apples", "2", "", "05/01/2024"));
		assertEquals("Apples|2|null|2024-01-05,Banana|1|10.5|null", TestServer.query(
				"SELECT ITEM_NAME||'|'||CAT_ID||'|'||ifnull(PRICE,'null')||'|'||ifnull(BOUGHT,'null') FROM ITEM WHERE ITEM_ID < 3 ORDER BY ITEM_ID"));
	}

	@Test
	public void deleteRemovesTheRowOfTheKeyOnly() throws Exception {
		user.run((req, res) -> assertTrue(item(req, "2").delete(req)));
		assertEquals("1,3", TestServer.query("SELECT ITEM_ID FROM ITEM ORDER BY ITEM_ID"));
	}

	@Test
	public void deleteWithoutConditionIsRefused() throws Exception {
		try {
			new ApplicDBManager().executeDelete("ITEM", new ArrayList<>(), null);
			fail("a delete without condition must be refused");
		} catch (Exception expected) {
		}
		assertEquals("3", TestServer.query("SELECT count(*) FROM ITEM"));
	}

	@Test
	public void listOfValuesGivesLabelAndValueInTheDefinedOrder() throws Exception {
		user.run((req, res) -> {
			List<LabelValueBean> lov = ((FieldDB) item(req, "1").getBaseRow().getField("CAT_ID")).getVValue();
			assertEquals("Vegetable=2,Fruit=1", lov.get(0).getLabel() + "=" + lov.get(0).getValue() + "," + lov.get(1).getLabel() + "=" + lov.get(1).getValue());
		});
	}

	@Test
	public void databaseErrorsBecomeUserMessages() {
		ApplicDBManager dbm = new ApplicDBManager();
		assertEquals("Stock too low", dbm.formatMessage("ORA-20001: Stock too low\nORA-06512: at line 3"));
		assertEquals("ORA-00942: table or view does not exist", dbm.formatMessage("java.sql.SQLException: ORA-00942: table or view does not exist\n"));
		assertEquals("[SQLITE_BUSY] locked", dbm.formatMessage("[SQLITE_BUSY] locked"));
	}
}
