/*
 * Keys and values shared by the picker's caller and screen: Request holds the argument keys and
 * the confirm-dialog types, and Response holds the key for the chosen folder's serial number.
 * buildRequestData puts only the starting folder into an Intent extra.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

import android.content.Intent;

public class FolderPickerScheme {
    public interface Request {
        String KEY_DEFAULT_FOLDERSN = "keyDefaultFolderSN";

        String KEY_SHOW_SENT_FOLDER = "keyShowSentFolder";

        String KEY_CONFIRM_DIALOG_TYPE = "keyConfirmDialogType";

        int VALUE_CONFIRM_DIALOG_TYPE_NONE = 1;

        int VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY = 2;
    }

    public interface Response {
        String KEY_SELECTED_FOLDERSN = "keySelectedFolderSN";
    }

    public static Intent buildRequestData(int defaultFolderSN) {
        Intent i = new Intent();
        i.putExtra(Request.KEY_DEFAULT_FOLDERSN, defaultFolderSN);

        return i;
    }
}
