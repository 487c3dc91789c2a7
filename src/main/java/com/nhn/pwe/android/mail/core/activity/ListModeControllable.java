/*
 * Something that can display the current list mode.
 */
package com.nhn.pwe.android.mail.core.activity;

public interface ListModeControllable {
	void showCurrentMode();
}
