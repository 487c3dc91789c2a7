/*
 * Decides whether the passcode unlock dialog must cover the activity on top of the app's task, and
 * shows or removes that dialog. The task-tracking code calls onTaskInForeground when the task
 * comes to the front and onTaskTopActivityChanged whenever another activity becomes the top one.
 * The passcodeActivated flag carries the pending lock from one of these calls to the next until
 * onValidPasscode clears it. Each helper looks the dialog up by one fixed tag, using the support
 * fragment manager for FragmentActivity and the framework one otherwise.
 */
package com.nhn.pwe.android.mail.core.passcode;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class PasscodeChecker {

	private static final String FRAGMENT_PASSCODE_CHECK_TAG = "MailPasscodeFragmentCheckTag";

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls create only
	 * one instance.
	 */
	private static PasscodeChecker sInstance = null;

	/**
	 * True from the moment a foreground check shows the dialog until the container reports a
	 * correct passcode or fingerprint.
	 */
	private boolean passcodeActivated = false;

	private PasscodeChecker() {

	}

	public static synchronized PasscodeChecker getInstance() {

		if (sInstance == null) {
			sInstance = new PasscodeChecker();
		}

		return sInstance;
	}

	public void onTaskInForeground(final Activity taskTopActivity) {
		// The flag becomes false when passcodes are disabled or a dialog is already present, so
		// only a check started here keeps later top-activity changes locked.
		passcodeActivated = showCheckViewIfNeed(taskTopActivity);
	}

	public void onTaskTopActivityChanged(final Activity taskTopActivity) {
		// While a check is pending, each new top activity gets its own dialog. Otherwise any
		// dialog left over on that activity is removed.
		if (passcodeActivated) {
			showCheckViewIfNeed(taskTopActivity);
		} else {
			hidePasscode(taskTopActivity);
		}
	}

	public void onValidPasscode() {
		passcodeActivated = false;
	}

	/**
	 * Returns true only when it asked for a new dialog; a disabled setting or a dialog already
	 * found under the tag both return false.
	 */
	private boolean showCheckViewIfNeed(final Activity taskTopActivity) {
		boolean result = false;
		if (!ContextProvider.getGlobalPreferences().isPasscodeEnabled()) {
			NLog.d("Passcode",
					"showCheckViewIfNeed : passcode is disabled");

		} else if (isPasscodeShown(taskTopActivity)) {
			NLog.d("Passcode",
					"showCheckViewIfNeed : passcode is already shown");

		} else {
			NLog.d("Passcode",
					"showCheckViewIfNeed : show passcode view");

			checkPasscode(taskTopActivity);

			// Stays true even when show threw and was swallowed, so the pending flag remains set
			// and the next top-activity change tries again.
			result = true;
		}
		return result;
	}

	private boolean isPasscodeShown(final Activity taskTopActivity) {
		// Both branches clear this when no fragment carries the tag, so the result is true exactly
		// when a tagged fragment exists.
		boolean shown = true;

		if (taskTopActivity instanceof FragmentActivity) {
			FragmentManager fragmentManager = ((FragmentActivity) taskTopActivity).getSupportFragmentManager();
			Fragment passcodeFragment = fragmentManager.findFragmentByTag(FRAGMENT_PASSCODE_CHECK_TAG);
			if (passcodeFragment == null) {
				shown = false;
			}

		} else {
			android.app.FragmentManager fragmentManager = taskTopActivity.getFragmentManager();
			android.app.Fragment passcodeFragment = fragmentManager.findFragmentByTag(FRAGMENT_PASSCODE_CHECK_TAG);
			if (passcodeFragment == null) {
				shown = false;
			}
		}

		return shown;
	}

	private void checkPasscode(final Activity taskTopActivity) {
		if (taskTopActivity instanceof FragmentActivity) {
			DialogFragment passcodeFragment = PasscodeFragmentV4.createFragment();
			android.support.v4.app.FragmentManager fragmentManager =
					((FragmentActivity) taskTopActivity).getSupportFragmentManager();
			try {
				// Showing after the activity has saved its state throws IllegalStateException; it
				// is swallowed and no dialog appears for this activity.
				passcodeFragment.show(fragmentManager, FRAGMENT_PASSCODE_CHECK_TAG);
			} catch (IllegalStateException ignore) {
				// Can not perform this action after Fragment onSaveInstanceState
			}

		} else {
			android.app.FragmentManager fragmentManager = taskTopActivity.getFragmentManager();
			android.app.DialogFragment passcodeFragment = PasscodeFragment.createFragment();
			try {
				passcodeFragment.show(fragmentManager, FRAGMENT_PASSCODE_CHECK_TAG);
			} catch (IllegalStateException ignore) {
				// Can not perform this action after Fragment onSaveInstanceState
			}
		}
	}

	private void hidePasscode(final Activity taskTopActivity) {
		if (taskTopActivity instanceof FragmentActivity) {
			android.support.v4.app.FragmentManager fragmentManager =
					((FragmentActivity) taskTopActivity).getSupportFragmentManager();
			Fragment passcodeFragment = fragmentManager.findFragmentByTag(FRAGMENT_PASSCODE_CHECK_TAG);
			if (passcodeFragment != null) {
				// commitAllowingStateLoss lets the removal go through even when the activity has
				// already saved its state.
				fragmentManager.beginTransaction().remove(passcodeFragment).commitAllowingStateLoss();
			}

		} else {
			android.app.FragmentManager fragmentManager = taskTopActivity.getFragmentManager();
			android.app.Fragment passcodeFragment = fragmentManager.findFragmentByTag(FRAGMENT_PASSCODE_CHECK_TAG);
			if (passcodeFragment != null) {
				fragmentManager.beginTransaction().remove(passcodeFragment).commitAllowingStateLoss();
			}
		}
	}
}
