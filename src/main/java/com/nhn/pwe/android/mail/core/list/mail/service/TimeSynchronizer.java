package com.nhn.pwe.android.mail.core.list.mail.service;

import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.BaseSynchronizer;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 읽음 상태를 반영하지 않는 시간 기반 메일 동기화
 */
public class TimeSynchronizer extends BaseSynchronizer<MailHeaderRawData> {

    // Local Store
    private MailListLocalStore mailLocalStore;
    private AttachmentLocalStore attachLocalStore;

    public TimeSynchronizer(MailListLocalStore mailLocalStore,
            AttachmentLocalStore attachLocalStore) {
        this.mailLocalStore = mailLocalStore;
        this.attachLocalStore = attachLocalStore;
    }

    /**
     * All temporary mails are deleted, whatever the folder, range or remote list.
     */
    @Override
    protected void deleteTemporaryMails(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
        // 임시 메일을 모두 삭제한다.
        mailLocalStore.deleteAllTemporaryMails();
    }

    @Override
    protected void applyAddedOrUpdated(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
        // 서버로 부터 전달받은 메일리스트를 로컬 DB 에 반영한다.
        mailLocalStore.insertOrUpdateMailList(remoteDatas, shouldUpdateReadStatus());

        // The attachments of all remote mails are gathered into one batch write.
        List<AttachInfo> attachList = new ArrayList<AttachInfo>();
        for (MailHeaderRawData remoteMail : remoteDatas) {
            attachList.addAll(remoteMail.getAttachInfoList());
        }
        attachLocalStore.insertOrUpdateAttachments(attachList);

    }

    /**
     * Deletion is limited to the current page range, leaves out the mailSNs the server just
     * returned, and touches only mailSN > 0. For example, if the page holds 1..5 locally and the
     * server returns 2 and 4, then 1, 3 and 5 are deleted. Rows with mailSN ≤ 0 are always kept.
     */
    @Override
    protected void applyDeleted(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
        // 로컬에 있는 메일과 원격 메일을 비교해서, 원격메일에 없는 메일은 삭제한다.
        QueryParamBuilder trimDeletedMailsParam =
                mailLocalStore.getMailBasicDataListQueryParamBuilder(syncInfo.getFolderSN(),
                        syncInfo.getListFilter());
        // Delete 대상 선정 시에는 페이징 처리된 범위만 대상으로 함.
        syncInfo.appendPageSelection(trimDeletedMailsParam);

        // 삭제 대상에서 서버로 부터 받아온 메일SNList 는 삭제 대상에서 제외
        trimDeletedMailsParam.addContainsQueryparam("mailSN", false, MailUtils.extractMailSNArrayFromMailHeader(remoteDatas));

        // mailSN 이 0 보다 큰 메일만 삭제 대상
        trimDeletedMailsParam.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "mailSN",
                CompareQueryParam.CompareType.TYPE_LARGER, 0);

        int deletedMailCount = mailLocalStore.deleteMails(trimDeletedMailsParam);
        NLog.d("MailSync", "TimeSynchronizer:Trim : deletedFromRemote : "
                + deletedMailCount);
    }

    @Override
    protected void deleteStaleMails(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
        // 로컬에 남아 있는 오래된 메일을 정리한다.
        int staleMailCount = mailLocalStore.trimStaleMails();
        NLog.d("MailSync", "TimeSynchronizer:Trim : deletedForStale : " + staleMailCount);
    }

    /**
     * 읽음 여부에 대해서 상태 반영을 할 지에 대한 결정
     */
    protected boolean shouldUpdateReadStatus() {
        // A subclass can override this to let the sync overwrite the local read state.
        return false;
    }
}
