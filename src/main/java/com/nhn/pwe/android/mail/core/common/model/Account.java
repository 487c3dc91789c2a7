/*
 * Holds one mail user's account state and server-provided settings in memory, keyed by a uuid that
 * by default is derived from the user id. Most members are plain fields with getters and setters.
 * The signature and the detail-preview flag instead live in a SharedPreferences file named after
 * the uuid, so they outlast the object and are shared by every Account built with the same uuid.
 * Those persisted members need ContextProvider to supply a context whenever they are called.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.content.SharedPreferences;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Account {
    /**
     * Suffix of the per-account preference file name, which is uuid + "Account"; for example, uuid
     * "abc" gives the file "abcAccount", so accounts with different uuids keep separate settings.
     */
    private static final String PREFERENCE = "Account";
    /**
     * Key under which the signature text is stored in that per-account file.
     */
    private static final String PREFERENCE_SIGN = "Sign";
    private String userId;
    private String uuid;
    private String userName;
    private String primaryEmail;
    private String writePrimaryEmail;
    private String selectedFromName;
    private List<String> fromNameList;
    private String referer;
    private String nPushId;
    private String profileUrl;
    private String profileContent;
    private String domain;

    private int appFirstScreen;
    /**
     * Several flags start as true instead of Java's false default: newMessage here, and
     * isScreenWidthFit, bigFileUse, isFinishedExternalFolder and useMultidepth below.
     */
    private boolean newMessage = true;
    private boolean receiveBlock;
    private int spamMoveType;
    private NotificationSetting notificationSetting;

    private boolean isScreenWidthFit = true;
    private boolean detailPreviewEnabled;
    private boolean readExpandHeader = false;
    private boolean showMyFolder;

    /**
     * Starts at -1 rather than 0 until setDomainId is called.
     */
    private int domainId = -1;
    private long attachFileMaxSize;
    private boolean bigFileUse = true;
    private long bigFileMaxSize;
    private int bigFileMaxCount;
    private boolean externalPop3Use;
    private boolean hideImageUse = false;
    private String docThumbServer;
    private String ndriveServer;
    private boolean idomainInUse;
    private List<String> idomainInfos;
    private boolean downloadRestricted;

    private boolean isFinishedExternalFolder = true;
    private static final String PREFERENCE_DETAIL_PREVIEW_ENABLED = "DetailPreviewEnabled";

    private boolean useMultidepth = true;

    private boolean hasAppAuth; //PWM 전용프로그램 사용 가능 여부
    private boolean hasDriveAppAuth; //드라이브 전용프로그램 사용 가능 여부
    private boolean hasOfficeAppAuth; //오피스 전용프로그램 사용 가능 여부

    /**
     * Makes the uuid a name-based UUID from the user id's bytes in the platform default charset.
     * The same user id therefore always gives the same uuid, and so the same preference file. A
     * null userId throws here.
     */
    public Account(String userId) {
        this(UUID.nameUUIDFromBytes(userId.getBytes()).toString(), userId);
    }
    /**
     * Takes the uuid as given; the notification setting starts as a fresh default object.
     */
    public Account(String uuid, String userId) {
        this.uuid = uuid;
        this.userId = userId;
        this.notificationSetting = new NotificationSetting();
    }

    /**
     * Changing the uuid changes which preference file later signature and detail-preview calls
     * read and write. Values already stored under the old uuid are not moved.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * primaryEmail and writePrimaryEmail are separate fields; neither setter checks or updates the
     * other.
     */
    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public void setWritePrimaryEmail(String writePrimaryEmail) { this.writePrimaryEmail = writePrimaryEmail; }

    public String getWritePrimaryEmail() {
        return writePrimaryEmail;
    }

    public String getNPushId() {
        return nPushId;
    }

    public void setNPushId(String nPushId) {
        this.nPushId = nPushId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSelectedFromName() {
        return selectedFromName;
    }

    public void setSelectedFromName(String selectedFromName) {
        this.selectedFromName = selectedFromName;
    }

    public List<String> getFromNameList() {
        return fromNameList;
    }

    /**
     * Keeps the caller's list by reference, and getFromNameList returns that same list, so outside
     * changes show through.
     */
    public void setFromNameList(List<String> fromNameList) {
        this.fromNameList = fromNameList;
    }

    public boolean isReceiveBlock() {
        return receiveBlock;
    }

    public void setReceiveBlock(boolean receiveBlock) {
        this.receiveBlock = receiveBlock;
    }

    public int getSpamMoveType() {
        return spamMoveType;
    }

    public void setSpamMoveType(int spamMoveType) {
        this.spamMoveType = spamMoveType;
    }

    public int getAppFirstScreen() {
        return appFirstScreen;
    }

    public void setAppFirstScreen(int appFirstScreen) {
        this.appFirstScreen = appFirstScreen;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
    public String getReferer() { return referer;}

    /**
     * Writes synchronously with commit, so the value is on disk when the method returns; no field
     * caches it.
     */
    public void setSignString(String signString) {
        SharedPreferences preference = ContextProvider.getContext().getSharedPreferences(uuid + PREFERENCE, 0) ;
        SharedPreferences.Editor editor = preference.edit() ;

        editor.putString(PREFERENCE_SIGN, signString) ;
        editor.commit() ;
    }

    /**
     * Falls back to a default signature built from the settings_mail_signature resource with the
     * app label inserted, so an account that never saved a signature still gets one. A saved empty
     * string is returned as it is and is not replaced by the default.
     */
    public String getSignString() {
        // Reads the label through labelRes, so the application label must be a string resource for
        // getString to resolve it.
        String mailServiceName = ContextProvider.getContext().getString(ContextProvider.getContext().getApplicationInfo().labelRes);
        String defaultSign = ContextProvider.getContext().getString(R.string.settings_mail_signature, mailServiceName);

        SharedPreferences preference = ContextProvider.getContext().getSharedPreferences(uuid + PREFERENCE, 0) ;
        return preference.getString(PREFERENCE_SIGN, defaultSign) ;
    }

    /**
     * Updates both the field and the preference file in one call, committing synchronously.
     */
    public void setDetailPreviewEnabled(boolean detailPreviewEnabled) {
        this.detailPreviewEnabled = detailPreviewEnabled;

        SharedPreferences preference = ContextProvider.getContext().getSharedPreferences(uuid + PREFERENCE, 0) ;
        SharedPreferences.Editor editor = preference.edit() ;

        editor.putBoolean(PREFERENCE_DETAIL_PREVIEW_ENABLED, detailPreviewEnabled) ;
        editor.commit() ;
    }

    /**
     * Reads the stored preference, not the field, and returns true when nothing has been stored
     * yet.
     */
    public boolean isDetailPreviewEnabled() {
        SharedPreferences preference = ContextProvider.getContext().getSharedPreferences(uuid + PREFERENCE, 0) ;
        return preference.getBoolean(PREFERENCE_DETAIL_PREVIEW_ENABLED, true) ;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getProfileContent() {
        return profileContent;
    }

    public void setProfileContent(String profileContent) {
        this.profileContent = profileContent;
    }

    public boolean isScreenWidthFit() {
        return isScreenWidthFit;
    }

    public void setScreenWidthFit(boolean isScreenWidthFit) {
        this.isScreenWidthFit = isScreenWidthFit;
    }


    /**
     * Recreates a default setting whenever the field is null, so callers never receive null.
     */
    public NotificationSetting getNotificationSetting() {
        if(notificationSetting == null) {
            notificationSetting = new NotificationSetting() ;
        }
        return notificationSetting ;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public void setReadExpandHeader(boolean isExpanded) {
        readExpandHeader = isExpanded;
    }

    public boolean isReadExpandHeader() {
        return readExpandHeader;
    }

    public void setShowMyFolder(boolean showMyFolder) {
        this.showMyFolder = showMyFolder;
    }

    public boolean isShowMyFolder() {
        return showMyFolder;
    }

    public long getAttachFileMaxSize() {
        return attachFileMaxSize;
    }

    public void setAttachFileMaxSize(long attachFileMaxSize) {
        this.attachFileMaxSize = attachFileMaxSize;
    }

    public boolean isBigFileUse() {
        return bigFileUse;
    }

    public void setBigFileUse(boolean bigFileUse) {
        this.bigFileUse = bigFileUse;
    }

    public long getBigFileMaxSize() {
        return bigFileMaxSize;
    }

    public void setBigFileMaxSize(long bigFileMaxSize) {
        this.bigFileMaxSize = bigFileMaxSize;
    }

    public int getBigFileMaxCount() {
        return bigFileMaxCount;
    }

    public void setBigFileMaxCount(int bigFileMaxCount) {
        this.bigFileMaxCount = bigFileMaxCount;
    }

    public boolean isExternalPop3Use() {
        return externalPop3Use;
    }

    public void setExternalPop3Use(boolean externalPop3Use) {
        this.externalPop3Use = externalPop3Use;
    }

    public boolean isHideImageUse() {
        return hideImageUse;
    }

    public void setHideImageUse(boolean hideImageUse) {
        this.hideImageUse = hideImageUse;
    }

    public boolean isIdomainInUse() {
        return idomainInUse;
    }

    public void setIdomainInUse(boolean idomainInUse) {
        this.idomainInUse = idomainInUse;
    }

    public void setIdomainInfos(List<String> idomainInfos) {
        this.idomainInfos = idomainInfos;
    }

    /**
     * Returns a new empty list when none was set; that list is not stored, so adding to it does
     * not change the account. A list that was set is returned by reference, so changes to it do
     * show up.
     */
    public List<String> getIDomainInfos() {
        return idomainInfos == null ? new ArrayList<String>() : idomainInfos;
    }

    public String getDocThumbServer() {
        return docThumbServer;
    }

    public void setDocThumbServer(String docThumbServer) {
        this.docThumbServer = docThumbServer;
    }

    public String getNdriveServer() {
        return ndriveServer;
    }

    public void setNdriveServer(String ndriveServer) {
        this.ndriveServer = ndriveServer;
    }

    public boolean isFinishedExternalFolder() {
        return isFinishedExternalFolder;
    }

    public void setFinishedExternalFolder(boolean finishedExternalFolder) {
        isFinishedExternalFolder = finishedExternalFolder;
    }

    public boolean isUseMultidepth() {
        return useMultidepth;
    }

    public void setUseMultidepth(boolean useMultidepth) {
        this.useMultidepth = useMultidepth;
    }

    public void setHasAppAuth(boolean hasAuth) {
        this.hasAppAuth = hasAuth;
    }

    public boolean isHasAppAuth() {
        return hasAppAuth;
    }

    public boolean isHasDriveAppAuth() {
        return hasDriveAppAuth;
    }

    public void setHasDriveAppAuth(boolean hasDriveAppAuth) {
        this.hasDriveAppAuth = hasDriveAppAuth;
    }

    public boolean isHasOfficeAppAuth() {
        return hasOfficeAppAuth;
    }

    public void setHasOfficeAppAuth(boolean hasOfficeAppAuth) {
        this.hasOfficeAppAuth = hasOfficeAppAuth;
    }

    public boolean isDownloadRestricted() {
        return downloadRestricted;
    }

    public void setDownloadRestricted(boolean downloadRestricted) {
        this.downloadRestricted = downloadRestricted;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
