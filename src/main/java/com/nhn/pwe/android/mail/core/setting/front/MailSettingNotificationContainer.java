/*
 * Shows and edits the current account's new-mail notification settings: whether to notify at all,
 * folder or VIP targeting, sound, vibration, ringtone and a do-not-disturb (etiquette) time
 * window. When the view is created it wires the clickable rows to onClick, then fills toggles and
 * texts from the account's NotificationSetting, or only shows a toast if the account has no push
 * id. Sound, vibration, ringtone, etiquette and time changes go straight into that setting object,
 * while the new-mail switch and the folder/VIP choice also post MailSettingEvents whose failure
 * callbacks roll the screen and account back. The account is saved before the ringtone or time
 * picker opens, after a ringtone is set, and when the view is destroyed.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.NotificationSetting;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.DateUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * 알림 설정 컨테이너
 *
 */
public class MailSettingNotificationContainer extends MailSettingBaseContainer implements View.OnClickListener {

	/**
	 * Stored as the ringtone value to mean silent; setRingtone matches it ignoring case, while
	 * showRingtonePicker matches it exactly.
	 */
	public static final String NOTIFICAION_RINGTONE_MUTE = "Mute";

	/**
	 * Carried through showTimePickerDialog into onPickerTimeSet to pick which end of the etiquette
	 * window a chosen time updates; any value other than PICKER_TIME_START updates the end.
	 */
	private static final int PICKER_TIME_START = 0;
	private static final int PICKER_TIME_END = 1;

	// 벨소리 선택 화면 요청 코드
	private static final int REQUEST_CODE_RINGTONE_PICKER = 10003;

	/**
	 * New-mail switch state as loaded in initAccountConfigView; onViewDestroying compares it with
	 * the final switch state to decide whether to post one more SetNotificaionAlarm. It stays
	 * false when the push id is empty.
	 */
	private boolean firstIsNewNoti = false;

	private StatsService statsService;

	public MailSettingNotificationContainer() {
		super();
		statsService = CommonServiceProvider.getStatsService();
	}

