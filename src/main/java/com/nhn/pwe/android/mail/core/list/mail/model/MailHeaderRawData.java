/*
 * Header-level mail data that adds a preview and an HTML body to MailRawData's fields and appends
 * them to the ContentValues the parent builds, writing both on insert but only the preview on
 * update.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class MailHeaderRawData extends MailRawData {
        @SerializedName("preview")
        private String preview = "";

        @SerializedName("body")
        private String htmlBody = "";

        public String getPreview() {
                return preview;
        }

        public void setPreview(String preview) {
                this.preview = preview;
        }

        public String getBody() {
                return htmlBody;
        }

        public void setBody(String htmlBody) {
                this.htmlBody = htmlBody;
        }

        @Override public ContentValues getContentValuesForInsert() {
                ContentValues cv = super.getContentValuesForInsert();

                // Insert always writes htmlbody as well, as "" when no body was parsed.
                cv.put("preview", preview);
                cv.put("htmlbody", htmlBody);

                return cv;
        }

        @Override public ContentValues getContentValuesForUpdate(boolean includeThreadFolderSN,
                boolean includeThreadCount, boolean includeReadStatus) {
                ContentValues cv = super.getContentValuesForUpdate(includeThreadFolderSN, includeThreadCount, includeReadStatus);

                // Only preview is added here, so updating from header data leaves any stored
                // htmlbody untouched.
                cv.put("preview", preview);

                return cv;
        }
    }
