/*
 * Contract for views that can report and end an action mode.
 */
package com.nhn.pwe.android.mail.core.activity;

public interface ActionModeViewListener {
    boolean isActionMode();

    void finishActionMode();
}
