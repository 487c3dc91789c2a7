/*
 * Lets the user pick folders for one of two settings screens, chosen by the mode given to the
 * constructor: the single folder the app opens first, or the set of folders whose mail triggers
 * notifications. onViewCreated seeds a working selection from the account, attaches the inner
 * adapter and posts a folder-load event; onFolderListLoaded later fills the list. onItemClick
 * edits the shared selection list, which the adapter reads to mark rows and which its
 * notifyDataSetChanged uses to enable or disable saving. onSave posts a change event carrying both
 * the new selection and the selection as it was when the screen opened.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.FolderType;
import com.nhn.pwe.android.mail.core.folder.model.LocalFolderLoadingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 기본 설정 - 수신자의 최초 화면, 알림함 메일 선택 화면에 대한 컨테이너.
 * 
 * @see MailSettingMode#SETTING_NORMAL_FIRSTSCREEN
 * @see MailSettingMode#SETTING_NOTIFICATION_FOLDER
 */
public class MailSettingNormalFirstScreenContainer extends MailSettingBaseContainer
        implements AdapterView.OnItemClickListener {
    /**
     * Bundle key for the working selection; it is written only when the save button is visible
     * (notification mode), since first-screen mode saves instead of storing state.
     */
    private static final String STATE_KEY_SELECTED_LIST = "StateKeySettingSelectedList";

    private MailSettingFirstScreenListAdapter adapter;
    /**
     * Empty until onFolderListLoaded runs, so the adapter shows no rows before the load completes.
     */
    private List<Folder> folderList = Collections.emptyList();
    /**
     * Edited by clicks and read by the adapter; in first-screen mode it always holds exactly one
     * SN, because the seed has one entry and each click replaces it.
     */
    private ArrayList<Integer> selectedFolderSNList; // 현재 화면 state 유지를 위한 리스트.
    /**
     * Sent alongside the new selection on save; clicks never change it because the working list is
     * a copy.
     */
    private List<Integer> initSelectedFolderSNList; // 변경 전 folder SN 목록 보관

    private StatsService statsService = CommonServiceProvider.getStatsService();
    private MailSettingMode mailSettingMode;
    private final int FOLDER_DEPTH_PADDING;
    private final int FOLDER_BASE_PADDING;

    public MailSettingNormalFirstScreenContainer(MailSettingMode mode) {
        mailSettingMode = mode;
        // Pixel sizes are resolved once at construction, so getResources() must already work here.
        FOLDER_DEPTH_PADDING = getResources().getDimensionPixelSize(R.dimen.mail_folder_depth_padding);
        FOLDER_BASE_PADDING = getResources().getDimensionPixelSize(R.dimen.mail_folder_base_padding);
    }

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflater.inflate(R.layout.mail_setting_normal_sub_layout, contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        ListView listView = (ListView) findViewById(R.id.mailSettingNormalSubListView);

        if (mailSettingMode == MailSettingMode.SETTING_NORMAL_FIRSTSCREEN) {
            View headerView = getLayoutInflater().inflate(
                    R.layout.mail_setting_normal_sub_header_layout, null);
            ((TextView) headerView.findViewById(R.id.mailSettingNormalSubInfoTextView))
                    .setText(R.string.settings_default_box_config_guide);
            // The header takes list position 0, so positions passed to onItemClick are shifted by
            // one; getItemAtPosition returns null for it and onItemClick ignores that.
            listView.addHeaderView(headerView);

            // 기존 First Screen의 Folder SN
            // 1건만 초기값으로 가져온다.
            initSelectedFolderSNList = new ArrayList<>();
            // The account stores one first-screen SN, so this list has a single element and onSave
            // can read index 0.
            initSelectedFolderSNList.add(AccountServiceProvider.getAccountService().getAccount()
                    .getAppFirstScreen());
        } else { // SETTING_NOTIFICATION_FOLDER Mode
            initSelectedFolderSNList = AccountServiceProvider.getAccountService().getAccount()
                    .getNotificationSetting().getNotiFolderSN();
        }
        // A copy, so toggling entries leaves the initial list untouched.
        selectedFolderSNList = new ArrayList<Integer>(initSelectedFolderSNList);

        adapter = new MailSettingFirstScreenListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        LocalFolderLoadingType type;
        if (mailSettingMode == MailSettingMode.SETTING_NORMAL_FIRSTSCREEN) {
            type = LocalFolderLoadingType.FIRST_SCREEN;
        } else {
            type = LocalFolderLoadingType.NOTI_FOLDER;
        }

        // The boolean argument is true only in notification mode.
        postEvent(new MailSettingEvent.LoadFolderEvent(getMode(), type,
                mailSettingMode == MailSettingMode.SETTING_NOTIFICATION_FOLDER));
    }

    @Override
    protected int getTitleStringResourceId() {
        int titleStringResourceId = R.string.settings_first_screen_config;
        switch (getMode()) {
            case SETTING_NOTIFICATION_FOLDER:
                titleStringResourceId = R.string.settings_noti_target_mailbox_access;
                break;
        }
        return titleStringResourceId;
    }

    @Override
    protected MailSettingMode getMode() {
        return mailSettingMode;
    }

    @Override
    protected boolean isSaveButtonVisible() {
        // First-screen mode hides the save button; its choice is saved from onSaveState instead.
        return mailSettingMode != MailSettingMode.SETTING_NORMAL_FIRSTSCREEN;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header, so the position maps onto the adapter's
        // folder list.
        Folder folder = (Folder) parent.getItemAtPosition(position);

        if (folder != null) {
            int selectedFolderSN = folder.getFolderSN();

            if (FolderUtils.isMyGroupFolderFolder(selectedFolderSN)) {
                // My Group은 말그대로 Folder Group이지 Folder가 아니다.
                // Selection 대상에서 제외한다.
            } else {
                if (mailSettingMode == MailSettingMode.SETTING_NORMAL_FIRSTSCREEN) {
                    // Single choice: any tap replaces the selection, e.g. [1] then tap 4 gives
                    // [4].
                    selectedFolderSNList.clear();
                    selectedFolderSNList.add(selectedFolderSN);
                } else {
                    // The total-mail folder (SN -1, FOLDER_TOTAL) excludes every other folder.
                    // Example: [3, 5] then tap total gives [-1]; [-1] then tap 3 gives [3].
                    if (!selectedFolderSNList.contains(FolderUtils.FOLDER_TOTAL) && FolderUtils.isTotalFolder(selectedFolderSN)) {
                        selectedFolderSNList.clear();
                    } else if (selectedFolderSNList.contains(FolderUtils.FOLDER_TOTAL) && !FolderUtils.isTotalFolder(selectedFolderSN)) {
                        selectedFolderSNList.remove(Integer.valueOf(FolderUtils.FOLDER_TOTAL));
                    }

                    // Toggle: [3, 5] then tap 5 gives [3]; tapping 3 again gives [], which
                    // disables save through notifyDataSetChanged and makes onSave skip posting.
                    if (selectedFolderSNList.contains(selectedFolderSN)) {
                        selectedFolderSNList.remove(Integer.valueOf(selectedFolderSN));
                    } else {
                        selectedFolderSNList.add(selectedFolderSN);
                    }
                }

                // Redraws the checks and, through the adapter override, updates whether saving is
                // enabled.
                adapter.notifyDataSetChanged();
            }

            // Click stats run for any non-null row in first-screen mode, including My Group rows
            // that did not change the selection; the first matching check wins.
            if (mailSettingMode == MailSettingMode.SETTING_NORMAL_FIRSTSCREEN) {
                if (FolderUtils.isTotalFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.all");
                } else if (FolderUtils.isInboxFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.inbox");
                } else if (FolderUtils.isWriteToMeFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.tomebox");
                } else if (FolderUtils.isUnreadFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.unread");
                } else if (FolderUtils.isFlaggedFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.star");
                } else if (FolderUtils.isAttachmentFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.attach");
                } else if (FolderUtils.isVipFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.vip");
                } else if (FolderUtils.isVipFolder(selectedFolderSN)) {
                    statsService.sendNclicks("set_gnr*d.vip");
                } else if (folder.getFolderType() == FolderType.USER) {
                    statsService.sendNclicks("set_gnr*d.mybox");
                }
            }
        } else {
            // Group Header로 간주한다.
            // Ignore
            return;
        }
    }

    @Override
    public boolean onSave() {
        if (mailSettingMode == MailSettingMode.SETTING_NORMAL_FIRSTSCREEN) {
            statsService.sendNclicks("set_gnr*d.save");
            // In this mode both lists hold one SN, so index 0 is the new and the previous
            // first-screen folder; widgets are notified after the event is posted.
            postEvent(new MailSettingEvent.SetFirstFolderEvent(getMode(), selectedFolderSNList.get(0), initSelectedFolderSNList.get(0)));
            UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_FOLDER_CHANGED);
        } else {
            // An empty selection is not posted, yet super.onSave still runs below.
            if (Utils.isNotEmpty(selectedFolderSNList)) {
                postEvent(new MailSettingEvent.ChangeNotificaionFolder(MailSettingMode.SETTING_NOTIFICATION_FOLDER, selectedFolderSNList, initSelectedFolderSNList));
            }
        }

        return super.onSave();
    }

    @Override
    public void onFolderListLoaded(List<Folder> folderList) {
        // Keeps the given list by reference; the adapter reads it directly for rows and parent
        // lookups.
        this.folderList = folderList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFirstFolderChangeFailed() {
        // Only a toast; the working selection is left as it is.
        showToast(R.string.settings_first_screen_failed_to_save_toast, 0);
    }

    @Override
    public void onSetNotificationFoldersFailed(List<Integer> recoverFolderSN) {
        showToast(R.string.settings_fail_to_change_notification, 0);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // With the save button hidden (first-screen mode), the selection is saved outright rather
        // than stored in the bundle.
        if (!isSaveButtonVisible()) { // 자동저장 모드
            onSave();
        } else {
            outState.putIntegerArrayList(STATE_KEY_SELECTED_LIST, selectedFolderSNList);
        }

        super.onSaveState(outState);
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        // The key exists only if onSaveState stored it; the restored list replaces the working
        // one, and the refresh re-checks the save button.
        if (savedState.containsKey(STATE_KEY_SELECTED_LIST)) {
            selectedFolderSNList = savedState.getIntegerArrayList(STATE_KEY_SELECTED_LIST);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isTotalFolderSelected() {
        return selectedFolderSNList.contains(FolderUtils.FOLDER_TOTAL); // 전체메일 폴더의 FolderSN = -1 (FOLDER_TOTAL),
    }

    /**
     * Rows come straight from folderList and each row's look depends on selectedFolderSNList, so
     * any change to either needs notifyDataSetChanged.
     */
    private class MailSettingFirstScreenListAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Folder folder = folderList.get(position);
            View view = convertView;

            // My Group rows are grey label rows built from a separate layout each time, with no
            // view holder; onItemClick does not select them.
            if (FolderUtils.isMyGroupFolderFolder(folder.getFolderSN())) {
                view = View.inflate(getActivityContext(),
                        R.layout.mail_setting_normal_sub_info_layout, null);
                TextView textView = (TextView) view
                        .findViewById(R.id.mailSettingNormalSubInfoTextView);
                textView.setBackgroundColor(getResources().getColor(R.color.gray_E7));
                textView.setTextColor(getResources().getColor(R.color.textItemColor_7A));
                textView.setText(folder.getFolderName());
            } else {
                FolderItemViewHolder holder;
                // convertView is reused only when it carries a tag; otherwise a new item view and
                // holder are created.
                if (convertView == null || convertView.getTag() == null) {
                    view = View.inflate(getActivityContext(),
                            R.layout.mail_setting_normal_firstscreen_item_layout, null);
                    holder = new FolderItemViewHolder(view);
                } else {
                    view = convertView;
                    holder = (FolderItemViewHolder) view.getTag();
                }
                holder.folderNameView.setPadding(FOLDER_BASE_PADDING, 0, 0, 0);

                // 폴더명은 상황에 따라 변경되어야 함.
                holder.folderNameView.setText(mergeParentFolderSN(folder));

                if (getMode() == MailSettingMode.SETTING_NOTIFICATION_FOLDER) {
                    // Notification mode swaps the radio graphic for a checkbox selector, matching
                    // its multi-select behaviour.
                    Drawable d = getResources().getDrawable(R.drawable.mail_setting_checkbox_selector);
                    holder.folderSendCheckView.setButtonDrawable(d);
                }

                if (selectedFolderSNList.contains(folder.getFolderSN())) {
                    holder.folderNameView.setTextColor(getResources()
                            .getColor(R.color.search_highlight));
                    holder.folderSendCheckView.setChecked(true);
                } else {
                    holder.folderSendCheckView.setChecked(false);
                    holder.folderNameView.setTextColor(getResources().getColor(R.color.gray_33));
                }

                // Depth 0 folders get the fake-bold flag OR'd into the paint flags, deeper ones
                // have it masked out; both set the highlight or grey colour from the selection.
                if (folder.getFolderDepth() == 0) {
                    holder.folderNameView.setPaintFlags(holder.folderNameView.getPaintFlags()
                            | Paint.FAKE_BOLD_TEXT_FLAG);
                    holder.folderNameView.setTextColor(view.getContext().getResources()
                            .getColor(selectedFolderSNList.contains(folder.getFolderSN())
                                    ? R.color.search_highlight : R.color.gray_33));
                } else {
                    holder.folderNameView.setPaintFlags(holder.folderNameView.getPaintFlags()
                            & ~Paint.FAKE_BOLD_TEXT_FLAG);
                    holder.folderNameView.setTextColor(view.getContext().getResources()
                            .getColor(selectedFolderSNList.contains(folder.getFolderSN())
                                    ? R.color.search_highlight : R.color.gray_33));
                }
            }

            return view;
        }

        /**
         * Folder 구조 반영하여 부모 폴더명을 /(slash)로 이어 붙이는 처리 -> root 폴더는 부모를 붙이지 않음.
         * */
        private String mergeParentFolderSN(Folder f) {
            String name;
            // 부모 정보 붙이기
            if (folderList == null || f.getParentFolderSN() <= 0) {
                // root folder임.
                name = f.getFolderName();
            } else {
                // Recurses up the parent chain: folder B with parent SN 7, under A with SN 7 and
                // parent 0, gives "A/B"; a parent SN not found in folderList ends the chain at the
                // folder's own name.
                Folder parentFolder = FolderUtils.getFolder(folderList, f.getParentFolderSN());
                if (parentFolder == null) {
                    name = f.getFolderName();
                } else {
                    StringBuffer nameBuf = new StringBuffer();
                    nameBuf.append(mergeParentFolderSN(parentFolder)).append("/")
                            .append(f.getFolderName());
                    name = nameBuf.toString();
                }
            }

            return name;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Every refresh (click, load, restore) re-checks the save button, enabling it only for
            // a non-empty selection.
            setSaveEnabled(Utils.isNotEmpty(selectedFolderSNList));
        }

        /**
         * Holds the row's name text and selection button, looked up by id in the item layout.
         */
        private class FolderItemViewHolder {
            private TextView folderNameView;
            private RadioButton folderSendCheckView;

            public FolderItemViewHolder(View view) {
                folderNameView = (TextView) view
                        .findViewById(R.id.mailSettingNormalFirstScreenItemTextView);
                folderSendCheckView = (RadioButton) view
                        .findViewById(R.id.mailSettingNormalFirstScreenItemRadioButton);
            }
        }
    }
}