	@Override
	protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
		return inflater.inflate(R.layout.mail_setting_notification_layout, contentViewContainer);
	}

	@Override
	protected int getTitleStringResourceId() {
		return R.string.settings_noti;
	}

	@Override
	protected MailSettingMode getMode() {
		return MailSettingMode.SETTING_NOTIFICATION;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		// Listeners are attached before the push-id check, so rows respond to clicks even when the
		// settings were not loaded into the views.
		initClickListener();
		initAccountConfigView();
	}

	/**
	 * Account 의 설정과 뷰를 연결시킨다.
	 */
	private void initAccountConfigView() {
		NotificationSetting setting = getNotiSetting();

		String npushId = AccountServiceProvider.getAccountService().getAccount().getNPushId();

		// With an empty push id the toggles keep their layout defaults and nothing is read from
		// the setting.
		if (StringUtils.isEmpty(npushId)) {
			// npush_id가 세팅되지 않았다면 에러 메시지를 표시한다.
			MailToast.showToast(getActivityContext(), R.string.load_push_state_failed, 0);
		} else {

			firstIsNewNoti = AccountServiceProvider.getAccountService().getAccount().isNewMessage();

			// 새로운 메일 받기 버튼 설정 및 해당 메뉴 설정
			((ToggleButton) findViewById(R.id.mailSettingNotificationNewMailToggle)).setChecked(firstIsNewNoti);
			findViewById(R.id.mailSettingNotificationVisibleContent)
					.setVisibility(firstIsNewNoti ? View.VISIBLE : View.GONE);

			// 알림타입 설정
			setNotificaionType(setting.getNotificationType());

			// 방해금지 타입 설정
			setEtiqucketUse(setting.isEtiquetteTimeSet());

			setToggleButton(R.id.mailSettingNotificationSoundToggle, setting.isUseRing());
			setToggleButton(R.id.mailSettingNotificationVibrationToggle, setting.isUseVibration());
			// setRingtone also writes the normalized value back and saves the account, so simply
			// opening this screen causes a save.
			setRingtone(setting.getRingtone());
			// The ringtone row is enabled only while sound is on; toggleNotificationSound keeps
			// this in step.
			findViewById(R.id.mailSettingNotificationTypeSoundBoxLayout).setEnabled(setting.isUseRing());

			((TextView) findViewById(R.id.mailSettingNotificationEtiquetteTimeStartTextView))
					.setText(DateUtils.convertTimeFormat(setting.getStartEtiqutteTime()));
			((TextView) findViewById(R.id.mailSettingNotificationEtiquetteTimeEndTextView))
					.setText(DateUtils.convertTimeFormat(setting.getEndEtiqutteTime()));
		}
	}

	/**
	 * Looks up the current account on every call instead of caching the setting.
	 */
	private NotificationSetting getNotiSetting() {
		return AccountServiceProvider.getAccountService().getAccount().getNotificationSetting();
	}

	/**
	 * 클릭 리스너 설정
	 */
	private void initClickListener() {

		findViewById(R.id.mailSettingNotificationNewMailLayout).setOnClickListener(this);
		findViewById(R.id.mailSettingNotificationVisibleContent).setOnClickListener(this);

		findViewById(R.id.mailSettingNotificationNewMailFolderLayout).setOnClickListener(this);
		// The folder-select image has its own click branch, and setNotificaionType enables it only
		// in folder mode.
		findViewById(R.id.mailSettingNotificationNewMailFolderSelectImageView).setOnClickListener(this);
		findViewById(R.id.mailSettingNotificationNewMailVipLayout).setOnClickListener(this);
		findViewById(R.id.mailSettingNotificationTypeSoundLayout).setOnClickListener(this);

		findViewById(R.id.mailSettingNotificationTypeSoundBoxLayout).setOnClickListener(this);
		findViewById(R.id.mailSettingNotificationTypeVibrationLayout).setOnClickListener(this);

		findViewById(R.id.mailSettingNotificationEtiquetteNonUseLayout).setOnClickListener(this);
		findViewById(R.id.mailSettingNotificationEtiquetteUseLayout).setOnClickListener(this);
		findViewById(R.id.mailSettingNotificationEtiquetteTimeStartTextView).setOnClickListener(this);
		findViewById(R.id.mailSettingNotificationEtiquetteTimeEndTextView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Most branches log a stats click code before acting; the ringtone and time rows log
		// nothing. Only the new-mail and folder/VIP branches post events, the other changes stay
		// in the setting until the account is saved.
		int viewId = v.getId();
		if (viewId == R.id.mailSettingNotificationNewMailLayout) {
			statsService.sendNclicks("set_alm.new");
			toggleNewMailSetting();
		} else if (viewId == R.id.mailSettingNotificationNewMailFolderLayout) {
			statsService.sendNclicks("set_alm.mailbox");
			// The toggles change before the event is sent; if the change fails,
			// onSetNotificationTypeFailed puts the reverse type back.
			setNotificaionType(NotificationType.TYPE_FOLDER);
			postEvent(new MailSettingEvent.SetNotificaionType(getMode(), NotificationType.TYPE_FOLDER));
		} else if (viewId == R.id.mailSettingNotificationNewMailVipLayout) {
			statsService.sendNclicks("set_alm.vip");
			setNotificaionType(NotificationType.TYPE_VIP);
			postEvent(new MailSettingEvent.SetNotificaionType(getMode(), NotificationType.TYPE_VIP));
		} else if (viewId == R.id.mailSettingNotificationNewMailFolderSelectImageView) {
			statsService.sendNclicks("set_alm.mailboxlist");
			// The folder screen is opened in wide-screen mode when the bound activity's resources
			// report a wide screen.
			postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_NOTIFICATION_FOLDER, UIUtils
					.isWideScreen(getBoundActivity().getResources())));
		} else if (viewId == R.id.mailSettingNotificationTypeSoundLayout) {
			statsService.sendNclicks("set_alm.sound");
			toggleNotificationSound();
		} else if (viewId == R.id.mailSettingNotificationTypeVibrationLayout) {
			statsService.sendNclicks("set_alm.vibration");
			toggleNotificationVibration();
		} else if (viewId == R.id.mailSettingNotificationTypeSoundBoxLayout) {
			showRingtonePicker();
		} else if (viewId == R.id.mailSettingNotificationEtiquetteNonUseLayout) {
			statsService.sendNclicks("set_alm.etiquetteoff");
			setEtiqucketUse(false);
		} else if (viewId == R.id.mailSettingNotificationEtiquetteUseLayout) {
			statsService.sendNclicks("set_alm.etiquetteon");
			setEtiqucketUse(true);
		} else if (viewId == R.id.mailSettingNotificationEtiquetteTimeStartTextView) {
			showTimePickerDialog(PICKER_TIME_START);
		} else if (viewId == R.id.mailSettingNotificationEtiquetteTimeEndTextView) {
			showTimePickerDialog(PICKER_TIME_END);
		}
	}

	/**
	 * 새메일 수신확인 설정 토글
	 */
	private void toggleNewMailSetting() {
		// Turning the switch on, for example, makes the sub-settings visible, sets the account's
		// new-message flag, announces the receive-new-mail text followed by the opened text, and
		// posts SetNotificaionAlarm with true.
		boolean isChecked = toggleButton(R.id.mailSettingNotificationNewMailToggle);
		findViewById(R.id.mailSettingNotificationVisibleContent).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		AccountServiceProvider.getAccountService().getAccount().setNewMessage(isChecked);

		String s = (isChecked) ? getResources().getString(R.string.app_accessible_sub_menu_opened) : getResources()
				.getString(R.string.app_accessible_sub_menu_closed);
		// The two strings are joined with no separator between them.
		String contentString = getResources().getString(R.string.settings_receive_new_mail) + s;
		AccessibilityUtils.announce(findViewById(R.id.mailSettingNotificationVisibleContent), contentString);

		// onViewDestroying may post this event again if the switch ends in a different state from
		// the one loaded.
		postEvent(new MailSettingEvent.SetNotificaionAlarm(getMode(), isChecked));
	}

	/**
	 * 알림 음 설정려부 토글
	 */
	private void toggleNotificationSound() {
		boolean isChecked = toggleButton(R.id.mailSettingNotificationSoundToggle);
		getNotiSetting().setUseRing(isChecked);
		// Keeps the ringtone row usable only while sound is enabled.
		findViewById(R.id.mailSettingNotificationTypeSoundBoxLayout).setEnabled(isChecked);
	}

	/**
	 * 진동여부 토글
	 */
	private void toggleNotificationVibration() {
		boolean isChecked = toggleButton(R.id.mailSettingNotificationVibrationToggle);
		getNotiSetting().setUseVibration(isChecked);
	}

	/**
	 * 알림설정 타입 변경
	 *
	 * */
	private void setNotificaionType(NotificationType notiType) {
		if (notiType == null) {
			notiType = NotificationType.TYPE_FOLDER;
		}
		// Exactly one of the two toggles ends up checked, so they act as a radio pair. Any type
		// whose isNotificaionVIP is false checks the folder toggle, but the folder-select image is
		// enabled only for TYPE_FOLDER itself. Unlike setEtiqucketUse, this only touches views and
		// writes nothing to the setting.
		setToggleButton(R.id.mailSettingNotificationNewMailFolderToggle, !notiType.isNotificaionVIP());
		setToggleButton(R.id.mailSettingNotificationNewMailVipToggle, notiType.isNotificaionVIP());
		findViewById(R.id.mailSettingNotificationNewMailFolderSelectImageView).setEnabled(
				notiType == NotificationType.TYPE_FOLDER);
	}

	/**
	 * 방해금지 설정 변경
	 *
	 * */
	private void setEtiqucketUse(boolean isEtiquetteUse) {
		// Same radio-pair rule as the notification type; the start and end time fields can be
		// tapped only while etiquette is on.
		setToggleButton(R.id.mailSettingNotificationEtiquetteNonUseToggle, !isEtiquetteUse);
		setToggleButton(R.id.mailSettingNotificationEtiquetteUseToggle, isEtiquetteUse);

		findViewById(R.id.mailSettingNotificationEtiquetteTimeStartTextView).setEnabled(isEtiquetteUse);
		findViewById(R.id.mailSettingNotificationEtiquetteTimeEndTextView).setEnabled(isEtiquetteUse);

		// Called during loading as well, so the stored flag is written back with the value just
		// read.
		getNotiSetting().setEtiquette(isEtiquetteUse);
	}

	/**
	 * 토글 버튼 상태 변경
	 *
	 * @param toggleButtonId 버튼 리소스 ID
	 * @return 변경된 상태
	 */
	private boolean toggleButton(int toggleButtonId) {
		ToggleButton toggleButton = (ToggleButton) findViewById(toggleButtonId);
		// toggle flips the checked state, so the value returned is the new state.
		toggleButton.toggle();
		return toggleButton.isChecked();
	}

	/**
	 * 토근 버튼 상태 설정
	 *
	 * @param toggleButtonId 버튼 리소스 ID
	 * @param isChecked 체크 상태
	 */
	private void setToggleButton(int toggleButtonId, boolean isChecked) {
		ToggleButton toggleButton = (ToggleButton) findViewById(toggleButtonId);
		toggleButton.setChecked(isChecked);
	}

	/**
	 * 알림음을 선택하는 벨소리 피커를 띄운다.
	 */
	private void showRingtonePicker() {
		// 현재 작업중이던 어카운트를 저장한다.
		AccountServiceProvider.getAccountService().saveAccount();

		// The picker lists notification sounds with extra Silent and Default entries, and
		// preselects the stored ringtone. A null existing URI makes the picker check its Silent
		// entry, which is why the mute marker maps to null.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.settings_select_notification_sound));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		String ringtone = getNotiSetting().getRingtone();
		if (NOTIFICAION_RINGTONE_MUTE.equals(ringtone)) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		} else {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtone));
		}

		try {
			// The picked sound comes back through onActivityResult under this request code.
			openActivityForResult(REQUEST_CODE_RINGTONE_PICKER, intent);
		} catch (ActivityNotFoundException e) {
			// Devices with no activity for the ringtone picker get a not-supported toast instead.
			showToast(R.string.read_mail_not_support_device, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is ignored whatever the request code, and results for other request
		// codes are ignored here too.
		if ((resultCode == Activity.RESULT_CANCELED)) {
			return;
		} else if (requestCode == REQUEST_CODE_RINGTONE_PICKER) {
			// A null picked URI, which is what the Silent entry returns, reaches setRingtone as
			// null and is stored as the mute marker.
			Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			setRingtone(ringtoneUri != null ? ringtoneUri.toString() : null);
		}
	}

	/**
	 * 벨소리 Uri를 얻어 설정 파일에 저장한다.
	 *
	 * @param ringtone 벨소리 uri 문자열
	 */
	private void setRingtone(String ringtone) {
		Uri uri = null;
		// Three outcomes: a URI that RingtoneManager resolves shows that ringtone's title and
		// stores the URI; a URI it cannot resolve shows the default-bell label but still stores
		// the URI; null or the mute marker in any case shows the silent label and stores the
		// marker.
		if (ringtone != null && !NOTIFICAION_RINGTONE_MUTE.equalsIgnoreCase(ringtone)) {
			uri = Uri.parse(ringtone);
		}

		TextView ringtonTextView = (TextView) findViewById(R.id.mailSettingNoticationTypeSoundTextView);
		if (uri != null && RingtoneManager.getRingtone(getApplicationContext(), uri) != null) {
			ringtonTextView.setText(RingtoneManager.getRingtone(getApplicationContext(), uri).getTitle(
					getApplicationContext()));
			getNotiSetting().setRingtone(uri.toString());
		} else if (uri != null && RingtoneManager.getRingtone(getApplicationContext(), uri) == null) {
			ringtonTextView.setText(getString(R.string.settings_noti_method_default_bell));
			getNotiSetting().setRingtone(uri.toString());
		} else {
			ringtonTextView.setText(getString(R.string.settings_notification_sound_slient));
			getNotiSetting().setRingtone(NOTIFICAION_RINGTONE_MUTE);
		}

		// The account is saved in every case, including the first call during loading.
		AccountServiceProvider.getAccountService().saveAccount();
	}

	/**
	 * 시간 설정 Dialog 를 표시한다.
	 *
	 * @param pickerType PICKER_TIME_START - 시작 시간 선택,
	 *            PICKER_TIME_END - 종료 시간 선택
	 */
	private void showTimePickerDialog(final int pickerType) {
		// 현재 작업중이던 어카운트를 저장한다.
		AccountServiceProvider.getAccountService().saveAccount();

		// The dialog opens at the current wall-clock time in 24-hour mode, not at the stored
		// etiquette time.
		Calendar calendar = Calendar.getInstance();
		// Any exception while building or showing the dialog is swallowed, so the tap then has no
		// visible effect.
		try {
			new TimePickerDialog(getBoundActivity(), new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					onPickerTimeSet(pickerType, hourOfDay, minute);
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
		} catch (Exception e) {
			// 다이얼로그 표시 중 발생한 예외는 무시한다.
		}
	}

	/**
	 * 타임 피커에서 time 을 선택했을 때 선택된 값을 보여준다.
	 */
	public void onPickerTimeSet(int pickerType, int hourOfDay, int minute) {
		// The label uses DateUtils formatting, while the stored value is plain hour and minute
		// with no padding, so 9:05 is stored as "9:5". Nothing is saved here; the change is
		// persisted by the next saveAccount, for example when the view is destroyed.
		if (pickerType == PICKER_TIME_START) {
			((TextView) findViewById(R.id.mailSettingNotificationEtiquetteTimeStartTextView)).setText(DateUtils
					.convertTimeFormat(hourOfDay, minute));
			getNotiSetting().setStartEtiqutteTime(hourOfDay + ":" + minute);

		} else {
			((TextView) findViewById(R.id.mailSettingNotificationEtiquetteTimeEndTextView)).setText(DateUtils
					.convertTimeFormat(hourOfDay, minute));
			getNotiSetting().setEndEtiqutteTime(hourOfDay + ":" + minute);
		}
	}

	@Override
	public void onViewDestroying() {
		// Switching off and back on during one visit ends equal to the loaded state, so no extra
		// event is posted. The account is saved before the base class tears the view down.
		boolean currentIsNewNoti = ((ToggleButton) findViewById(R.id.mailSettingNotificationNewMailToggle)).isChecked();
		if (firstIsNewNoti != currentIsNewNoti) {
			postEvent(new MailSettingEvent.SetNotificaionAlarm(getMode(), currentIsNewNoti));
		}
		AccountServiceProvider.getAccountService().saveAccount();
		super.onViewDestroying();
	}

	@Override
	public void onSetNewMailNotificationFailed(boolean isNewMailNotification) {
		showToast(R.string.settings_fail_to_change_notification, 0);
		// Restores the opposite of the requested value on the switch, the sub-settings visibility
		// and the account flag; a failed attempt to turn notifications on leaves them off with the
		// sub-settings hidden.
		setToggleButton(R.id.mailSettingNotificationNewMailToggle, !isNewMailNotification);
		findViewById(R.id.mailSettingNotificationVisibleContent).setVisibility(
				!isNewMailNotification ? View.VISIBLE : View.GONE);
		AccountServiceProvider.getAccountService().getAccount().setNewMessage(!isNewMailNotification);
	}

	@Override
	public void onSetNotificationTypeFailed(NotificationType notificationType) {
		showToast(R.string.settings_fail_to_change_notification, 0);
		// The failed type's reverseType is both stored in the setting and shown on the toggles.
		getNotiSetting().setNotificaionType(notificationType.reverseType());
		setNotificaionType(notificationType.reverseType());
	}

}
