/*
 * Array adapter that shows the folder tree as an indented list and tracks one selected folder by
 * serial number rather than by position. The container fills it with swapFolderList and moves the
 * selection with selectFolder. getSelectedFolder and getSelectedFolderType scan the current list
 * for the matching serial number. Group-header rows are drawn as category rows and are disabled,
 * so they cannot become the selection by a tap.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.FolderType;

import java.util.List;

public class FolderPickerListAdapter extends ArrayAdapter<Folder> {
    private Context context;

    /**
     * The same list instance is given to the ArrayAdapter constructor, so clearing and refilling
     * it in swapFolderList changes what the adapter shows without replacing it.
     */
    private List<Folder> folderList;

    /**
     * Holds a serial number, not a position, so the mark stays on the same folder across a reload
     * as long as that folder is still listed.
     */
    private int selectedFolderSN = -1;

    private int FOLDER_DEPTH_PADDING = 0;

    private int FOLDER_BASE_PADDING = 0;

    public FolderPickerListAdapter(Context context, int textViewResourceId, int defaultFolderSN,
            List<Folder> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.folderList = objects;
        this.selectedFolderSN = defaultFolderSN;

        // Pixel sizes used by getView to indent each row by its depth.
        this.FOLDER_DEPTH_PADDING = context.getResources().getDimensionPixelSize(R.dimen.mail_folder_depth_padding);
        this.FOLDER_BASE_PADDING = context.getResources().getDimensionPixelSize(R.dimen.mail_folder_base_padding);
    }

    /**
     * Copies into the existing list, resets the selection, then redraws every row.
     */
    public void swapFolderList(List<Folder> folderList, int selectedFolderSN) {
        this.folderList.clear();
        this.folderList.addAll(folderList);
        this.selectedFolderSN = selectedFolderSN;
        notifyDataSetChanged();
    }

    public void selectFolder(int position) {
        final Folder folder = getItem(position);
        this.selectedFolderSN = folder.getFolderSN();
        notifyDataSetChanged();
    }

    public boolean isOtherFolderSelected(int folderSN) {
        return folderSN != selectedFolderSN;
    }

    public int getSelectedFolderSN() {
        return this.selectedFolderSN;
    }

    /**
     * Falls back to SYSTEM when no listed folder matches, for example before the list loads or
     * when the selection is -1.
     */
    public FolderType getSelectedFolderType() {
        for (Folder folder : folderList) {
            if (folder.getFolderSN() == this.selectedFolderSN) {
                return folder.getFolderType();
            }
        }
        return FolderType.SYSTEM;
    }

    /**
     * Returns null when no listed folder has the selected serial number.
     */
    public Folder getSelectedFolder() {
        for (Folder folder : folderList) {
            if (folder.getFolderSN() == this.selectedFolderSN) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Group-header rows return false, so the list view ignores taps on them and they never reach
     * onItemClick.
     */
    @Override
    public boolean isEnabled(int position) {
        Folder folder = getItem(position);
        return !FolderUtils.isMyGroupFolderFolder(folder.getFolderSN());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder in its tag, and a new row gets a fresh holder; the tag
        // is set again on every pass.
        View localView = convertView;

        final Folder folder = getItem(position);

        FolderPickerItemHolder itemHolder;
        if (localView == null) {
            localView = View.inflate(context, R.layout.folder_picker_list_item_layout, null);
            itemHolder = new FolderPickerItemHolder(localView);
        } else {
            itemHolder = (FolderPickerItemHolder) localView.getTag();
        }

        localView.setTag(itemHolder);

        if (FolderUtils.isMyGroupFolderFolder(folder.getFolderSN())) {
            itemHolder.folderCategoryContainer.setVisibility(View.VISIBLE);
            itemHolder.folderInfoContainer.setVisibility(View.GONE);
        } else {
            itemHolder.folderCategoryContainer.setVisibility(View.GONE);
            itemHolder.folderInfoContainer.setVisibility(View.VISIBLE);

            itemHolder.folderNameView.setText(folder.getFolderName());

            // The indent grows with depth, for example base + 2 * depth padding at depth 2; the
            // other three paddings are kept.
            int paddingLeft = FOLDER_BASE_PADDING + (folder.getFolderDepth() * FOLDER_DEPTH_PADDING);
            itemHolder.folderNameView.setPadding(paddingLeft, itemHolder.folderNameView.getPaddingTop(),
                    itemHolder.folderNameView.getPaddingRight(), itemHolder.folderNameView.getPaddingBottom());

            // Bold is set for top-level folders and cleared otherwise, because a recycled row may
            // still carry the flag. The colour is reset in both branches so that a recycled row
            // loses the selected colour, which the check below applies again when needed.
            if (folder.getFolderDepth() == 0) {
                itemHolder.folderNameView.setPaintFlags(itemHolder.folderNameView.getPaintFlags()
                        | Paint.FAKE_BOLD_TEXT_FLAG);
                itemHolder.folderNameView.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            } else {
                itemHolder.folderNameView.setPaintFlags(itemHolder.folderNameView.getPaintFlags()
                        & ~Paint.FAKE_BOLD_TEXT_FLAG);
                itemHolder.folderNameView.setTextColor(getContext().getResources().getColor(R.color.gray_33));
            }

            // Only the row whose serial number matches the selection shows the mark and the
            // highlight colour.
            if (folder.getFolderSN() == selectedFolderSN) {
                itemHolder.folderPickerSelectedMark.setVisibility(View.VISIBLE);
                itemHolder.folderNameView.setTextColor(getContext().getResources().getColor(R.color.list_sent_ToMe));
            } else {
                itemHolder.folderPickerSelectedMark.setVisibility(View.GONE);
            }
        }
        return localView;
    }

    static class FolderPickerItemHolder {
        private View folderInfoContainer;

        private TextView folderNameView;

        private ImageView folderPickerSelectedMark;

        private View folderCategoryContainer;

        public FolderPickerItemHolder(View container) {
            folderInfoContainer = container.findViewById(R.id.folderInfoContainer);
            folderNameView = (TextView) container.findViewById(R.id.folderPickerItemView);
            folderPickerSelectedMark = (ImageView) container.findViewById(R.id.folderPickerSelectedMark);
            folderCategoryContainer = container.findViewById(R.id.folderCategoryContainer);
        }
    }
}
