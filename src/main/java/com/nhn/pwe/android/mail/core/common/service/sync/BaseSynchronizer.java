package com.nhn.pwe.android.mail.core.common.service.sync;

import java.util.List;

public abstract class BaseSynchronizer<T> implements Synchronizable<T> {

    /**
     * Final so subclasses supply the four steps but cannot reorder them. Stale mails are deleted
     * last, after the remote added, updated and deleted data has been applied.
     */
    @Override
    public final void synchronize(SyncInfo syncInfo, long totalMailCount, List<T> remoteData) {
        // RemoteResultData를 적용하기 전에 LocalCache DB에 저장된 임시 메일을 미리 삭제한다.
        deleteTemporaryMails(syncInfo, totalMailCount, remoteData);

        // RemoteResultData 중 addedData(추가된 데이터)와 updatedData(변경된 데이터)를 LocalDB에 적용한다.
        applyAddedOrUpdated(syncInfo, totalMailCount, remoteData);

        // RemoteResultData 중 deletedData(삭제된 데이터)를 LocalDB에 적용한다.
        applyDeleted(syncInfo, totalMailCount, remoteData);

        // LocalDB중 stale 대상 삭제
        deleteStaleMails(syncInfo, totalMailCount, remoteData);
    }

    protected abstract void deleteTemporaryMails(SyncInfo syncInfo, long totalMailCount, List<T> remoteData);

    protected abstract void deleteStaleMails(SyncInfo syncInfo, long totalMailCount, List<T> remoteData);

    protected abstract void applyAddedOrUpdated(SyncInfo syncInfo, long totalMailCount, List<T> remoteData);

    protected abstract void applyDeleted(SyncInfo syncInfo, long totalMailCount, List<T> remoteData);
}
