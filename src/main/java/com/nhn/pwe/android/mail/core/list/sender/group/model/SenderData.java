/*
 * Holds one sender row of a sender-grouped mail list and moves it between three forms: JSON
 * through the Gson field annotations, a database row read by ofCursor, and ContentValues for
 * insert or update. The sender's Address is stored in the row as Gson JSON under senderFromInfo
 * and parsed back the same way. The total and unread counters change in place through the increase
 * and decrease methods, and every decrease is clamped at zero. folderSN has no serialized name; it
 * is set through setFolderSN or read from the cursor.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * 특정 메일함의 발송자 단위 리스트의 발송자 항목에 대한 정보.
 *
 */
public class SenderData {
    @SerializedName("lastReceivedTime")
    private long lastReceivedTime;
    @SerializedName("importantContactYn")
    private String importantContactYn;
    @SerializedName("unreadCount")
    private int unreadCount;
    @SerializedName("totalCount")
    private int totalCount;
    /**
     * The name and address getters and toString read this field without a null check, so it must
     * be set before they are called.
     */
    @SerializedName("from")
    private Address fromAddress;
    private int folderSN;

    @Override
    public String toString() {
        return " fromName : " + fromAddress.getName() + " fromEmail : " + fromAddress.getAddress() + "folderSN : " +
                folderSN + "totalCount : " + totalCount + " unreadCount : " + unreadCount + " lastReceivedTime : " +
                lastReceivedTime + " importantContactYn : " + importantContactYn;
    }

    public void setFolderSN(int folderSN) {
        this.folderSN = folderSN;
    }

    public int getFolderSN() {
        return this.folderSN;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getFromName() {
        return fromAddress.getName();
    }

    public String getFromEmail() {
        return fromAddress.getAddress();
    }

    public long getLastReceivedTime() {
        return lastReceivedTime;
    }

    public String getImportantContactYn() {
        return importantContactYn;
    }

    /**
     * Compares importantContactYn to "Y" ignoring case, so "y" also counts and a null value gives
     * false.
     */
    public boolean isFromVip() {
        return StringUtils.equalsIgnoreCase(importantContactYn, "Y");
    }

    public String getNameOrAddress() {
        return fromAddress.getNameOrAddress();
    }

    /**
     * Builds the object by column name from the cursor's current row. The caller must have moved
     * the cursor to a valid row first. The Address is rebuilt from the JSON that
     * getContentValuesForInsert and getContentValuesForUpdate write.
     */
    public static SenderData ofCursor(Cursor cursor) {
        SenderData senderData = new SenderData();
        senderData.folderSN = cursor.getInt(cursor.getColumnIndex
                ("senderFolderSN"));
        String fromAddressString = cursor.getString(cursor.getColumnIndex
                ("senderFromInfo"));
        // Uses the same Gson instance that writes senderFromInfo, so the JSON parses back into an
        // equal Address.
        senderData.fromAddress = ServiceToolsProvider.getGson().fromJson(fromAddressString, Address.class);
        senderData.importantContactYn = cursor.getString(cursor.getColumnIndex
                ("senderImportantContactYn"));
        senderData.totalCount = cursor.getInt(cursor.getColumnIndex
                ("senderTotalMailCount"));
        senderData.unreadCount = cursor.getInt(cursor.getColumnIndex
                ("senderUnreadMailCount"));
        senderData.lastReceivedTime = cursor.getLong(cursor.getColumnIndex
                ("senderLastReceivedTime"));
        return senderData;
    }

    /**
     * Unlike the update values, these also carry senderFolderSN and the plain address in
     * senderFromAddress, so a new row gets its folder and its address column set.
     */
    public ContentValues getContentValuesForInsert() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("senderFolderSN", folderSN);
        contentValues.put("senderTotalMailCount", this.totalCount);
        contentValues.put("senderUnreadMailCount", this.unreadCount);
        contentValues.put("senderFromAddress", fromAddress.getAddress());
        contentValues.put("senderFromInfo", ServiceToolsProvider.getGson().toJson(fromAddress));
        contentValues.put("senderLastReceivedTime", lastReceivedTime);
        contentValues.put("senderImportantContactYn", importantContactYn);
        return contentValues;
    }

    /**
     * Leaves out senderFolderSN and senderFromAddress, so an update keeps the row's folder and
     * plain address and rewrites only the counts, the sender JSON, the time and the flag.
     */
    public ContentValues getContentValuesForUpdate() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("senderTotalMailCount", this.totalCount);
        contentValues.put("senderUnreadMailCount", this.unreadCount);
        contentValues.put("senderFromInfo", ServiceToolsProvider.getGson().toJson(fromAddress));
        contentValues.put("senderLastReceivedTime", lastReceivedTime);
        contentValues.put("senderImportantContactYn", importantContactYn);
        return contentValues;
    }

    public void increaseUnreadCount() {
        ++unreadCount;
    }

    public void decreaseUnreadCount() {
        // Clamped, so a decrease at 0 stays 0 instead of going to -1.
        unreadCount = Math.max(unreadCount - 1, 0);
    }

    public void increaseTotalCount() {
        ++totalCount;
    }

    public void decreaseTotalCount() {
        totalCount = Math.max(totalCount - 1, 0);
    }

    /**
     * There is no upper clamp, and the argument is not checked, so a negative value lowers the
     * count here without the zero floor.
     */
    public void increaseTotalCount(int increaseCount) {
        totalCount += increaseCount;
    }

    public void decreaseTotalCount(int decreaseCount) {
        // For example, totalCount 3 minus 5 gives 0, not -2.
        totalCount = Math.max(totalCount - decreaseCount, 0);
    }

    public void increaseUnreadCount(int increaseCount) {
        unreadCount += increaseCount;
    }

    public void decreaseUnreadCount(int decreaseCount) {
        unreadCount = Math.max(unreadCount - decreaseCount, 0);
    }

}
