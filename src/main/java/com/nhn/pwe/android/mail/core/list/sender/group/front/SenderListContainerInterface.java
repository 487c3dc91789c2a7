package com.nhn.pwe.android.mail.core.list.sender.group.front;

import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderUnreadData;

import java.util.Set;

/**
 * 보낸이 별 메일 리스트의 Container 인터페이스를 정의
 */
public interface SenderListContainerInterface {

    /**
     * 디폴트 Interface 정의
     */
    SenderListContainerInterface EMPTY = new SenderListContainerInterface() {

        // Every callback of this default ignores its arguments and does nothing, so it can stand
        // in until a real container is set.
        @Override
        public void onSyncModeChanged(MailSyncStateManager.SyncMode newSyncMode) {
        }

        @Override
        public void onFolderChanged(Folder folder) {
        }

        // Loaded data and the hasMoreTransaction flag are dropped here.
        @Override
        public void onSenderListLoaded(SenderUnreadData senderDataList, String folderName, int unreadCount, boolean hasMoreTransaction) { }

        @Override
        public void onSenderListLoadingFailed(MailResultCode resultCode) { }

        @Override
        public void onSetReadStatusDone(Set<String> senderAddressSet, boolean read) { }

        @Override
        public void onDeleteDone(Set<String> senderAddressSet, int totalMailCount) { }

        @Override
        public void onMoveDone(Set<String> senderAddressSet, int totalMailCount) { }

        // Spam-report and landscape-read results are dropped just like the other results.
        @Override
        public void onReportSpamDone(Set<String> senderAddressSet, int totalMailCount) {

        }

        @Override
        public void onLandscapeMailReadDone(int mailSN) {

        }

    };

    /**
     * 동기화 상태 변경 이벤트 처리
     * @param newSyncMode 변경되는 동기화 상태
     */
    void onSyncModeChanged(MailSyncStateManager.SyncMode newSyncMode);

    /**
     * Active 폴더 변경에 따른 Folder 정보 업데이트
     * @param activeFolder
     */
    void onFolderChanged(Folder activeFolder);

    /**
     * 보낸이별 메일 리스트 로딩 완료
     * @param senderUnreadDataList 로딩된 보낸이별 메일 리스트
     * @param folderName 폴더 이름
     * @param unreadCount 읽지 않은 메일 개수
     * @param hasMoreTransaction 아직 불러오지 않은 데이터 존재 여부
     */
    void onSenderListLoaded(SenderUnreadData senderUnreadDataList, String folderName, int unreadCount, boolean hasMoreTransaction);

    /**
     * 보낸이별 메일 리스트 로딩 실패
     * @param resultCode 실패 결과코드
     */
    void onSenderListLoadingFailed(MailResultCode resultCode);

    /**
     * 읽음/읽지 않음 처리 완료
     * @param senderAddressSet 읽음/읽지 않음 처리된 보낸이 집합
     * @param read 읽음 처리 여부
     */
    void onSetReadStatusDone(Set<String> senderAddressSet, boolean read);

    /**
     * 삭제 완료
     * @param senderAddressSet 삭제된 보낸이 집합
     */
    void onDeleteDone(Set<String> senderAddressSet, int totalMailCount);

    /**
     * 이동 완료
     * @param senderAddressSet 이동된 보낸이 집합
     */
    void onMoveDone(Set<String> senderAddressSet, int totalMailCount);

    /**
     * 스팸신고 완료 결과 처리
     * @param senderAddressSet 스팸신고된 보낸이 집합
     */
    void onReportSpamDone(Set<String> senderAddressSet, int totalMailCount);

    /**
     * Landscape 모드에서 mailSN 메일의 읽음 결과 처리
     * @param mailSN
     */
    void onLandscapeMailReadDone(int mailSN);

}
