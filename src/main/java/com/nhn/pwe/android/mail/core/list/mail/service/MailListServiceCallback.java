package com.nhn.pwe.android.mail.core.list.mail.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;

/**
 * 메일리스트 동기화의 결과를 처리하기 위한 콜백 클래스
 * 
 */
public abstract class MailListServiceCallback {

    /** 비어 있는 콜백 객체 */
    public static MailListServiceCallback EMPTY = new MailListServiceCallback() {
        // 아무것도 하지 않는다.
    };

    /**
     * Auditorium코어 메일리스트 로딩완료시 호출
     * 
     * @param mailDataList
     *            Auditorium코어 메일리스트 커서 객체
     * @param syncInfo
     *            Auditorium코어 메일리스트 동기화정보 객체
     * @param unreadCount
     *            읽지않은 메일 갯수
     * @param hasMoreTransaction
     *            이후 추가 동기화가 진행되는지 여부
     * @param moveToNextPage
     *            다음 페이지 요청여부
     */
    public void onMailListLoaded(Cursor mailDataList, SyncInfo syncInfo, int unreadCount,
            boolean hasMoreTransaction, boolean moveToNextPage) {
    }

    /**
     * Auditorium코어 메일리스트 로딩 FAIL시 호출
     * 
     * @param taskResultCode
     *            Auditorium코어 수행결과 코드
     * @param syncInfo
     *            Auditorium코어 메일리스트 동기화정보 객체
     */
    public void onMailListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
    }

    /**
     * Auditorium코어 메일 주소기준 메일리스트 로딩완료시 호출
     * 
     * @param mailDataList
     *            Auditorium코어 메일리스트 커서 객체
     * @param syncInfo
     *            Auditorium코어 메일리스트 동기화정보 객체
     * @param specificAddress
     *            발신자 메일 주소
     * @param unreadCount
     *            읽지않은 메일 갯수
     * @param hasMoreTransaction
     *            이후 추가 동기화가 진행되는지 여부
     * @param moveToNextRange
     *            다음 페이지 요청여부
     */
    public void onSenderMailListLoaded(Cursor mailDataList, SyncInfo syncInfo, String specificAddress,
            int unreadCount, boolean hasMoreTransaction, boolean moveToNextRange) {
    }

    /**
     * Auditorium코어 메일 주소기준 메일리스트 로딩 FAIL시 호출
     * 
     * @param taskResultCode
     *            작업수행결과 코드
     * @param syncInfo
     *            Auditorium코어 메일리스트 동기화정보 객체
     * @param specificAddress
     *            발신자 메일 주소
     */
    public void onSenderMailListLoadingFailed(MailResultCode taskResultCode, SyncInfo syncInfo,
            String specificAddress) {
    }

    /**
     * Auditorium코어 대화 메일리스트 로딩완료시 호출
     * 
     * @param mailDataList
     *            Auditorium코어 메일리스트 커서 객체
     * @param syncInfo
     *            Auditorium코어 메일리스트 동기화정보 객체
     * @param unreadCount
     *            읽지않은 메일 갯수
     * @param hasMoreTransaction
     *            이후 추가 동기화가 진행되는지 여부
     * @param moveToNextRange
     *            다음 페이지 요청여부
     */
    public void onConversationMailListLoaded(Cursor mailDataList, SyncInfo syncInfo,
            int unreadCount, boolean hasMoreTransaction, boolean moveToNextRange) {
    }

    /**
     * Auditorium코어 대화 메일리스트 로딩 FAIL시 호출
     * 
     * @param taskResultCode
     *            작업수행결과 코드
     * @param syncInfo
     *            Auditorium코어 메일리스트 동기화정보 객체
     */
    public void onConversationMailListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
    }

    /**
     * 지정 이메일 주소에대한 VIP설정이 반영되었을때 호출
     * 
     * @param address
     *            설정된 이메일 주소
     * @param vip
     *            VIP설정 값(true: VIP, false: VIP해제)
     */
    public void onVipPropertyUpdated(String address, boolean vip) {
    }
}
