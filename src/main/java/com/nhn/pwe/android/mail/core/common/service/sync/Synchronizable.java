package com.nhn.pwe.android.mail.core.common.service.sync;

import java.util.List;

/**
 * 리모트 서비스로부터 새 데이터를 받았을 때 로컬 동기화 작업을 수행하는 클래스에 대한 인터페이스이다.
 */
public interface Synchronizable<T> {

    /**
     * 새로 받은 리모트 서비스로부터의 데이터를 동기화한다.
     *
     * @param syncInfo 동기화에 사용된 싱크 정보
     * @param totalCount 리모트 데이터의 총 개수
     * @param newItems 받아온 새 아이템 목록
     */
    public void synchronize(SyncInfo syncInfo, long totalCount, List<T> newItems);
}
