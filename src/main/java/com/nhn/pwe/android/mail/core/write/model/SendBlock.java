/*
 * Send-block (lock) details for a user, mapped by Gson. The setters let it also be filled without
 * JSON, and describeResult flattens all five fields into one text line.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

///////////////////////////////////////////////////////////////////////////////
/// 사용자의 메일 사용 이용 제한 관련 (잠금) 정보를 담는다.
/// userId(String), blockReason(String)
/// blockedTimeTo(String), bolockType(String), blockedTimeFrom(String)
///////////////////////////////////////////////////////////////////////////////
public class SendBlock {

    /**
     * The JSON key is userID, with a capital D, unlike the field name.
     */
    @SerializedName("userID")
    private String userId;

    @SerializedName("blockReason")
    private String blockReason;

    /**
     * The block times are kept as raw strings; nothing here parses them.
     */
    @SerializedName("blockedTimeTo")
    private String blockedTimeTo;

    @SerializedName("blockType")
    private String blockType;

    @SerializedName("blockedTimeFrom")
    private String blockedTimeFrom;

    public String getUserId() {
        return userId;
    }

    public String getBlockReason() {
        return blockReason;
    }

    public String getBlockedTimeTo() {
        return blockedTimeTo;
    }

    public String getBlockType() {
        return blockType;
    }

    public String getBlockedTimeFrom() {
        return blockedTimeFrom;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }

    public void setBlockedTimeTo(String blockedTimeTo) {
        this.blockedTimeTo = blockedTimeTo;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public void setBlockedTimeFrom(String blockedTimeFrom) {
        this.blockedTimeFrom = blockedTimeFrom;
    }

    /**
     * Joins the fields in the order user id, reason, type, from, to. Example: "UserId : u
     * BlockReason : r blockType : t BlockedTimeFrom : f BlockedTimeTo : x". Null fields appear as
     * the text null.
     */
    public String describeResult() {
        String result = "UserId : " + userId
                + " BlockReason : " + blockReason
                + " blockType : " + blockType
                + " BlockedTimeFrom : " + blockedTimeFrom
                + " BlockedTimeTo : " + blockedTimeTo;
        return result;
    }

}
