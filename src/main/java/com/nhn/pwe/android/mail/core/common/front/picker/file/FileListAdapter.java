/*
 * ArrayAdapter of FileItem rows, each showing the item's icon and name. The constructor's list is
 * shared with ArrayAdapter and also kept in fileList, so swapFileList replaces its contents in
 * place before notifying. Row views are recycled, with a FileItemViewHolder kept in each row's
 * tag.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileItem> {
    private List<FileItem> fileList = new ArrayList<FileItem>();
    private Context context;

    public FileListAdapter(Context context, int resource, List<FileItem> objects) {
        super(context, resource, objects);
        this.context = context;
        // This is the same list object the superclass reads, so clearing and refilling it here
        // changes what getItem and getCount return.
        this.fileList = objects;
    }

    public void swapFileList(List<FileItem> fileList) {
        this.fileList.clear();
        this.fileList.addAll(fileList);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FileItemViewHolder itemViewHolder;

        View localView = convertView;
        FileItem item = getItem(position);

        // A new row gets a holder built once from its child views. A recycled row reuses the
        // holder stored in its tag, which setTag keeps attached either way.
        if (localView == null) {
            localView = View.inflate(context, R.layout.file_picker_list_item_layout, null);
            itemViewHolder = new FileItemViewHolder(localView);
        } else {
            itemViewHolder = (FileItemViewHolder) localView.getTag();
        }

        localView.setTag(itemViewHolder);

        itemViewHolder.fileIconView.setImageResource(item.getIconResId());
        itemViewHolder.fileNameView.setText(item.getName());

        return localView;
    }

    static class FileItemViewHolder {
        private ImageView fileIconView;
        private TextView fileNameView;

        public FileItemViewHolder(View containerView) {
            fileIconView = (ImageView) containerView.findViewById(R.id.fileIconView);
            fileNameView = (TextView) containerView.findViewById(R.id.fileNameView);
        }
    }
}
