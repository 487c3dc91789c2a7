/*
 * Maps each sort order to the integer code sent with a list request, and find maps a code back to
 * its constant.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

/**
 * 메일 리스트를 조회할 때 서버에 요청하는 정렬 순서.
 */
public enum MailListSortField {
  DATE(1),
  SENDER(3),
  RECEIVER(4),
  TITLE(5),
  SIZE(6),
  IMPORTANT(7),
  INCLUDE_ATTACH(9),
  TEMPBOX_DATE(11)
  ;

  private int sortField;

  MailListSortField(int sortField) {
    this.sortField = sortField;
  }

  public int getValue() {
    return this.sortField;
  }

  public static MailListSortField find(int sortField) {
    for (MailListSortField value : MailListSortField.values()) {
      if (sortField == value.getValue()) {
        return value;
      }
    }
    // A code with no constant, such as 2 or 8, throws IllegalArgumentException instead of
    // returning null.
    throw new IllegalArgumentException("not defined operation");
  }
}
