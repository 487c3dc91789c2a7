/*
 * Creates a new WorksDriveAppDelegator for the given fragment on each call, using the shared
 * account service.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import android.support.v4.app.Fragment;

import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;

public class DriveAppDelegatorFactory {

	public static DriveAppDelegator getDriveAppDelegator(Fragment fragment) {
		return new WorksDriveAppDelegator(fragment, AccountServiceProvider.getAccountService());
	}
}
