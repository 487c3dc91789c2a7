/*
 * Adds a paging offset to the time-based sync state, used to build the startOffset request
 * parameter. An offset of -1 means none is known, so the first request omits startOffset. A server
 * result sets the offset to the server's last offset when positive, or else to the index of the
 * last item received. The database form of moveToNextRange resets it to the count of matching
 * local rows. The offset goes through copy and the Parcel right after the parent's fields.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffsetBasedMailSyncInfo extends TimeBasedMailSyncInfo {

    /**
     * newArray clamps a negative size to zero.
     */
    public static final Parcelable.Creator<SyncInfo> CREATOR = new Parcelable.Creator<SyncInfo>() {
        public SyncInfo createFromParcel(Parcel in) {
            return new OffsetBasedMailSyncInfo(in);
        }

        public SyncInfo[] newArray(int size) {
            return new OffsetBasedMailSyncInfo[Math.max(size, 0)];
        }
    };

    /**
     * Holds -1 until an offset is known; reset puts it back to -1.
     */
    private long lastOffset;

    public OffsetBasedMailSyncInfo(int folderSN, ListType listType, ListFilter listFilter) {
        super(folderSN, listType, listFilter);
        this.lastOffset = -1L;
    }

    public OffsetBasedMailSyncInfo(OffsetBasedMailSyncInfo src) {
        super(src);
        this.lastOffset = src.lastOffset;
    }

    /**
     * Reads the offset after the parent's fields, matching the order writeToParcel uses.
     */
    public OffsetBasedMailSyncInfo(Parcel parcel) {
        super(parcel);
        this.lastOffset = parcel.readLong();
    }

    @Override
    public void reset() {
        super.reset();
        lastOffset = -1;
    }

    @Override
    public SyncInfo copy() {
        return new OffsetBasedMailSyncInfo(this);
    }

    @Override
    public void moveToNextRange(MailDatabase database, MailQueryHelper mailQueryHelper) {
        // Counts matching local rows on a copy, so the caller's helper is not changed. Example: 40
        // matching rows set the offset to 40, and the next request sends startOffset=40.
        super.moveToNextRange(database, mailQueryHelper);
        MailQueryHelper copiedQueryHelper = MailQueryHelper.copyOf(mailQueryHelper);
        super.appendFullSelection(copiedQueryHelper.getWhere());
        this.lastOffset = copiedQueryHelper.queryCount(database);
    }

    @Override
    public void moveToNextRange() {
        super.moveToNextRange();
        // A finished range keeps its offset, so it is not advanced past the end.
        if (!hasNoMailToSync()) {
            // NOTE: 다음 요청은 이전 페이지의 마지막 아이템 다음부터 시작된다.
            lastOffset++;
        }
    }

    @Override
    public void applyResultToRange(Result remoteResult) {
        super.applyResultToRange(remoteResult);
        if (remoteResult instanceof MailListModel) {
            MailListModel mailListModel = (MailListModel) remoteResult;
            List<MailHeaderRawData> remoteMailDataList = mailListModel.getMailDataList();
            // An empty page marks the range finished and keeps the current offset.
            if (Utils.isEmpty(remoteMailDataList)) {
                this.setHasNoMailToSync(true);
                return;
            }
            // A positive server offset replaces the local one outright.
            if (mailListModel.getLastOffset() > 0) {
                lastOffset = mailListModel.getLastOffset();
            } else {
                // Otherwise the offset becomes the index of the last item received. From -1 with
                // 25 items, max(-2, -1) is -1, plus 25 gives 24. From 24 with 25 more, 23 plus 25
                // gives 48.
                lastOffset = Math.max(lastOffset - 1, -1L);
                lastOffset += remoteMailDataList.size();
            }

        }
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", Integer.toString(PAGE_SIZE));
        params.put("pageSize4SeeMore", Integer.toString(PAGE_SIZE));
        // The first request omits startOffset. Both page sizes are PAGE_SIZE (25).
        if (!isDefaultLastOffset())
            params.put("startOffset", Long.toString(lastOffset));

        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.lastOffset);
    }

    /**
     * True only for the -1 value set on construction and reset.
     */
    private boolean isDefaultLastOffset() {
        return lastOffset == -1L;
    }

}
