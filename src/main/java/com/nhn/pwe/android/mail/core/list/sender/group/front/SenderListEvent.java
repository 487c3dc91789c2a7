/*
 * Plain event objects for actions on the sender-grouped list: refresh, loading another page,
 * marking mail read or unread, deleting and moving, each action carrying the sender addresses it
 * targets. Each single-address constructor wraps its address in a new one-element set. Each set
 * constructor keeps the caller's set by reference, so later changes to that set are seen through
 * the event. Delete and move events also carry a total mail count that is passed in and never
 * computed here.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.front;

import java.util.HashSet;
import java.util.Set;

/**
 * 보낸이 별 메일 리스트와 관련된 Event 객체 정의
 */
public interface SenderListEvent {

    /**
     * 새로 고침 이벤트
     */
    class RefreshSenderListEvent {
    }

    /**
     * 페이지 추가 요청 이벤트
     */
    class LoadMoreSenderListEvent {

    }

    /**
     * 보낸이별 읽음 설정 이벤트
     */
    class SetAsReadEvent {

        public Set<String> senderAddressSet; // 보낸이 집합

        public SetAsReadEvent(String senderAddress) {

            // The set is sized for its single address.
            this.senderAddressSet = new HashSet<String>(1);
            senderAddressSet.add(senderAddress);

        }

        public SetAsReadEvent(Set<String> senderAddressSet) {

            // The caller's set is stored without a copy.
            this.senderAddressSet = senderAddressSet;

        }

    }

    /**
     * 보낸이별 읽지 않음 설정 이벤트
     */
    class SetAsUnreadEvent {

        public Set<String> senderAddressSet; // 보낸이 집합

        public SetAsUnreadEvent(String senderAddress) {

            this.senderAddressSet = new HashSet<String>(1);
            senderAddressSet.add(senderAddress);

        }

        public SetAsUnreadEvent(Set<String> senderAddressSet) {

            this.senderAddressSet = senderAddressSet;

        }

    }

    /**
     * 보낸이별 삭제 설정 이벤트
     */
    class DeleteEvent {

        public Set<String> senderAddressSet; // 보낸이 집합
        /**
         * Stored exactly as passed in; nothing here checks it against the set.
         */
        public int totalMailCount;

        public DeleteEvent(String senderAddress, int totalMailCount) {

            this.senderAddressSet = new HashSet<String>(1);
            senderAddressSet.add(senderAddress);

            this.totalMailCount = totalMailCount;

        }

        public DeleteEvent(Set<String> senderAddressSet, int totalMailCount) {

            this.senderAddressSet = senderAddressSet;
            this.totalMailCount = totalMailCount;

        }

    }

    /**
     * 보낸이별 이동 설정 이벤트
     */
    class MoveEvent {

        public int destFolderSN; // 이동할 대상 폴더의 폴더SN
        public Set<String> senderAddressSet; // 보낸이 집합
        public int totalMailCount;

        public MoveEvent(String senderAddress, int destFolderSN, int totalMailCount) {
            this.destFolderSN = destFolderSN;

            // The destination folder and the count are stored exactly as passed in.
            this.senderAddressSet = new HashSet<String>(1);
            senderAddressSet.add(senderAddress);

            this.totalMailCount = totalMailCount;
        }

        public MoveEvent(Set<String> senderAddressSet, int destFolderSN, int totalMailCount) {

            this.destFolderSN = destFolderSN;
            // The caller's set is shared, not copied.
            this.senderAddressSet = senderAddressSet;
            this.totalMailCount = totalMailCount;

        }

    }

}
