package com.nhn.pwe.android.mail.core.common.front;

/**
 * 썸네일을 구성하기 위한 인터페이스
 */
public interface ThumbnailDrawableAdapter {
}
