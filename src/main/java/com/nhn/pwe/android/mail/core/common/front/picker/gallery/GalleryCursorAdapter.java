/*
 * Backs the picker grid with a MediaStore cursor, binds each row to a thumbnail cell, and keeps
 * the user's selection in a list that lives outside the cursor. Selection changes come in through
 * toggleCheck, unCheck and clearCheck, and each calls notifyDataSetChanged so bindView redraws
 * checkmarks by matching record IDs. Thumbnails are loaded by Picasso from a content URI built
 * from the row's ID, all under one shared tag so the owning screen can pause and resume grid loads
 * together. The count, size and path getters read only the selection list, never the cursor.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.ImageLruCache;
import com.nhn.pwe.android.mail.core.common.front.MailResourceCursorAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GalleryCursorAdapter extends MailResourceCursorAdapter {

    public static final String GALLERY_PICKER_TAG = "GALLERY_PICKER_TAG";
    /**
     * Entries are kept in selection order, so getSelectedPathList returns paths in the order the
     * user tapped them. A record appears at most once, because toggleCheck removes an entry with a
     * matching ID instead of adding it twice.
     */
    private List<SelectedItemInfo> checkedItemPathAndSizeList = new ArrayList<SelectedItemInfo>();
    private Picasso picasso;
    private String fileContentDesc;
    private String videoContentDesc;
    private String attachFileDesc;

    public GalleryCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery, Picasso picasso) {
        super(context, layout, c, autoRequery);
        this.picasso = picasso;
        fileContentDesc = context.getResources().getString(R.string.app_accessible_attach_photo_file);
        videoContentDesc = context.getResources().getString(R.string.app_accessible_attach_video_file);
    }

    /**
     * Only redraws the grid through notifyDataSetChanged; the cache argument is not stored.
     */
    public void changeImageCache(ImageLruCache imageCache) {
        notifyDataSetChanged();
    }

    public void onThumbnailLoaded(long imageRecordId) {
        notifyDataSetChanged();
    }

    /**
     * Expects the cursor to already sit on the tapped row. Identity is the MediaStore record ID:
     * an existing entry with the same ID is removed, and otherwise a snapshot of the row is
     * appended. The removal inside the loop is followed at once by return, so iteration never
     * continues over the changed list.
     */
    public void toggleCheck(Cursor cursor) {
        SelectedItemInfo selectedItem = new SelectedItemInfo(cursor);

        for (SelectedItemInfo tmpInfo : checkedItemPathAndSizeList) {
            if (tmpInfo.recordID == selectedItem.recordID) {
                checkedItemPathAndSizeList.remove(tmpInfo);
                notifyDataSetChanged();
                return;
            }
        }
        checkedItemPathAndSizeList.add(selectedItem);
        notifyDataSetChanged();
    }

    public void clearCheck() {
        checkedItemPathAndSizeList.clear();
        notifyDataSetChanged();
    }

    /**
     * Matches by file path rather than by record ID, and removes only the first match.
     */
    public void unCheck(String dir) {
        for (SelectedItemInfo tmpInfo : checkedItemPathAndSizeList) {
            if (StringUtils.equals(tmpInfo.filePath, dir)) {
                checkedItemPathAndSizeList.remove(tmpInfo);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public int getSelectedItemTotalCount() {
        return checkedItemPathAndSizeList.size();
    }

    /**
     * Sums the SIZE values captured at selection time. For example, two items of 1000 and 2500
     * bytes give 3500, and an empty selection gives 0.
     */
    public long getSelectedItemTotalSize() {
        long totalSize = 0;
        for (SelectedItemInfo tmpItem : checkedItemPathAndSizeList) {
            totalSize += tmpItem.fileSize;
        }
        return totalSize;
    }

    /**
     * Builds a fresh list, so a caller may iterate it while unchecking items in this adapter, as
     * hasDeletedFiles does.
     */
    public ArrayList<String> getSelectedPathList() {
        ArrayList<String> selectedPathList = new ArrayList<String>();
        for (SelectedItemInfo tmpItem : checkedItemPathAndSizeList) {
            selectedPathList.add(tmpItem.filePath);
        }
        return selectedPathList;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // The holder is stored as the view's tag. bindView casts the tag back, so every view it
        // receives must have been created here.
        GalleryItemViewHolder holder = new GalleryItemViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long imageRecordId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        GalleryItemViewHolder holder = (GalleryItemViewHolder) view.getTag();

        // Runs a linear search over the selection for each bound cell.
        boolean checked = false;
        for (SelectedItemInfo tmpItem : checkedItemPathAndSizeList) {
            if (tmpItem.recordID == imageRecordId) {
                checked = true;
                break;
            }
        }
        holder.checkmark.setVisibility(checked ? View.VISIBLE : View.GONE);

        // Clears the recycled cell's old image first. The load below uses noPlaceholder, so
        // without this step the previous row's thumbnail would show until the new one arrives.
        holder.thumbNailView.setImageBitmap(null);

        // Media type 3 shows the overlay icon pair and selects the video content description.
        holder.moveBackImage.setVisibility(mediaType == 3 ? View.VISIBLE : View.GONE);
        holder.moveIcon.setVisibility(mediaType == 3 ? View.VISIBLE : View.GONE);

        if (mediaType == 3) {
            view.setContentDescription(videoContentDesc);
        } else {
            view.setContentDescription(fileContentDesc);
        }

        Uri baseUri =
                mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // For example, a video row with record 42 becomes the video content URI with "/42"
        // appended.
        Uri uri = Uri.withAppendedPath(baseUri, Long.toString(imageRecordId));

        // The shared tag lets the container's scroll listener pause and resume these requests as a
        // group. resizeDimen with centerCrop fills the cell size taken from dimension resources.
        picasso.load(uri).noFade().noPlaceholder()
                .resizeDimen(R.dimen.mail_write_attach_gallery_thumbnail_width,
                        R.dimen.mail_write_attach_gallery_thumbnail_height).centerCrop().tag(GALLERY_PICKER_TAG)
                .into(holder.thumbNailView);
    }

    public static class GalleryItemViewHolder {

        public ImageView thumbNailView;
        public ImageView checkmark;
        public ImageView moveBackImage;
        public ImageView moveIcon;

        public GalleryItemViewHolder(View containerView) {
            thumbNailView = (ImageView) containerView.findViewById(R.id.galleryPickerThumbnailView);
            checkmark = (ImageView) containerView.findViewById(R.id.galleryPickerCheckMark);
            moveBackImage = (ImageView) containerView.findViewById(R.id.moveBackImage);
            moveIcon = (ImageView) containerView.findViewById(R.id.moveIcon);
        }

    }

    /**
     * Takes a snapshot of one row's ID, path and size when the row is selected, so totals and
     * paths stay available after the cursor moves or is replaced.
     */
    static class SelectedItemInfo {

        public long recordID;
        public String filePath;
        public long fileSize;

        public SelectedItemInfo(Cursor cursor) {
            this.recordID = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            this.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            this.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        }

    }

}
