package com.nhn.pwe.android.mail.core.list.mail.model;

/**
 * 스팸 신고가 이루어진 화면 유형
 */
public enum SpamReportViewType {
    /**
     * 메일 목록 화면
     */
    TYPE_LIST("list"),

    /**
     * 메일 읽기 화면
     */
    TYPE_READ("read");

    private final String value;

    SpamReportViewType(String value) {
        this.value = value;
    }

    /**
     * Returns the lowercase code string, not the constant name: TYPE_LIST gives "list".
     */
    public String getValue() {
        return value;
    }
}
