/*
 * Moves one mail's list-level data between three forms: a database cursor row (ofCursor),
 * ContentValues for writing (getMailContentValues) and an Android Parcel (private constructor,
 * writeToParcel, CREATOR). In the database, addresses are stored as Gson JSON. In the parcel,
 * enums are stored as ordinals, with -1 standing for null. The parcel read and write sequences
 * must keep the same field order. Several column names differ from the field names, such as
 * fromInfo, status, fullySynced, originalSN, attachSimpleList and totalStatus.
 * canChangeReadStatus, canDelete and canModify use the folder, serial number, sending state and
 * retry count to decide which actions a mail allows.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.SecurityLevel;
import com.nhn.pwe.android.mail.core.common.service.send.SendingInfo.SendingStatus;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.service.sync.RemoteModelValidator;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailBasicData implements Parcelable {
    private int mailSN;
    private String mimeSN;
    private int folderSN;
    private String threadId;
    private int threadTotalCount;
    private int threadUnreadCount;
    private Address fromAddress;
    private Address replyToAddress;
    /**
     * Starts as an empty list, but setToList and ofCursor can replace it with null;
     * getFirstToAddressName checks for that.
     */
    private List<Address> toList = new ArrayList<>();
    private String subject;
    /**
     * Read only through getTranslatedSubject, which falls back to subject when this is null or
     * empty.
     */
    private String translatedSubject;
    private int attachCount;
    private String contentSNList;
    private long mailMessageStatus;
    private int priority;
    private SecurityLevel securityLevel;
    private boolean toMe;
    private long receivedDateTime;
    private long sentDateTime;
    private long firstLocatedTime;
    private boolean fullSynced;
    private int pendingStatus;
    /**
     * TYPE_NONE means nothing is waiting to be sent. isPendingSend, canChangeReadStatus and
     * canDelete all compare against it.
     */
    private SendingOperationType sendingOperationType = SendingOperationType.TYPE_NONE;
    private String sendType;
    private String preview;
    /**
     * In the sent folder, a retry count of 3 or more makes a pending mail deletable in canDelete.
     */
    private int retry;
    private int receiverCount;   //수신확인 - 수신자 수
    private int originMailSN;
    private int readCount;
    private String totalReadStatus;
    private boolean fromVip;
    /**
     * Keeps STATUS_NONE when ofCursor reads a cursor without a sendingStatus column.
     */
    private SendingStatus sendingStatus = SendingStatus.STATUS_NONE;

    public MailBasicData() {
    }

    public String getContentSNList() {
        return contentSNList;
    }

    public void setContentSNList(String contentSNList) {
        this.contentSNList = contentSNList;
    }

    public int getOriginMailSN() {
        return originMailSN;
    }

    public void setOriginMailSN(int originMailSN) {
        this.originMailSN = originMailSN;
    }

    public int getReceiverCount() {
        return receiverCount;
    }

    public void setReceiverCount(int receiverCount) {
        this.receiverCount = receiverCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getTotalReadStatus() {
        return totalReadStatus;
    }

    public void setTotalReadStatus(String totalReadStatus) {
        this.totalReadStatus = totalReadStatus;
    }

    public int getMailSN() {
        return mailSN;
    }

    public void setMailSN(int mailSN) {
        this.mailSN = mailSN;
    }

    public String getMimeSN() {
        return mimeSN;
    }

    public void setMimeSN(String mimeSN) {
        this.mimeSN = mimeSN;
    }

    public int getFolderSN() {
        return folderSN;
    }

    public void setFolderSN(int folderSN) {
        this.folderSN = folderSN;
    }

    public String getThreadId() {
        return threadId;
    }

    public int getThreadTotalCount() {
        return threadTotalCount;
    }

    public int getThreadUnreadCount() {
        return threadUnreadCount;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setThreadTotalCount(int threadTotalCount) {
        this.threadTotalCount = threadTotalCount;
    }

    public void setThreadUnreadCount(int threadUnreadCount) {
        this.threadUnreadCount = threadUnreadCount;
    }

    public Address getFromAddress() {
        return fromAddress;
    }

    public Address getReplyToAddress() {
        return replyToAddress;
    }

    public void setReplyToAddress(Address replyToAddress) {
        this.replyToAddress = replyToAddress;
    }

    public void setFromAddress(Address fromAddress) {
        this.fromAddress = fromAddress;
    }

    public List<Address> getToList() {
        return toList;
    }

    /**
     * Returns an empty string when toList is null or empty. Otherwise it returns the first
     * recipient's name, or that recipient's address when the name is empty. For example, a first
     * entry with an empty name and address "a@b" gives "a@b".
     */
    public String getFirstToAddressName(){
        String name = "";
        if (toList != null && toList.size() > 0) {
            name = toList.get(0).getName();
            if (StringUtils.isEmpty(name)) {
                name = toList.get(0).getAddress();
            }
        }
        return name;
    }

    public void setToList(List<Address> toList) {
        this.toList = toList;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTranslatedSubject() {
        // StringUtils.isNotEmpty treats both null and "" as missing, so either one falls back to
        // the untranslated subject.
        return StringUtils.isNotEmpty(translatedSubject) ? translatedSubject : subject;
    }

    public void setTranslatedSubject(String translatedSubject) {
        this.translatedSubject = translatedSubject;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    public long getMailMessageStatus() {
        return mailMessageStatus;
    }

    public void setMailMessageStatus(long mailMessageStatus) {
        this.mailMessageStatus = mailMessageStatus;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }

    public boolean isToMe() {
        return toMe;
    }

    public void setToMe(boolean toMe) {
        this.toMe = toMe;
    }

    public long getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(long receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    public long getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(long sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public long getFirstLocatedTime() {
        return firstLocatedTime;
    }

    public void setFirstLocatedTime(long firstLocatedTime) {
        this.firstLocatedTime = firstLocatedTime;
    }

    public boolean isFullSynced() {
        return fullSynced;
    }

    public void setFullSynced(boolean fullSynced) {
        this.fullSynced = fullSynced;
    }

    public int getPendingStatus() {
        return pendingStatus;
    }

    public void setPendingStatus(int pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    public boolean isPendingSend() {
        // Any value other than TYPE_NONE counts as pending, including the null that the parcel
        // constructor can set.
        return sendingOperationType != SendingOperationType.TYPE_NONE;
    }

    public void setSendingOperationType(SendingOperationType sendingOperationType) {
        this.sendingOperationType = sendingOperationType;
    }

    public SendingOperationType getSendingOperationType() {
        return sendingOperationType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getSendType() {
        return sendType;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public int getRetry() {
        return retry;
    }

    public boolean isFromVip() {
        return fromVip;
    }

    public void setFromVip(boolean fromVip) {
        this.fromVip = fromVip;
    }

    public SendingStatus getSendingStatus() {
        return sendingStatus;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one sequence must
     * be matched in the other. Field initializers run before this body, so toList already holds an
     * empty list here.
     */
    private MailBasicData(Parcel in) {
        mailSN = in.readInt();
        mimeSN = in.readString();
        folderSN = in.readInt();
        threadId = in.readString();
        threadTotalCount = in.readInt();
        threadUnreadCount = in.readInt();
        fromAddress = in.readParcelable(Address.class.getClassLoader());
        replyToAddress = in.readParcelable(Address.class.getClassLoader());
        if (toList == null) {
            toList = new ArrayList<>();
        }
        // readTypedList fills the existing list rather than returning a new one, which is why
        // toList must be non-null at this point.
        in.readTypedList(toList, Address.CREATOR);
        subject = in.readString();
        attachCount = in.readInt();
        mailMessageStatus = in.readLong();
        priority = in.readInt();
        int tmpSecurityLevel = in.readInt();
        // The int is an enum ordinal, so it depends on the declaration order of SecurityLevel. An
        // ordinal outside the values array throws ArrayIndexOutOfBoundsException.
        this.securityLevel = tmpSecurityLevel == -1 ? null : SecurityLevel.values()[tmpSecurityLevel];
        toMe = in.readByte() != 0;
        receivedDateTime = in.readLong();
        sentDateTime = in.readLong();
        firstLocatedTime = in.readLong();
        fullSynced = in.readByte() != 0;
        pendingStatus = in.readInt();
        int tmpPendingTypeForSending = in.readInt();
        // Unlike the field's TYPE_NONE default, a -1 here leaves sendingOperationType null.
        this.sendingOperationType = tmpPendingTypeForSending == -1 ? null : SendingOperationType.values()[tmpPendingTypeForSending];
        sendType = in.readString();
        preview = in.readString();
        retry = in.readInt();
        receiverCount = in.readInt();
        originMailSN = in.readInt();
        readCount = in.readInt();
        totalReadStatus = in.readString();
        fromVip = in.readByte() != 0;
        contentSNList = in.readString();

        int tmpSendingStatus = in.readInt();
        // Read last, matching the final write in writeToParcel. -1 gives null, and any other value
        // indexes SendingStatus by ordinal.
        this.sendingStatus = tmpSendingStatus == -1 ? null : SendingStatus.values()[tmpSendingStatus];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mailSN);
        dest.writeString(mimeSN);
        dest.writeInt(folderSN);
        dest.writeString(threadId);
        dest.writeInt(threadTotalCount);
        dest.writeInt(threadUnreadCount);
        // Address objects are nested as Parcelables with flags 0. The reader supplies Address's
        // class loader to rebuild them.
        dest.writeParcelable(fromAddress, 0);
        dest.writeParcelable(replyToAddress, 0);
        dest.writeTypedList(toList);
        dest.writeString(subject);
        dest.writeInt(attachCount);
        dest.writeLong(mailMessageStatus);
        dest.writeInt(priority);
        dest.writeInt(securityLevel == null ? -1 : securityLevel.ordinal());
        dest.writeByte(toMe ? (byte) 1 : (byte) 0);
        dest.writeLong(receivedDateTime);
        dest.writeLong(sentDateTime);
        dest.writeLong(firstLocatedTime);
        dest.writeByte(fullSynced ? (byte) 1 : (byte) 0);
        dest.writeInt(pendingStatus);
        dest.writeInt(sendingOperationType == null ? -1 : sendingOperationType.ordinal());
        dest.writeString(sendType);
        dest.writeString(preview);
        dest.writeInt(retry);
        dest.writeInt(receiverCount);
        dest.writeInt(originMailSN);
        dest.writeInt(readCount);
        dest.writeString(totalReadStatus);
        dest.writeByte(fromVip ? (byte) 1 : (byte) 0);
        dest.writeString(contentSNList);
        dest.writeInt(sendingStatus != null ? sendingStatus.ordinal() : -1);
    }

    public static final Parcelable.Creator<MailBasicData> CREATOR = new Parcelable.Creator<MailBasicData>() {

        @Override
        public MailBasicData createFromParcel(Parcel source) {
            return new MailBasicData(source);
        }

        @Override
        public MailBasicData[] newArray(int size) {
            return new MailBasicData[size];
        }
    };

    /**
     * Builds the column values for storing this mail. Addresses are written as Gson JSON, and
     * booleans are written as 1 or 0. The thread, reply-to, read-receipt, VIP and sending-status
     * fields that ofCursor reads are not put here.
     */
    public ContentValues getMailContentValues() {

        Gson gson = ServiceToolsProvider.getGson();

        ContentValues cv = new ContentValues();
        cv.put("mailSN", mailSN);
        cv.put("mimeSN", mimeSN);
        cv.put("folderSN", folderSN);
        cv.put("fromInfo", gson.toJson(fromAddress));
        // toList passes through RemoteModelValidator.hackToListEmpty before it is serialized, so
        // the stored JSON reflects whatever that call leaves in the list.
        RemoteModelValidator.hackToListEmpty(toList);
        cv.put("toList", gson.toJson(toList));
        cv.put("subject", subject);
        cv.put("attachCount", attachCount);
        // attachSimpleList is put only when contentSNList is non-empty, and securityLevel only
        // when it is non-null. A key absent from ContentValues leaves that column untouched on an
        // update.
        if (!StringUtils.isEmpty(contentSNList)) {
            cv.put("attachSimpleList", contentSNList);
        }
        cv.put("status", mailMessageStatus);
        cv.put("priority", priority);
        if (securityLevel != null) {
            // The database gets SecurityLevel.getValue(), not the enum ordinal used in the parcel.
            cv.put("securityLevel", securityLevel.getValue());
        }
        cv.put("toMe", toMe ? 1 : 0);
        cv.put("receivedTime", receivedDateTime);
        cv.put("sentTime", sentDateTime);
        cv.put("firstLocatedTime", firstLocatedTime);
        if (fullSynced) {
            cv.put("fullySynced", 1);
        } else {
            cv.put("fullySynced", 0);
        }

        cv.put("pendingStatus", pendingStatus);
        // The sending type is stored by its getId value, which ofCursor turns back into the enum
        // with SendingOperationType.ofId.
        cv.put("sendingOperationType", sendingOperationType.getId());
        cv.put("sendType", sendType);
        cv.put("preview", preview);
        cv.put("retry", retry);
        cv.put("originalSN", originMailSN);
        return cv;
    }

    /**
     * Builds an instance from the cursor's current row. Every named column is expected to be
     * present except sendingStatus, which is looked up before it is read.
     */
    public static MailBasicData ofCursor(Cursor cursor) {

        Gson gson = ServiceToolsProvider.getGson();
        // A fresh type token is built on each call to decode toList into an ArrayList of Address.
        Type addressListType = new TypeToken<ArrayList<Address>>() {
        }.getType();
        MailBasicData mailBasicData = new MailBasicData();

        mailBasicData.mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
        mailBasicData.threadId = cursor.getString(cursor.getColumnIndex("threadId"));
        mailBasicData.threadTotalCount = cursor.getInt(cursor.getColumnIndex("threadTotalCount"));
        mailBasicData.threadUnreadCount = cursor.getInt(cursor.getColumnIndex("threadUnreadCount"));

        mailBasicData.mimeSN = cursor.getString(cursor.getColumnIndex("mimeSN"));
        mailBasicData.folderSN = cursor.getInt(cursor.getColumnIndex("folderSN"));
        // Gson's fromJson returns null for a null string, so a row with no fromInfo or replyTo
        // gives a null address, and a null toList column gives a null list.
        mailBasicData.fromAddress = gson.fromJson(cursor.getString(cursor.getColumnIndex("fromInfo")), Address.class);
        mailBasicData.replyToAddress = gson.fromJson(cursor.getString(cursor.getColumnIndex("replyTo")), Address.class);

        mailBasicData.toList = gson.fromJson(cursor.getString(cursor.getColumnIndex("toList")), addressListType);
        mailBasicData.subject = cursor.getString(cursor.getColumnIndex("subject"));
        mailBasicData.attachCount = cursor.getInt(cursor.getColumnIndex("attachCount"));
        mailBasicData.contentSNList = cursor.getString(cursor.getColumnIndex("attachSimpleList"));

        mailBasicData.mailMessageStatus = cursor.getLong(cursor.getColumnIndex("status"));
        mailBasicData.priority = cursor.getInt(cursor.getColumnIndex("priority"));
        // Enum.valueOf needs the column to hold an exact SecurityLevel constant name; a null value
        // or an unknown name throws.
        mailBasicData.securityLevel = SecurityLevel.valueOf(cursor.getString(cursor.getColumnIndex("securityLevel")));

        // Only the integer 1 counts as true; 0 or any other value gives false. toMe, fullSynced
        // and fromVip all follow this rule.
        mailBasicData.toMe = cursor.getInt(cursor.getColumnIndex("toMe")) == 1;

        mailBasicData.receivedDateTime = cursor.getLong(cursor.getColumnIndex("receivedTime"));
        mailBasicData.sentDateTime = cursor.getLong(cursor.getColumnIndex("sentTime"));
        mailBasicData.firstLocatedTime = cursor.getLong(cursor.getColumnIndex("firstLocatedTime"));
        mailBasicData.fullSynced = cursor.getInt(cursor.getColumnIndex("fullySynced")) == 1;
        mailBasicData.pendingStatus = cursor.getInt(cursor.getColumnIndex("pendingStatus"));
        int pendingTypeForSending = cursor.getInt(cursor.getColumnIndex("sendingOperationType"));
        mailBasicData.sendingOperationType = SendingOperationType.ofId(pendingTypeForSending);
        mailBasicData.sendType = cursor.getString(cursor.getColumnIndex("sendType"));
        mailBasicData.preview = cursor.getString(cursor.getColumnIndex("preview"));
        mailBasicData.retry = cursor.getInt(cursor.getColumnIndex("retry"));
        mailBasicData.readCount = cursor.getInt(cursor.getColumnIndex("readCount"));
        mailBasicData.receiverCount = cursor.getInt(cursor.getColumnIndex("receiverCount"));
        mailBasicData.totalReadStatus = cursor.getString(cursor.getColumnIndex("totalStatus"));
        mailBasicData.fromVip = cursor.getInt(cursor.getColumnIndex("fromVip")) == 1;
        mailBasicData.originMailSN = cursor.getInt(cursor.getColumnIndex("originalSN"));
        // getColumnIndex returns -1 when the column is missing. In that case sendingStatus keeps
        // its STATUS_NONE default instead of being read.
        int sendingStatueIndex = cursor.getColumnIndex("sendingStatus");
        if (sendingStatueIndex != -1) {
            mailBasicData.sendingStatus = SendingStatus.ofId(cursor.getInt(sendingStatueIndex));
        }
        return mailBasicData;
    }

    public MailID getMailId() {
        // Combines the serial number, thread id and folder into a MailID value.
        return new MailID(mailSN, threadId, folderSN);
    }

    public boolean canModify() {
        // A mail is modifiable only when both its read status can change and it can be deleted.
        return canChangeReadStatus() && canDelete();
    }

    public boolean canChangeReadStatus() {
        // Outside the sent folder, both operands are true, so the result is always true. In the
        // sent folder, it needs both TYPE_NONE and mailSN >= 0. For example, a sent-folder mail
        // with TYPE_NONE and mailSN -1 gives false.
        return (!FolderUtils.isSentFolder(folderSN) || sendingOperationType == SendingOperationType.TYPE_NONE) && (mailSN >= 0 || !FolderUtils.isSentFolder(folderSN));
    }

    public boolean canDelete() {
        // In the sent folder, deletion needs no pending send or at least 3 retries. For example, a
        // pending mail with retry 2 cannot be deleted, but one with retry 3 can.
        boolean deletable = false;
        if (FolderUtils.isSentFolder(folderSN)) {
            if (sendingOperationType == SendingOperationType.TYPE_NONE || retry >= 3) {
                deletable = true;
            }
        } else {
            // This branch runs only outside the sent folder, where the second operand is true, so
            // such mail is always deletable.
            if (mailSN >= 0 || !FolderUtils.isSentFolder(folderSN)) {
                deletable = true;
            }
        }
        return deletable;
    }
}
