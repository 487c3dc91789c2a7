/*
 * Binds the list of gallery folders to a grid, one cell per folder, showing a cover thumbnail and
 * a caption with the folder name and file count. The list given to the constructor is the same
 * object the ArrayAdapter reads, and swapGalleryFolderList refills that list in place so both stay
 * in step. Picasso loads each cover from the media store content URI of the folder's record, and
 * every request carries one shared tag. The image-cache and thumbnail-loaded hooks only trigger a
 * redraw.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.ImageLruCache;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryFolderGridAdapter extends ArrayAdapter<GalleryFolderModel> {
    public static final String GALLERY_FOLDER_TAG = "GALLERY_FOLDER_TAG";

    private Context context;
    private Picasso picasso;
    private List<GalleryFolderModel> galleryFolderList;

    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;

    public GalleryFolderGridAdapter(Context context, int layout, List<GalleryFolderModel> objects, Picasso picasso) {
        super(context, layout, objects);
        this.context = context;
        // This is the same list object the superclass holds, so clearing and refilling it changes
        // what getItem and getCount return.
        this.galleryFolderList = objects;
        this.picasso = picasso;
        this.thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.mail_write_attach_gallery_thumbnail_width);
        this.thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.mail_write_attach_gallery_thumbnail_height);
    }

    public void changeImageCache(ImageLruCache imageCache) {
        notifyDataSetChanged();
    }

    public void swapGalleryFolderList(List<GalleryFolderModel> galleryFolderList) {
        // The argument must be a different list object, because clearing the adapter's own list
        // first would leave addAll nothing to copy.
        this.galleryFolderList.clear();
        this.galleryFolderList.addAll(galleryFolderList);
        notifyDataSetChanged();
    }

    public void onThumbnailLoaded(long recordID) {
        notifyDataSetChanged();
    }

    public GalleryFolderModel getGalleryFolderList(int position) {
        // A position at or past the end gives null instead of throwing; position 3 in a three-item
        // list, for example, returns null.
        return position >= this.galleryFolderList.size() ? null : this.galleryFolderList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        final GalleryFolderModel item = getItem(position);

        GalleryFolderPickerItemHolder itemHolder;
        // A new cell and holder are made only when no recycled view is offered, and a recycled
        // view already carries its holder in its tag.
        if (localView == null) {
            localView = View.inflate(context, R.layout.gallery_folder_picker_list_item_layout, null);
            itemHolder = new GalleryFolderPickerItemHolder(localView);
        } else {
            itemHolder = (GalleryFolderPickerItemHolder) localView.getTag();
        }
        // The tag is set on every call; new cells need it so that later recycling can find the
        // holder.
        localView.setTag(itemHolder);

        Uri baseUri;
        // Videos and images sit under different media store content URIs, so the record ID is
        // appended to the matching one; image record 42, for example, becomes the images URI
        // followed by /42.
        if (item.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            baseUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            baseUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Uri uri = Uri.withAppendedPath(baseUri,
                Long.toString(item.getRecordId()));

        // Each cover is resized to the attachment-list thumbnail dimensions and center-cropped,
        // and the shared tag lets Picasso pause or cancel these requests as a group.
        picasso.load(uri)
                .noFade()
                .noPlaceholder()
                .resizeDimen(R.dimen.mail_attach_list_thumbnail_width,
                        R.dimen.mail_attach_list_thumbnail_height)
                .centerCrop()
                .tag(GALLERY_FOLDER_TAG)
                .into(itemHolder.thumbnailView);

        // The caption comes from a format string resource that takes the folder name and the file
        // count.
        itemHolder.galleryFolderNameView.setText(context.getString(R.string.write_gallery_folder_name, item.getFolderName(), item.getFileCount()));

        return localView;
    }

    /**
     * The holder caches a cell's two child views, so recycled cells skip the findViewById lookups.
     */
    static class GalleryFolderPickerItemHolder {
        private ImageView thumbnailView;
        private TextView galleryFolderNameView;

        public GalleryFolderPickerItemHolder(View container) {
            this.thumbnailView = (ImageView) container.findViewById(R.id.galleryFolderPickerThumbnailView);
            this.galleryFolderNameView = (TextView) container.findViewById(R.id.galleryFolderPickerFolderNameView);
        }
    }
}
