/*
 * Backs the attachment list on the mail compose screen: it holds the attachment models and draws
 * each row with a Picasso-loaded thumbnail, the name, the size, a big-file mark and a download
 * status overlay. New files are first checked for a duplicate file URI and then passed through the
 * shared AttachmentFileSizeState, which decides whether they fit; only accepted files reach the
 * list, after which the views and the listener's totals are refreshed. Download events arrive
 * keyed by content serial number. They are stored in a status map so getView can restore them when
 * a row is rebound, and they are also applied at once to the row if it is on screen. Clicks on a
 * row either remove the attachment or are forwarded to the listener.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.attach.FileIconUtils;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailUtils;
import com.nhn.pwe.android.mail.core.common.container.CircleProgressDrawable;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.write.model.AddFileResult;
import com.nhn.pwe.android.mail.core.write.model.AttachmentFileSizeState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailWriteAttachListAdapter extends ArrayAdapter<AttachmentModel>
    implements View.OnClickListener {

    /**
     * Status codes stored in downloadStatusMap; any value of STATUS_PROGRESS (0) or more is a
     * progress level, so the special states must all stay negative.
     */
    private static final int STATUS_WAIT = -2;
    private static final int STATUS_NORMAL = -1;
    private static final int STATUS_PROGRESS = 0;
    private static final int STATUS_MALWARE_BLOCKED = -3;

    private Context context;
    /**
     * This is the same list handed to the ArrayAdapter constructor, so adding to it or removing
     * from it changes what getCount and getItem return.
     */
    private List<AttachmentModel> attachmentModelList;
    private AttachmentFileSizeState attachmentFileSizeState;
    private OnAdapterListener listener;
    /**
     * Maps a content serial number to its last status code or progress level; a row with no entry
     * is drawn as finished.
     */
    private HashMap<Integer, Integer> downloadStatusMap;
    private final Picasso picasso;
    /**
     * Tag attached to every thumbnail request, so callers can pause, resume or cancel all of this
     * list's loads together through Picasso.
     */
    public static final String WRITE_ATTACH_LIST = "WRITE_ATTACH_LIST";

    /**
     * Instance initializers run after the super constructor, so getContext() is already available
     * here.
     */
    int thumbnailWidth = getContext().getResources().getDimensionPixelSize(
        R.dimen.mail_read_attachment_image_width);
    int thumbnailHeight = getContext().getResources().getDimensionPixelSize(
        R.dimen.mail_read_attachment_image_height);

    /**
     * Scales by the larger of the two ratios so the result covers the thumbnail box in both
     * directions, for example a 400x400 source with a 200x100 box gives ratios 0.5 and 0.25, so
     * 0.5 is used and the result is 200x200.
     */
    private Transformation scaleTransformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            float ratio;
            float ratioWidth = (float) thumbnailWidth / (float) source.getWidth();
            float ratioHeight = (float) thumbnailHeight / (float) source.getHeight();

            if (ratioWidth > ratioHeight) {
                ratio = ratioWidth;
            } else {
                ratio = ratioHeight;
            }

            int scaledWidth = (int) (source.getWidth() * ratio);
            int scaledHeight = (int) (source.getHeight() * ratio);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);

            if (scaledBitmap != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return scaledBitmap;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so transformed results are cached apart from
            // plain loads of the same file.
            return "SCALE_THUMBNAIL";
        }
    };

    public MailWriteAttachListAdapter(Context context, final AttachmentFileSizeState attachmentFileSizeState,
                                      int resource, List<AttachmentModel> objects, Picasso picasso) {
        super(context, resource, objects);

        this.context = context;
        this.attachmentFileSizeState = attachmentFileSizeState;
        attachmentModelList = objects;
        this.picasso = picasso;
        downloadStatusMap = new HashMap<Integer, Integer>();
    }

    /**
     * Items without a file URI skip the duplicate check; on any result other than SUCCESS the list
     * and the listener are left untouched.
     */
    public AddFileResult addAttachmentModel(AttachmentModel attachmentModel) {

        AddFileResult addFileResult;

        if (StringUtils.isNotEmpty(attachmentModel.getFileUri())) {
            for (AttachmentModel attachmentItem : attachmentModelList) {
                if (StringUtils.equals(attachmentItem.getFileUri(), attachmentModel.getFileUri())) {
                    addFileResult = AddFileResult.DUPLICATE_ATTACHE_FILE;
                    return addFileResult;
                }
            }
        }

        addFileResult = attachmentFileSizeState.addAttachFile(attachmentModel);

        if (addFileResult == AddFileResult.SUCCESS) {
            attachmentModelList.add(attachmentModel);
            notifyDataSetChanged();
            notifyTotalAttachListChanged();
            addFileResult = AddFileResult.SUCCESS;
        }

        return addFileResult;
    }

    /**
     * Stops at the first duplicate or rejected item, and items added before it stay in the list
     * and in the size state; each accepted item is appended at once, so later items in the same
     * batch are also checked against it, and an empty batch returns SUCCESS.
     */
    public AddFileResult addAttachList(List<AttachmentModel> attachList) {

        AddFileResult addFileResult = AddFileResult.SUCCESS;

        try {
            for (AttachmentModel newAttachItem : attachList) {
                for (AttachmentModel attachmentModel : attachmentModelList) {
                    if (StringUtils.isNotEmpty(newAttachItem.getFileUri())
                        && StringUtils.equals(newAttachItem.getFileUri(), attachmentModel.getFileUri())) {
                        addFileResult = AddFileResult.DUPLICATE_ATTACHE_FILE;
                        return addFileResult;
                    }
                }

                addFileResult = attachmentFileSizeState.addAttachFile(newAttachItem);

                if (addFileResult == AddFileResult.SUCCESS) {
                    attachmentModelList.add(newAttachItem);
                } else {
                    return addFileResult;
                }
            }
        } finally {
            // Runs on early returns too, so a partly added batch is still shown and reported.
            notifyDataSetChanged();
            notifyTotalAttachListChanged();
        }

        return addFileResult;
    }

    /**
     * The size state is released before the list entry is dropped, and only then can big files be
     * moved back to normal.
     */
    public void removeAttach(AttachmentModel attachItem) {
        attachmentFileSizeState.removeAttachFile(attachItem);
        attachmentModelList.remove(attachItem);
        changeNormalFileIfTotalNormalFileSizeLess();

        notifyDataSetChanged();
        notifyTotalAttachListChanged();
    }

    /**
     * Does nothing when the total is at or above the limit or no big files are counted; otherwise
     * each big file is removed from the size state under its old type, retyped as normal and added
     * again, so the state's counters follow the type change.
     */
    private void changeNormalFileIfTotalNormalFileSizeLess() {
        if (attachmentFileSizeState.getTotalFileSize() >= attachmentFileSizeState
                .getMaxTotalFileSize()
            || attachmentFileSizeState.getCurrentTotalBigFileCount() <= 0) {
            return;
        }

        for (AttachmentModel attachmentModel : attachmentModelList) {
            if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_BIG_FILE) {
                attachmentFileSizeState.removeAttachFile(attachmentModel);
                attachmentModel.setAttachmentType(AttachmentType.TYPE_NORMAL);
                attachmentFileSizeState.addAttachFile(attachmentModel);
            }
        }
    }

    public List<AttachmentModel> getAttachmentList() {
        // Returns the live backing list, so changes made by callers skip the size state and the
        // notifications.
        return attachmentModelList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        AttachItemViewHolder viewHolder;

        AttachmentModel item = getItem(position);

        if (localView == null) {
            localView = View.inflate(context, R.layout.mail_write_attach_item_layout, null);
            viewHolder = new AttachItemViewHolder(localView);
        } else {
            viewHolder = (AttachItemViewHolder) localView.getTag();
        }

        // Rows are reused, so every bound value below must be set on each call, or the previous
        // item's state would show through.
        localView.setTag(viewHolder);

        Drawable placeHolder = FileIconUtils.getFileIconDrawable(item.getFilename());

        // The target is kept in the holder so it stays referenced while Picasso loads; its
        // equality by ImageView lets Picasso treat a recycled row's new request as replacing the
        // old one.
        MailWriteAttachImageTarget target = viewHolder.target;
        if (target == null) {
            viewHolder.target = new MailWriteAttachImageTarget();
            target = viewHolder.target;
        }
        target.imageView = viewHolder.thumbnailView;

        // The item is stored as the tag so onClick can recover it without a position lookup.
        viewHolder.thumbnailView.setTag(item);
        viewHolder.thumbnailView.setOnClickListener(this);

        // Three sources: an Ndrive thumbnail URL, a local file scaled by scaleTransformation, or a
        // server thumbnail URL built from the AttachInfo fields.
        if (item.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
            NdriveAttachmentModel attachmentModel = (NdriveAttachmentModel) item;
            target.isNdrive = true;
            String url = ThumbnailUtils.getNdriveThumbnailUrl(attachmentModel.getThumbUrl(), 2);
            picasso.load(url).noFade().placeholder(placeHolder).tag(WRITE_ATTACH_LIST)
                .into(target);

        } else {
            target.isNdrive = false;
            if (item.getFileUri() != null) {
                // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory of local
                // thumbnails.
                picasso.load(new File(item.getFileUri())).noFade().placeholder(placeHolder)
                    .config(Bitmap.Config.RGB_565).transform(scaleTransformation)
                    .tag(WRITE_ATTACH_LIST).into(target);
            } else {
                // Any item that is not Ndrive and has no file URI is assumed to be an AttachInfo
                // here; another subtype would throw a ClassCastException.
                AttachInfo attachInfo = (AttachInfo) item;
                String url = ThumbnailUtils.getAttachmentThumbnailUrl(attachInfo.getFilename(),
                    attachInfo.getMailSN(), attachInfo.getMimeSN(), thumbnailWidth, thumbnailHeight,
                    attachInfo.getContentOffset(), (int) attachInfo.getContentSize(),
                    item.getContentType(), item.getContentSN(), 2);
                picasso.load(url)
                    .noFade()
                    .placeholder(placeHolder)
                    .tag(WRITE_ATTACH_LIST)
                    .into(target);
            }
        }

        viewHolder.nameView.setText(item.getFilename());
        viewHolder.sizeView.setText(FileUtils.formatFileSize(item.getDecodedContentSize()));

        viewHolder.deleteButton.setOnClickListener(this);
        viewHolder.deleteButton.setFocusable(false);
        viewHolder.deleteButton.setFocusableInTouchMode(false);
        viewHolder.deleteButton.setTag(item);

        // Both big files and Ndrive files show the big-file mark.
        viewHolder.bigFileMark.setVisibility(isBigFile(item) ? View.VISIBLE : View.GONE);

        if (downloadStatusMap == null) {
            downloadStatusMap = new HashMap<Integer, Integer>();
        }

        // A value of 0 (STATUS_PROGRESS, which is set on start) falls into the last branch and
        // draws as progress level 0.
        if (downloadStatusMap.containsKey(item.getContentSN())) {
            int downloadStatus = downloadStatusMap.get(item.getContentSN());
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
            // With no entry the overlay is hidden, which clears an overlay left by a recycled row.
            onDownloadFinish(viewHolder);
        }

        return localView;
    }

    private boolean isBigFile(AttachmentModel item) {
        return item.getAttachmentType() == AttachmentType.TYPE_BIG_FILE
            || item.getAttachmentType() == AttachmentType.TYPE_NDRIVE;
    }

    /**
     * Dispatches by view id; delete takes effect at once, while thumbnail clicks are dropped when
     * no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.writeAttachItemDeleteButton) {
            AttachmentModel item = (AttachmentModel) v.getTag();
            removeAttach(item);
        } else if (v.getId() == R.id.writeAttachItemThumbnailView) {
            if (listener != null) {
                AttachmentModel item = (AttachmentModel) v.getTag();
                listener.onThumbnameViewClicked(item);
            }
        }
    }

    /**
     * Caches the row's child views; the progress image gets its own CircleProgressDrawable, whose
     * level onDownloadProgress sets.
     */
    static class AttachItemViewHolder {

        private ImageView thumbnailView;
        private TextView nameView;
        private TextView sizeView;
        private ImageButton deleteButton;
        private TextView bigFileMark;
        private ViewGroup dimLayout;
        private ImageView downloadProgressBar;
        private TextView waitTextView;
        MailWriteAttachImageTarget target;

        public AttachItemViewHolder(View container) {
            thumbnailView =
                (ImageView) container.findViewById(R.id.writeAttachItemThumbnailView);
            nameView = (TextView) container.findViewById(R.id.writeAttachItemNameView);
            sizeView = (TextView) container.findViewById(R.id.writeAttachItemSizeView);
            deleteButton = (ImageButton) container.findViewById(R.id.writeAttachItemDeleteButton);
            bigFileMark = (TextView) container.findViewById(R.id.writeAttachItemBigFileMark);
            dimLayout = (ViewGroup) container.findViewById(
                R.id.mailAttachmentItemStatusLayout);
            downloadProgressBar = (ImageView) container.findViewById(
                R.id.mailAttachmentItemStatusProgressImageView);
            waitTextView = (TextView) container.findViewById(
                R.id.mailAttachmentItemStatusWaitTextView);
            int color = ContextProvider.getContext().getResources().getColor(
                R.color.attach_progress_color);

            int strokeWidth = ContextProvider.getContext().getResources()
                .getDimensionPixelSize(R.dimen.mail_read_attachment_waiont_stroke_width);

            downloadProgressBar.setImageDrawable(new CircleProgressDrawable(color, strokeWidth));
            downloadProgressBar.setAlpha(0.5f);
        }

    }

    /**
     * Reports the item count and the size state's total, not a sum over the list.
     */
    public void notifyTotalAttachListChanged() {
        if (listener != null) {
            listener.onTotalAttachListChanged(attachmentModelList.size(),
                attachmentFileSizeState.getTotalFileSize());
        }
    }

    /**
     * The status is stored before the visible row is updated, so a row scrolled off screen picks
     * it up in getView.
     */
    public void onDownloadWait(ListView listView, Integer contentSN) {
        downloadStatusMap.remove(contentSN);
        downloadStatusMap.put(contentSN, STATUS_WAIT);
        AttachItemViewHolder itemViewHolder = getViewHolder(listView, contentSN);
        if (itemViewHolder != null) {
            onDownloadWait(itemViewHolder);
        }
    }

    public void onDownloadStart(ListView listView, Integer contentSN) {
        downloadStatusMap.remove(contentSN);
        downloadStatusMap.put(contentSN, STATUS_PROGRESS);
        AttachItemViewHolder itemViewHolder = getViewHolder(listView, contentSN);
        if (itemViewHolder != null) {
            onDownloadStart(itemViewHolder);
        }
    }

    /**
     * The progress value itself is stored, so getView can redraw it when the row is bound again.
     */
    public void onDownloadProgress(ListView listView, Integer contentSN, int progress) {
        downloadStatusMap.remove(contentSN);
        downloadStatusMap.put(contentSN, progress);
        AttachItemViewHolder itemViewHolder = getViewHolder(listView, contentSN);
        if (itemViewHolder != null) {
            onDownloadProgress(itemViewHolder, progress);
        }
    }

    /**
     * The stored status and the drawn state both follow the same malware check, so a rebound row
     * matches what was drawn live.
     */
    public void onDownloadFinish(ListView listView, int downloadStatus, Integer contentSN) {
        downloadStatusMap.remove(contentSN);

        // 1007: download blocked as malware
        if (downloadStatus == 1007) {
            downloadStatusMap.put(contentSN, STATUS_MALWARE_BLOCKED);
        } else {
            downloadStatusMap.put(contentSN, STATUS_NORMAL);
        }

        AttachItemViewHolder itemViewHolder = getViewHolder(listView, contentSN);
        if (itemViewHolder != null) {
            if (downloadStatus == 1007) {
                onDownloadMalwareBlocked(itemViewHolder);
            } else {
                onDownloadFinish(itemViewHolder);
            }
        }
    }

    /**
     * ListView children cover only the visible rows, so the child index is position minus the
     * first visible position, for example item 5 with first visible 3 is child 2; returns null
     * when the item is off screen or missing.
     */
    private AttachItemViewHolder getViewHolder(ListView listView, int contentSN) {
        View localView;
        AttachItemViewHolder holder = null;
        int position;

        if (isValidPosition(listView, contentSN)) {
            position = getPosition(contentSN);
            localView = listView.getChildAt(position - listView.getFirstVisiblePosition());
            holder = (AttachItemViewHolder) localView.getTag();
        }

        return holder;
    }

    /**
     * getPosition returns -1 for an unknown serial, and -1 is below any first visible position, so
     * false is returned before getItem(-1) is reached.
     */
    private boolean isValidPosition(ListView listView, int contentSN) {
        int position = getPosition(contentSN);

        if ((listView.getFirstVisiblePosition() > position)
            || (listView.getLastVisiblePosition() < position)) {
            return false;
        }
        return getItem(position).getContentSN() == contentSN;
    }

    /**
     * Linear search that returns the first match, or -1.
     */
    private int getPosition(int contentSN) {
        for (int i = 0; i < getCount(); i++) {
            if (contentSN == getItem(i).getContentSN()) {
                return i;
            }
        }
        return -1;
    }

    private void onDownloadWait(AttachItemViewHolder itemViewHolder) {
        itemViewHolder.dimLayout.setVisibility(View.VISIBLE);
        itemViewHolder.downloadProgressBar.setVisibility(View.GONE);
        itemViewHolder.waitTextView.setText(R.string.read_attachment_download_waiting);
        itemViewHolder.waitTextView.setVisibility(View.VISIBLE);
    }

    private void onDownloadStart(AttachItemViewHolder itemViewHolder) {
        itemViewHolder.dimLayout.setVisibility(View.VISIBLE);
        itemViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
        itemViewHolder.waitTextView.setVisibility(View.GONE);

    }

    /**
     * The progress value is passed through unchanged as the drawable level; invalidate forces the
     * image to redraw.
     */
    private void onDownloadProgress(AttachItemViewHolder itemViewHolder, int progress) {
        itemViewHolder.dimLayout.setVisibility(View.VISIBLE);
        itemViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
        itemViewHolder.waitTextView.setVisibility(View.GONE);
        itemViewHolder.downloadProgressBar.setImageLevel(progress);
        itemViewHolder.downloadProgressBar.invalidate();
    }

    private void onDownloadFinish(AttachItemViewHolder itemViewHolder) {
        itemViewHolder.dimLayout.setVisibility(View.GONE);
        itemViewHolder.downloadProgressBar.setVisibility(View.GONE);
        itemViewHolder.waitTextView.setVisibility(View.GONE);
    }

    private void onDownloadMalwareBlocked(AttachItemViewHolder itemViewHolder) {
        itemViewHolder.dimLayout.setVisibility(View.VISIBLE);
        itemViewHolder.downloadProgressBar.setVisibility(View.GONE);
        itemViewHolder.waitTextView.setText(R.string.mail_common_failed);
        itemViewHolder.waitTextView.setVisibility(View.VISIBLE);
    }

    public void setOnAdapterListener(OnAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the owning screen: total count and size after each list change, and thumbnail
     * taps.
     */
    public static interface OnAdapterListener {

        public void onTotalAttachListChanged(int attachCount, long attachTotalSize);

        public void onThumbnameViewClicked(AttachmentModel attachmentModel);
    }

    /**
     * Picasso target that picks a scale type from the loaded bitmap before showing it in the row's
     * ImageView.
     */
    private class MailWriteAttachImageTarget implements Target {

        ImageView imageView;
        boolean isNdrive;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // With a 200x100 box, a 250x80 bitmap overflows and is cropped, 150x80 differs on both
            // sides and is centered, and 200x80 matches one side and is stretched with FIT_XY.
            if (isNdrive) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                if (width > thumbnailWidth || height > thumbnailHeight) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (width != thumbnailWidth && height != thumbnailHeight) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            imageView.setImageBitmap(bitmap);

        }

        /**
         * On failure nothing changes, so the placeholder set in onPrepareLoad stays shown.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // CENTER keeps the file-type placeholder icon at its own size instead of stretching
            // it.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            if (placeHolderDrawable != null) {
                imageView.setImageDrawable(placeHolderDrawable);

            }
        }

        /**
         * Equality and hash depend only on the ImageView, so targets bound to the same row compare
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MailWriteAttachImageTarget)) {
                return false;
            }
            MailWriteAttachImageTarget thatView = (MailWriteAttachImageTarget) o;
            return thatView.imageView.equals(this.imageView);
        }

        @Override
        public int hashCode() {
            return imageView.hashCode();
        }
    }

}
