/*
 * Holds a mail's full content as parsed by Gson (preview, HTML body and message ID) on top of the
 * fields MailRawData carries, and turns it into ContentValues for inserting or updating a stored
 * mail. The longer insert and update variants first build the shorter form and then add the
 * hideImage and replyTo columns. The update path starts from the parent's columns, drops status,
 * fromVip and firstLocatedTime, and stores recipient lists as JSON strings written with the shared
 * Gson instance.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import org.apache.commons.lang3.StringUtils;

public class MailBodyRawData extends MailRawData {
        @SerializedName("preview")
        private String preview = "";

        /**
         * The JSON key "body" fills htmlBody, which is written to the "htmlbody" column; the
         * empty-string default means a fresh instance writes "" rather than null.
         */
        @SerializedName("body")
        private String htmlBody = "";
        
        @SerializedName("messageId")
        private String messageId = "";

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

        public String getMessageId() {
                return messageId;
        }

        public void setMessageId(String messageId) {
                this.messageId = messageId;
        }

        public ContentValues getContentValuesForInsert(boolean isHideImage, String replyToAddress) {
                ContentValues cv = getContentValuesForInsert();

                // The flag is stored as an integer, for example true becomes 1 and false becomes
                // 0.
                cv.put("hideImage", isHideImage ? 1 : 0);

                // On insert, replyTo is written even when the address is null or empty, unlike the
                // update variant, which skips an empty address.
                cv.put("replyTo", replyToAddress);

                return cv;
        }

        @Override public ContentValues getContentValuesForInsert() {
                ContentValues cv = super.getContentValuesForInsert();

                cv.put("preview", preview);
                cv.put("htmlbody", htmlBody);
                cv.put("messageId", messageId);

                return cv;
        }

        public ContentValues getContentValuesForUpdate(boolean includeThreadFolderSN, boolean includeThreadCount,
                                                boolean includeReadStatus, boolean isHideImage, String reployToAddress) {
                ContentValues cv = getContentValuesForUpdate(includeThreadFolderSN, includeThreadCount, includeReadStatus);

                cv.put("hideImage", isHideImage ? 1 : 0);
                // A null or empty address leaves replyTo out of the values, so an update keeps
                // whatever reply-to address is already stored.
                if (StringUtils.isNotEmpty(reployToAddress)) {
                    cv.put("replyTo", reployToAddress);
                }

                return cv;
        }

        @Override
        public ContentValues getContentValuesForUpdate(boolean includeThreadFolderSN, boolean includeThreadCount,
                                                boolean includeReadStatus) {
            Gson gson = ServiceToolsProvider.getGson();

            ContentValues cv = super.getContentValuesForUpdate(includeThreadFolderSN, includeThreadCount, includeReadStatus);

            // These keys come from the parent and are removed so that updating from body data does
            // not overwrite the stored status, VIP flag or first-located time.
            if (cv.containsKey("status")) cv.remove("status");
            if (cv.containsKey("fromVip")) cv.remove("fromVip");
            if (cv.containsKey("firstLocatedTime")) cv.remove("firstLocatedTime");

            // The update writes htmlbody but not preview, while MailHeaderRawData's update writes
            // preview but not htmlbody.
            cv.put("htmlbody", htmlBody);

            // Each recipient list is serialized to a JSON string; a null list leaves its column
            // out, so the stored value is kept instead of being cleared.
            if (getToList() != null) {
                cv.put("toList", gson.toJson(getToList()));
            }
            if (getCcList() != null) {
                cv.put("ccList", gson.toJson(getCcList()));
            }
            if (getBccList() != null) {
                cv.put("bccList", gson.toJson(getBccList()));
            }
            cv.put("messageId", messageId);
            cv.put("fullySynced", getFullSynced());
            return cv;
        }
    }
