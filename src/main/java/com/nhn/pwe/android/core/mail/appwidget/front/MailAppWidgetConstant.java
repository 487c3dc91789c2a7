/*
 * Collects the intent action names, extra keys and paging sizes that the mail widget and the main
 * app share. Action names start with the app's package name, so they differ between installed
 * apps, while extra keys are plain strings.
 */
package com.nhn.pwe.android.core.mail.appwidget.front;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public final class MailAppWidgetConstant {
	/**
	 * Read once, when the class is first loaded, so ContextProvider must already hold the
	 * application before any constant here is used.
	 */
	private static final String PREFIX = ContextProvider.getApplication().getPackageName();
	
	private MailAppWidgetConstant() {
		
	}
	
	// MainActivity Action Intent 
	public static final String ACTION_SYNCHRONIZED = PREFIX + ".intent.action.SYNCHRONIZED";
	public static final String ACTION_LOGOUT = PREFIX + ".intent.action.LOGOUT";
	public static final String ACTION_LOGIN = PREFIX + ".intent.action.LOGIN";
	public static final String ACTION_FOLDER_CHANGED = PREFIX + ".intent.action.FOLDERCHANGED";
	
	// Widget Action Intent
	public static final String APPWIDGET_NEXT_MESSAGES = PREFIX + ".MailAppWidget.APPWIDGET_NEXT_MESSAGES";
	public static final String APPWIDGET_SELECTED_MESSAGE = PREFIX + ".MailAppWidget.APPWIDGET_SELECTED_MESSAGE";
	public static final String APPWIDGET_WRITE_MESSAGE = PREFIX + ".MailAppWidget.APPWIDGET_WRITE_MESSAGE";
	public static final String APPWIDGET_SYNC_MESSAGE = PREFIX + ".MailAppWidget.APPWIDGET_SYNC_MESSAGE";
	public static final String APPWIDGET_FOLDER_OPEN = PREFIX + ".MailAppWidget.APPWIDGET_FOLDER_OPEN";
	public static final String APPWIDGET_DUMMY = PREFIX + ".MailAppWidget.APPWIDGET_DUMMY";

	// Widget Action Extra
	public static final String APPWIDGET_EXTRA_MAILSN = "appwidgetExtraMailSN";
	public static final String APPWIDGET_EXTRA_WIDGET_ID = "appwidgetExtraWidgetID";
	public static final String APPWIDGET_EXTRA_PAGE_INDEX = "appwidgetExtraPageIndex";
	public static final int APPWIDGET_MAIL_ITEM_COUNT_PER_PAGE = 5;
	/**
	 * Together with 5 items per page, this maximum of 25 gives at most 25 / 5 = 5 pages.
	 */
	public static final int APPWIDGET_MAIL_MAX_ITEM_COUNT = 25;
	
}
