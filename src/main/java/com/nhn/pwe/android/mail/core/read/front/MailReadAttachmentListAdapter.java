/*
 * Adapts a mail's attachment list to ListView rows, each showing a name, size, thumbnail and
 * download state. A map keyed by content serial number holds each item's download status, either a
 * negative state code or a progress value of zero or more. getView reads that map whenever a row
 * is bound. The public onDownload* methods first write the map and then repaint only the matching
 * visible row through its view holder, so a row that is off screen picks up the state on its next
 * bind. One field records which item's "more" menu is open. Taps on a row go to a per-row click
 * listener, which toggles that menu or forwards the action to the registered listener.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.attach.FileIconUtils;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailUtils;
import com.nhn.pwe.android.mail.core.common.container.CircleProgressDrawable;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.attach.AttachDownloadManager;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailReadAttachmentListAdapter extends ArrayAdapter<AttachmentModel> {

    /**
     * Tag given to every thumbnail request from this adapter, so code holding the same Picasso
     * instance can pause, resume or cancel those requests as a group.
     */
    public static final String READ_ATTACH_LIST = "READ_ATTACH_LIST";

    /**
     * The negative values are state codes. Any value of zero or more in downloadStatusMap is a
     * progress level, and STATUS_PROGRESS (0) is where a download starts.
     */
    private static final int STATUS_WAIT = -2;
    private static final int STATUS_MALWARE_BLOCKED = -3;
    private static final int STATUS_NORMAL = -1;
    private static final int STATUS_PROGRESS = 0;

    /**
     * Content serial number of the item whose "more" menu is open, or -1 when no menu is open.
     * Only one row's menu can be open at a time.
     */
    private int moreButtonActivatedContentSN = -1;

    private MailBasicData mailData;
    private OnMailReadAttachmentListAdapterListener listener = OnMailReadAttachmentListAdapterListener.EMPTY;

    private ArrayList<Integer> requestedList = new ArrayList<Integer>();

    /**
     * Thumbnail size in pixels. The constructor reads it from dimension resources, and it is
     * passed to the thumbnail URL builder.
     */
    private int imageViewWidth = -1;
    private int imageViewHeight = -1;

    private HashMap<Integer/*contentSn*/, Integer/*STATUS*/> downloadStatusMap;

    private Object lock = new Object();

    private final Picasso picasso;

    /**
     * Read once, in the constructor, from the last loaded account. When true, getView hides the
     * share and download buttons in every row.
     */
    private boolean isDownloadRestricted = false;

    /**
     * Every item in contentList starts as STATUS_NORMAL. Items that share a content serial number
     * share one map entry.
     */
    public MailReadAttachmentListAdapter(Context context, int layoutId, List<AttachmentModel> contentList,
                                         MailBasicData mailData, Picasso picasso) {
        super(context, layoutId, contentList);
        this.mailData = mailData;
        this.picasso = picasso;

        this.imageViewWidth = getContext().getResources()
                .getDimensionPixelSize(R.dimen.mail_read_attachment_image_width);
        this.imageViewHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.mail_read_attachment_image_height);

        this.downloadStatusMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < contentList.size(); i++) {
            int contentSN = contentList.get(i).getContentSN();
            this.downloadStatusMap.put(contentSN, STATUS_NORMAL);
        }

        // If no account was last loaded, isDownloadRestricted keeps its default of false.
        Account account = AccountServiceProvider.getAccountService().loadLastAccount();
        if (account != null) {
            isDownloadRestricted = account.isDownloadRestricted();
        }
    }

    /**
     * Returns the item count but never less than one, because ListView does not accept zero view
     * types. An empty list therefore still reports one type.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    /**
     * Binds one attachment row. A recycled view brings its holder through its tag. The method
     * resets text, colours, button visibility and click listeners, loads the thumbnail or the
     * deleted icon, and then applies the stored download status. Because a recycled row may have
     * shown a different item, every visible part is set explicitly.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        final AttachInfo attach = (AttachInfo) getItem(position);
        MailItemViewHolder viewHolder = null;

        if (contentView != null) {
            viewHolder = (MailItemViewHolder) contentView.getTag();
        } else {
            contentView = View.inflate(getContext(), R.layout.mail_read_attachement_item_layout, null);
            viewHolder = new MailItemViewHolder(contentView);
        }
        contentView.setTag(viewHolder);

        // The dim layout is shown for every stored state except finished, so the stored status
        // decides here rather than the visibility left by a previous bind of this view.
        Integer shownStatus = downloadStatusMap == null ? null : downloadStatusMap.get(attach.getContentSN());
        // The menu shows only for the activated item, and only while it is idle or has no entry.
        // For example, if item 7 is activated but its stored status is 30, the menu stays hidden.
        boolean isMoreButtonShown = attach.getContentSN() == moreButtonActivatedContentSN &&
                (shownStatus == null || shownStatus == STATUS_NORMAL);

        viewHolder.attachmentMoreLayout.setVisibility(isMoreButtonShown ? View.VISIBLE : View.GONE);

        viewHolder.attachmentFileNameTextView.setText(attach.getFilename());
        viewHolder.attachmentFileSizeTextView.setText(FileUtils.formatFileSize(attach.getDecodedContentSize()));

        // A deleted attachment shows its size as zero in the lighter colour. This overrides the
        // size text set a few lines above.
        if (attach.isDeleted()) {
            viewHolder.attachmentFileNameTextView.setTextColor(getContext().getResources().getColor(R.color.gray_D8));
            viewHolder.attachmentFileSizeTextView.setTextColor(getContext().getResources().getColor(R.color.gray_D8));
            viewHolder.attachmentFileSizeTextView.setText(FileUtils.formatFileSize(0));
        } else {
            viewHolder.attachmentFileNameTextView.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            viewHolder.attachmentFileSizeTextView.setTextColor(getContext().getResources().getColor(R.color
                    .textItemColor_7A));
            viewHolder.attachmentFileSizeTextView.setText(FileUtils.formatFileSize(attach.getDecodedContentSize()));
        }

        // One listener serves every clickable view in the row. It tells them apart by view id.
        AttachClickListener clickListener = new AttachClickListener(viewHolder, attach);
        viewHolder.attachmentMoreImageView.setOnClickListener(clickListener);

        viewHolder.attachmentMoreNdriveImageView.setOnClickListener(clickListener);

        // INVISIBLE hides the buttons but keeps their space in the menu layout.
        if (isDownloadRestricted) {
            viewHolder.attachmentMoreShareImageView.setVisibility(View.INVISIBLE);
            viewHolder.attachmentMoreDownImageView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.attachmentMoreShareImageView.setOnClickListener(clickListener);
            viewHolder.attachmentMoreDownImageView.setOnClickListener(clickListener);
        }

        // Chooses the drive button's icon by app type. Any app type other than the two named ones
        // gets the third icon.
        if (ContextProvider.getApplication().getConfiguration().getAppType() == Configuration.AppType.Naver_APP) {
            viewHolder.attachmentMoreNdriveImageView.setImageResource(R.drawable.read_attachment_item_more_ndrive_selector);
        } else if (ContextProvider.getApplication().getConfiguration().getAppType() == Configuration.AppType.NCS_APP) {
            viewHolder.attachmentMoreNdriveImageView.setImageResource(R.drawable.read_attachment_item_more_officedrive_selector);
        } else {
            viewHolder.attachmentMoreNdriveImageView.setImageResource(R.drawable.read_attachment_item_more_worksdrive_selector);
        }

        // Without a current account the drive button stays hidden.
        Account currentAccount = AccountServiceProvider.getAccountService().getAccount();
        if (currentAccount != null && currentAccount.isHasDriveAppAuth()) {
            viewHolder.attachmentMoreNdriveImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attachmentMoreNdriveImageView.setVisibility(View.GONE);
        }

        // The "stored" label depends only on whether AttachDownloadManager already has this
        // attachment. It does not depend on the status map.
        boolean isStored = AttachDownloadManager.getInstance().isDownloaded(attach);
        if (isStored) {
            viewHolder.attachmentFileStoredTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attachmentFileStoredTextView.setVisibility(View.GONE);
        }

        // Cancelling first stops a thumbnail load that is still pending for this recycled view
        // from replacing the deleted icon.
        if (attach.isDeleted()) {
            picasso.cancelRequest(viewHolder.attachmentImageView);
            viewHolder.attachmentImageView.setImageDrawable(FileIconUtils.getDeletedIconDrawable());
        } else {
            // The thumbnail URL covers the whole attachment location and type. The file icon stays
            // in the view until the load finishes, and stays there if it fails.
            String thumbnailUrl = ThumbnailUtils.getAttachmentThumbnailUrl(attach.getFilename(), attach.getMailSN(),
                    attach.getMimeSN(), imageViewWidth, imageViewHeight, attach.getContentOffset(),
                    (int) attach.getContentSize(), attach.getContentType(), attach.getContentSN(), 2);
            int placeHolderId = FileIconUtils.getFileIconResId(attach.getFilename());
            picasso.load(thumbnailUrl).noFade().placeholder(placeHolderId).tag(READ_ATTACH_LIST).into(viewHolder
                    .attachmentImageView);
        }

        // The placeholder view is always hidden here. The file icon reaches the image view through
        // Picasso's placeholder instead.
        viewHolder.attachmentPlaceHolderView.setVisibility(View.GONE);
        viewHolder.attachmentImageView.setVisibility(View.VISIBLE);
        viewHolder.attachmentImageFrameView.setOnClickListener(clickListener);

        View clickableLayout = contentView.findViewById(R.id.mailReadAttachmentFrameLayout);
        clickableLayout.setOnClickListener(clickListener);

        // The map is re-created if it is null, so the status lookup below cannot fail.
        if (downloadStatusMap == null) {
            downloadStatusMap = new HashMap<Integer, Integer>();
        }
        // A missing entry is treated as finished. Any value of zero or more is drawn as progress,
        // so a stored 0 from onDownloadStart shows an empty progress ring.
        if (downloadStatusMap.containsKey(attach.getContentSN())) {
            int downloadStatus = downloadStatusMap.get(attach.getContentSN());
            if (downloadStatus == STATUS_NORMAL) {
                onDownloadFinish(viewHolder);
            } else if (downloadStatus == STATUS_WAIT) {
                onDownloadWait(viewHolder);
            } else if (downloadStatus == STATUS_MALWARE_BLOCKED) {
                onDownloadMalwareBlocked(viewHolder);
            } else if (downloadStatus > STATUS_NORMAL) {
                onDownloadProgress(viewHolder, downloadStatus);
            }
        } else {
            onDownloadFinish(viewHolder);
        }

        return contentView;
    }

    /**
     * Rebinds every visible row through notifyDataSetChanged.
     */
    public void onImageThumbnailLoaded(final int contentOffset, Bitmap bitmap) {
        notifyDataSetChanged();
    }

    /**
     * Dims the row, shows the waiting text and hides both the spinner and the menu.
     */
    private void onDownloadWait(MailItemViewHolder viewHolder) {
        viewHolder.attachmentDimLayout.setVisibility(View.VISIBLE);
        viewHolder.attachmentDownloadProgressBar.setVisibility(View.GONE);
        viewHolder.attachmentMoreLayout.setVisibility(View.GONE);
        viewHolder.attachmentWaitTextView.setText(R.string.read_attachment_download_waiting);
        viewHolder.attachmentWaitTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the dim layout with the failure text in place of progress, and closes the menu.
     */
    private void onDownloadMalwareBlocked(MailItemViewHolder viewHolder) {
        viewHolder.attachmentDimLayout.setVisibility(View.VISIBLE);
        viewHolder.attachmentDownloadProgressBar.setVisibility(View.GONE);
        viewHolder.attachmentMoreLayout.setVisibility(View.GONE);
        viewHolder.attachmentWaitTextView.setText(R.string.mail_common_failed);
        viewHolder.attachmentWaitTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the activated item before the next rebind, so whatever menu is open stays closed
     * after it, even one on a different row.
     */
    private void onDownloadStart(MailItemViewHolder viewHolder) {
        if (moreButtonActivatedContentSN != -1) {
            moreButtonActivatedContentSN = -1;
        }
        viewHolder.attachmentDimLayout.setVisibility(View.VISIBLE);
        viewHolder.attachmentDownloadProgressBar.setVisibility(View.VISIBLE);
        viewHolder.attachmentMoreLayout.setVisibility(View.GONE);
        viewHolder.attachmentWaitTextView.setVisibility(View.GONE);
    }

    /**
     * The progress value is passed directly as the drawable level of the progress image.
     * invalidate makes the image redraw at once.
     */
    private void onDownloadProgress(MailItemViewHolder viewHolder, int progress) {
        viewHolder.attachmentDimLayout.setVisibility(View.VISIBLE);
        viewHolder.attachmentDownloadProgressBar.setVisibility(View.VISIBLE);
        viewHolder.attachmentWaitTextView.setVisibility(View.GONE);
        viewHolder.attachmentMoreLayout.setVisibility(View.GONE);
        viewHolder.attachmentDownloadProgressBar.setImageLevel(progress);
        viewHolder.attachmentDownloadProgressBar.invalidate();
    }

    /**
     * Hides only the status overlay. Menu visibility is left as getView has already set it.
     */
    private void onDownloadFinish(MailItemViewHolder viewHolder) {
        viewHolder.attachmentDimLayout.setVisibility(View.GONE);
        viewHolder.attachmentDownloadProgressBar.setVisibility(View.GONE);
        viewHolder.attachmentWaitTextView.setVisibility(View.GONE);
    }

    /**
     * Linear search by content serial number. Returns the first match, or -1 when no item has that
     * number.
     */
    private int getPosition(int contentSN) {
        int position = -1;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (contentSN == getItem(i).getContentSN()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Records STATUS_WAIT so that later binds show it. The visible row, if any, is updated
     * immediately.
     */
    public void onDownloadWait(ListView mailListView, Integer contentSN) {
        downloadStatusMap.remove(contentSN);
        downloadStatusMap.put(contentSN, STATUS_WAIT);
        MailItemViewHolder viewHolder = getViewHolder(mailListView, contentSN);
        if (viewHolder != null) {
            onDownloadWait(viewHolder);
        }
    }

    /**
     * Stores STATUS_PROGRESS (0). If the item's row is visible, it is switched to the spinner and
     * any open menu closes.
     */
    public void onDownloadStart(ListView mailListView, Integer contentSN) {
        downloadStatusMap.remove(contentSN);
        downloadStatusMap.put(contentSN, STATUS_PROGRESS);
        MailItemViewHolder viewHolder = getViewHolder(mailListView, contentSN);
        if (viewHolder != null) {
            onDownloadStart(viewHolder);
        }
    }

    /**
     * Stores the raw progress value, which later binds use as the drawable level.
     */
    public void onDownloadProgress(ListView mailListView, Integer contentSN, int progress) {
        downloadStatusMap.remove(contentSN);
        downloadStatusMap.put(contentSN, progress);
        MailItemViewHolder viewHolder = getViewHolder(mailListView, contentSN);
        if (viewHolder != null) {
            onDownloadProgress(viewHolder, progress);
        }
    }

    /**
     * Stores STATUS_MALWARE_BLOCKED for result 1007. Every other result returns the item to
     * STATUS_NORMAL, so the overlay clears and the menu can open again.
     */
    public void onDownloadFinish(ListView mailListView, int downloadResult, Integer contentSN) {
        downloadStatusMap.remove(contentSN);

        // 1007: download blocked as malware
        if (downloadResult == 1007) {
            downloadStatusMap.put(contentSN, STATUS_MALWARE_BLOCKED);
        } else {
            downloadStatusMap.put(contentSN, STATUS_NORMAL);
        }

        // If the row is not visible, nothing is drawn now. The stored status is applied when the
        // row is next bound.
        MailItemViewHolder viewHolder = getViewHolder(mailListView, contentSN);
        if (viewHolder != null) {
            if (downloadResult == 1007) {
                onDownloadMalwareBlocked(viewHolder);
            } else {
                onDownloadFinish(viewHolder);
            }
        }
    }

    /**
     * Returns null when the item is not on screen, so callers update only the map.
     */
    private MailItemViewHolder getViewHolder(ListView mailListView, int contentSN) {
        MailItemViewHolder viewHolder = null;
        if (isValidPosition(mailListView, contentSN)) {
            // The child index is relative to the first visible row. For example, item position 12
            // with first visible position 10 gives child 2.
            View view = mailListView.getChildAt(getPosition(contentSN) - mailListView.getFirstVisiblePosition());
            viewHolder = (MailItemViewHolder) view.getTag();
        }
        return viewHolder;
    }

    /**
     * A missing item gives position -1. That fails the range check, because the first visible
     * position is not negative, so getItem is never called with -1.
     */
    private boolean isValidPosition(ListView mailListView, int contentSN) {
        int position = getPosition(contentSN);
        if (mailListView.getFirstVisiblePosition() <= position &&
                mailListView.getLastVisiblePosition() >= position) {
            // The item at that position must still carry this content serial number, or the method
            // returns false.
            return getItem(position).getContentSN() == contentSN;
        }
        return false;
    }

    /**
     * Holds one row's widgets. The row view keeps the holder as its tag, so getView reuses it for
     * recycled views.
     */
    class MailItemViewHolder {

        @InjectView(R.id.mailReadAttachmentFrameLayout)
        FrameLayout attachmentImageFrameView;
        @InjectView(R.id.mailReadAttachmentPlaceHolderView)
        ImageView attachmentPlaceHolderView;
        @InjectView(R.id.mailReadAttachmentImageView)
        ImageView attachmentImageView;
        @InjectView(R.id.mailReadAttachmentItemFileNameTextView)
        TextView attachmentFileNameTextView;
        @InjectView(R.id.mailReadAttachmentItemFileSizeTextView)
        TextView attachmentFileSizeTextView;

        @InjectView(R.id.mailReadAttachmentItemMoreImageView)
        ImageView attachmentMoreImageView;
        @InjectView(R.id.mailReadAttachmentItemMoreShareImageView)
        ImageView attachmentMoreShareImageView;
        @InjectView(R.id.mailReadAttachmentItemMoreDownImageView)
        ImageView attachmentMoreDownImageView;
        @InjectView(R.id.mailReadAttachmentItemMoreNdriveImageView)
        ImageView attachmentMoreNdriveImageView;
        @InjectView(R.id.mailReadAttachmentItemMoreLayout)
        ViewGroup attachmentMoreLayout;

        @InjectView(R.id.mailReadAttachmentItemFileStoredTextView)
        TextView attachmentFileStoredTextView;
        @InjectView(R.id.mailReadAttachmentItemStatusLayout)
        ViewGroup attachmentDimLayout;
        @InjectView(R.id.mailReadAttachmentItemStatusProgressImageView)
        ImageView attachmentDownloadProgressBar;
        @InjectView(R.id.mailReadAttachmentItemStatusWaitTextView)
        TextView attachmentWaitTextView;

        /**
         * Binds the fields first, because the progress image below must already be set. It then
         * sets up one circular progress drawable per row at half opacity, and onDownloadProgress
         * later changes only its level.
         */
        public MailItemViewHolder(View view) {
            ButterKnife.inject(this, view);
            int progressColor = getContext().getResources().getColor(R.color.attach_progress_color);
            int strokeWidth = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.mail_read_attachment_waiont_stroke_width);
            attachmentDownloadProgressBar
                    .setImageDrawable(new CircleProgressDrawable(progressColor, strokeWidth));
            attachmentDownloadProgressBar.setAlpha(0.5f);
        }
    }

    /**
     * Replaces the EMPTY listener. Clicks delivered before this call are forwarded to EMPTY.
     */
    public void setOnMailReadAttachmentListAdapterListener(OnMailReadAttachmentListAdapterListener mailReadAttachmentListAdapterListener) {
        this.listener = mailReadAttachmentListAdapterListener;
    }

    public interface OnMailReadAttachmentListAdapterListener {
        void onAttachmentDownloadClicked(AttachInfo attach, boolean isMainButton);

        void onShareButtonClicked(AttachInfo attach);

        void onNDriveAttachmentDownloadClicked(AttachInfo attach);

        /**
         * Default listener whose methods do nothing. It keeps `listener` from being null, so the
         * click handling needs no null checks.
         */
        OnMailReadAttachmentListAdapterListener EMPTY = new OnMailReadAttachmentListAdapterListener() {

            @Override
            public void onNDriveAttachmentDownloadClicked(AttachInfo attach) {
            }

            @Override
            public void onShareButtonClicked(AttachInfo attach) {
            }

            @Override
            public void onAttachmentDownloadClicked(AttachInfo attach, boolean isMainButton) {
            }
        };
    }

    /**
     * Holds the row's holder and the attachment that were bound at creation time. getView creates
     * a new listener on every bind, so a recycled row never reports an earlier item.
     */
    public class AttachClickListener implements View.OnClickListener {

        MailItemViewHolder itemViewHolder;
        AttachInfo info;

        public AttachClickListener(MailItemViewHolder itemViewHolder, AttachInfo info) {
            this.itemViewHolder = itemViewHolder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            // A deleted attachment only shows a toast, whichever view was tapped.
            if (info.isDeleted()) {
                MailToast.showToast(getContext(), R.string.read_attachment_deleted, Toast.LENGTH_LONG);
                return;
            }

            // Toggles the menu. Tapping the open item's button closes the menu, and tapping
            // another item's button moves the menu to that item. The rebind afterwards redraws
            // every row with the new state.
            if (clickId == itemViewHolder.attachmentMoreImageView.getId()) {
                int contentSN = info.getContentSN();
                if (moreButtonActivatedContentSN == contentSN) {
                    moreButtonActivatedContentSN = -1;
                } else {
                    moreButtonActivatedContentSN = contentSN;
                }
                notifyDataSetChanged();
            } else if (clickId == itemViewHolder.attachmentImageFrameView.getId()) {
                listener.onAttachmentDownloadClicked(info, true);
            } else if (clickId == itemViewHolder.attachmentMoreDownImageView.getId()) {
                listener.onAttachmentDownloadClicked(info, false);
                // After forwarding the action, the same toggle runs again. For the item whose menu
                // is open, that closes the menu.
                onClick(itemViewHolder.attachmentMoreImageView);
            } else if (clickId == itemViewHolder.attachmentMoreNdriveImageView.getId()) {
                listener.onNDriveAttachmentDownloadClicked(info);
                onClick(itemViewHolder.attachmentMoreImageView);
            } else if (clickId == itemViewHolder.attachmentMoreShareImageView.getId()) {
                listener.onShareButtonClicked(info);
                onClick(itemViewHolder.attachmentMoreImageView);
            }
        }
    }
}
