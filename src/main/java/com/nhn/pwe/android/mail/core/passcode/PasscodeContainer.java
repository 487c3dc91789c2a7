/*
 * Drives the four-digit passcode keypad as a state machine over PasscodeMode, used for setting,
 * changing, turning off and checking the passcode. A hosting fragment forwards its lifecycle to
 * it: onCreateView wires the buttons and keeps the dot views, then onActivityCreated picks the
 * starting mode from the saved state or arguments; onResume, onPause and onSaveInstanceState
 * follow. Digit taps fill inputPasscodeList, and the fourth digit triggers checkInputFields, which
 * compares the entry with global preferences, moves to the next mode or reports the outcome
 * through OnPasscodeContainerListener. A correct unlock also clears the pending lock in
 * PasscodeChecker.
 */
package com.nhn.pwe.android.mail.core.passcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.recognition.fingerprint.FingerPrintRecognizer;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PasscodeContainer implements View.OnClickListener {

	/**
	 * Key for the mode id in both the fragment arguments and the saved instance state.
	 */
	public static final String BUNDLE_KEY_MODE_ID = "bundleKeyModeId";

	public enum PasscodeMode {
		MODE_SET(1),
		MODE_SET_CONFIRM(2),
		MODE_SET_CONFIRM_FAILED(3),
		MODE_CHECK_TO_UNSET(4),
		MODE_CHECK_TO_UNSET_FAILED(5),
		MODE_CHECK_TO_CHANGE(6),
		MODE_CHECK_TO_CHANGE_FAILED(7),
		MODE_CHANGE(8),
		MODE_CHANGE_CONFIRM(9),
		MODE_CHANGE_CONFIRM_FAILED(10),
		MODE_CHANGE_FAILED_EQUAL_CODE(11),
		MODE_CHECK(12),
		MODE_CHECK_FAILED(13),
		MODE_CHECK_FAILED_MANY_TIMES(14);

		private final int id;

		private PasscodeMode(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Linear search over all modes; returns null when no mode has the given id.
		 */
		public static PasscodeMode fromId(int id) {
			for (PasscodeMode mode : PasscodeMode.values()) {
				if (mode.getId() == id) {
					return mode;
				}
			}
			return null;
		}
	}

	public interface OnPasscodeContainerListener {
		void onPasscodeCanceled();

		void onPasscodeCheckCanceled();

		void onPasscodeEnabled();

		void onPasscodeDisabled();

		void onPasscodeChanged();

		void onPasscodeChecked();
	}

	private Activity activity;
	private OnPasscodeContainerListener listener;

	/**
	 * Holds the first entry, such as "1234", while the user is asked to type the new passcode a
	 * second time.
	 */
	private String previousInputBuffer = "";
	private boolean paused = false;

	/**
	 * The mode restored when the container comes back after a pause; defaults to unlocking.
	 */
	private PasscodeMode initialMode = PasscodeMode.MODE_CHECK;

	/**
	 * Package-private so PasscodeRecognizerStarter can read the current mode.
	 */
	PasscodeMode passcodeMode = initialMode;
	private ArrayList<Integer> inputPasscodeList = new ArrayList<Integer>();

	private View inputFieldContainer;
	private TextView inputFieldTitle;
	private TextView inputFieldDescription;
	private View inputField1;
	private View inputField2;
	private View inputField3;
	private View inputField4;

	/**
	 * Package-private for PasscodeRecognizerStarter. A recognised fingerprint unlocks the same way
	 * a correct typed passcode does in the check modes.
	 */
	FingerPrintRecognizer.OnRecognitionListener fingerPrintRecognizerListener =
			new FingerPrintRecognizer.OnRecognitionListener() {
		@Override
		public void onAuthenticated() {
			NLog.d("Passcode", "Finger print authenticated");
			listener.onPasscodeChecked();
			PasscodeChecker.getInstance().onValidPasscode();
		}

		@Override
		public void onUnauthenticated() {
			NLog.d("Passcode", "Finger print unauthenticated");
			resetRecognizer();
		}
	};

	private int checkTimes = 0;

	public PasscodeContainer(final Activity activity, final OnPasscodeContainerListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Must run before onActivityCreated, because changeMode and invalidateInputFields use the
	 * views found here.
	 */
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// Inflate the passcode layout
		View view = inflater.inflate(R.layout.passcode_fragment_layout, null);

		view.findViewById(R.id.passcode_button_0).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_1).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_2).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_3).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_4).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_5).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_6).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_7).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_8).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_9).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_x).setOnClickListener(this);
		view.findViewById(R.id.passcode_button_cancel).setOnClickListener(this);

		inputFieldContainer = view.findViewById(R.id.passcode_input_field_container);
		inputFieldTitle = (TextView)view.findViewById(R.id.passcode_input_field_title);
		inputFieldDescription = (TextView)view.findViewById(R.id.passcode_input_field_desc);
		inputField1 = view.findViewById(R.id.passcode_input_field_1);
		inputField2 = view.findViewById(R.id.passcode_input_field_2);
		inputField3 = view.findViewById(R.id.passcode_input_field_3);
		inputField4 = view.findViewById(R.id.passcode_input_field_4);

		return view;
	}

	public void onSaveInstanceState(final Bundle outState) {
		int id = passcodeMode.getId();
		outState.putInt(PasscodeContainer.BUNDLE_KEY_MODE_ID, id);
		// The digits typed so far are saved in every mode so a partial entry survives recreation.
		outState.putIntegerArrayList("inputPasscodeList", inputPasscodeList);

		// The first entry is saved only in the confirmation modes, to compare against the
		// confirmation entry after recreation.
		if ((passcodeMode == PasscodeMode.MODE_SET_CONFIRM || passcodeMode == PasscodeMode.MODE_CHANGE_CONFIRM
				|| passcodeMode == PasscodeMode.MODE_SET_CONFIRM_FAILED
				|| passcodeMode == PasscodeMode.MODE_CHANGE_CONFIRM_FAILED)
				&& StringUtils.isNotEmpty(previousInputBuffer)) {
			outState.putString("previousInputBuffer", previousInputBuffer);
		}
	}

	/**
	 * The saved instance state wins over the arguments, and MODE_CHECK applies when neither holds
	 * a mode id.
	 */
	public void onActivityCreated(final Bundle savedInstanceState, final Bundle arguments) {
		initialMode = PasscodeMode.MODE_CHECK;
		if (arguments != null && arguments.containsKey(PasscodeContainer.BUNDLE_KEY_MODE_ID)) {
			int modeId = arguments.getInt(PasscodeContainer.BUNDLE_KEY_MODE_ID);
			initialMode = PasscodeMode.fromId(modeId);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(PasscodeContainer.BUNDLE_KEY_MODE_ID)) {
			int modeId = savedInstanceState.getInt(PasscodeContainer.BUNDLE_KEY_MODE_ID);
			initialMode = PasscodeMode.fromId(modeId);
		}
		// changeMode clears the digit list, so the saved digits are restored only after it.
		changeMode(initialMode);

		if (savedInstanceState != null && savedInstanceState.containsKey("inputPasscodeList")) {
			inputPasscodeList = savedInstanceState.getIntegerArrayList("inputPasscodeList");
			invalidateInputFields();
		}

		if (savedInstanceState != null && savedInstanceState.containsKey("previousInputBuffer")) {
			previousInputBuffer = savedInstanceState.getString("previousInputBuffer");
		}
	}

	public void onResume() {
		// After a pause the flow restarts at initialMode and typed digits are dropped; the first
		// resume after creation keeps restored state because paused is still false.
		if (paused) {
			changeMode(initialMode);
		}
		paused = false;

		resetRecognizer();
	}

	public void onPause() {
		paused = true;

		cancelRecognizer();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.passcode_button_1:
				addNumber(1);
				break;
			case R.id.passcode_button_2:
				addNumber(2);
				break;
			case R.id.passcode_button_3:
				addNumber(3);
				break;
			case R.id.passcode_button_4:
				addNumber(4);
				break;
			case R.id.passcode_button_5:
				addNumber(5);
				break;
			case R.id.passcode_button_6:
				addNumber(6);
				break;
			case R.id.passcode_button_7:
				addNumber(7);
				break;
			case R.id.passcode_button_8:
				addNumber(8);
				break;
			case R.id.passcode_button_9:
				addNumber(9);
				break;
			case R.id.passcode_button_cancel:
				cancelPasscode();
				break;
			case R.id.passcode_button_0:
				addNumber(0);
				break;
			case R.id.passcode_button_x:
				removeNumber();
				break;
			default:
				break;
		}
	}

	public void onBackPressed() {
		cancelPasscode();
	}

	public void onCancelFromOuter() {
		cancelPasscode();
	}

	/**
	 * Only four digits are accepted. A tap while four are already entered, for example during the
	 * 100 ms wait before checking, is ignored.
	 */
	private void addNumber(final int number) {
		int prevInputPasscodeLength = inputPasscodeList.size();
		switch (prevInputPasscodeLength) {
			case 0:
			case 1:
			case 2:

				inputPasscodeList.add(number);
				invalidateInputFields();
				break;
			case 3:

				inputPasscodeList.add(number);
				invalidateInputFields();

				// The check runs 100 ms later on the view's thread, so the fourth filled dot is
				// drawn before checkInputFields resets the fields.
				inputFieldContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkInputFields();
					}
				}, 100L);

				break;
			default:
				break;
		}
	}

	/**
	 * Deletes the last digit; does nothing on an empty entry.
	 */
	private void removeNumber() {
		int prevInputPasscodeLength = inputPasscodeList.size();
		if (prevInputPasscodeLength != 0) {
			inputPasscodeList.remove(prevInputPasscodeLength - 1);
			invalidateInputFields();
		}
	}

	private void cancelPasscode() {
		// The three unlock modes report a check cancel; every setting, change or turn-off mode
		// reports a plain cancel.
		switch (passcodeMode) {
			case MODE_CHECK:
			case MODE_CHECK_FAILED:
			case MODE_CHECK_FAILED_MANY_TIMES:
				listener.onPasscodeCheckCanceled();

				break;
			default:
				listener.onPasscodeCanceled();

				break;
		}
	}

	private void invalidateMode() {
		inputFieldTitle.setText(getModeTitle(passcodeMode));
		inputFieldDescription.setText(getModeDescription(passcodeMode));

		inputPasscodeList.clear();
		invalidateInputFields();

		resetRecognizer();
	}

	/**
	 * Each dot is enabled once its position is filled; with two digits typed only the first two
	 * are enabled.
	 */
	private void invalidateInputFields() {
		int inputPasscodeLength = inputPasscodeList.size();
		inputField1.setEnabled(inputPasscodeLength > 0);
		inputField2.setEnabled(inputPasscodeLength > 1);
		inputField3.setEnabled(inputPasscodeLength > 2);
		inputField4.setEnabled(inputPasscodeLength > 3);
	}

	private void resetRecognizer() {
	}

	final void cancelRecognizer() {
	}

	/**
	 * Reads the four digits as one string and picks the next step from the current mode. A
	 * mismatch moves to the matching FAILED mode, which accepts a new try because it is handled by
	 * the same case.
	 */
	private void checkInputFields() {
		switch (passcodeMode) {
			case MODE_SET:

				previousInputBuffer = getInputPasscode();
				changeMode(PasscodeMode.MODE_SET_CONFIRM);
				break;

			case MODE_SET_CONFIRM:
			case MODE_SET_CONFIRM_FAILED:

				// Success saves the code and reports enabled; if saving fails the user sees a
				// toast and the flow is cancelled.
				if (StringUtils.equals(previousInputBuffer, getInputPasscode())) {
					if (savePasscode(previousInputBuffer)) {
						listener.onPasscodeEnabled();

					} else {
						MailToast.showToast(activity,
								R.string.profile_passcode_set_failed, Toast.LENGTH_SHORT);
						listener.onPasscodeCanceled();
					}
				} else {
					changeMode(PasscodeMode.MODE_SET_CONFIRM_FAILED);
				}
				break;

			case MODE_CHECK_TO_UNSET:
			case MODE_CHECK_TO_UNSET_FAILED:

				// The stored passcode is deleted only after the typed code matches it.
				if (checkPasscode(getInputPasscode())) {
					clearPasscode();
					listener.onPasscodeDisabled();

				} else {
					changeMode(PasscodeMode.MODE_CHECK_TO_UNSET_FAILED);
				}
				break;

			case MODE_CHECK_TO_CHANGE:
			case MODE_CHECK_TO_CHANGE_FAILED:

				if (checkPasscode(getInputPasscode())) {
					changeMode(PasscodeMode.MODE_CHANGE);
				} else {
					changeMode(PasscodeMode.MODE_CHECK_TO_CHANGE_FAILED);
				}
				break;

			case MODE_CHANGE:
			case MODE_CHANGE_FAILED_EQUAL_CODE:

				// A new passcode equal to the current one is rejected and must be entered again.
				if (checkPasscode(getInputPasscode())) {
					changeMode(PasscodeMode.MODE_CHANGE_FAILED_EQUAL_CODE);
				} else {
					previousInputBuffer = getInputPasscode();
					changeMode(PasscodeMode.MODE_CHANGE_CONFIRM);
				}
				break;

			case MODE_CHANGE_CONFIRM:
			case MODE_CHANGE_CONFIRM_FAILED:

				if (StringUtils.equals(previousInputBuffer, getInputPasscode())) {
					if (savePasscode(previousInputBuffer)) {

						listener.onPasscodeChanged();

					} else {
						MailToast.showToast(activity,
								R.string.profile_passcode_set_failed, Toast.LENGTH_SHORT);
						listener.onPasscodeCanceled();
					}
				} else {
					changeMode(PasscodeMode.MODE_CHANGE_CONFIRM_FAILED);
				}
				break;

			// Entering from MODE_CHECK resets the counter and falls through to count this try.
			// Counting only goes up while the mode stays in a failed mode.
			case MODE_CHECK:
				checkTimes = 0;
			case MODE_CHECK_FAILED:
			case MODE_CHECK_FAILED_MANY_TIMES:
				checkTimes++;

				if (checkPasscode(getInputPasscode())) {
					listener.onPasscodeChecked();
					PasscodeChecker.getInstance().onValidPasscode();
				} else {
					// Example: the first three wrong tries give counts 1 to 3 and
					// MODE_CHECK_FAILED; the fourth gives 4 and MODE_CHECK_FAILED_MANY_TIMES.
					if (checkTimes <= 3) {
						changeMode(PasscodeMode.MODE_CHECK_FAILED);
					} else {
						changeMode(PasscodeMode.MODE_CHECK_FAILED_MANY_TIMES);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Also sets the title and description for the new mode and empties the typed digits.
	 */
	private void changeMode(final PasscodeMode mode) {
		passcodeMode = mode;
		invalidateMode();
		inputPasscodeList.clear();
		invalidateInputFields();
	}

	/**
	 * The enabled flag is set only after changePasscode succeeds. The return value is only the
	 * result of changePasscode.
	 */
	private boolean savePasscode(final String newPasscode) {
		boolean saved = ContextProvider.getGlobalPreferences().changePasscode(newPasscode);
		if (saved) {
			ContextProvider.getGlobalPreferences().setPasscodeEnabled(true);
		}
		return saved;
	}

	private void clearPasscode() {
		// Turns the enabled flag off before deleting the stored code.
		ContextProvider.getGlobalPreferences().setPasscodeEnabled(false);
		ContextProvider.getGlobalPreferences().deletePasscode();
	}

	private boolean checkPasscode(final String inputPasscode) {
		return ContextProvider.getGlobalPreferences().checkPasscode(inputPasscode);
	}

	/**
	 * Joins the digits in input order, so [0, 1, 2, 3] becomes "0123" and leading zeros are kept.
	 */
	private String getInputPasscode() {
		StringBuilder bufferForNewMode = new StringBuilder();
		for (Integer passcode : inputPasscodeList) {
			bufferForNewMode.append(passcode);
		}
		return bufferForNewMode.toString();
	}

	/**
	 * Every mode of the same flow shares one title; only the description differs between a prompt
	 * and its failure.
	 */
	private String getModeTitle(final PasscodeMode mode) {
		String title;
		switch (mode) {
			case MODE_SET:
			case MODE_SET_CONFIRM:
			case MODE_SET_CONFIRM_FAILED:
				title = activity.getString(R.string.settings_passcode_set);
				break;
			case MODE_CHECK_TO_UNSET:
			case MODE_CHECK_TO_UNSET_FAILED:
				title = activity.getString(R.string.settings_passcode_turn_off);
				break;
			case MODE_CHECK_TO_CHANGE:
			case MODE_CHECK_TO_CHANGE_FAILED:
			case MODE_CHANGE:
			case MODE_CHANGE_FAILED_EQUAL_CODE:
			case MODE_CHANGE_CONFIRM:
			case MODE_CHANGE_CONFIRM_FAILED:
				title = activity.getString(R.string.settings_passcode_change);
				break;
			case MODE_CHECK:
			case MODE_CHECK_FAILED:
			case MODE_CHECK_FAILED_MANY_TIMES:
				title = activity.getString(R.string.settings_passcode_enter);
				break;
			default:
				title = "";
				break;
		}
		return title;
	}

	private String getModeDescription(final PasscodeMode mode) {
		String description;
		switch (mode) {
			case MODE_SET:
				description = activity.getString(R.string.settings_passcode_enter_passcode);
				break;
			case MODE_SET_CONFIRM:
				description = activity.getString(R.string.settings_passcode_enter_passcode_again);
				break;
			case MODE_SET_CONFIRM_FAILED:
				description = activity.getString(R.string.settings_passcode_wrong_alert);
				break;
			case MODE_CHECK_TO_UNSET:
				description = activity.getString(R.string.settings_passcode_enter_passcode);
				break;
			case MODE_CHECK_TO_UNSET_FAILED:
				description = activity.getString(R.string.settings_passcode_wrong_alert);
				break;
			case MODE_CHECK_TO_CHANGE:
				description = activity.getString(R.string.settings_passcode_change_old);
				break;
			case MODE_CHECK_TO_CHANGE_FAILED:
				description = activity.getString(R.string.settings_passcode_incorrect_alert);
				break;
			case MODE_CHANGE:
				description = activity.getString(R.string.settings_passcode_change_new);
				break;
			case MODE_CHANGE_FAILED_EQUAL_CODE:
				description = activity.getString(R.string.settings_passcode_change_guide);
				break;
			case MODE_CHANGE_CONFIRM:
				description = activity.getString(R.string.settings_passcode_change_new_again);
				break;
			case MODE_CHANGE_CONFIRM_FAILED:
				description = activity.getString(R.string.settings_passcode_wrong_alert);
				break;
			case MODE_CHECK:
				description = activity.getString(R.string.settings_passcode_enter_passcode);
				break;
			case MODE_CHECK_FAILED:
				description = activity.getString(R.string.settings_passcode_incorrect_alert);
				break;
			case MODE_CHECK_FAILED_MANY_TIMES:
				// After too many wrong tries the incorrect-passcode alert and the reinstall
				// message are shown on two lines.
				description = activity.getString(R.string.settings_passcode_incorrect_alert) + "\n"
						+ activity.getString(R.string.settings_passcode_Reinstall);
				break;
			default:
				description = "";
		}
		return description;
	}
}
