/*
 * Kinds of items a picker can offer: folders, gallery, gallery folders, files.
 */
package com.nhn.pwe.android.mail.core.activity;

public enum CommonPickerType {
    TYPE_FOLDER, TYPE_GALLERY, TYPE_GALLERY_FOLDER, TYPE_FILE
}
