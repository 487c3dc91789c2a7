/*
 * Runs the attachment drawer of the mail read screen. It inflates the drawer layout, injects the
 * list view and backs it with an adapter over one attchmentList, which onAttachLoaded fills. User
 * actions such as save-all, single download, share and drive save either post events on
 * UIEventDispatcher or open dialogs, after a storage-permission prompt where needed. Download
 * callbacks are forwarded to the adapter by content serial number and also set the isDownloading
 * flag, which onPrepareOptionMenu reads to enable or disable the total-download item. The same
 * list feeds the adapter, the total-size label and the not-deleted filter, so it is cleared and
 * refilled in place rather than replaced.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegator;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegatorFactory;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.AttachmentViewDialog;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.attach.AttachDownloadManager;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.common.utils.NetworkUtils;
import com.nhn.pwe.android.mail.core.common.utils.PermissionUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.PermissionListener;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.SnackbarAdapter;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.SnackbarShop;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class MailReadAttachContainer implements
        MailReadAttachmentListAdapter.OnMailReadAttachmentListAdapterListener,
        MailReadDrawerInterface {
    /**
     * Filled by ButterKnife.inject in the constructor, which has to happen before bindData sets
     * the adapter and scroll listener on it.
     */
    @InjectView(R.id.mailReadAttachmentListView)
    ListView attachListView;
    /**
     * Inflated on the first onPrepareOptionMenu call and reused after that; only its two text
     * views are updated each time.
     */
    private View actionBarCustomView;
    private Fragment fragment;
    private View containerView;
    private String tag;
    private final MailActionBar actionBar;
    private MailReadAttachmentListAdapter attachListAdapter;
    /**
     * The one list instance handed to the adapter at construction. It may hold attachments marked
     * deleted, which the size, count and save-all paths skip.
     */
    private List<AttachmentModel> attchmentList;

    // 파일 다운로드 중 플래그 (false : 전체다운로드 가능, true : 전체다운로드 불가)
    private boolean isDownloading = false;

    private MailBasicData mailData;
    private DriveAppDelegator driveAppDelegator;
    private StatsService statsService;

    /**
     * Order matters: the layout is inflated first, injection then fills attachListView from it,
     * and only then can bindData attach the adapter. The drive delegator is taken from the
     * fragment up front for later uploads.
     */
    public MailReadAttachContainer(Fragment fragment, MailActionBar actionBar, MailBasicData mailData, StatsService statsService) {
        this.fragment = fragment;
        this.mailData = mailData;
        this.actionBar = actionBar;
        this.statsService = statsService;
        this.containerView = View.inflate(fragment.getActivity(),
                R.layout.mail_read_attachment_fragment_layout, null);
        driveAppDelegator = DriveAppDelegatorFactory.getDriveAppDelegator(fragment);
        ButterKnife.inject(this, containerView);
        bindData();
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Inflates the drawer menu, blanks the title until onPrepareOptionMenu writes the count text,
     * then sets icons on the first two items or removes them depending on the app type and the
     * last account.
     */
    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mail_read_attachment_drawer_mode_menu, menu);
        actionBar.setTitle("");
        changeActionBarMenuIcon(menu, ContextProvider.getApplication().getConfiguration().getAppType());
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        // Counts only attachments not marked deleted. The label is capped above 99, so 150 shows
        // "99+" while 42 shows "42".
        int notDeletecCount = MailReadPageContainer.getNotDeletedCount(attchmentList);
        String attachCount;
        if (notDeletecCount > 99) {
            attachCount = "99+";
        } else {
            attachCount = String.valueOf(notDeletecCount);
        }

        // Reuses the write-screen action bar layout for its count and size text views.
        if (actionBarCustomView == null) {
            actionBarCustomView = View.inflate(fragment.getActivity(), R.layout.mail_write_actionbar_layout, null);
        }

        final TextView readAttachFileCount = (TextView) actionBarCustomView.findViewById(R.id.writeAttachFileCount);
        final TextView readAttachFileSize = (TextView) actionBarCustomView.findViewById(R.id.writeAttachFileSize);

        String countString = ContextProvider.getContext().getResources().getString(R.string.read_attach_file_count, attachCount);
        readAttachFileCount.setText(countString);
        readAttachFileSize.setText("(" + getReadableTotalSize() + ")");

        // findItem returns null when the item is not in the menu, hence the check. The item stays
        // disabled while isDownloading is true.
        MenuItem menuItem = menu.findItem(R.id.actionTotalDownload);
        if(menuItem != null){
            menuItem.setEnabled(isDownloading ? false : true) ;
        }

        // The title repeats the count text with the formatted total size in parentheses.
        actionBar.setTitle(countString + " (" + getReadableTotalSize() + ")");
    }

    /**
     * Each save-all action starts its download path, then reports a stats event. Every id returns
     * true, including the ones no case handles.
     */
    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionNdriveTotalDownload:
                nDriveTotalDownload();
                statsService.sendNclicks("rdm_atc.nsaveall");
                break;
            case R.id.actionTotalDownload:
                normalTotalDownlaod();
                statsService.sendNclicks("rdm_atc.saveall");
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDrawerOpened() {
        // Posts a waiting-list request keyed by this mail's serial number each time the drawer
        // opens.
        UIEventDispatcher.getInstance().post(new AttachDownloadManager.DownloadWaitingListRequest(mailData.getMailSN()));
    }

    @Override
    public void onDrawerClosed() {

    }

    /**
     * Wires the empty list, the adapter and this container as the adapter's listener, then posts
     * an update event for the mail. The list stays empty until onAttachLoaded fills it.
     */
    private void bindData() {
        attchmentList = new ArrayList<>();
        attachListAdapter = new MailReadAttachmentListAdapter(fragment.getActivity(),
                R.layout.mail_read_attachement_item_layout, attchmentList, mailData, ThumbnailServiceProvider.getReadThumbnailPicasso());
        attachListView.setAdapter(attachListAdapter);
        attachListAdapter.setOnMailReadAttachmentListAdapterListener(this);

        attachListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                final Picasso picasso = ThumbnailServiceProvider.getReadThumbnailPicasso();
                // Thumbnail requests tagged for this list keep running while the list is idle or
                // being dragged by touch, and pause only during a fling.
                if (scrollState == SCROLL_STATE_IDLE
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag("READ_ATTACH_LIST");
                } else {
                    picasso.pauseTag("READ_ATTACH_LIST");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Ignored
            }
        });
        UIEventDispatcher.getInstance().post(new MailReadPageEvent.AttachmentUpdateEvent(mailData.getMailSN()));
    }

    /**
     * Clears and refills the list given to the adapter, then redraws the rows.
     */
    public void onAttachLoaded(List<AttachmentModel> attachList) {
        attchmentList.clear();
        attchmentList.addAll(attachList);
        attachListAdapter.notifyDataSetChanged();
    }

    /**
     * 읽기 페이지의 파일명 밑 전체 파일의 사이즈를 알려준다.
     *
     * @return - 삭제되지 않은 파일의 총 사이즈를 읽기 쉬운 문자열로 반환한다.
     */
    public String getReadableTotalSize() {
        // Sums decoded sizes, skipping only AttachInfo entries marked deleted; other models always
        // count. For example, 300 and 700 bytes plus a deleted 500 gives 1000 before formatting.
        int totalSize = 0;
        for (AttachmentModel info : attchmentList) {
            if (info instanceof AttachInfo && ((AttachInfo) info).isDeleted()) {
                continue;
            }
            totalSize += info.getDecodedContentSize();
        }
        return FileUtils.formatFileSize(totalSize);
    }

    /**
     * Without Wi-Fi the user first confirms in a dialog. In either case only non-deleted
     * attachments go to the drive upload.
     */
    public void nDriveTotalDownload() {
        if (!NetworkUtils.isWifiAvailable()) {
            showWiFiAlertDialog(getNotDeletedAttachList());
        } else {
            showXXdriveFileUploadView(getNotDeletedAttachList());
        }
    }

    /**
     * Without storage write permission, a snackbar offers to request it. The download event is
     * posted only if the user allows, and a denial snackbar shows otherwise. The false flag
     * matches the save path rather than the viewer path used by attachmentDownload.
     */
    public void normalTotalDownlaod() {
        if (!PermissionUtils.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SnackbarAdapter snackbar =
                    SnackbarShop.makeLongSnack(containerView, R.string.request_storage_read_permission);
            snackbar.setAction(R.string.popup_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.runWithPermissions(fragment.getActivity(), new PermissionListener() {
                        @Override
                        public void onAllow() {
                            // The list is rebuilt when permission is granted, so it reflects the
                            // attachments as they are at that moment.
                            UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailReadAttachmentDownEvent(mailData
                                    .getMailId(), getNotDeletedAttachList(), false));
                        }

                        @Override
                        public void onDeny() {
                            SnackbarShop.makeLongSnack(containerView, R.string.denied_storage_permission).show();
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }).show();
        } else {
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailReadAttachmentDownEvent(mailData
                    .getMailId(), getNotDeletedAttachList(), false));
        }
    }

    /**
     * Returns a new list in attchmentList order, so callers can keep it while attchmentList is
     * later cleared and refilled.
     */
    public List<AttachmentModel> getNotDeletedAttachList() {
        List<AttachmentModel> result = new ArrayList<>();
        for(AttachmentModel model : attchmentList) {
            if(model instanceof AttachInfo && ((AttachInfo) model).isDeleted()) {
                continue;
            }
            result.add(model);
        }
        return result;
    }

    // 아래는 썸네일 이미지 로딩에 대한 Response 들
    public void onLoadedThumbnail(Bitmap bitmap, int contentOffset) {
        // The thumbnail is matched to its row by content offset inside the adapter.
        attachListAdapter.onImageThumbnailLoaded(contentOffset, bitmap);
    }

    public void notifyDataChanged() {
        attachListAdapter.notifyDataSetChanged();
    }

    public void onThumbnailNotExist(ThumbnailCacheKey cacheKey) {
        // The cache key's attach index is used as an adapter position, so it has to follow
        // attchmentList order. Nothing is redrawn here; notifyDataChanged refreshes the rows.
        attachListAdapter.getItem(cacheKey.getAttachIndex()).setThumbnailNotExist(true);
    }

    // 다운로드 대기 파일 추가 및 List 재 요청 통한 처리
    public void onAttachWaitAdded(int contentSN, String fileName) {
        // Only contentSN is used; fileName is not read.
        attachListAdapter.onDownloadWait(attachListView, contentSN);
    }

    public void onAttachWaitingLoaded(List<AttachmentModel> attachInfos) {
        // A non-empty waiting list marks a download as active, and an empty one clears the flag.
        // Then each listed row is shown as waiting.
        isDownloading = Utils.isNotEmpty(attachInfos);

        for (AttachmentModel info : attachInfos) {
            int contentSN = info.getContentSN();
            attachListAdapter.onDownloadWait(attachListView, contentSN);
        }
    }

    //첨부 파일 다운로드 시작
    public void onAttachDownloadStarted(int contentSN, String fileName) {
        // Blocks the total-download item from the next menu preparation on.
        isDownloading = true;
        attachListAdapter.onDownloadStart(attachListView, contentSN);
    }

    // 첨부 파일 다운로드 중(진행률 바)
    public void onAttachDownloadInProgress(int progress, int contentSN) {
        attachListAdapter.onDownloadProgress(attachListView, contentSN, progress);
    }

    // 첨부 파일 다운로드 종료
    public void onAttachDownloadFinished(int contentSN, String fileName, int downloadStatus, boolean isContinue) {
        // The row is updated with the status first. isContinue false means no further download
        // follows, so the total-download item is enabled again on the next menu preparation.
        attachListAdapter.onDownloadFinish(attachListView, downloadStatus, contentSN);
        if(!isContinue){
            isDownloading = false;
        }
    }


    @Override
    public void onNDriveAttachmentDownloadClicked(AttachInfo attachInfo) {
        // Single-item entry point from the adapter. It reports its own stats event, then goes
        // through the list overload, so the same Wi-Fi check applies.
        statsService.sendNclicks("rdm_atc.nsave");
        onNDriveAttachmentDownloadClicked(Arrays.<AttachmentModel>asList(attachInfo));
    }

    /**
     * Unlike save-all, this path uses the given list as is, without filtering deleted entries.
     */
    public void onNDriveAttachmentDownloadClicked(List<AttachmentModel> attachInfoList) {
        if (!NetworkUtils.isWifiAvailable()) {
            showWiFiAlertDialog(attachInfoList);
        } else {
            showXXdriveFileUploadView(attachInfoList);
        }
    }

    @Override
    public void onShareButtonClicked(final AttachInfo item) {
        statsService.sendNclicks("rdm_atc.share");
        if (!PermissionUtils.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SnackbarAdapter snackbar =
                    SnackbarShop.makeLongSnack(containerView, R.string.request_storage_read_permission);
            snackbar.setAction(R.string.popup_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.runWithPermissions(fragment.getActivity(), new PermissionListener() {
                        @Override
                        public void onAllow() {
                            UIEventDispatcher.getInstance().post(new MailReadPageEvent.AttachmentShareEvent(mailData
                                    .getMailId().getMailSN(), item));
                        }

                        @Override
                        public void onDeny() {
                            SnackbarShop.makeLongSnack(containerView, R.string.denied_storage_permission).show();
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }).show();
        } else {
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.AttachmentShareEvent(mailData
                    .getMailId().getMailSN(), item));
        }
    }

    @Override
    public void onAttachmentDownloadClicked(final AttachInfo item, final boolean isExecute) {
        if (isExecute) {
            statsService.sendNclicks("rdm_atc.viewer");
        } else {
            statsService.sendNclicks("rdm_atc.save");
        }
        if (!PermissionUtils.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SnackbarAdapter snackbar =
                    SnackbarShop.makeLongSnack(containerView, R.string.request_storage_read_permission);
            snackbar.setAction(R.string.popup_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.runWithPermissions(fragment.getActivity(), new PermissionListener() {
                        @Override
                        public void onAllow() {
                            attachmentDownload(item, isExecute);
                        }

                        @Override
                        public void onDeny() {
                            SnackbarShop.makeLongSnack(containerView, R.string.denied_storage_permission).show();
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }).show();
        } else {
            attachmentDownload(item, isExecute);
        }
    }

    /**
     * Applies only when getAppType().isNaver() is false and the last account is
     * download-restricted. Images and document types with thumbnail support open in
     * AttachmentViewDialog with a long toast. Any other type gets only a highlighted short toast,
     * and the method returns. In every other case a download event is posted for this single item.
     */
    private void attachmentDownload(AttachInfo item, boolean isExecute) {
        Account account = AccountServiceProvider.getAccountService().loadLastAccount();
        if (!ContextProvider.getApplication().getConfiguration().getAppType().isNaver()
                && account != null && account.isDownloadRestricted()) {
            boolean isImageFile;
            // Image extensions are checked first, so a name passing both checks opens as an image.
            if (AttachmentUtils.isImageExtensionType(item.getFilename())) {
                isImageFile = true;
            } else if (AttachmentUtils.isDocumentThumbnailSupportedType(item.getFilename())) {
                isImageFile = false;
            } else {
                Spanned toastMessage = WordHighlighter.create(R.string.restricted_attach_file_view)
                        .highlight(R.string.restrict_attach_highlight, R.color.actionDeleteLayoutApply)
                        .getResult();
                MailToast.showToast(ContextProvider.getContext(), toastMessage, Toast.LENGTH_SHORT);
                return;
            }
            DialogFragment dialogFragment =
                    AttachmentViewDialog.newInstance(item.getMailSN(), item.getContentSN(), item.getFilename(), isImageFile);
            UIUtils.show(dialogFragment, fragment.getActivity().getSupportFragmentManager(),
                    AttachmentViewDialog.TAG);
            MailToast.showToast(fragment.getActivity(), R.string.restrict_attach_file_different_original, Toast.LENGTH_LONG);
        } else {
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailReadAttachmentDownEvent(mailData
                    .getMailId(), Arrays.<AttachmentModel>asList(item), isExecute));
        }
    }

    /**
     * The dialog closes on back press or outside touch. Only the positive button continues to the
     * upload, and it passes the same list it was given.
     */
    private void showWiFiAlertDialog(final List<AttachmentModel> nDriveAttachmentList) {
        AlertDialog.Builder wifiAlertDialog = new AlertDialog.Builder(fragment.getActivity());
        wifiAlertDialog
                .setTitle(ContextProvider.getContext().getResources().getString(R.string.popup_default_title))
                .setMessage(ContextProvider.getContext().getResources().getString(R.string.read_additional_charge_caution_popup))
                .setCancelable(true)
                .setPositiveButton(ContextProvider.getContext().getResources().getString(R.string.read_save_popup),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showXXdriveFileUploadView(nDriveAttachmentList);
                            }
                        })
                .setNegativeButton(ContextProvider.getContext().getResources().getString(R.string.read_cancel_saving_popup),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //do nothing
                            }
                        });
        AlertDialog alert = wifiAlertDialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Keeps the entries of attchmentList whose content offset matches one in the requested list.
     * The upload list therefore follows stored order, and each stored entry is added at most once.
     * For example, stored offsets 0,1,2 with request 2,0 give 0,2. A JSONException from the
     * delegator is printed, and no upload starts.
     */
    private void showXXdriveFileUploadView(final List<AttachmentModel> nDriveAttachmentList) {
        try {
            List<AttachmentModel> requestAttachInfoList = new ArrayList<>();
            for (AttachmentModel attachmentModel : attchmentList) {
                AttachInfo requestAttachInfo = (AttachInfo) attachmentModel;
                for (AttachmentModel nDriveAttachModel : nDriveAttachmentList) {
                    AttachInfo nDriveAttachInfo = (AttachInfo) nDriveAttachModel;
                    if (requestAttachInfo.getContentOffset() == nDriveAttachInfo.getContentOffset()) {
                        requestAttachInfoList.add(requestAttachInfo);
                        break;
                    }
                }
            }
            driveAppDelegator.startDriveActivityToUpload(requestAttachInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires at least two items in the inflated menu. Item 0 gets the drive icon and a title
     * built from the configured drive app name, and item 1 gets the download icon. The first two
     * app types share the download icon, and any other type uses a third icon set.
     */
    private void changeActionBarMenuIcon(Menu menu, Configuration.AppType appType){

        MenuItem firstItem = menu.getItem(0);
        MenuItem secondItem = menu.getItem(1);

        String firstItemTitle = ContextProvider.getContext().getResources()
                .getString(R.string.read_attachment_save_all_to_ndrive_android_access, ContextProvider.getApplication().getConfiguration().getXXDriveAppName());

        Drawable firstIcon;
        Drawable secondIcon;

        if(appType == Configuration.AppType.Naver_APP){
            firstIcon = ContextProvider.getContext().getResources().getDrawable(R.drawable.read_attachment_title_ndrive_selector);
            secondIcon = ContextProvider.getContext().getResources().getDrawable(R.drawable.read_attachment_title_down_selector);
        }else if(appType == Configuration.AppType.NCS_APP){
            firstIcon = ContextProvider.getContext().getResources().getDrawable(R.drawable.read_attachment_title_officedrive_selector);
            secondIcon = ContextProvider.getContext().getResources().getDrawable(R.drawable.read_attachment_title_down_selector);
        }else{
            firstIcon = ContextProvider.getContext().getResources().getDrawable(R.drawable.read_attachment_title_worksdrive_selector);
            secondIcon = ContextProvider.getContext().getResources().getDrawable(R.drawable.read_attachment_title_worksdown_selector);
        }

        Account account = AccountServiceProvider.getAccountService().loadLastAccount();

        // Item 0 is removed when there is no last account or it lacks drive app auth. Otherwise it
        // gets its icon and title.
        if(firstItem != null && firstIcon != null){
            if(account == null || !account.isHasDriveAppAuth()){
                menu.removeItem(firstItem.getItemId());
            }else{
                firstItem.setIcon(firstIcon);
                firstItem.setTitle(firstItemTitle);
            }
        }

        // Item 1 is removed only for a download-restricted account. With no account it is kept and
        // gets its icon.
        if(secondItem != null && secondIcon != null){
            if(account != null && account.isDownloadRestricted()){
                menu.removeItem(secondItem.getItemId());
            }else{
                secondItem.setIcon(secondIcon);
            }
        }
    }
}
