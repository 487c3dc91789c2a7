/*
 * Builds the picker's breadcrumb path as a horizontal row of inflated segment views, one per
 * FileItem from root to the current folder. swapFilePathList stores the list, resizes the
 * container's children to match and rebinds them all. Every segment except the last is clickable
 * and shows an arrow, and a click passes the segment's FileItem to OnFilePathSelectedListener.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;

import java.util.ArrayList;
import java.util.List;

public class FilePathViewAdapter implements View.OnClickListener {

    private Context context;
    private LinearLayout containerView;
    private HorizontalScrollView containerScrollerView;
    private List<FileItem> filePathList = new ArrayList<FileItem>();

    private OnFilePathSelectedListener listener;

    public FilePathViewAdapter(Context context, HorizontalScrollView containerScrollerView, LinearLayout containerView) {
        this.context = context;
        this.containerScrollerView = containerScrollerView;
        this.containerView = containerView;
    }

    /**
     * The list reference is stored as given, not copied.
     */
    public void swapFilePathList(List<FileItem> filePathList) {
        boolean needScroll = false;
        // A longer list means a deeper folder was opened. Only then is the row scrolled to its
        // right end, so the new last segment is visible.
        if (this.filePathList.size() < filePathList.size()) {
            needScroll = true;
        }
        this.filePathList = filePathList;
        notifyDataSetChanged();

        if (needScroll) {
            // The scroll is posted 100 ms later so it runs after the added segment views have been
            // laid out.
            containerScrollerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    containerScrollerView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);
        }
    }

    /**
     * Children are first added or removed to match the list size, then each is bound to the item
     * at the same index. For [root, Download, mail], three views are bound and only "mail" is
     * treated as the last segment.
     */
    private void notifyDataSetChanged() {
        adjustChildViewCount(filePathList);

        int childViewCount = containerView.getChildCount();
        for (int viewIndex = 0;viewIndex < childViewCount;viewIndex++) {
            View childView = containerView.getChildAt(viewIndex);
            boolean lastPath = ((viewIndex + 1) == childViewCount);
            bindPathSegmentView(childView, filePathList.get(viewIndex), lastPath);
        }
    }

    private void adjustChildViewCount(List<FileItem> filePathList) {
        int childViewCount = containerView.getChildCount();
        int filePathItemCount = filePathList.size();
        if (childViewCount > filePathItemCount) {
            // Views are removed from the end backwards, so lower indices stay valid and the views
            // that remain are the ones reused for the new list.
            for (int viewIndex = childViewCount - 1;viewIndex >= filePathItemCount;viewIndex--) {
                containerView.removeViewAt(viewIndex);
            }
        } else if (childViewCount < filePathItemCount) {
            for (int viewIndex = childViewCount;viewIndex < filePathItemCount;viewIndex++) {
                View pathSegmentView = createPathSegmentView();
                containerView.addView(pathSegmentView);
            }
        }
    }

    private View createPathSegmentView() {
        return View.inflate(context, R.layout.file_picker_path_item_layout, null);
    }

    /**
     * The root item shows the string resource for the root folder name, and other items show their
     * File name.
     */
    private void bindPathSegmentView(View pathViewContainer, FileItem fileItem, boolean lastPath) {
        TextView nameView = (TextView) pathViewContainer.findViewById(R.id.pathNameView);
        ImageView arrowView = (ImageView) pathViewContainer.findViewById(R.id.pathArrowView);

        if (fileItem.isRoot()) {
            nameView.setText(R.string.file_picker_root_folder_name);
        } else {
            nameView.setText(fileItem.getFile().getName());
        }
        nameView.setBackgroundResource(R.drawable.file_picker_path_item_selector);
        nameView.setTextColor(context.getResources().getColor(lastPath ? R.color.addressMoreNormal : R.color.gray_33));
        // The last segment is the folder now open. It gets the other text color, takes no focus or
        // clicks, and hides its arrow, which the earlier segments show.
        nameView.setFocusable(!lastPath);
        nameView.setClickable(!lastPath);
        // The FileItem is stored as the tag so onClick can find which segment was tapped.
        nameView.setTag(fileItem);
        nameView.setOnClickListener(this);

        arrowView.setVisibility(lastPath ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A view without a FileItem tag, or no registered listener, makes the click a no-op.
        FileItem fileItem = (FileItem) v.getTag();
        if (fileItem != null && listener != null) {
            listener.onFilePathSelected(fileItem);
        }
    }

    public void setOnFilePathSelectedListener(OnFilePathSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilePathSelectedListener {
        void onFilePathSelected(FileItem fileItem);
    }
}
