/*
 * Holds account and feature settings that Gson fills from a JSON response, and exposes them
 * through getters that turn raw wire values into usable ones. Flags sent as "Y"/"N" or "true" text
 * become booleans. Missing values fall back to false, 0 or an empty string. The nested FromName
 * and IdomainInfos lists are flattened into string lists with empty or dormant entries filtered
 * out. getSelectedFromName relies on getFromNameList for its fallback.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InitConfigModel extends Result {

    public static enum BooleanYN {
        @SerializedName("Y") True(true),
        @SerializedName("N") False(false);

        boolean value;

        BooleanYN(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }

        public static BooleanYN find(boolean value) {
            return value ? True : False;
        }
    }

    @SerializedName("userName")
    private String userName;

    @SerializedName("userEmail")
    private String userEmail;

    @SerializedName("primaryEmailAddr")
    private String primaryEmailAddr;

    @SerializedName("selectedFromName")
    private String selectedFromName;

    @SerializedName("useMultidepth")
    private BooleanYN useMultidepth;

    @SerializedName("newMessage")
    private BooleanYN newMessage;

    @SerializedName("receiveBlock")
    private String receiveBlock;

    @SerializedName("spamMoveType")
    private String spamMoveType;

    /**
     * Raw from-name entries; read them through getFromNameList, which drops entries whose name is
     * empty.
     */
    @SerializedName("FromNameList")
    private List<FromName> fromNameArray;

    @SerializedName("attachFileMaxSize")
    private long attachFileMaxSize;

    @SerializedName("bigFileUse")
    private boolean bigFileUse;

    @SerializedName("bigFileMaxSize")
    private long bigFileMaxSize;

    @SerializedName("bigFileMaxCount")
    private int bigFileMaxCount;

    @SerializedName("hideImageUse")
    private boolean hideImageUse;

    /**
     * Kept as text; isIdomainInUse turns it into a boolean and accepts both the "Y" and the "true"
     * form, ignoring case.
     */
    @SerializedName("idomainInUse")
    private String idomainInUse;

    @SerializedName("idomainInfos")
    private List<IdomainInfos> idomainInfoList;

    @SerializedName("docThumbServer")
    private String docThumbServer;

    @SerializedName("externalPop3Use")
    private boolean externalPop3Use;

    @SerializedName("notiType")
    private NotificationType notiType;

    @SerializedName("notiMailBox")
    private String notiMailBox;

    @SerializedName("ndriveServer")
    private String ndriveServer;

    @SerializedName("appFirstScreen")
    private String appFirstScreen;

    /**
     * Starts as true, so the permission holds unless a false value is assigned; the next two
     * fields follow the same rule, while downloadRestricted starts false.
     */
    @SerializedName("hasAppAuth")
    private boolean hasAppAuth = true;

    @SerializedName("hasDriveAppAuth")
    private boolean hasDriveAppAuth = true;

    @SerializedName("hasOfficeAppAuth")
    private boolean hasOfficeAppAuth = true;

    @SerializedName("downloadRestricted")
    private boolean downloadRestricted = false;

    public String getAppFirstScreen() {
        return appFirstScreen;
    }

    public void setAppFirstScreen(String appFirstScreen) {
        this.appFirstScreen = appFirstScreen;
    }

    /**
     * A missing newMessage value reads as false instead of failing on the null enum.
     */
    public boolean getNewMessage() {
        return newMessage == null ? false : newMessage.getValue();
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getPrimaryEmailAddr() {
        return primaryEmailAddr;
    }

    /**
     * Uses the selected name when it is non-empty; otherwise it falls back to the first usable
     * entry from getFromNameList, and then to an empty string, so callers never receive null.
     */
    public String getSelectedFromName() {
        String fromName;

        if (StringUtils.isNotEmpty(selectedFromName)) {
            fromName = selectedFromName;
        } else {
            List<String> fromNameList = getFromNameList();
            if (!Utils.isEmpty(fromNameList)) {
                fromName = fromNameList.get(0);
            } else {
                fromName = "";
            }
        }

        return fromName;
    }

    public boolean getReceiveBlock() {
        boolean rt = false;
        // Only "Y", in any case, counts as blocked; null, empty, "N" or any other text gives
        // false.
        if (!StringUtils.isEmpty(receiveBlock) && receiveBlock.equalsIgnoreCase("Y")) {
            rt = true;
        }
        return rt;
    }

    public int getSpamMoveType() {
        // Null or empty text gives 0; otherwise the text is parsed as a decimal int, so "2" gives
        // 2, while non-numeric text throws NumberFormatException.
        return StringUtils.isEmpty(spamMoveType) ? 0 : Integer.valueOf(spamMoveType);
    }

    /**
     * Returns null, not an empty list, when there are no entries; if entries exist but every name
     * is empty, the result is an empty list.
     */
    public List<String> getFromNameList() {
        List<String> list = null;
        if (fromNameArray != null && fromNameArray.size() > 0) {
            list = new ArrayList<String>();
            for (FromName fromName : fromNameArray) {
                if (StringUtils.isNotEmpty(fromName.fromName)) {
                    list.add(fromName.fromName);
                }
            }
        }
        return list;
    }

    public long getAttachFileMaxSize() {
        return attachFileMaxSize;
    }

    public boolean isBigFileUse() {
        return bigFileUse;
    }

    public long getBigFileMaxSize() {
        return bigFileMaxSize;
    }

    public int getBigFileMaxCount() {
        return bigFileMaxCount;
    }

    public boolean isExternalPop3Use() {
        return externalPop3Use;
    }

    public boolean isHideImageUse() {
        return hideImageUse;
    }

    public boolean isIdomainInUse() {
        // True only for "Y" or "true" ignoring case; null or any other value gives false.
        return "Y".equalsIgnoreCase(idomainInUse) || "true".equalsIgnoreCase(idomainInUse) || "True".equalsIgnoreCase(idomainInUse);
    }

    /**
     * Keeps addresses that are non-empty and not dormant, so entries (a, dormancy "true") and (b,
     * dormancy "false") give just [b]; returns null when the source list is null or empty.
     */
    public List<String> getIdomainInfos() {
        List<String> list = null;
        if (idomainInfoList != null && idomainInfoList.size() > 0) {
            list = new ArrayList<String>();
            for (IdomainInfos idomainInfos : idomainInfoList) {
                if (StringUtils.isNotEmpty(idomainInfos.emailAddress) && !idomainInfos.isDormancy()) {
                    list.add(idomainInfos.emailAddress);
                }
            }
        }
        return list;

    }

    public String getDocThumbServer() {
        return docThumbServer;
    }

    public String getNdriveServer() {
        return ndriveServer;
    }

    @Override
    public String toString() {
        // Either part prints as "null" when that value was absent.
        return this.userName + " / " + this.userEmail;
    }

    public boolean getUseMultidepth() {
        return useMultidepth == null ? false : useMultidepth.getValue();
    }

    public NotificationType getNotiType() {
        return notiType;
    }

    public String getNotiMailBox() {
        return notiMailBox;
    }

    public boolean isHasAppAuth() {
        return hasAppAuth;
    }

    public boolean isHasOfficeAppAuth() {
        return hasOfficeAppAuth;
    }

    public boolean isHasDriveAppAuth() {
        return hasDriveAppAuth;
    }

    public boolean isDownloadRestricted() {
        return downloadRestricted;
    }

    /**
     * Non-static inner class; deleteKey is stored as "Y"/"N" text, while getDeleteKey and
     * setDeleteKey expose it as a boolean, and any value other than "Y" in any case reads as
     * false.
     */
    public class FromName {
        private static final String YES = "Y";
        private static final String NO = "N";

        @SerializedName("fromName")
        private String fromName;

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        @SerializedName("fromSN")
        private String fromSN;

        public String getFromSN() {
            return fromSN;
        }

        public void setFromSN(String fromSN) {
            this.fromSN = fromSN;
        }

        @SerializedName("deleteKey")
        private String deleteKey;

        public boolean getDeleteKey() {
            return YES.equalsIgnoreCase(deleteKey);
        }

        public void setDeleteKey(boolean deleteKey) {
            this.deleteKey = deleteKey ? YES : NO;
        }

    }

    public class IdomainInfos {
        private static final String TRUE = "true";
        private static final String FALSE = "false";

        @SerializedName("emailAddress")
        public String emailAddress;

        @SerializedName("dormancy")
        public String dormancy;

        /**
         * Only "true" in any case marks the entry dormant; null or other text leaves it active.
         */
        public boolean isDormancy() {
            return TRUE.equalsIgnoreCase(dormancy);
        }
    }
}
