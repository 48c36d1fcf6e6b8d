/*
 * Checks that SafeCursor keeps a MatrixCursor's exceptions from reaching the caller. Failing count
 * and column lookups answer 0 and -1, and rows whose move throws are stepped over.
 */
package cn.fennoren.hehe.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.database.StaleDataException;

import cn.fennoren.hehe.AppHarness;

import org.junit.Test;

public class SafeCursorTest extends AppHarness {

	private static final String[] COLUMNS = { "_data" };

	@Test
	public void aFailingCursorAnswersNoRowsNoColumnAndNoMove() {
		// Both overrides throw StaleDataException; moveToFirst depends on getCount, so it fails as
		// well and the wrapper must answer false.
		SafeCursor cursor = new SafeCursor(new MatrixCursor(COLUMNS) {
			@Override
			public int getCount() {
				throw new StaleDataException("gone");
			}

			@Override
			public int getColumnIndex(String name) {
				throw new StaleDataException("gone");
			}
		});
		assertEquals(0, cursor.getCount());
		assertEquals(-1, cursor.getColumnIndex("_data"));
		assertFalse(cursor.moveToFirst());
	}

	@Test
	public void rowsThatCannotBeReadAreSkipped() {
		MatrixCursor rows = new MatrixCursor(COLUMNS) {
			@Override
			public boolean onMove(int from, int to) {
				// Rows 0 and 2 of the four cannot be reached. moveToFirst must land on row1,
				// moveToNext must skip index 2 to reach row3, and the next move runs past the last
				// row.
				if (to == 0 || to == 2) {
					throw new IllegalStateException("row " + to);
				}
				return true;
			}
		};
		for (int i = 0; i < 4; i++) {
			rows.addRow(new Object[] { "row" + i });
		}
		SafeCursor cursor = new SafeCursor(rows);
		assertTrue(cursor.moveToFirst());
		assertEquals("row1", cursor.getString(0));
		assertTrue(cursor.moveToNext());
		assertEquals("row3", cursor.getString(0));
		assertFalse(cursor.moveToNext());
	}
}
