/*
 * Holds one process-wide Context that must be set through intialize before any getter runs. The
 * application, configuration and global-preferences getters all read through that stored Context.
 */
package com.nhn.pwe.android.mail.core.provider;

import android.content.Context;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.android.mail.core.common.base.GlobalPreferences;
import com.nhn.pwe.android.mail.core.common.exception.UninitializedException;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContextProvider {
	private static Context context;

	private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

	/**
	 * Only the first non-null context is kept, and later calls return early. A null argument while
	 * nothing is stored leaves the flag false, so getContext keeps throwing.
	 */
	public static synchronized void intialize(Context context) {
		if (INITIALIZED.get() && ContextProvider.context != null) {
			return;
		}
		INITIALIZED.set(false);
		if (ContextProvider.context == null) {
			ContextProvider.context = context;
			INITIALIZED.set(true);
		}
	}

	public static Context getContext() {
		if (!INITIALIZED.get()) {
			throw new UninitializedException("context provider must be initialized.");
		}
		return context;
	}

	public static MailApplication getApplication() {

		// Throws ClassCastException if the stored context is not a MailApplication.
		return (MailApplication)getContext();
	}

	public static Configuration getConfiguration() {

		return getApplication().getConfiguration();
	}

	public static GlobalPreferences getGlobalPreferences() {
		return getApplication().getGlobalPreferences();
	}
}
