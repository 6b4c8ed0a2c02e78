/*
 * Checks whether a query returned any row and closes the cursor, so callers must not read it
 * afterwards; null counts as no row.
 */
package au.com.dalvetra.android.data;

import android.database.Cursor;

public class Table {

	/**
	 * True when the cursor holds a row. The cursor is closed here.
	 */
	public static boolean cursorHasRecord(Cursor cursor) {
		if (cursor == null) {
			return false;
		}
		boolean hasRecord = cursor.getCount() > 0;
		cursor.close();
		return hasRecord;
	}
}
