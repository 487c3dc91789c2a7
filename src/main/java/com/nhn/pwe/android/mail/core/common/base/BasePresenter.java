/*
 * Base presenter that hands cursor bookkeeping to a per-instance CursorManager and task scheduling
 * to a per-instance Throttle. The CursorManagable methods only forward: a cursor stored under a
 * key closes the cursor it replaces, and cleanUp closes them all. onViewDestroying calls cleanUp,
 * so managed cursors are released when the view goes away. Foreground events reach
 * onViewBroughtToForeground only after the caller registers the object from getBaseSubscriber with
 * an Otto bus.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.squareup.otto.Subscribe;

public abstract class BasePresenter extends BaseFront implements CursorManagable, TaskSchedulable {

	/**
	 * No-op instance for callers that need a presenter but have none. compareCount answers -1, the
	 * same value the real implementation gives for an unmanaged key, and scheduleTask drops the
	 * task.
	 */
	public static BasePresenter EMPTY = new BasePresenter() {
		@Override
		public void attachContainerInterface(Object anInterface) {
		}

		@Override
		public void detachContainerInterface() {
		}

		@Override
		public void manageCursor(String key, Cursor cursor) {
		}

		@Override
		public boolean isCursorManaged(String key) {
			return false;
		}

		@Override
		public int compareCount(String key, Cursor cursor) {
			return -1;
		}

		@Override
		public void cleanUp() {
		}

		@Override
		public void scheduleTask(Runnable task) {

		}
	};

	private CursorManager cursorManager = new CursorManager();
	private Throttle throttle = new Throttle();

	public BasePresenter() {
	}

	/**
	 * The Otto subscription lives in this separate object rather than the presenter. Events marked
	 * fromPowerSaving are ignored, so returning from power saving does not call
	 * onViewBroughtToForeground.
	 */
	private Object baseSubscriber = new Object() {
		@Subscribe
		public void taskBroughtToForeground(FragmentsEvent.TaskBroughtToFrontEvent event) {
			if (!event.fromPowerSaving) {
				onViewBroughtToForeground();
			}
		}
	};

	public Object getBaseSubscriber() {
		return baseSubscriber;
	}

	/**
	 * 어플리케이션이 post 상태에서 복귀했을 때 호출되는 함수
	 */
	public void onViewBroughtToForeground() {
	}

	/**
	 * 컨테이너 인터페이스를 연결한다.
	 * @param containerInterface
	 */
	public abstract void attachContainerInterface(Object containerInterface);

	/**
	 * 연결된 컨테이너 인터페이스를 해제한다.
	 */
	public abstract void detachContainerInterface();

	/**
	 * 뷰가 파괴되고 있다면 관리중인 cursor를 모두 해제한다.
	 */
	@Override
	public void onViewDestroying() {
		// Goes through the overridable cleanUp, so a subclass that overrides cleanUp changes what
		// happens on destroy.
		cleanUp();
	}

	@Override
	public void manageCursor(String key, Cursor cursor) {
		cursorManager.manageCursor(key, cursor);
	}

	@Override
	public boolean isCursorManaged(String key) {
		return cursorManager.isCursorManaged(key);
	}

	@Override
	public int compareCount(String key, Cursor cursor) {
		// Gives the managed count minus the new count, or -1 if nothing is managed under key; for
		// example, managed 10 rows and new 7 rows gives 3.
		return cursorManager.compareCount(key, cursor);
	}
	
	@Override
	public void cleanUp() {
		cursorManager.cleanUp();
	}

	/**
	 * Task 실행을 Throttle 에 맡긴다.
	 * @param task
	 */
	@Override
	public void scheduleTask(Runnable task) {
		throttle.scheduleTask(task);
	}
}
