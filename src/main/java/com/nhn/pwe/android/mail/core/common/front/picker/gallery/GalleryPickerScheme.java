/*
 * Defines the gallery picker's request and response contract: buildRequestData returns an empty
 * Intent with no extras, and Response names the result key.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.content.Intent;

public class GalleryPickerScheme {
    public static Intent buildRequestData() {
        Intent galleryPickerIntent = new Intent();
        return galleryPickerIntent;
    }

    public interface Request {

    }

    public interface Response {
        public static final String KEY_SELECTED_MEDIA_PATH_LIST = "keySelectedMediaPathList";
    }
}
