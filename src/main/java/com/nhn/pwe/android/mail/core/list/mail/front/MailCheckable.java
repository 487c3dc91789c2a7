package com.nhn.pwe.android.mail.core.list.mail.front;

import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.Set;

/**
 * Check state for a mail list, keyed by K.
 */
public interface MailCheckable<K> {

    boolean areAllItemFromMe();

    void checkItem(K key, MailBasicData mailBasicData);

    void clearAllCheckedStatus();

    void clearCheckedStatus();

    Set<MailID> getCheckIdSet();

    // ids of checked mails the filter does not exclude
    Set<MailID> getCheckIdSet(Filter filter);

    int getSelectedItemMailID();

    boolean hasFromMeCheckedItem();

    /**
     * Gets the checked all state.
     *
     */
    boolean isAllChecked();

    /**
     * Gets the previous checked all state.
     *
     */
    boolean isBeforeAllChecked();

    boolean isChecked(K key);

    /**
     * Sets the on mail checked state listener.
     */
    void setOnMailCheckedStateListener(MailCheckable.OnMailCheckedStateListener checkedStateChangedListener);

    void setSelectedItem(int mailSN);

    void toggleCheckedStatus(K key, MailBasicData mailBasicData);

    /**
     * Adds position- and item-based operations. resolveKey gives the K used by the base methods
     * for a given mail.
     */
    public interface MailCheckableProxy<K> extends MailCheckable<K> {

        /**
         * Changes the read/unread status of all items.
         */
        void changeReadStatusOfAllItems(boolean unreadStatus);

        int getCheckedItemCount();

        boolean hasUnreadCheckedItem();

        boolean isChecked(MailBasicData item);

        /**
         * Resolves the key object for the MailBasicData.
         */
        K resolveKey(MailBasicData data);

        /**
         * Resolves the MailBasicData using the mail id
         */
        MailBasicData resolveMailBasicData(int mailId);

        void setAllCheck(boolean checked);

        /**
         * Toggles all checked status.
         */
        public void toggleAllCheckedStatus();

        /**
         * Toggles the checked status for the item with the specified position.
         */
        public void toggleCheckedStatus(int position);
    }

    ;

    /**
     * A true result excludes the mail from getCheckIdSet(Filter).
     */
    interface Filter {
        boolean doFilter(MailBasicData mailBasicData);
    }

    /**
     * Listener for changes of the checked state of mails.
     */
    interface OnMailCheckedStateListener {
        /**
         * No-op listener for places that need a non-null listener.
         */
        public static final OnMailCheckedStateListener EMPTY = new OnMailCheckedStateListener() {
            @Override
            public void onMailCheckedStateChanged() {
                // Do nothing
            }
        };

        /**
         * On mail checked state changed. it means that checked status has been
         * changed. You should call getCheckIdSet() method to know which ids are
         * checked..
         */
        public void onMailCheckedStateChanged();
    }
}
