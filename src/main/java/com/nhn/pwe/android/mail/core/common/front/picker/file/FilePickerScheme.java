/*
 * Defines the argument contract of the picker. FilePickerArgumentBuilder writes a Bundle under the
 * Request keys, and FilePickerContainer and FilePickerPresenter read it back. FilePickerType
 * travels as an int id and is turned back into the enum with ofId. Response names the result
 * extras; the container writes KEY_SELECTED_SINGLE_PATH.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.R;

public class FilePickerScheme {

    /**
     * build always writes all five keys, so the readers' containsKey checks pass for bundles made
     * here.
     */
    public static class FilePickerArgumentBuilder {
        private FilePickerScheme.FilePickerType filePickerType = FilePickerType.TYPE_FILE;
        private Integer titleResId = R.string.safe_string;
        private boolean multiSelection = false;
        private CountDisplayable countDisplayable = new CountDisplayable();

        /**
         * An empty path makes the presenter open the storage root.
         */
        private String defaultOpenPath = "";

        public static FilePickerArgumentBuilder create() {
            return new FilePickerArgumentBuilder();
        }

        public FilePickerArgumentBuilder setType(FilePickerType filePickerType) {
            this.filePickerType = filePickerType;
            return this;
        }

        public FilePickerArgumentBuilder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public FilePickerArgumentBuilder setMultiSelection(boolean multiSelection) {
            this.multiSelection = multiSelection;
            return this;
        }

        public FilePickerArgumentBuilder setCountDisplayable(CountDisplayable countDisplayable) {
            this.countDisplayable = countDisplayable;
            return this;
        }

        public FilePickerArgumentBuilder setDefaultOpenPath(String defaultOpenPath) {
            this.defaultOpenPath = defaultOpenPath;
            return this;
        }

        public Bundle build() {
            final Bundle arguments = new Bundle();
            // The enum is stored by its id, which ofId converts back.
            arguments.putInt(Request.KEY_PICKER_TYPE, filePickerType.getId());
            arguments.putInt(Request.KEY_PICKER_TITLE_RESOURCE_ID, titleResId);
            arguments.putBoolean(Request.KEY_PICKER_SUPPORT_MULTI_SELECTION, multiSelection);
            arguments.putParcelable(Request.KEY_PICKER_COUNT_DISPLAYABLE, countDisplayable);
            arguments.putString(Request.KEY_PICKER_DEFAULT_OPEN_PATH, defaultOpenPath);
            return arguments;
        }
    }

    public enum FilePickerType {
        TYPE_FILE(1) ,
        TYPE_DIRECTORY(2) ;

        private final int id;

        private FilePickerType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Scans values for a matching id. For example, ofId(2) gives TYPE_DIRECTORY, and an id
         * with no match gives null.
         */
        public static FilePickerType ofId(int id) {
            for (FilePickerType filePickerType : FilePickerType.values()) {
                if (filePickerType.getId() == id) {
                    return filePickerType;
                }
            }
            return null;
        }
    }

    public interface Request {

        String KEY_PICKER_TYPE = "keyPickerType";

        String KEY_PICKER_TITLE_RESOURCE_ID = "keyTitleResId";

        String KEY_PICKER_SUPPORT_MULTI_SELECTION = "keySupportMultiSelection";

        String KEY_PICKER_COUNT_DISPLAYABLE = "keyCountDisplayable";
        
        String KEY_PICKER_DEFAULT_OPEN_PATH = "keyDefaultOpenPath";
    }

    public interface Response {

        String KEY_SELECTED_SINGLE_PATH = "keySelectedSinglePath";

        String KEY_SELECTED_MULTIPLE_PATH = "keySelectedMultiplePath";

        String KEY_MULTIPLE_RESULT = "keyMultipleResult";
    }

}
