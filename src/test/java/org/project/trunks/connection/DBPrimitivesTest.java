/*
 * Checks deleting a record in two ways. The first test goes through the running webapp: the form
 * F_ITEM is opened from the L_ITEMS list, and DELETE is posted to FormServlet. The second calls
 * ApplicDBManager.executeDelete directly on a JDBC connection to the same SQLite file. The first
 * test leaves item 3 deleted for the rest of the class, while the second rolls its change back.
 */
package org.project.trunks.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldType;
import org.project.trunks.webform.WebappServer;

/**
 * ApplicDBManager's delete as the webapp's form F_ITEM reaches it (FormServlet DELETE, WebappServer).
 */
public class DBPrimitivesTest {

	@ClassRule
	public static final ExternalResource SERVER = WebappServer.rule();

	@Test
	public void deleteRemovesTheRowOfTheKeyOnly() throws Exception {
		WebappServer web = new WebappServer();
		web.get("index.jsp");
		web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=L_ITEMS");
		// NR_ROW is zero-based, so row 2 of L_ITEMS is the third item, Cherry, whose ITEM_ID 3 is
		// the key posted below.
		assertTrue(web.get("ListServlet?ID_LIST=L_ITEMS&ACTION=OPEN_FORM&NR_ROW=2").contains("value='Cherry'"));
		assertTrue(web.post("FormServlet", HttpResponse.BodyHandlers.ofString(), "ID_FORM", "F_ITEM", "ACTION", "DELETE", "F_ITEM.ITEM_ID", "3",
				"F_ITEM.ITEM_NAME", "Cherry", "F_ITEM.CAT_ID", "1", "F_ITEM.PRICE", "4.5").body().contains("Record deleted"));
		// The IDs must be all seeded items except 3, and the inner ORDER BY fixes the order in
		// which group_concat joins them.
		assertEquals("1,2,4,5,6,7", WebappServer.query("SELECT group_concat(ITEM_ID) FROM (SELECT ITEM_ID FROM ITEM ORDER BY ITEM_ID)"));
	}

	@Test
	public void deleteBindsTheKeyValueNotItsForcedValue() throws Exception {
		new WebappServer().get("index.jsp");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + WebappServer.db().getAbsolutePath())) {
			// Autocommit is off so that the rollback at the end restores whichever row the delete
			// removed.
			c.setAutoCommit(false);
			Field key = new Field();
			key.setName("I.ITEM_ID");
			key.setType(FieldType.INTEGER);
			key.setValue("2");
			// The value 2 and the forced value 5 differ, so the rows left show which one the
			// delete bound: only 5 must survive.
			key.setForcedValue("5");
			new ApplicDBManager().executeDelete("ITEM", Arrays.asList(key), c);
			try (ResultSet rs = c.createStatement().executeQuery("SELECT group_concat(ITEM_ID) FROM (SELECT ITEM_ID FROM ITEM WHERE ITEM_ID IN (2, 5) ORDER BY ITEM_ID)")) {
				rs.next();
				assertEquals("5", rs.getString(1));
			}
			c.rollback();
		}
	}
}
