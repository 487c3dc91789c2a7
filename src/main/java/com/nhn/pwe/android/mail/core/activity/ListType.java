/*
 * Lists the three list ordering modes. Each pairs a numeric id with the string and drawable
 * resources used to show it, and ofId maps a stored id back to its constant.
 */
package com.nhn.pwe.android.mail.core.activity;

import com.nhn.pwe.android.mail.core.R;

public enum ListType {

    MODE_TIME(0, R.string.maillist_viewmode_time, R.drawable.list_icon_time,
            R.drawable.actionbar_listmode_time_selector, R.drawable.actionbar_listmode_time_focused_selector),

    MODE_CONVERSATION(1, R.string.maillist_viewmode_conversation, R.drawable.list_icon_talk,
            R.drawable.actionbar_listmode_conversation_selector,
            R.drawable.actionbar_listmode_conversation_focused_selector),

    MODE_SENDER(2, R.string.maillist_viewmode_sender, R.drawable.list_icon_people,
            R.drawable.actionbar_listmode_sender_selector,
            R.drawable.actionbar_listmode_sender_focused_selector);

    /**
     * Numeric form passed between components, for example as a fragment argument; each constant
     * has a distinct id, so ofId finds at most one match.
     */
    private final int id;

    private final int textResId;

    private final int iconResId;

    private final int menuIconResId;

    private final int menuIconFocusedResid;

    ListType(int id, int textResId, int iconResId, int menuIconResId, int menuIconFocusedResid) {
        this.id = id;
        this.textResId = textResId;
        this.iconResId = iconResId;
        this.menuIconResId = menuIconResId;
        this.menuIconFocusedResid = menuIconFocusedResid;
    }

    public int getId() {
        return id;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getMenuIconResId() {
        return menuIconResId;
    }

    public int getMenuIconFocusedResid() {
        return menuIconFocusedResid;
    }

    /**
     * Searches values() in order, so ids 0, 1 and 2 map to time, conversation and sender. Any
     * other id, such as -1 or 3, throws IllegalArgumentException instead of returning null.
     */
    public static ListType ofId(int modeId) {
        ListType[] modes = ListType.values();
        for (ListType mode : modes) {
            if (mode.id == modeId) {
                return mode;
            }
        }
        throw new IllegalArgumentException("modeId : " + modeId + " is unsupported.");
    }
}
