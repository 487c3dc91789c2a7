/*
 * Restricts an offset-based mail sync to one thread. The page and full selections append an
 * equality filter on threadId after the parent's conditions, moveToNextRange adds the same filter
 * to a copied query helper before delegating, and getRequestParams adds mailSN set to threadSN.
 * threadSN and threadId travel with copies and parcels after the parent's fields.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;

import java.util.Map;

public class OffsetBasedThreadSyncInfo extends OffsetBasedMailSyncInfo {

    /**
     * Sent to the server as mailSN; threadId is the value matched in local queries.
     */
    private int threadSN;
    private String threadId;

    public OffsetBasedThreadSyncInfo(int folderSN, ListType type, ListFilter filter, int threadSN, String threadID) {
        super(folderSN, type, filter);
        this.threadSN = threadSN;
        this.threadId = threadID;
    }

    public OffsetBasedThreadSyncInfo(OffsetBasedThreadSyncInfo syncInfo) {
        super(syncInfo);

        this.threadSN = syncInfo.threadSN;
        this.threadId = syncInfo.threadId;
    }

    public OffsetBasedThreadSyncInfo(Parcel parcel) {
        super(parcel);
        threadSN = parcel.readInt();
        // Read in the order writeToParcel writes them: parent fields, then the int, then the
        // string.
        threadId = parcel.readString();
    }

    @Override
    public SyncInfo copy() {
        return new OffsetBasedThreadSyncInfo(this);
    }

    @Override
    public void moveToNextRange(MailDatabase mailDatabase, MailQueryHelper queryHelper) {
        MailQueryHelper copiedQueryHelper = MailQueryHelper.copyOf(queryHelper);
        // The threadId filter goes on the helper returned by copyOf, then the parent computes the
        // next range from it, so the range reflects only this thread's rows.
        copiedQueryHelper.getWhere()
                .addCompareQueryparam("threadId", CompareQueryParam.CompareType.TYPE_EQUAL, threadId);
        super.moveToNextRange(mailDatabase, copiedQueryHelper);
    }

    @Override
    public void appendPageSelection(QueryParamBuilder builder) {
        super.appendPageSelection(builder);
        // Called after the parent so the thread filter joins the parent's page conditions in the
        // same builder.
        builder.addCompareQueryparam("threadId", CompareQueryParam.CompareType.TYPE_EQUAL, threadId);
    }

    @Override
    public void appendFullSelection(QueryParamBuilder builder) {
        super.appendFullSelection(builder);
        builder.addCompareQueryparam("threadId", CompareQueryParam.CompareType.TYPE_EQUAL, threadId);
    }

    @Override
    public Map<String, String> getRequestParams() {
        final Map<String, String> params = super.getRequestParams();
        // Added after the parent's params, so it replaces any mailSN the parent put there.
        params.put("mailSN", Integer.toString(threadSN));
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(threadSN);
        dest.writeString(threadId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SyncInfo> CREATOR = new Parcelable.Creator<SyncInfo>() {
        @Override
        public SyncInfo createFromParcel(Parcel parcel) {
            return new OffsetBasedThreadSyncInfo(parcel);
        }

        @Override
        public SyncInfo[] newArray(int size) {
            return new OffsetBasedThreadSyncInfo[size];
        }
    };

    @Override
    public StringBuilder dump() {
        return super.dump().append(" ThreadSN : ").append(threadSN).append(" ThreadID : ").append(threadId);
    }
}
