/*
 * Adds a page range held as two base times, where 0 in either field means unset; both are 0 at
 * construction and after reset, and isInitialRange is true only then. Subclasses set the range
 * through setPage and read it through getTop and getBottom. A set top is sent to the server as the
 * first-located time, and both times go into the parcel after the SyncInfo fields.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.os.Parcel;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;

import java.util.Map;

public abstract class TimeBasedSyncInfo extends SyncInfo {

    /**
     * Because 0 marks an unset bound, a real base time of 0 reads as unset.
     */
    private long pageTopBaseTime;
    private long pageBottomBaseTime;

    public TimeBasedSyncInfo(final int folderSN, ListType listType, ListFilter listFilter) {
        super(folderSN, listType, listFilter);
        this.pageTopBaseTime = 0L;
        this.pageBottomBaseTime = 0L;
    }

    public TimeBasedSyncInfo(TimeBasedSyncInfo syncInfo) {
        super(syncInfo);
        this.pageTopBaseTime = syncInfo.pageTopBaseTime;
        this.pageBottomBaseTime = syncInfo.pageBottomBaseTime;
    }

    public TimeBasedSyncInfo(Parcel in) {
        super(in);
        this.pageTopBaseTime = in.readLong();
        this.pageBottomBaseTime = in.readLong();
    }

    @Override
    public void reset() {
        super.reset();
        this.pageTopBaseTime = 0L;
        this.pageBottomBaseTime = 0L;
    }

    protected void setPage(long top, long bottom) {
        pageTopBaseTime = top;
        pageBottomBaseTime = bottom;
    }

    protected long getTop() {
        return pageTopBaseTime;
    }

    protected long getBottom() {
        return pageBottomBaseTime;
    }

    protected boolean isDefaultTop() {
        return pageTopBaseTime == 0L;
    }

    protected boolean isDefaultBottom() {
        return pageBottomBaseTime == 0L;
    }

    @Override
    public boolean isInitialRange() {
        return (pageTopBaseTime == 0L)
                && (pageBottomBaseTime == 0L);
    }

    /**
     * Returns -1 rather than a row count; these ranges are bounded by times instead.
     */
    @Override
    public int getLimit() {
        return -1;
    }

    /**
     * Example: top 1500 adds "firstLocatedTime" = "1500" next to the two page-size keys; with top
     * 0 it adds nothing.
     */
    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = super.getRequestParams();
        if (!isDefaultTop()) {
            params.put(OPTION_KEY_FIRST_LOCATED_TIME, Long.toString(pageTopBaseTime));
        }
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the SyncInfo fields, in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeLong(pageTopBaseTime);
        dest.writeLong(pageBottomBaseTime);
    }

    @Override
    public StringBuilder dump() {
        return super.dump()
                .append(" PageTopBaseTime : ")
                .append(pageTopBaseTime)
                .append(" PageBottomBaseTime : ")
                .append(pageBottomBaseTime);
    }

}
