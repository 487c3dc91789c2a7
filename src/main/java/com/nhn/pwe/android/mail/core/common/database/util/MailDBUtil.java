/*
 * Static helpers for Android Cursors and SQLite query text. They cover null-tolerant close, count
 * and positioning wrappers that return false instead of throwing, empty MatrixCursors whose
 * aliased columns are cut down to the alias, and string builders for joins, table-qualified
 * projections, limits and integer argument lists.
 */
package com.nhn.pwe.android.mail.core.common.database.util;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MailDBUtil {

	public static final String TOTAL_COUNT_COLUMN = "totalCount";

	public static final String UNREAD_COUNT_COLUMN = "unreadCount";

	/**
	 * The alias after "as" becomes the cursor column name, which is why TOTAL_COUNT_COLUMN can
	 * read the value back from a cursor built with this projection.
	 */
	public static final String[] TOTAL_COUNT_PROJECTION = { "count() as totalCount" };

	public static final String[] UNREAD_COUNT_PROJECTION = { "count() as unreadCount" };

	public static void closeSilently(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Calls endTransaction only when db is non-null and inTransaction() reports true, so it can
	 * sit in a finally block.
	 */
	public static void endTransactionSiliently(MailDatabase db) {
		if (db != null && db.inTransaction()) {
			db.endTransaction();
		}
	}

	public static int getCount(Cursor cursor) {
		return cursor == null ? 0 : cursor.getCount();
	}

	public static boolean isEmpty(Cursor cursor) {
		return cursor == null || cursor.getCount() == 0;
	}

	public static boolean isNotEmpty(Cursor cursor) {
		return !isEmpty(cursor);
	}

	public static boolean moveToPosition(Cursor cursor, int position) {
		if (isEmpty(cursor)) return false;

		try {
			cursor.moveToPosition(position);
		} catch (Exception e) {
			NLog.e("Failed to moveToPositon to %1$d", position);
			e.printStackTrace();
			return false;
		}

		// Success is judged by the resulting position rather than by the return of moveToPosition,
		// so a target of 10 on a 5-row cursor yields false.
		return cursor.getPosition() == position;
	}

	/**
	 * The move helpers share one shape: false for a null or empty cursor, the platform result
	 * otherwise, and false after logging if the move throws.
	 */
	public static boolean moveToNext(Cursor cursor) {
		if (isEmpty(cursor)) return false;

		try {
			return cursor.moveToNext();

		} catch (Exception e) {
			NLog.e("Failed to moveToNext");
			e.printStackTrace();
		}

		return false;
	}

	public static boolean moveToPrevious(Cursor cursor) {
		if (isEmpty(cursor)) return false;

		try {
			return cursor.moveToPrevious();

		} catch (Exception e) {
			NLog.e("Failed to moveToPrevious");
			e.printStackTrace();
		}

		return false;
	}

	public static boolean moveToFirst(Cursor cursor) {
		if (isEmpty(cursor)) return false;

		try {
			return cursor.moveToFirst();

		} catch (Exception e) {
			NLog.e("Failed to moveToFirst");
			e.printStackTrace();
		}

		return false;
	}

	public static boolean moveToLast(Cursor cursor) {
		if (isEmpty(cursor)) return false;

		try {
			return cursor.moveToLast();

		} catch (Exception e) {
			NLog.e("Failed to moveToLast");
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Unlike the move helpers this accepts an empty cursor, placing it before the first row so a
	 * following moveToNext starts at row 0.
	 */
	public static boolean resetPosition(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.moveToPosition(-1);
				return cursor.getPosition() == -1;
			}
		} catch (Exception e) {
			NLog.e("Failed to resetPosition");
			e.printStackTrace();
		}

		return false;
	}

	public static int getInt(Cursor cursor, String columnName) {
		// getColumnIndex returns -1 for a name not in the cursor, so the column must be part of
		// the cursor's projection.
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	public static String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public static QueryParamBuilder newQueryParamBuilder() {
		return new QueryParamBuilder();
	}

	public static Cursor createEmptyCursor(String[] projection) {
		return new MatrixCursor(aliasToColumnName(projection));
	}

	public static Cursor getEmptyCursorIfNull(Cursor cursor, String[] projection) {
		// A null cursor is swapped for an empty one with the same column names, letting callers
		// iterate without a null check.
		return cursor == null ? createEmptyCursor(aliasToColumnName(projection)) : cursor;
	}

	/**
	 * For "count() as totalCount" the lower-cased search finds " as ", startIndex lands just after
	 * it, and the result is "totalCount". A column without " as " is kept whole, and the match
	 * ignores case while the alias keeps its own.
	 */
	private static String[] aliasToColumnName(String[] originColumns) {
		int count = Utils.getCount(originColumns);

		String asStatement = " as ";
		String[] processedColumns = new String[count];
		if (Utils.isEmpty(originColumns)) {
			return processedColumns;
		}

		for (int i = 0; i < count; i++) {
			int indexOfAs = originColumns[i].toLowerCase().indexOf(asStatement);
			if (indexOfAs == -1) {
				processedColumns[i] = originColumns[i];
			} else {
				int startIndex = indexOfAs + asStatement.length();
				int endIndex = originColumns[i].length();
				processedColumns[i] = originColumns[i].substring(startIndex, endIndex);
			}
		}

		return processedColumns;
	}

	/**
	 * Zero or a negative limit gives null, the value SQLite query methods take for no LIMIT
	 * clause.
	 */
	public static String limitToString(int visibleLimit) {
		return visibleLimit > 0 ? Integer.toString(visibleLimit) : null;
	}

	public static String[] mergeProjections(String[]... projection) {
		ArrayList<String> projectionList = new ArrayList<String>();
		for (String[] projectionArray : projection) {
			projectionList.addAll(Arrays.asList(projectionArray));
		}
		return projectionList.toArray(new String[projectionList.size()]);
	}

	/**
	 * With "mail", "folder" and "folderId" this yields "mail INNER JOIN folder ON (mail.folderId =
	 * folder.folderId)", so the column must have the same name in both tables.
	 */
	public static String getInnerJoinTableSting(String leftTable, String RightTable, String columnName) {
		return String.format("%1$s INNER JOIN %2$s ON (%1$s.%3$s = %2$s.%3$s)", leftTable, RightTable,
				columnName);
	}

	public static String getLeftOuterjoinTableString(String leftTable, String RightTable, String columnName) {
		return String.format("%1$s LEFT OUTER JOIN %2$s ON (%1$s.%3$s = %2$s.%3$s)", leftTable,
				RightTable, columnName);
	}

	/**
	 * Columns containing "(", such as "count() as totalCount", are treated as expressions and left
	 * unprefixed; every other column becomes "table.column". A null or empty projection gives an
	 * empty array.
	 */
	public static String[] addTableNameToProjection(String tableName, String[] projection) {
		String[] tableNameAddedProjection;
		if (ArrayUtils.isEmpty(projection)) {
			tableNameAddedProjection = new String[0];
		} else {
			tableNameAddedProjection = new String[projection.length];
			int i = 0;
			for (String column : projection) {
				String tableNameAddedColumn = column;
				if (!column.contains("(")) {
					tableNameAddedColumn = tableName + "." + column;
				}
				tableNameAddedProjection[i++] = tableNameAddedColumn;
			}
		}
		return tableNameAddedProjection;
	}

	public static String addTableNameToColumn(String tableName, String columnName) {
		return tableName + "." + columnName;
	}

	public static String[] addColumnToProjection(String[] projection, String... newColumn) {
		if (!ArrayUtils.isEmpty(newColumn)) {
			// Arrays.copyOf grows the array, keeping the original columns first and appending the
			// new ones. With no new columns the same array object is returned.
			String[] columnAddedProjection = Arrays.copyOf(projection, projection.length + newColumn.length);
			int i = projection.length;
			for (String columnName : newColumn) {
				columnAddedProjection[i++] = columnName;
			}
			projection = columnAddedProjection;
		}

		return projection;
	}

	public static String[] toStringArray(List<Integer> integerList) {
		String[] stringArray;
		if (Utils.isEmpty(integerList)) {
			stringArray = new String[0];
		} else {
			stringArray = new String[integerList.size()];
			int i = 0;
			for (Integer integer : integerList) {
				stringArray[i++] = Integer.toString(integer);
			}
		}

		return stringArray;
	}

	/**
	 * Unlike limitToString, zero is kept here as "0"; only negatives give null.
	 */
	public static String visibleLimitToQueryString(int visibleLimit) {
		return visibleLimit < 0 ? null : Integer.toString(visibleLimit);
	}
}
