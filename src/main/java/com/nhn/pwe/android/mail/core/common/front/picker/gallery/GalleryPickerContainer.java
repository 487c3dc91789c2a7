/*
 * Runs the screen for picking images and videos from one MediaStore bucket and returning their
 * paths. After the view is created it checks storage permission, then posts a load event that the
 * presenter answers through onGalleryDataLoaded, which hands the cursor to the adapter. Taps
 * toggle selection in the adapter and drive an action mode whose custom bar shows the count, the
 * total size and an attach button; ending the mode clears the selection. Before attaching, and
 * when leaving the mode or going up, selected paths are checked on disk, missing ones are
 * unchecked and the folder count is refreshed. The result is set with -1 on cancel, and with 0
 * plus the path list on attach.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.front.ImageLruCache;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.common.utils.PermissionUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryPickerContainer extends BaseContainer implements GalleryPickerContainerInterface,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private GridView galleryPickerGridView;
    private Button attachButton;
    private View attachButtonLayout;
    private TextView galleryPickerSelectedCountView;
    private GalleryCursorAdapter galleryCursorAdapter;
    private View actionBarCustomView;

    private TextView galleryFolderName;
    private TextView galleryFolderFileCount;
    private String folderName;
    /**
     * Zero is passed through to the load event, and the presenter treats it as every bucket.
     */
    private int bucketId = 0;
    private int fileCount = 0;

    public GalleryPickerContainer(int bucketId) {
        super();
        this.bucketId = bucketId;
    }

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        // Inflated without a parent because onViewCreated hands it to the action bar as a custom
        // view.
        actionBarCustomView =
                inflater.inflate(com.nhn.pwe.android.mail.core.R.layout.gallery_picker_actionbar_layout, null);
        return inflater.inflate(com.nhn.pwe.android.mail.core.R.layout.gallery_picker_fragment_layout,
                contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        Bundle args = getArguments();
        // Title values come from the container arguments and are shown by onPrepareOptionMenu
        // through updateActionBar.
        folderName = args.getString("folder_name");
        fileCount = args.getInt("file_count");

        galleryPickerGridView =
                (GridView) findViewById(com.nhn.pwe.android.mail.core.R.id.galleryPickerGridView);
        galleryPickerGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Picasso picasso = ThumbnailServiceProvider.getThumbnailPicasso();
                // Thumbnail requests run while the grid is idle or while the finger drags, and
                // pause only during a fling, so a fast scroll does not queue loads for cells that
                // only pass by.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    picasso.resumeTag(GalleryCursorAdapter.GALLERY_PICKER_TAG);
                } else {
                    picasso.pauseTag(GalleryCursorAdapter.GALLERY_PICKER_TAG);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Created with no cursor, so rows appear only once onGalleryDataLoaded delivers one.
        // autoRequery is false, so the grid changes only through changeCursor.
        galleryCursorAdapter = new GalleryCursorAdapter(getActivityContext(),
                R.layout.gallery_picker_list_item_layout, null, false,
                ThumbnailServiceProvider.getWriteThumbnailPicasso());
        galleryPickerGridView.setAdapter(galleryCursorAdapter);
        galleryPickerGridView.setOnItemClickListener(this);

        galleryFolderName = (TextView) actionBarCustomView.findViewById(R.id.galleryFolderName);
        galleryFolderFileCount = (TextView) actionBarCustomView.findViewById(R.id.galleryFolderFileCount);
        getActionBar().setCustomView(actionBarCustomView);

        // Without the permission the picker closes with the cancel result before any query is
        // made. With it, the presenter's subscribed handler starts the loader for this bucket.
        if (!PermissionUtils.hasPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doCancel();
        } else {
            postEvent(new GalleryPickerEvent.LoadGalleryDataEvent(bucketId));
        }
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        View modeCustomView = mode.getCustomView();
        // Builds the attach bar when the mode has no custom view yet. Its button and count views
        // are kept in fields that updateActionModeTitle writes to, so that method must run only
        // after this one.
        if (modeCustomView == null) {

            attachButtonLayout =
                    inflate(com.nhn.pwe.android.mail.core.R.layout.gallery_picker_action_mode_layout, null);
            attachButton =
                    (Button) attachButtonLayout.findViewById(com.nhn.pwe.android.mail.core.R.id.galleryPickerAttachButton);
            attachButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doAttachSeletedImages();
                }
            });
            galleryPickerSelectedCountView =
                    (TextView) attachButtonLayout.findViewById(com.nhn.pwe.android.mail.core.R.id.galleryPickerSelectedCountView);
        }
        mode.setCustomView(attachButtonLayout);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        // Returning false when there is no adapter reports that nothing was updated.
        if (galleryCursorAdapter == null) {
            return false;
        }

        int selectedItemCount = galleryCursorAdapter.getSelectedItemTotalCount();
        long selectedItemTotalSize = galleryCursorAdapter.getSelectedItemTotalSize();

        updateActionModeTitle(selectedItemCount, selectedItemTotalSize);
        return true;
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);
        updateActionBar(folderName, fileCount);
    }

    @Override
    public void onGalleryDataLoaded(Cursor cursor) {
        // changeCursor swaps in the new cursor and closes the old one. A null cursor from a loader
        // reset empties the grid.
        if (galleryCursorAdapter != null) {
            galleryCursorAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onImageCacheChanged(ImageLruCache imageCache) {
        if (galleryCursorAdapter != null) {
            galleryCursorAdapter.changeImageCache(imageCache);
        }
    }

    @Override
    public void onThumbnailLoaded(long imageRecordId) {
        if (galleryCursorAdapter != null) {
            galleryCursorAdapter.onThumbnailLoaded(imageRecordId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (galleryCursorAdapter == null) {
            return;
        }

        // getItem on a cursor adapter moves the shared cursor to this position, which is the row
        // that toggleCheck reads.
        galleryCursorAdapter.toggleCheck((Cursor) galleryCursorAdapter.getItem(position));

        // The first selection opens the mode. Later taps either refresh its title or, when the
        // last item was unchecked, finish the mode, which then clears the selection in
        // onDestroyActionMode.
        if (isActionMode() == false) {
            startActionMode();
            readTitleContentDesc(view);
        } else {
            if (galleryCursorAdapter.getSelectedItemTotalCount() == 0) {
                finishActionMode();
            } else {
                invalidateActionMode();
                readTitleContentDesc(view);
            }

        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press: the mode is finished and the picker closes with the cancel
        // result, even when items are selected.
        finishActionMode();
        doCancel();
        return true;
    }

    /**
     * Joins the plural count text and the formatted size in brackets, coloring the count white and
     * the size with the button text color. For example, if the count text is 10 characters, the
     * first span covers 0 to 10 and the second runs from 10 to the end. The attach button is
     * disabled when the count is 0.
     */
    public void updateActionModeTitle(int selectedFileCount, long totalSelectedFileSize) {
        String selectedItemCountText =
                getResources().getQuantityString(R.plurals.gallery_picker_selection_info, selectedFileCount,
                        selectedFileCount);
        String totalSelectedFileSizeText = FileUtils.formatFileSize(totalSelectedFileSize);
        totalSelectedFileSizeText = " (" + totalSelectedFileSizeText + ")";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(selectedItemCountText);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, selectedItemCountText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(totalSelectedFileSizeText);
        int color =
                getResources().getColor(com.nhn.pwe.android.mail.core.R.color.galleryAttachButtonTextColor);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), selectedItemCountText.length(),
                selectedItemCountText.length() + totalSelectedFileSizeText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        galleryPickerSelectedCountView.setText(spannableStringBuilder);
        attachButton.setEnabled(selectedFileCount > 0);
    }

    public void updateActionBar(String folderName, int fileCount) {
        galleryFolderName.setText(folderName);
        galleryFolderFileCount.setText(Integer.toString(fileCount));

        // The description reads back the text just set, so screen readers hear the same folder
        // name and count that are shown.
        String viewAccessibilityInfo =
                getResources().getString(R.string.app_accessible_attach_gallery_file_count,
                        galleryFolderName.getText(), galleryFolderFileCount.getText());
        actionBarCustomView.setContentDescription(viewAccessibilityInfo);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // Missing files are dropped from the selection and the folder count is refreshed from the
        // adapter before clearCheck empties the selection.
        if (hasDeletedFiles()) {
            updateGalleryFileCount();
        }
        if (galleryCursorAdapter != null) {
            galleryCursorAdapter.clearCheck();
        }
    }

    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        if (hasDeletedFiles()) {
            updateGalleryFileCount();
        }

        // In action mode the first up press only leaves the mode; outside it, the picker closes
        // with the cancel result.
        if (isActionMode()) {
            finishActionMode();
        } else {
            doCancel();
        }

        return true;
    }

    private void doCancel() {
        Intent intent = new Intent();
        setCommonPickerResult(-1, intent);

        finish();
    }

    private void doAttachSeletedImages() {
        Intent responseIntent = new Intent();
        if (galleryCursorAdapter == null) {
            return;
        }

        // If any selected file vanished, the missing ones are already unchecked at this point. The
        // title is refreshed, or the mode ends if nothing is left, a toast explains, and the
        // picker stays open so the user can confirm the smaller selection.
        if (hasDeletedFiles()) {
            updateGalleryFileCount();
            updateActionModeFileCount();
            Context context = getActivityContext();
            MailToast.showToast(context,
                    context.getString(R.string.already_deleted_file_attached), Toast.LENGTH_LONG);
            return;
        }

        ArrayList<String> pathList = galleryCursorAdapter.getSelectedPathList();
        responseIntent.putStringArrayListExtra("keySelectedMediaPathList", pathList);

        // The mode is finished after the result is set. onDestroyActionMode then clears the
        // selection, which no longer matters because the path list is already in the intent.
        setCommonPickerResult(0, responseIntent);

        finishActionMode();
        finish();
    }

    /**
     * Has a side effect: every selected path that is no longer a regular file on disk is unchecked
     * in the adapter. Iterating the copied path list keeps those removals from disturbing the
     * loop. Returns true if at least one file was missing.
     */
    private boolean hasDeletedFiles() {
        boolean hasNotExistFile = false;
        ArrayList<String> pathList = galleryCursorAdapter.getSelectedPathList();
        for (String filepath : pathList) {
            if (!checkFileExist(filepath)) {
                hasNotExistFile = true;
                galleryCursorAdapter.unCheck(filepath);
            }
        }
        return hasNotExistFile;
    }

    private void updateGalleryFileCount() {
        // The count comes from the adapter's current row count.
        fileCount = galleryCursorAdapter.getCount();
        updateActionBar(galleryFolderName.getText().toString(), fileCount);
    }

    /**
     * Called after missing files were unchecked. An emptied selection ends the mode instead of
     * showing a zero count.
     */
    private void updateActionModeFileCount() {
        int selectedItemCount = galleryCursorAdapter.getSelectedItemTotalCount();
        if (selectedItemCount == 0) {
            finishActionMode();
        } else {
            long selectedItemTotalSize = galleryCursorAdapter.getSelectedItemTotalSize();
            updateActionModeTitle(selectedItemCount, selectedItemTotalSize);
        }
    }

    /**
     * A directory at the path counts as missing.
     */
    private boolean checkFileExist(String dir) {
        File file = new File(dir);
        return (file.exists() && file.isFile());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (galleryCursorAdapter == null) {
            return false;
        }
        galleryCursorAdapter.toggleCheck((Cursor) galleryCursorAdapter.getItem(position));

        if (isActionMode() == false) {
            startActionMode();
            readTitleContentDesc(view);
            return true;
        }
        return false;
    }

    /**
     * Announces the new count and total size through accessibility after a selection change.
     */
    private void readTitleContentDesc(View view) {
        String contentDesc =
                getResources().getString(R.string.app_accessible_attach_select_count_size,
                        galleryCursorAdapter.getSelectedItemTotalCount(),
                        FileUtils.formatFileSize(galleryCursorAdapter.getSelectedItemTotalSize()));
        AccessibilityUtils.announce(view, contentDesc);
    }

}
