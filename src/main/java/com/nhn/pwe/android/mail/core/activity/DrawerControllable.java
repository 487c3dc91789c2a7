/*
 * Operations to open, close, query and block a navigation drawer, with EMPTY as a no-op version
 * that always reports the drawer as closed.
 */
package com.nhn.pwe.android.mail.core.activity;

public interface DrawerControllable {
	DrawerControllable EMPTY = new DrawerControllable() {

		@Override
		public void unblockDrawerOpening() {
		}

		@Override
		public void openDrawer() {
		}

		@Override
		public boolean isDrawerOpened() {
			return false;
		}

		@Override
		public void closeDrawer() {
		}

		@Override
		public void blockDrawerOpening() {
		}
	};

	void blockDrawerOpening();

	void openDrawer();

	void closeDrawer();

	void unblockDrawerOpening();

	boolean isDrawerOpened();
}
