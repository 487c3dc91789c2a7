package com.nhn.pwe.android.mail.core.common.base;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CursorManager implements CursorManagable {
	private Map<String, Cursor> managedCursorMap = new HashMap<>();

	/** 커서 관리
	 * @param key 관리할 대상을 구분하기 위한 키값
	 * @param newCursor 관리할 커서
	 */
	@Override
	public void manageCursor(String key, Cursor newCursor) {
		// Replacing a key closes the cursor it held, so each key owns at most one open cursor.
		if (managedCursorMap.containsKey(key)) {
			Cursor prevCursor = managedCursorMap.remove(key);
			MailDBUtil.closeSilently(prevCursor);
		}
		managedCursorMap.put(key, newCursor);
	}

	@Override
	public boolean isCursorManaged(String key) {
		return managedCursorMap.containsKey(key);
	}

	/** 커서 사이즈 검사
	 * @param key 관리할 대상을 구분하기 위한 키값
	 * @param newCursor 관리중인 기존 커서와 비교할 커서
	 * @return 기존 커서의 개수에서 새로 전달받은 커서의 개수를 뺀 값 / 커서가 관리 대상이 아니라면 -1 반환
	 */
	@Override
	public int compareCount(String key, Cursor newCursor) {
		// -1 is also a real difference, e.g. 4 managed rows minus 5 new rows, so call
		// isCursorManaged to tell the cases apart.
		if (!isCursorManaged(key)) {
			return -1;
		}
		int count = MailDBUtil.getCount(managedCursorMap.get(key));
		int newCount = MailDBUtil.getCount(newCursor);
		return count - newCount;
	}


	/**
	 * 관리중인 커서를 모두 닫고 객체 해제
	 */
	@Override
	public void cleanUp() {
		Collection<Cursor> cursors = managedCursorMap.values();
		for (Cursor cursor : cursors) {
			MailDBUtil.closeSilently(cursor);
		}
		// Cleared after closing, so every key then reports unmanaged.
		managedCursorMap.clear();
	}
}
