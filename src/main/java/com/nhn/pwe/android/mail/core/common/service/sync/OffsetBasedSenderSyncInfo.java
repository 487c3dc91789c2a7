/*
 * Tracks paging for a sender-grouped list sync as a single offset kept in the parent's lastOffset.
 * After each server reply, applyResultToRange advances the offset by the number of senders
 * received and records whether the page was full or empty; getRequestParams then sends that offset
 * as startOffset. Both moveToNextRange overloads also mark the remote page as fully filled before
 * moving. Local queries get no page or full selection, since the position lives only in the
 * offset.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderListModel;
import com.nhn.pwe.log.PWELog;

import java.util.List;
import java.util.Map;

public class OffsetBasedSenderSyncInfo extends OffsetBasedSyncInfo {

    public OffsetBasedSenderSyncInfo(int folderSN, ListType listType, ListFilter listFilter) {
        super(folderSN, listType, listFilter);
    }

    public OffsetBasedSenderSyncInfo(OffsetBasedSyncInfo syncInfo) {
        super(syncInfo);
    }

    public OffsetBasedSenderSyncInfo(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<SyncInfo> CREATOR = new Creator<SyncInfo>() {
        @Override
        public SyncInfo createFromParcel(Parcel parcel) {
            return new OffsetBasedSenderSyncInfo(parcel);
        }

        @Override
        public SyncInfo[] newArray(int size) {
            return new OffsetBasedSenderSyncInfo[size];
        }
    };

    @Override
    public SyncInfo copy() {
        return new OffsetBasedSenderSyncInfo(this);
    }

    @Override
    public void moveToNextRange(MailDatabase mailDatabase, MailQueryHelper queryHelper) {
        setRemotePageFullyFilled(true);

        // Counts local sender rows on a copy of the helper with ordering cleared, since order does
        // not change a count.
        MailQueryHelper countQueryHelper = MailQueryHelper.copyOf(queryHelper);
        countQueryHelper.clearOrderBy();
        int senderDataCount = countQueryHelper.queryCount(mailDatabase);

        // 다음 sender 주소를 가져오기 위해 LastOffset+완성된 결과 개수 이동
        long nextLastOffset = Math.min(Math.max(getLastOffset(), 0) + 25L,
                                senderDataCount);
        // Example: from the unset -1 with 10 local rows, min(0 + 25, 10) gives 10; from 30 with
        // 100 rows it gives 55.
        setLastOffset(nextLastOffset);
    }

    @Override
    public void moveToNextRange() {
        setRemotePageFullyFilled(true);
        if (hasNoMailToSync()) {
            return;
        }

        setLastOffset(getLastOffset() + 1);
    }

    @Override
    public void applyResultToRange(Result result) {
        // overlap fetch : 1-20, 20-40 // start offset -1로 받도록
        setLastOffset(Math.max(getLastOffset() - 1, getDefaultLastOffset()));

        // Trace from unset: max(-1 - 1, -1) keeps -1, and 20 senders give 0 + 20 = 20; the next
        // reply steps back to 19, and 20 more reach 39. Other result types only get the step back.
        if (result instanceof SenderListModel) {
            List<SenderData> senderDataList = ((SenderListModel) result).getSenderDataList();

            // 충분한 양의 데이터를 받아왔는지
            setRemotePageFullyFilled(Utils.getCount(senderDataList) == PAGE_SIZE);
            NLog.d("SMP", "Remote moveToNextRange : " + isRemotePageFullyFilled());

            // 받은 sender가 없어도 lastOffset을 1 이동시키기 위함.
            int senderListSIze = senderDataList.size();
            // An empty reply at offset 5 steps back to 4, counts as one and returns to 5; from -1
            // it lands on 0, which isInitialRange treats as initial.
            if (getLastOffset() >= 0 && senderDataList.size() == 0) {
                senderListSIze = 1;
                PWELog.debug("SJS", "size = 0, getLastOffset = {}, senderListSIze = {}", getLastOffset(),
                        senderDataList);
            }

            setLastOffset(Math.max(getLastOffset(), 0) + senderListSIze);
            if (Utils.isEmpty(senderDataList)) {
                setHasNoMailToSync(true);
            }
        }
    }

    @Override
    public void appendPageSelection(QueryParamBuilder builder) {
        // sync 처리를 오프셋 기반 처리이기 때문에, 범위 조회시 따로 선택해줄 것이 없음.
    }

    @Override
    public void appendFullSelection(QueryParamBuilder builder) {
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = super.getRequestParams();
        // While the offset is the unset -1, no startOffset is sent.
        if (!isDefaultLastOffset()) {
            params.put("startOffset", Long.toString(getLastOffset()));
        }

        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
