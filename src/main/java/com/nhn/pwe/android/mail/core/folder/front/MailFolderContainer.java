/*
 * Runs the folder drawer: the account's name and address above a folder list, plus buttons to add
 * a folder, open the read-status list and open settings. Data comes in through onFolderListLoaded
 * and onProfileChanged. User actions go out as posted events (folder change, delete, clean, add,
 * open screens), and the container does no folder work itself. onViewCreated must run before those
 * callbacks, because it builds the adapter and finds the profile views they use. The adapter keeps
 * the selected folder SN, starting from the folder passed to makeArguments, and highlights that
 * row.
 */
package com.nhn.pwe.android.mail.core.folder.front;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.FolderType;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailFolderContainer extends BaseContainer implements MailFolderContainerInterface,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Bundle key of the folder selected when the list first shows; makeArguments writes it and
     * onViewCreated reads it.
     */
    private static final String KEY_DEFAULT_FOLDER = "keyDefaultFolder";

    private TextView profileNameView;

    private TextView profileEmailView;

    private MailFolderListAdapter folderListAdapter;

    /**
     * A null folder is allowed and makes the starting selection FolderUtils.FOLDER_UNDEFINED.
     */
    public static Bundle makeArguments(Folder defaultFolder) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_DEFAULT_FOLDER, defaultFolder);
        return args;
    }

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        // The two-argument inflate attaches the layout to contentViewContainer and returns that
        // container, not the layout's own root view.
        return inflater.inflate(R.layout.mail_folder_fragment_layout, contentViewContainer);
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // getArguments() is read without a null check, so the container has to be created with the
        // bundle from makeArguments.
        Folder defaultFolder = getArguments().getParcelable(KEY_DEFAULT_FOLDER);
        profileNameView = (TextView) findViewById(R.id.mailFolderProfileNameText);
        profileEmailView = (TextView) findViewById(R.id.mailFolderProfileEmailText);

        ListView folderListView = (ListView) findViewById(R.id.mailFolderListView);
        // The adapter starts empty; its rows arrive only through onFolderListLoaded.
        folderListAdapter = new MailFolderListAdapter(getActivityContext(),
                defaultFolder == null ? FolderUtils.FOLDER_UNDEFINED : defaultFolder.getFolderSN());
        folderListView.setAdapter(folderListAdapter);
        folderListView.setOnItemClickListener(this);
        folderListView.setOnItemLongClickListener(this);

        // All three buttons share onClick, which tells them apart by view id.
        findViewById(R.id.mailFolderAddButton).setOnClickListener(this);
        findViewById(R.id.mailFolderReceiptButton).setOnClickListener(this);
        findViewById(R.id.mailFolderSettingButton).setOnClickListener(this);
    }

    @Override
    public void onFolderListLoaded(List<Folder> folderList) {
        // Replaces every row at once; this needs onViewCreated to have built the adapter first.
        folderListAdapter.swapFolderList(folderList);
    }

    @Override
    public void onFolderChangeFailed() {
        // Gives only a short toast; the list itself is not touched.
        showToast(R.string.mail_common_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public void onProfileChanged(Account account) {
        if (account != null) {
            // Shows the chosen sender name when it is set and not empty, otherwise the user name;
            // a null account leaves both views as they were.
            profileNameView.setText(StringUtils.defaultIfEmpty(account.getSelectedFromName(), account.getUserName()));
            profileEmailView.setText(account.getPrimaryEmail());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is highlighted locally first. The ActiveFolderChangedEvent then tells the rest
        // of the app, and the drawer closes.
        Folder folder = folderListAdapter.getItem(position);
        folderListAdapter.selectFolder(folder.getFolderSN());
        postEvent(new MailFolderEvent.ActiveFolderChangedEvent(folder));
        closeFolderDrawer();
    }

    /**
     * A user folder can be deleted, and any real folder emptied.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Folder folder = folderListAdapter.getItem(position);
        // Virtual folders get no menu; returning false leaves the long press unhandled, so no
        // dialog opens.
        if (FolderUtils.isVirtualFolder(folder.getFolderSN())) {
            return false;
        }

        // actions and actionNames are filled side by side, so the dialog's item index picks the
        // matching event. For a user folder index 0 is delete and 1 is empty; for other folders
        // index 0 is empty.
        final List<Object> actions = new ArrayList<Object>();
        List<String> actionNames = new ArrayList<String>();
        if (folder.getFolderType() == FolderType.USER) {
            actions.add(new MailFolderEvent.DeleteFolderEvent(folder.getFolderSN()));
            actionNames.add(getString(R.string.mailbox_delete_folder));
        }
        actions.add(new MailFolderEvent.CleanFolderEvent(folder.getFolderSN()));
        actionNames.add(getString(R.string.mailbox_empty_folder));

        new AlertDialog.Builder(getActivityContext())
                .setTitle(folder.getFolderName())
                .setItems(actionNames.toArray(new String[actionNames.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts the event that matches the picked item; an item list dialog
                        // dismisses itself after a pick.
                        postEvent(actions.get(which));
                    }
                })
                .setNegativeButton(R.string.popup_cancel, null)
                .show();
        // Returning true marks the long press as consumed, so onItemClick does not also fire for
        // it.
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The drawer closes after the read-status or setting screen is opened, but not for the add
        // button, whose dialog opens over the drawer.
        if (viewId == R.id.mailFolderAddButton) {
            showAddFolderDialog();
        } else if (viewId == R.id.mailFolderReceiptButton) {
            postEvent(new FragmentsEvent.OpenReadStatusListFragmentEvent(null));
            closeFolderDrawer();
        } else if (viewId == R.id.mailFolderSettingButton) {
            // The second argument passes on UIUtils.isWideScreen for the current resources.
            postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_MAIN,
                    UIUtils.isWideScreen(getResources())));
            closeFolderDrawer();
        }
    }

    /**
     * Asks for a new folder name in a one-line field. The name is trimmed and a blank one is
     * dropped with no message; for example "  Work " is sent as "Work".
     */
    private void showAddFolderDialog() {
        final EditText folderNameView = new EditText(getActivityContext());
        folderNameView.setSingleLine(true);
        folderNameView.setHint(R.string.mailbox_add_folder_hint);

        new AlertDialog.Builder(getActivityContext())
                .setTitle(R.string.mailbox_add_folder)
                .setView(folderNameView)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String folderName = folderNameView.getText().toString().trim();
                        if (!folderName.isEmpty()) {
                            postEvent(new MailFolderEvent.AddFolderEvent(folderName));
                        }
                    }
                })
                .setNegativeButton(R.string.popup_cancel, null)
                .show();
    }

    /**
     * Folder rows with icon, name indented by depth and unread count. The group folder is only a
     * heading and cannot be picked.
     */
    private static class MailFolderListAdapter extends ArrayAdapter<Folder> {
        /**
         * Extra left padding, in pixels, for each level of folder depth.
         */
        private final int depthPadding;

        /**
         * Left padding, in pixels, of a top-level folder name.
         */
        private final int basePadding;

        /**
         * SN of the highlighted row; it may match no row at all, as with FOLDER_UNDEFINED.
         */
        private int selectedFolderSN;

        MailFolderListAdapter(Context context, int selectedFolderSN) {
            // Resource id 0 is passed because getView inflates its own row layout. The backing
            // list is a new mutable ArrayList, so clear and addAll can change it.
            super(context, 0, new ArrayList<Folder>());
            this.selectedFolderSN = selectedFolderSN;
            this.depthPadding = context.getResources().getDimensionPixelSize(R.dimen.mail_folder_depth_padding);
            this.basePadding = context.getResources().getDimensionPixelSize(R.dimen.mail_folder_base_padding);
        }

        void swapFolderList(List<Folder> folderList) {
            // Notification is turned off so that clear and addAll do not each redraw the list. The
            // single notifyDataSetChanged afterwards redraws once and also turns automatic
            // notification back on.
            setNotifyOnChange(false);
            clear();
            addAll(folderList);
            notifyDataSetChanged();
        }

        void selectFolder(int folderSN) {
            selectedFolderSN = folderSN;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            // The group folder row is disabled, so tapping it does not count as an item click.
            return !FolderUtils.isMyGroupFolderFolder(getItem(position).getFolderSN());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Rows are recycled, so each property below is set in both branches; otherwise a row
            // would keep an earlier folder's icon, bold style or count.
            if (itemView == null) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.mail_folder_list_item_layout, parent, false);
            }

            Folder folder = getItem(position);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.mailFolderItemIcon);
            TextView nameView = (TextView) itemView.findViewById(R.id.mailFolderItemNameText);
            TextView unreadCountView = (TextView) itemView.findViewById(R.id.mailFolderItemUnreadCountText);

            // getFolderImageId returns -1 when there is no icon; the group folder row never shows
            // one either.
            int iconResId = FolderUtils.getFolderImageId(folder.getFolderSN(), folder.isDomain());
            if (iconResId == -1 || FolderUtils.isMyGroupFolderFolder(folder.getFolderSN())) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconResId);
            }

            nameView.setText(folder.getFolderName());
            // The indent grows with depth. For example, with basePadding 16 and depthPadding 12,
            // depth 2 gives 16 + 2 × 12 = 40 pixels. The other paddings are kept as they are.
            nameView.setPadding(basePadding + folder.getFolderDepth() * depthPadding, nameView.getPaddingTop(),
                    nameView.getPaddingRight(), nameView.getPaddingBottom());
            // Top-level names are drawn in fake bold by setting the paint flag; deeper names have
            // the flag cleared.
            if (folder.getFolderDepth() == 0) {
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            } else {
                nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
            }

            // Selection compares SNs, not positions, so the highlight stays with the folder when
            // the list is reloaded.
            boolean selected = folder.getFolderSN() == selectedFolderSN;
            itemView.setSelected(selected);
            nameView.setTextColor(getContext().getResources().getColor(selected ? R.color.list_sent_ToMe : R.color.gray_33));

            // The unread count shows only when it is above zero, and never on the group folder
            // heading.
            if (folder.getUnreadCount() > 0 && !FolderUtils.isMyGroupFolderFolder(folder.getFolderSN())) {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText(Integer.toString(folder.getUnreadCount()));
            } else {
                unreadCountView.setVisibility(View.GONE);
            }
            return itemView;
        }
    }
}
