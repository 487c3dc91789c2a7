/*
 * Describes an external app through string and drawable resource ids and turns each id into text
 * or an icon on request, using ContextProvider's context. An id of zero or less means "not given".
 * In that case the install URL is built from install_prefix_url and the package name, the icon is
 * taken from the installed package, and the scheme is an empty string.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class AppInfo {
	private int packageNameId;
	private int appNameId;
	private int iconImageId;
	private int installUrlId;
	private int schemeId;

	public AppInfo (
			int packageNameId,
			int appNameId,
			int iconImageId,
			int installUrlId,
			int schemeId
	) {
		this.packageNameId = packageNameId;
		this.appNameId = appNameId;
		this.iconImageId = iconImageId;
		this.installUrlId = installUrlId;
		this.schemeId = schemeId;
	}

	public String getPackageName() {
		return ContextProvider.getContext().getString(packageNameId);
	}

	public String getAppName() {
		return ContextProvider.getContext().getString(appNameId);
	}

	public String getInstallUrl() {
		String installUrl;
		if (installUrlId > 0) {
			installUrl = ContextProvider.getContext().getString(installUrlId);
		} else {
			String packageName = ContextProvider.getContext().getString(packageNameId);
			installUrl = ContextProvider.getContext().getString(R.string.install_prefix_url, packageName);
		}

		return installUrl;
	}

	public Drawable getIcon() {
		Drawable icon = null;

		if(iconImageId > 0) {
			 icon = ContextProvider.getContext().getResources().getDrawable(iconImageId);
		} else {
			try {
				// Returns null when the package is not installed, because the lookup failure is
				// caught and ignored.
				icon = ContextProvider.getContext().getPackageManager().getApplicationIcon(getPackageName());
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return icon;
	}

	public String getScheme() {
		return (schemeId > 0)? ContextProvider.getContext().getResources().getString(schemeId) : "";
	}
}
