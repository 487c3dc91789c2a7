/*
 * Shows a list of mail folders, lets the user pick one and returns the picked folder's serial
 * number as the picker result. onViewCreated reads the request arguments, attaches an empty
 * adapter and posts a LoadFolderListEvent; the presenter replies through onFolderListLoaded, which
 * fills the adapter. Tapping a row selects it and refreshes the options menu, which offers the
 * move action only when the selection differs from the starting folder. The move action may first
 * ask for confirmation, then sets result 0 with the chosen serial number and finishes; back sets
 * result -1 and finishes.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.FolderType;

import java.util.ArrayList;
import java.util.List;

public class FolderPickerContainer extends BaseContainer implements FolderPickerContainerInterface,
        AdapterView.OnItemClickListener {
    private ListView folderListView;

    private FolderPickerListAdapter folderListAdapter;

    private int confirmDialogType;

    private StatsService statsService;

    public FolderPickerContainer() {
        super();

        statsService = CommonServiceProvider.getStatsService();
    }

    /**
     * Packs the request under the FolderPickerScheme.Request keys. The shorter overloads default
     * the dialog type to NONE, and the one-argument form starts from folder -1, so no row is
     * marked until a tap unless a folder has that number.
     */
    public static Bundle makeArguments(int defaultFolderSN, boolean showSentFolder, int confirmDialogType) {
        Bundle args = new Bundle();
        args.putInt(FolderPickerScheme.Request.KEY_DEFAULT_FOLDERSN, defaultFolderSN);
        args.putBoolean(FolderPickerScheme.Request.KEY_SHOW_SENT_FOLDER, showSentFolder);
        args.putInt(FolderPickerScheme.Request.KEY_CONFIRM_DIALOG_TYPE, confirmDialogType);

        return args;
    }

    public static Bundle makeArguments(int defaultFolderSN, boolean showSentFolder) {
        return makeArguments(defaultFolderSN, showSentFolder, FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_NONE);
    }

    public static Bundle makeArguments(boolean showSentFolder) {
        return makeArguments(-1, showSentFolder, FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_NONE);
    }

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflater.inflate(R.layout.folder_picker_fragment_layout, contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // A missing folder or dialog-type key reads as 0 and a missing sent flag as false. The
        // adapter starts empty and is filled later in onFolderListLoaded.
        final int currentFolderSN = getArguments().getInt(FolderPickerScheme.Request.KEY_DEFAULT_FOLDERSN);
        final boolean showSentFolder = getArguments().getBoolean(FolderPickerScheme.Request.KEY_SHOW_SENT_FOLDER, false);
        confirmDialogType = getArguments().getInt(FolderPickerScheme.Request.KEY_CONFIRM_DIALOG_TYPE);
        folderListView = (ListView) findViewById(R.id.folderPickerListView);
        folderListAdapter = new FolderPickerListAdapter(getActivityContext(), 0, currentFolderSN,
                new ArrayList<Folder>());
        folderListView.setAdapter(folderListAdapter);
        folderListView.setOnItemClickListener(this);

        // The presenter handles this event in its subscribed loadFolderList and answers through
        // onFolderListLoaded.
        postEvent(new FolderPickerEvent.LoadFolderListEvent(showSentFolder));
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        // Picker-style bar: back arrow, locked title and fake action mode. onViewDestroying
        // reverses the lock and the fake action mode.
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        getActionBar().setTitle(getResources().getString(R.string.mailbox_move_box_picker_title_name), 0);
        getActionBar().lockedTitleMode(true);
        getActionBar().startFakeActionMode();
        getActionBar().setNotReadCountMode(true);
    }

    @Override
    public void onViewDestroying() {
        // Skipped when no action bar is present at teardown.
        if (getActionBar() != null) {
            getActionBar().lockedTitleMode(false);
            getActionBar().finishFakeActionMode();
        }
        super.onViewDestroying();
    }

    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionMenu(menu, inflater);
        inflater.inflate(R.menu.folder_picker_menu, menu);
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);
        final int currentFolderSN = getArguments().getInt(FolderPickerScheme.Request.KEY_DEFAULT_FOLDERSN);
        // Example: starting at folder 5, tapping folder 7 shows the move item and tapping folder 5
        // again hides it. onItemClick calls invalidateOptionsMenu, so this check runs after every
        // tap.
        if (folderListAdapter != null && folderListAdapter.getSelectedFolderSN() != currentFolderSN) {
            menu.findItem(R.id.actionMoveOnMoreMenu).setVisible(true);
        } else {
            menu.findItem(R.id.actionMoveOnMoreMenu).setVisible(false);
        }
    }

    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.actionMoveOnMoreMenu:
                // The result is set only on confirmation, or at once when no dialog is required.
                showConfirmDialogIfNeed();
                statsService.sendNclicks("mov.move");

                handled = true;
                break;
            default:
                handled = super.onOptionItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onFolderListLoaded(List<Folder> folderList) {
        // The starting folder is passed again, so every list load resets the selection to it.
        final int currentFolderSN = getArguments().getInt(FolderPickerScheme.Request.KEY_DEFAULT_FOLDERSN);

        folderListAdapter.swapFolderList(folderList, currentFolderSN);
    }

    @Override
    public boolean onBackPressed() {
        // -1 marks a cancelled pick, while callFolderSelectedCallback uses 0. Returning true
        // consumes the back press.
        setCommonPickerResult(-1, new Intent());
        finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection comes before invalidateOptionsMenu so that onPrepareOptionMenu compares the
        // new serial number. The stats label checks inbox, spam and trash before user folders; any
        // other folder kind sends no label.
        folderListAdapter.selectFolder(position);
        invalidateOptionsMenu();

        final int folderSN = folderListAdapter.getSelectedFolderSN();
        if (FolderUtils.isInboxFolder(folderSN)) {
            statsService.sendNclicks("mov.inbox");
        } else if (FolderUtils.isSpamFolder(folderSN)) {
            statsService.sendNclicks("mov.spam");
        } else if (FolderUtils.isTrashFolder(folderSN)) {
            statsService.sendNclicks("mov.trash");
        } else if (folderListAdapter.getSelectedFolderType() == FolderType.USER) {
            statsService.sendNclicks("mov.mybox");
        }
    }

    private void showConfirmDialogIfNeed() {
        // With MOVE_CONTINUALLY the result is delivered only from the positive button, and cancel
        // just closes the dialog. Any other type delivers it at once.
        if (confirmDialogType == FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY) {
            final Folder folder = folderListAdapter.getSelectedFolder();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
            builder.setTitle(R.string.continuous_message_title);
            builder.setMessage(getString(R.string.continuous_message_android, folder.getFolderName()));
            builder.setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callFolderSelectedCallback();
                }
            });
            builder.setNegativeButton(R.string.popup_cancel, null);
            builder.create().show();
        } else {
            callFolderSelectedCallback();
        }
    }

    private void callFolderSelectedCallback() {
        final Folder folder = folderListAdapter.getSelectedFolder();
        final int currentFolderSN = getArguments().getInt(FolderPickerScheme.Request.KEY_DEFAULT_FOLDERSN);

        // Picking the starting folder does nothing: no result is set and the screen stays open.
        if (folder.getFolderSN() != currentFolderSN) {
            Intent responseData = new Intent();
            responseData.putExtra(FolderPickerScheme.Response.KEY_SELECTED_FOLDERSN, folder.getFolderSN());
            setCommonPickerResult(0, responseData);
            finish();
        }
    }
}
