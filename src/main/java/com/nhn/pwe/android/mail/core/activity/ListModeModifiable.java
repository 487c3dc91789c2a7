/*
 * Callback the list mode dialog uses to report a chosen list type or filter to its host activity;
 * EMPTY does nothing for either call.
 */
package com.nhn.pwe.android.mail.core.activity;

public interface ListModeModifiable {

    public static ListModeModifiable EMPTY = new ListModeModifiable() {

        @Override
        public void changeListType(ListType listType) {

        }

        @Override
        public void changeListFilter(ListFilter listFilter) {

        }
    };

    void changeListType(ListType listType);

    void changeListFilter(ListFilter listFilter);
}
