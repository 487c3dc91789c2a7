/*
 * Gson-mapped server time reply that keeps the time and the time-zone name as raw strings; nothing
 * here parses or combines them.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

///////////////////////////////////////////////////////////////////////////////
/// 서버 시간 요청 데이터
///////////////////////////////////////////////////////////////////////////////
public class ServerTimeData {

    @SerializedName("time")
    private String time;

    @SerializedName("timeZoneName")
    private String timeZoneName;

    public String getTime() {
        return time;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }
}
