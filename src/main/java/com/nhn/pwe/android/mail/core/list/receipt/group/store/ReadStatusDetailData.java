/*
 * Holds one recipient's read status for a sent mail, parsed by Gson from the annotated keys, plus
 * a ReadStatusCode derived from the raw status string and the reserved and delayed-delivery flags.
 * The derived code is computed lazily and cached. setData recomputes it, setReadStatusCode
 * replaces it together with the raw string, and isCancelAvailable combines it with the
 * availableCancel flag.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.store;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.list.receipt.item.front.ReadStatusCode;

import org.apache.commons.lang3.StringUtils;

public class ReadStatusDetailData {

    /**
     * Only this exact, case-sensitive value of availableCancel allows cancelling.
     */
    public static final String CANCEL_AVAILABLE = "Y";

    @SerializedName("rcptAddress")
    private String recipientAddress;
    @SerializedName("rcptName")
    private String recipientName;
    @SerializedName("messageID")
    private String messageID;
    @SerializedName("availableCancel")
    private String availableCancel;
    @SerializedName("readStatus")
    private String status;
    @SerializedName("readTime")
    private long readTime;
    @SerializedName("dsn")
    private int dsn;
    @SerializedName("dsnTime")
    private long dsnTime;
    @SerializedName("isDelayDelivery")
    private boolean isDelayDelivery;
    @SerializedName("isReserved")
    private boolean isReserved;
    @SerializedName("mdn")
    private int mdn;

    /**
     * Cache of the code derived from status, isReserved and isDelayDelivery; it is null until
     * first computed.
     */
    private ReadStatusCode statusCode;

    /**
     * Copies every annotated field from data, then recomputes statusCode from the copied values so
     * the cache matches them.
     */
    public void setData(ReadStatusDetailData data) {
        recipientAddress = data.recipientAddress;
        recipientName = data.recipientName;
        messageID = data.messageID;
        availableCancel = data.availableCancel;
        status = data.status;
        readTime = data.readTime;
        dsn = data.dsn;
        dsnTime = data.dsnTime;
        isDelayDelivery = data.isDelayDelivery;
        isReserved = data.isReserved;
        mdn = data.mdn;

        statusCode = ReadStatusCode.ofValue(status, isReserved, isDelayDelivery);
    }

    /**
     * Falls back to the address when the name is null or empty. Unlike getRecipientName, the name
     * returned here is not stripped.
     */
    public String getNameOrAddress() {
        if (StringUtils.isEmpty(recipientName)) {
            return recipientAddress;
        }
        return recipientName;
    }

    public ReadStatusCode getReadStatusCode() {
        // Once the code is cached, later changes through setReserved or setDelayDelivery do not
        // change it; only setData and setReadStatusCode replace it.
        if (statusCode == null) {
            statusCode = ReadStatusCode.ofValue(status, isReserved, isDelayDelivery);
        }
        return statusCode;
    }

    public void setReadStatusCode(ReadStatusCode readStatusCode) {
        // Sets both the raw string and the cached code so the two stay consistent.
        this.status = readStatusCode.getValue();
        this.statusCode = readStatusCode;
    }

    public boolean isCancelAvailable() {
        ReadStatusCode readStatusCode = getReadStatusCode();
        // Cancelled, failed-cancel and not-yet-sent states always return false. For example,
        // availableCancel "Y" with CANCEL_SEND gives false, "Y" with any other code gives true,
        // and "y" or null gives false.
        switch (readStatusCode) {
            case CANCEL_SEND:
            case CANCEL_SEND_FAIL:
            case BEFORE_SEND_RESERVED:
            case BEFORE_SEND_WAITING:
                return false;
            default:
                return StringUtils.equals(availableCancel, CANCEL_AVAILABLE);
        }
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientAddress(String rcptAddress) {
        this.recipientAddress = rcptAddress;
    }

    public String getRecipientName() {
        // Stripping happens on every read, even when the tasks have already stored a stripped name
        // back through the setter.
        return TextUtils.stripHtmlSpecialChrs(recipientName);
    }

    public void setRecipientName(String rcptName) {
        this.recipientName = rcptName;
    }

    public String getAvailableCancel() {
        return availableCancel;
    }

    public void setAvailableCancel(String availableCancel) {
        this.availableCancel = availableCancel;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public int getDsn() {
        return dsn;
    }

    public void setDsn(int dsn) {
        this.dsn = dsn;
    }

    public long getDsnTime() {
        return dsnTime;
    }

    public void setDsnTime(long dsnTime) {
        this.dsnTime = dsnTime;
    }

    public boolean isDelayDelivery() {
        return isDelayDelivery;
    }

    public void setDelayDelivery(boolean delayDelivery) {
        isDelayDelivery = delayDelivery;
    }

    public boolean isReserved() {
        return isReserved;
    }

    public void setReserved(boolean reserved) {
        isReserved = reserved;
    }

    public int getMdn() {
        return mdn;
    }

    public void setMdn(int mdn) {
        this.mdn = mdn;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

}
