/*
 * Holds the full content of one mail (basic data, HTML body, cc and bcc addresses, attachments and
 * flags) and converts it between a database Cursor row, ContentValues for writing, and a Parcel.
 * The cc and bcc lists are stored as Gson JSON strings in one column each. Attachments are split
 * by type: NDRIVE models go through getNDriveAttachmentContentValues and the rest through
 * getAttachmentContentValues. Not every field travels every path. The Parcel carries only
 * basicData, body, cc, bcc, attachments and messageId. ofCursor restores no attachments,
 * originalBody or mimeType. getMailContentValues writes hideImage and messageId but not sendKey or
 * mimeType.
 */
package com.nhn.pwe.android.mail.core.read.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModelPolymophismCreator;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.HideImageStatus;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MailExtensionData implements Parcelable {
    /**
     * Builds instances through the private Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<MailExtensionData> CREATOR = new Creator<MailExtensionData>() {
        @Override
        public MailExtensionData createFromParcel(Parcel in) {
            return new MailExtensionData(in);
        }

        @Override
        public MailExtensionData[] newArray(int size) {
            return new MailExtensionData[size];
        }
    };
    private MailBasicData basicData;
    private String htmlBody;    // 메일 본문
    /**
     * Starts empty so a new object returns non-null lists. setCcList, setBccList and ofCursor can
     * still replace the list with null.
     */
    private List<Address> ccList = new ArrayList<>();    // 참조메일주소
    private List<Address> bccList = new ArrayList<>();    // 숨은참조메일주소
    /**
     * Holds AttachInfo and NdriveAttachmentModel elements, told apart by getAttachmentType in the
     * two attachment methods below.
     */
    private List<AttachmentModel> attachmentModelList = new ArrayList<>();
    private String originalBody;
    private String messageId;

    /**
     * Defaults to FALSE; also stays FALSE after unparceling, since the Parcel does not carry it.
     */
    private HideImageStatus hideImage = HideImageStatus.FALSE;

    private String mimeType;
    private String sendKey;

    /**
     * 빈 생성자
     */
    public MailExtensionData() {
        // Always creates a MailBasicData, so getMailContentValues can call it without a null
        // check.
        basicData = new MailBasicData();
    }

    public MailExtensionData(int mailSN) {
        basicData = new MailBasicData();
        basicData.setMailSN(mailSN);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving any line shifts every field after
     * it. readTypedList fills the lists that the field initializers already created.
     */
    private MailExtensionData(Parcel in) {
        basicData = in.readParcelable(MailBasicData.class.getClassLoader());
        htmlBody = in.readString();
        in.readTypedList(ccList, Address.CREATOR);
        in.readTypedList(bccList, Address.CREATOR);
        // Uses AttachmentModelPolymophismCreator instead of a single class's CREATOR because the
        // list holds more than one AttachmentModel type.
        in.readTypedList(attachmentModelList, new AttachmentModelPolymophismCreator());
        messageId = in.readString();
    }

    /**
     * basicData may be null here, in which case isFullSynced returns false and
     * getMailContentValues cannot be used.
     */
    public MailExtensionData(MailBasicData basicData) {
        this.basicData = basicData;
    }

    public MailBasicData getBasicData() {
        return basicData;
    }

    public void setBasicData(MailBasicData basicData) {
        this.basicData = basicData;
    }

    public String getBody() {
        return htmlBody;
    }

    public void setBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public List<Address> getCcList() {
        return ccList;
    }

    public void setCcList(List<Address> ccList) {
        this.ccList = ccList;
    }

    public List<Address> getBccList() {
        return bccList;
    }

    public void setBccList(List<Address> bccList) {
        this.bccList = bccList;
    }

    public List<AttachmentModel> getAttachmentModelList() {
        return attachmentModelList;
    }

    public void setAttachmentModelList(List<AttachmentModel> attachmentModelList) {
        this.attachmentModelList = attachmentModelList;
    }

    public String getOriginalBody() {
        return originalBody;
    }

    public void setOriginalBody(String originalBody) {
        this.originalBody = originalBody;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Column names must match those written by getMailContentValues: "ccList", "bccList",
     * "htmlbody", "hideImage" and "messageId". "sendKey" is read here but not written there.
     */
    public static MailExtensionData ofCursor(Cursor cursor) {
        Gson gson = ServiceToolsProvider.getGson();
        // An anonymous TypeToken keeps the generic element type, so Gson builds Address objects
        // instead of maps.
        Type tokenAddressList = new TypeToken<ArrayList<Address>>() {
        }.getType();

        MailExtensionData extensionData = new MailExtensionData();
        extensionData.basicData = MailBasicData.ofCursor(cursor);
        // A null column yields a null list, since Gson returns null for null input.
        extensionData.ccList = gson.fromJson(cursor.getString(cursor.getColumnIndex("ccList")),
                tokenAddressList);
        extensionData.bccList = gson.fromJson(cursor.getString(cursor.getColumnIndex("bccList")),
                tokenAddressList);
        extensionData.htmlBody = cursor.getString(cursor.getColumnIndex("htmlbody"));
        // The stored int is mapped back through HideImageStatus.find, the reverse of getValue in
        // getMailContentValues.
        extensionData.hideImage = HideImageStatus.find(cursor.getInt(cursor.getColumnIndex("hideImage")));
        extensionData.sendKey = cursor.getString(cursor.getColumnIndex("sendKey"));
        extensionData.messageId = cursor.getString(cursor.getColumnIndex("messageId"));
        return extensionData;
    }

    public ContentValues getMailContentValues() {
        Gson gson = ServiceToolsProvider.getGson();
        ContentValues contentValues = new ContentValues();
        // Starts from the basic data's columns and then adds or overrides the extension columns.
        contentValues.putAll(basicData.getMailContentValues());

        // Null lists and a null body are left out of the map rather than written as null values.
        if (ccList != null) {
            contentValues.put("ccList", gson.toJson(ccList));
        }
        if (bccList != null) {
            contentValues.put("bccList", gson.toJson(bccList));
        }
        if (htmlBody != null) {
            contentValues.put("htmlbody", htmlBody);
        }
        contentValues.put("hideImage", hideImage.getValue());
        // Written even when null, unlike the lists and the body.
        contentValues.put("messageId", messageId);

        return contentValues;
    }


    /**
     * 첨부 컨텐츠 벨류 생성해서 돌려주기
     */
    public List<ContentValues> getAttachmentContentValues(int mailSn) {
        // Returns an empty list rather than null when there are no attachments.
        List<ContentValues> contentsValuesList = new ArrayList<>();

        if (attachmentModelList != null) {
            for (AttachmentModel model : attachmentModelList) {
                // Every non-NDRIVE element must be an AttachInfo, or the cast throws. For a list
                // of [AttachInfo, NDRIVE, AttachInfo], this returns two entries and the NDRIVE
                // method returns one.
                if (model.getAttachmentType() != AttachmentType.TYPE_NDRIVE) {    // ndrive 는 따로 저장하기 위해서 예외처리 해줌
                    AttachInfo attachInfo = (AttachInfo) model;
                    contentsValuesList.add(attachInfo.getContentValues());
                }
            }
        }

        return contentsValuesList;
    }

    /**
     * 엔드라이브 첨부 컨텐츠 벨류 생성해서 돌려주기
     */
    public List<ContentValues> getNDriveAttachmentContentValues(int mailSN) {
        // The mirror of getAttachmentContentValues: only NDRIVE elements, each cast to
        // NdriveAttachmentModel.
        List<ContentValues> contentsValuesList = new ArrayList<>();

        if (attachmentModelList != null) {
            for (AttachmentModel model : attachmentModelList) {
                if (model.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
                    NdriveAttachmentModel ndriveAttachmentModel = (NdriveAttachmentModel) model;
                    contentsValuesList.add(ndriveAttachmentModel.getContentValues());
                }
            }
        }

        return contentsValuesList;
    }

    public boolean isFullSynced() {
        // A missing basicData counts as not fully synced.
        return basicData == null ? false : basicData.isFullSynced();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; hideImage, sendKey, mimeType and
        // originalBody are not written.
        dest.writeParcelable(basicData, 0);
        dest.writeString(htmlBody);
        dest.writeTypedList(ccList);
        dest.writeTypedList(bccList);
        dest.writeTypedList(attachmentModelList);
        dest.writeString(messageId);

    }

    public void setHideImage(HideImageStatus hideImage) {
        this.hideImage = hideImage;
    }

    public HideImageStatus getHideImage() {
        return hideImage;
    }


    public void setSendKey(String sendKey) {
        this.sendKey = sendKey;
    }

    public String getSendKey() {
        return sendKey;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
