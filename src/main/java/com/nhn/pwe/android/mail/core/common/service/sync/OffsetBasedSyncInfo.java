/*
 * Base for syncs that page by a numeric offset, kept in lastOffset where -1 means unset; the
 * folder constructor and reset set it to -1, while the copy and Parcel constructors carry the
 * value over.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.os.Parcel;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;

public abstract class OffsetBasedSyncInfo extends SyncInfo {

    private long lastOffset;

    public OffsetBasedSyncInfo(int folderSN, ListType listType, ListFilter listFilter) {
        super(folderSN, listType, listFilter);

        lastOffset = -1;
    }

    public OffsetBasedSyncInfo(OffsetBasedSyncInfo syncInfo) {
        super(syncInfo);

        this.lastOffset = syncInfo.lastOffset;
    }

    public OffsetBasedSyncInfo(Parcel parcel) {
        super(parcel);
        // Read after the parent's fields to mirror writeToParcel, which writes lastOffset last.
        lastOffset = parcel.readLong();
    }

    protected long getLastOffset() {
        return lastOffset;
    }

    protected boolean isDefaultLastOffset() {
        return lastOffset == -1;
    }

    protected long getDefaultLastOffset() {
        return -1;
    }

    protected void setLastOffset(final long lastOffset) {
        this.lastOffset = lastOffset;
    }

    @Override
    public void reset() {
        super.reset();

        lastOffset = -1;
    }

    @Override
    public int getLimit() {
        // The offset doubles as the query limit, narrowed to int; at -1 the limit is -1.
        return (int) lastOffset;
    }

    @Override
    public boolean isInitialRange() {
        // Only exactly 0 counts as the initial range, not the unset -1.
        return lastOffset == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(lastOffset);
    }

    @Override
    public StringBuilder dump() {
        return super.dump().append(" LastOffset : ").append(lastOffset);
    }
}
