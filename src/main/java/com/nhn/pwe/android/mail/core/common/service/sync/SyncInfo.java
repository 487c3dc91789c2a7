/*
 * Holds the paging state for syncing one mail list: the folder, list type and filter that identify
 * the list, plus status flags that a sync run sets. Subclasses add the actual range and implement
 * how it advances, how it narrows local queries and what it sends to the server. The static
 * factories pick the subclass, and equals and hashCode look only at the identifying triple. Parcel
 * support writes these fields first and subclasses append theirs, so the Parcel constructor and
 * writeToParcel must keep the same order.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class SyncInfo implements Parcelable {

    /**
     * Sent as both page-size request parameters; TimeBasedMailSyncInfo also uses it as the local
     * query limit and to decide whether a remote page was full.
     */
    public final static int PAGE_SIZE = 25;

    /**
     * Keys of the map built by getRequestParams; the two page-size keys are always set here, and
     * subclasses put further keys, as TimeBasedSyncInfo does with OPTION_KEY_FIRST_LOCATED_TIME
     * and TimeBasedMailSyncInfo with OPTION_KEY_START_MAIL_SN.
     */
    protected static final String OPTION_KEY_PAGE_SIZE_1 = "pageSize";
    protected static final String OPTION_KEY_PAGE_SIZE_2 = "pageSize4SeeMore";
    protected static final String OPTION_KEY_THREAD_SN = "mailSN";
    protected static final String OPTION_KEY_START_OFFSET = "startOffset";
    protected static final String OPTION_KEY_FIRST_LOCATED_TIME = "firstLocatedTime";
    protected static final String OPTION_KEY_START_MAIL_SN = "mailSN4SeeMore";

    private int folderSN;
    private ListType listType;
    private ListFilter listFilter;

    // 아래는 상태값이다.
    private boolean remotelySynced;
    /**
     * Set true by TimeBasedMailSyncInfo.applyResultToRange when the server returns an empty list,
     * after which its moveToNextRange() no longer moves the range.
     */
    private boolean noMailToSync;
    // 리모트에서 받아온 페이지가 PAGE_SIZE 만큼 꽉 찼는지 여부이다.
    private boolean remotePageFullyFilled;

    /**
     * An int carried through copies and parcels and cleared to 0 by reset; nothing here reads it.
     */
    private int userData;

    /**
     * Status starts in the same state reset() restores, with the remote page assumed full until a
     * result says otherwise.
     */
    public SyncInfo(final int folderSN, ListType listType, ListFilter listFilter) {
        super();
        this.folderSN = folderSN;
        this.listType = listType;
        this.listFilter = listFilter;

        this.remotelySynced = false;
        this.noMailToSync = false;
        this.remotePageFullyFilled = true;
        this.userData = 0;
    }

    /**
     * Used by subclass copy constructors, which copy() calls; listType and listFilter are the same
     * references as in the source.
     */
    public SyncInfo(SyncInfo syncInfo) {
        this.folderSN = syncInfo.folderSN;
        this.listType = syncInfo.listType;
        this.listFilter = syncInfo.listFilter;

        this.remotelySynced = syncInfo.remotelySynced;
        this.noMailToSync = syncInfo.noMailToSync;
        this.remotePageFullyFilled = syncInfo.remotePageFullyFilled;
        this.userData = syncInfo.userData;
    }

    /**
     * Reads in exactly the order writeToParcel writes: folderSN, list type id, filter id, three
     * flag bytes, userData; any byte other than 1 reads as false. Subclass Parcel constructors
     * then read their own fields.
     */
    public SyncInfo(Parcel in) {
        this.folderSN = in.readInt();

        int listTypeId = in.readInt();
        this.listType = ListType.ofId(listTypeId);

        int listFilterId = in.readInt();
        this.listFilter = ListFilter.ofId(listFilterId);

        this.remotelySynced = in.readByte() == 1;
        this.noMailToSync = in.readByte() == 1;
        this.remotePageFullyFilled = in.readByte() == 1;
        this.userData = in.readInt();
    }

    public abstract SyncInfo copy();

    public abstract void moveToNextRange();

    public abstract void moveToNextRange(MailDatabase readableMailDatabase, MailQueryHelper lastQueryHelper);

    public abstract boolean isInitialRange();

    /**
     * Clears only the status; folder, list type and filter stay. Overrides clear their range and
     * call this first.
     */
    public void reset() {
        this.remotelySynced = false;
        this.noMailToSync = false;
        this.remotePageFullyFilled = true;
        this.userData = 0;
    }

    public abstract int getLimit();

    public int getFolderSN() {
        return folderSN;
    }

    public ListType getListType() {
        return listType;
    }

    public ListFilter getListFilter() {
        return listFilter;
    }

    public void setRemotelySynced(boolean remotelySynced) {
        this.remotelySynced = remotelySynced;
    }

    /**
     * 리모트 동기화를 수행했는지 여부를 반환한다.
     *
     * @return 리모트 동기화 수행 여부
     */
    public boolean isRemotelySynced() {
        return remotelySynced;
    }

    public void setHasNoMailToSync(boolean hasNoMailToSync) {
        this.noMailToSync = hasNoMailToSync;
    }

    public boolean hasNoMailToSync() {
        return noMailToSync;
    }

    public void setRemotePageFullyFilled(boolean remotePageFullyFilled) {
        this.remotePageFullyFilled = remotePageFullyFilled;
    }

    /**
     * 리모트 서버로부터 얻은 페이지가 꽉 차게 채워졌는지 여부를 반환한다.
     *
     * @return 리모트 서버로부터 얻은 페이지가 꽉 차게 채워졌는지에 따른 여부
     */
    public boolean isRemotePageFullyFilled() {
        return remotePageFullyFilled;
    }

    public void setUserData(int userData) {
        this.userData = userData;
    }

    public int getUserData() {
        return userData;
    }

    public abstract void applyResultToRange(Result remoteResult);

    /**
     * Returns a new map on each call so overrides can add keys to it; both page-size keys get
     * "25".
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(OPTION_KEY_PAGE_SIZE_1, Integer.toString(PAGE_SIZE));
        params.put(OPTION_KEY_PAGE_SIZE_2, Integer.toString(PAGE_SIZE));
        return params;
    }

    public abstract void appendPageSelection(QueryParamBuilder mailQueryParamBuilder);

    public abstract void appendFullSelection(QueryParamBuilder mailQueryParamBuilder);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(folderSN);
        // listType and listFilter must be non-null here, because their ids are written
        // unconditionally.
        dest.writeInt(listType.getId());
        dest.writeInt(listFilter.getId());

        dest.writeByte(remotelySynced ? (byte) 1 : (byte) 0);
        dest.writeByte(noMailToSync ? (byte) 1 : (byte) 0);
        dest.writeByte(remotePageFullyFilled ? (byte) 1 : (byte) 0);
        dest.writeInt(userData);
    }

    /**
     * A VIP folder or a FILTER_VIP filter gets an offset-based range; any other mail list gets a
     * time-based one.
     */
    public static SyncInfo createMailSyncInfo(int folderSN, ListType listType, ListFilter listFilter) {
        if (FolderUtils.isVipFolder(folderSN) || (listFilter == ListFilter.FILTER_VIP)) {
            return new OffsetBasedMailSyncInfo(folderSN, listType, listFilter);
        } else {
            return new TimeBasedMailSyncInfo(folderSN, listType, listFilter);
        }
    }

    public static SyncInfo createConversationSyncInfo(int folderSN) {
        return new OffsetBasedMailSyncInfo(folderSN, ListType.MODE_CONVERSATION, ListFilter.FILTER_NONE);
    }

    public static SyncInfo createThreadSyncInfo(int folderSN, int threadSN, String threadId) {
        return new OffsetBasedThreadSyncInfo(folderSN, ListType.MODE_CONVERSATION, ListFilter.FILTER_NONE, threadSN,
                threadId);
    }

    public static SyncInfo createSenderSyncInfo(int folderSN) {
        return new OffsetBasedSenderSyncInfo(folderSN, ListType.MODE_SENDER, ListFilter.FILTER_NONE);
    }

    public static SyncInfo createSenderMailSyncInfo(int folderSN, String fromAddress, boolean includingToAddresses) {
        return new OffsetBasedSenderMailSyncInfo(folderSN, ListType.MODE_SENDER, ListFilter.FILTER_NONE, fromAddress,
                includingToAddresses);
    }

    /**
     * Only folderSN, listType and listFilter take part, so a copy that has moved to another range
     * or changed its flags still equals the original.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SyncInfo) {
            SyncInfo that = (SyncInfo) o;
            if (this.folderSN == that.folderSN) {
                if (this.listType == that.listType) {
                    if (this.listFilter == that.listFilter) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual factor of 31, so equal objects
        // hash alike.
        int result = folderSN;
        result = 31 * result + (listType != null ? listType.hashCode() : 0);
        result = 31 * result + (listFilter != null ? listFilter.hashCode() : 0);
        return result;
    }

    public boolean notEquals(Object o) {
        return !equals(o);
    }

    /**
     * Returns the builder rather than a String so that subclasses can append their own fields.
     */
    public StringBuilder dump() {
        StringBuilder dumpBuilder = new StringBuilder();
        dumpBuilder.append("FolderSN : ");
        dumpBuilder.append(folderSN);
        dumpBuilder.append(" ListType : ");
        dumpBuilder.append(listType);
        dumpBuilder.append(" ListFilter : ");
        dumpBuilder.append(listFilter);
        dumpBuilder.append(" NoMailToSync : ");
        dumpBuilder.append(noMailToSync);
        dumpBuilder.append(" PageFullFilled : ");
        dumpBuilder.append(remotePageFullyFilled);
        dumpBuilder.append(" UserData : ");
        dumpBuilder.append(userData);
        return dumpBuilder;
    }
}
