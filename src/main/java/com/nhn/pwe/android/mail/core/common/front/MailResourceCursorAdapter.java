/*
 * Extends the support ResourceCursorAdapter in two ways. A data change first rewinds the cursor.
 * Subclasses get a helper that forwards events to the shared UI event dispatcher.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;

import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;

/**
 * 메일 리스트에 사용되는 cursor adapter. UI 이벤트를 post 할 수 있다.
 */
public abstract class MailResourceCursorAdapter extends ResourceCursorAdapter {

	public MailResourceCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
		super(context, layout, c, autoRequery);
	}

	public MailResourceCursorAdapter(Context context, int layout, Cursor c, int flags) {
		super(context, layout, c, flags);
	}

	@Override
	public void notifyDataSetChanged() {
		Cursor cursor = getCursor();

		if (cursor != null) {
			// Puts the cursor before its first row, so a later moveToNext starts at row 0. A null
			// cursor is skipped.
			cursor.moveToPosition(-1);
		}

		super.notifyDataSetChanged();
	}

	protected void postEvent(Object event) {
		UIEventDispatcher.getInstance().post(event);
	}
}
