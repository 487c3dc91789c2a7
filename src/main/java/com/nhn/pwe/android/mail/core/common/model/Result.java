/*
 * Models the common status envelope of a server response, filled by Gson from JSON keys such as
 * "Result", "Message" and "LoginStatus". Success is read from the result string, failure from
 * either a "FAIL" result or a "NOLOGIN" login status, and the send outcome from the numeric send
 * mode. Subclasses add payload fields on top of this envelope.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Result {
    public static final String OK = "OK";
    private static final String FAIL = "FAIL";
    private static final String NOLOGIN = "NOLOGIN";
    /**
     * Shared instance whose result is FAIL, so isFailed is true and isSuccess false for it.
     */
    public static Result FAIL_RESULT = new Result(FAIL);

    private static final int ERROR_CODE_NONE = 0;
    private static final int SEND_MODE_DRAFT_SAVE = 10;
    private static final int SEND_MODE_TOTALLY_SUCCESS = 20;
    private static final int SEND_MODE_PARTIALLY_SUCCESS = 30;
    private static final int SEND_MODE_COMPLETELY_FAILED = 40;
    private static final int SEND_MODE_FROM_ME = 50;

    @SerializedName("Result")
    protected String result;

    @SerializedName("Message")
    protected String message;

    @SerializedName("ResultMessage")
    protected String resultMessage;

    @SerializedName("MessageInDetail")
    protected String detailResultMessage;

    @SerializedName("LoginStatus")
    protected String loginStatus;

    @SerializedName("SubMessage")
    protected String subMessage;

    @SerializedName("ErrorCode")
    protected int errorCode;

    /**
     * Because a no-argument constructor exists, Gson keeps this 20 when "SendMode" is absent, so
     * such a response counts as a send success.
     */
    @SerializedName("SendMode")
    protected int sendMode = SEND_MODE_TOTALLY_SUCCESS;

    private static final String MAIL_NOT_EXISTS = "MAIL_NOT_EXIST";

    private static final String NPC_ERROR = "NPC_ERROR";

    public Result() {

    }

    public Result(String result) {
        this.result = result;
    }

    public boolean isSuccess() {
        // A null result is never success. isSuccess and isFailed are not opposites: a null or
        // unknown result with no NOLOGIN status makes both false.
        if (null == result) return false;

        return result.equalsIgnoreCase(OK);
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 10(발송하면서 임시저장)<br>
     * 20(완전성공)<br>
     * 30(부분실패)<br>
     * 40(완전실패)<br>
     */
    public int getSendMode() {
        return sendMode;
    }

    public boolean isFailed() {
        // A NOLOGIN login status counts as failure even when the result is "OK", so both checks
        // can then be true.
        return StringUtils.equalsIgnoreCase(result, FAIL) || isLoginFailed();
    }

    public boolean isLoginFailed() {
        return StringUtils.equalsIgnoreCase(loginStatus, NOLOGIN);
    }

    public boolean isSendFailed() {
        // Only 30 and 40 mean failure; 10 (draft saved while sending), 20, 50 and any unknown code
        // count as success.
        switch (sendMode) {
            case SEND_MODE_PARTIALLY_SUCCESS:
            case SEND_MODE_COMPLETELY_FAILED:
                return true;

            default:
                return false;
        }
    }

    public boolean isSendSuccess() {
        return !isSendFailed();
    }

    /**
     * MAIL_NOT_EXIST 메시지이거나, NPC_ERROR 메시지에 MAIL_NOT_EXIST 서브 메시지가 오면 메일이 없는 것으로 본다.
     */
    public boolean isMailNotExists() {
        // Both comparisons ignore case, so a message "NPC_ERROR" with a sub message
        // "mail_not_exist" also returns true.
        return StringUtils.equalsIgnoreCase(message, MAIL_NOT_EXISTS) ||
                (StringUtils.equalsIgnoreCase(message, NPC_ERROR) && StringUtils.equalsIgnoreCase(subMessage, MAIL_NOT_EXISTS));
    }

    @Override
    public String toString() {
        // A null or blank result or message is shown as empty text rather than "null".
        String ret = StringUtils.defaultIfBlank(result, "");
        String msg = StringUtils.defaultIfBlank(message, "");
        return "Result : " + ret + " message : " + msg;
    }

    public String describeResult() {
        // Unlike toString, null fields appear here as the word "null".
        return "Message : " + message + " ResultMessage : " + resultMessage + " DetailResultMessage : " + detailResultMessage;
    }
}
