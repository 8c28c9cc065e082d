package com.privoLix.android.baoxiaotupian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privoLix.android.baoxiaotupian.provider.Images;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts from a deleted table.db and creates table "pictures" with an integer key, a
 * name and a kind, holding rows 1 to 5 named p1 to p5, where odd ids have kind odd and even ids
 * have kind even. The tests cover replace, edit and delete, keyed and paged reads, reads that
 * match nothing, and whether the table exists.
 */
@RunWith(RobolectricTestRunner.class)
public class MySQLiteHandlerTest {
	private static final String[] COLUMNS = { "id", "name", "kind" };
	private MySQLiteHandler table;

	@Before
	public void createTable() {
		Context context = RuntimeEnvironment.getApplication();
		// Removes a file left by an earlier test, so isTableExist is false before the table is
		// created.
		new File(Images.getDBCacheDir(context), "table.db").delete();
		table = new MySQLiteHandler(context, "pictures", "table.db", "pwd");
		assertTrue(table.openDB());
		assertFalse(table.isTableExist());
		assertTrue(table.createTable(new String[] { "id INTEGER PRIMARY KEY", "name TEXT", "kind TEXT" }));
		for (int i = 1; i <= 5; i++) {
			assertTrue(table.insertRow(COLUMNS, new String[] { "" + i, "p" + i, i % 2 == 0 ? "even" : "odd" }));
		}
	}

	@After
	public void closeTable() {
		table.closeDB();
	}

	@Test
	public void rowsAreReplacedEditedAndDeleted() {
		assertTrue(table.replaceRow(COLUMNS, new String[] { "1", "first", "odd" }));
		assertTrue(table.editRows(new String[] { "kind" }, new String[] { "none" }, "id=5"));
		assertTrue(table.deleteRow("id", "2"));
		assertFalse(table.deleteRow("id", "9"));
		// One value for three columns is refused, and no row is added, so the count is 5 minus 1
		// deleted = 4.
		assertFalse(table.insertRow(COLUMNS, new String[] { "6" }));
		assertEquals(4, table.getCount());
		assertEquals(Arrays.asList("first", "p3", "p4", "p5"), table.readOneColumn("name"));
		// Reads one column only from rows whose key columns equal the given values.
		assertEquals(Arrays.asList("none"), table.readOneColumn("kind", new String[] { "id" }, new String[] { "5" }));
		assertTrue(table.deleteAllRows());
		assertEquals(0, table.getCount());
	}

	@Test
	public void rowsAreSelectedByKeysAndByPage() {
		assertEquals(5, table.selectAllRows().getCount());
		// By column index: index 0 is id, returned as strings.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), table.readOneColumn(0));
		assertEquals(Arrays.asList("p1", "p3", "p5"), table.readOneColumn("name", new String[] { "kind" }, new String[] { "odd" }));
		// The first number is the rows skipped, the second the most rows returned: skipping 2 of 5
		// and taking 2 gives p3 and p4.
		assertEquals(Arrays.asList("p3", "p4"), table.readOneColumn("name", 2, 2));
		// The odd rows are p1, p3, p5; skipping 1 and taking 2 gives p3 and p5.
		assertEquals(Arrays.asList("p3", "p5"), table.readOneColumn("name", new String[] { "kind" }, new String[] { "odd" }, 1, 2));
		// Key and value arrays of different lengths give null instead of a cursor.
		assertNull(table.selectRows(new String[] { "kind" }, new String[0]));
	}

	@Test
	public void readsThatFindNoRowsGiveEmptyLists() {
		// A read that matches nothing gives an empty list, not null, for every overload used here.
		assertEquals(Arrays.asList(), table.readOneColumn(1, new String[] { "kind" }, new String[] { "none" }));
		assertEquals(Arrays.asList(), table.readOneColumn("name", new String[] { "kind" }, new String[] { "odd" }, 3, 2));
		assertEquals(Arrays.asList(), table.readOneColumn("name", 5, 2));
		assertTrue(table.deleteAllRows());
		assertEquals(Arrays.asList(), table.readOneColumn(0));
		assertEquals(Arrays.asList(), table.readOneColumn("name"));
	}

	@Test
	public void tableExistsUntilDropped() {
		assertTrue(table.isTableExist());
		// Asking twice gives the same answer, so the check itself changes nothing.
		assertTrue(table.isTableExist());
		assertTrue(table.deleteTable());
		assertFalse(table.isTableExist());
	}
}
