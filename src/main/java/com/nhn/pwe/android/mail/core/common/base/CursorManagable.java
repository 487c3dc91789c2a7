/*
 * Contract for keeping cursors by key; CursorManager implements it, and BasePresenter forwards to
 * one.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.database.Cursor;

public interface CursorManagable {
	void manageCursor(String key, Cursor cursor);

	boolean isCursorManaged(String key);

	int compareCount(String key, Cursor cursor);

	void cleanUp();

}
