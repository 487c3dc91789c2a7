/*
 * Mail list filter types, each tied to the string sent for it, and find maps that string back to
 * its constant.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.text.TextUtils;

public enum MailListType {
        ALL("all"), MARK("mark"), ATTACH("attach"), SENT_TO_ME("tome"), VIP("important"),
        ;

        private String type;

        MailListType(String type) {
                this.type = type;
        }

        public String getValue() {
                return this.type;
        }

        public static MailListType find(String type) {
                for (MailListType value : MailListType.values()) {
                        // TextUtils.equals is case-sensitive and null-safe, so "tome" gives
                        // SENT_TO_ME, while "Tome" or null ends in the exception.
                        if (TextUtils.equals(type, value.getValue())) {
                                return value;
                        }
                }
                throw new IllegalArgumentException("not defined operation");
        }
}
