/*
 * Carries a calendar invitation parsed by Gson from a server result: sender, method, start and end
 * text, all-day flag and date, unix times, place, content, status and time zone. url, content,
 * masterTimeZoneId, register and autoCreate have getters but no setters here, so in this class
 * only deserialization fills them. The int fields register and autoCreate are exposed as booleans.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

public class CalendarInfo extends Result {

    @SerializedName("method")
    private String method;

    @SerializedName("sender")
    private String sender;

    @SerializedName("url")
    private String url;

    /**
     * The JSON key start maps to startDate, so renaming this field does not change the key.
     */
    @SerializedName("start")
    private String startDate;

    @SerializedName("end")
    private String end;

    /**
     * Stays null when the JSON carries no status, so check it before calling its is-methods.
     */
    @SerializedName("status")
    private CalendarStatus status;

    @SerializedName("place")
    private String place;

    @SerializedName("isAllDay")
    private boolean isAllDay;

    @SerializedName("allDayDate")
    private String allDayDate;

    @SerializedName("startUnixtime")
    private long startUnixtime;

    @SerializedName("endUnixtime")
    private long endUnixtime;

    @SerializedName("content")
    private String content;

    /**
     * Read as a flag by isRegister. Only exactly 1 means true, so 0 or any other number reads as
     * false; autoCreate follows the same rule.
     */
    @SerializedName("register")
    private int register;

    @SerializedName("autoCreate")
    private int autoCreate;

    @SerializedName("masterTimeZoneId")
    private String masterTimeZoneId;

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }


    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }


    public CalendarStatus getStatus() {
        return status;
    }

    public void setStatus(CalendarStatus status) {
        this.status = status;
    }

    public String getPlace() {
        return place;
    }


    public boolean isAllDay() {
        return isAllDay;
    }

    public String getAllDayDate() {
        return allDayDate;
    }

    public long getStartUnixtime() {
        return startUnixtime;
    }

    public long getEndUnixtime() {
        return endUnixtime;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setAllDay(boolean allDay) {
        isAllDay = allDay;
    }

    public void setAllDayDate(String allDayDate) {
        this.allDayDate = allDayDate;
    }

    public void setStartUnixtime(long startUnixtime) {
        this.startUnixtime = startUnixtime;
    }

    public void setEndUnixtime(long endUnixtime) {
        this.endUnixtime = endUnixtime;
    }

    public boolean isRegister() {
        return register == 1;
    }

    public boolean isAutoCreate() {
        return autoCreate == 1;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getMasterTimeZoneId() {
        return masterTimeZoneId;
    }

    /**
     * Shows only status and method, for example " status:ACCEPT / method:null" when method is
     * absent.
     */
    @Override
    public String toString() {
        return " status:" + status + " / method:" + method;
    }
}
