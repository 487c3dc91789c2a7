/*
 * Lists the folders the current account receives notifications for, read-only, with a guide text
 * below the list. On view creation it attaches the adapter and posts a LoadFolderEvent for
 * notification folders; the result arrives in onFolderListLoaded, which keeps only folders whose
 * serial numbers appear in the account's notification folder list and refreshes the adapter. The
 * inner adapter reads the folderList field directly, so the list stays empty until that result
 * comes in.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.LocalFolderLoadingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 알림을 위한 폴더 선택 컨테이너
 *
 */
public class MailSettingNotificationFolderContainer extends MailSettingBaseContainer {

	private MailSettingNotificatonFolderListAdapter adapter;
	/**
	 * Starts as an immutable empty list so the adapter reports zero rows before loading; it is
	 * replaced as a whole, never changed in place.
	 */
	private List<Folder> folderList = Collections.emptyList();

	@Override
	protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
		return inflater.inflate(R.layout.mail_setting_normal_sub_layout, contentViewContainer);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		ListView listView = (ListView) findViewById(R.id.mailSettingNormalSubListView);

		View footerView = getLayoutInflater().inflate(R.layout.mail_setting_normal_sub_header_layout, null);
		TextView infoText = (TextView) footerView.findViewById(R.id.mailSettingNormalSubInfoTextView);
		infoText.setText(R.string.settings_noti_target_mailbox_config_guide);
		// The footer is added before setAdapter is called.
		listView.addFooterView(footerView);

		adapter = new MailSettingNotificatonFolderListAdapter();
		listView.setAdapter(adapter);
		// The true flag and NOTI_FOLDER type are passed to the loader as given; its reply is
		// handled by onFolderListLoaded.
		postEvent(new MailSettingEvent.LoadFolderEvent(getMode(), LocalFolderLoadingType.NOTI_FOLDER, true));
	}

	@Override
	protected int getTitleStringResourceId() {
		return R.string.settings_noti_target_mailbox_access;
	}

	@Override
	protected MailSettingMode getMode() {
		return MailSettingMode.SETTING_NOTIFICATION_FOLDER;
	}

	@Override
	public boolean onSave() {
		return super.onSave();
	}

	@Override
	public void onFolderListLoaded(List<Folder> folderList) {
		List<Integer> folderSNList = AccountServiceProvider.getAccountService().getAccount().getNotificationSetting()
				.getNotiFolderSN();
		List<Folder> dstFolderList = new ArrayList<Folder>();
		for (Folder folder : folderList) {
			// Order follows the loaded list, not the setting; serial numbers in the setting with
			// no matching loaded folder are simply dropped.
			if (folderSNList.contains(folder.getFolderSN())) {
				dstFolderList.add(folder);
			}
		}
		// Assigning a new list and then notifying lets the adapter pick up the new count and rows.
		this.folderList = dstFolderList;
		adapter.notifyDataSetChanged();
	}

	private class MailSettingNotificatonFolderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			return folderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View localView = null;

			// A recycled view is reused only when it carries a tag; otherwise the item layout is
			// inflated anew.
			if (convertView == null || convertView.getTag() == null) {
				localView = View.inflate(getActivityContext(),
						R.layout.mail_setting_alarm_notification_folder_item_layout, null);
			} else {
				localView = convertView;
			}

			Folder folder = folderList.get(position);
			TextView textView = (TextView) localView
					.findViewById(R.id.mailSettingNotificationNewMailFolderItemTextView);
			textView.setText(folder.getFolderName());
			return localView;
		}
	}

}
