/*
 * Tracks which list items are checked, keyed by a caller-chosen K. It also tracks which of them
 * were sent from the signed-in account's primary address. checkItem, toggleCheckedStatus and the
 * clear methods update the item map and the from-me mailSN set together, so the from-me queries
 * can compare their sizes. getCheckIdSet builds new MailID sets from the checked data. An
 * all-checked flag keeps its previous value, and the listener is told after each check or toggle
 * but never after a clear.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MailCheckHelper<K> implements MailCheckable<K> {

    private Map<K, MailBasicData> checkedItemMap;
    /**
     * Holds the mailSN of each checked from-me item. It is keyed by mailSN rather than K, so two
     * keys carrying the same mailSN add only one entry.
     */
    private Set<Integer> checkedFromMeIdSet;

    private boolean allChecked;
    /**
     * Only setAllChecked updates this. Toggling or clearing resets allChecked without touching it.
     */
    private boolean beforeAllChecked;

    /**
     * Starts as the no-op EMPTY listener, so notifications work before any listener is set.
     */
    private MailCheckable.OnMailCheckedStateListener onMailCheckedStateListener = MailCheckable.OnMailCheckedStateListener.EMPTY;

    private int selectedMailID;

    public MailCheckHelper() {
        checkedItemMap = new HashMap<K, MailBasicData>();
        checkedFromMeIdSet = new HashSet<Integer>();
    }

    @Override
    public boolean isAllChecked() {
        return allChecked;
    }

    public void setAllChecked(boolean allChecked) {
        // Saves the old value before overwriting it; for example, true followed by
        // setAllChecked(false) makes isBeforeAllChecked return true.
        beforeAllChecked = this.allChecked;
        this.allChecked = allChecked;
    }

    @Override
    public boolean isBeforeAllChecked() {
        return beforeAllChecked;
    }

    @Override
    public void toggleCheckedStatus(K key, MailBasicData mailBasicData) {
        // Any single toggle drops the all-checked flag, even when a null argument makes the rest
        // of the call return early.
        allChecked = false;
        if (mailBasicData == null || key == null) {
            return;
        }
        boolean isFromMe = fromMeMailConfig(mailBasicData);

        // A present key is removed and an absent one is added, and the mailSN in the from-me set
        // follows it either way. The listener fires in both cases.
        if (checkedItemMap.containsKey(key)) {
            checkedItemMap.remove(key);
            if (isFromMe) {
                checkedFromMeIdSet.remove(mailBasicData.getMailSN());
            }
        } else {
            checkedItemMap.put(key, mailBasicData);
            if (isFromMe) {
                checkedFromMeIdSet.add(mailBasicData.getMailSN());
            }
        }
        onMailCheckedStateListener.onMailCheckedStateChanged();
    }

    public boolean fromMeMailConfig(MailBasicData mailBasicData){
        String accountEmailAddress =
                AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail();
        // Case-sensitive String.equals, so addresses that differ only in letter case do not count
        // as from me.
        boolean isFromMe = accountEmailAddress.equals(mailBasicData.getFromAddress().getAddress());
        return isFromMe;
    }

    @Override
    public void checkItem(K key, MailBasicData mailBasicData) {
        // Unlike toggle, this never removes an item: it overwrites any entry under the same key
        // and leaves allChecked as it is.
        checkedItemMap.put(key, mailBasicData);
        if(fromMeMailConfig(mailBasicData)){
            checkedFromMeIdSet.add(mailBasicData.getMailSN());
        }
        onMailCheckedStateListener.onMailCheckedStateChanged();
    }

    @Override
    public boolean isChecked(K key) {
        return checkedItemMap.containsKey(key);
    }

    @Override
    public void clearAllCheckedStatus() {
        // clearCheckedStatus on its own keeps allChecked; this method resets it as well.
        allChecked = false;
        clearCheckedStatus();
    }

    @Override
    public void clearCheckedStatus() {
        checkedItemMap.clear();
        checkedFromMeIdSet.clear();
    }

    @Override
    public boolean hasFromMeCheckedItem() {
        return checkedFromMeIdSet.size() > 0;
    }

    @Override
    public boolean areAllItemFromMe() {
        // Also true when nothing is checked, since 0 equals 0.
        return checkedItemMap.size() == checkedFromMeIdSet.size();
    }

    @Override
    public Set<MailID> getCheckIdSet() {
        // A fresh set is built on each call, so callers can change it without affecting the
        // helper.
        Set<MailID> copiedCheckedIdSet = new HashSet<MailID>(checkedItemMap.size());
        for (MailBasicData checkedId : checkedItemMap.values()) {
            copiedCheckedIdSet.add(new MailID(
                    checkedId.getMailSN(), checkedId.getThreadId(), checkedId.getFolderSN()));
        }
        return copiedCheckedIdSet;
    }

    @Override
    public Set<MailID> getCheckIdSet(Filter filter) {
        Set<MailID> copiedCheckedIdSet = new HashSet<MailID>(checkedItemMap.size());
        for (MailBasicData checkedId : checkedItemMap.values()) {
            // doFilter returning true means the mail is left out.
            if (!filter.doFilter(checkedId)) {
                copiedCheckedIdSet.add(new MailID(
                        checkedId.getMailSN(), checkedId.getThreadId(), checkedId.getFolderSN()));
            }
        }
        return copiedCheckedIdSet;
    }

    @Override
    public void setOnMailCheckedStateListener(MailCheckable.OnMailCheckedStateListener checkedStateChangedListener) {
        onMailCheckedStateListener = checkedStateChangedListener;
    }

    @Override
    public int getSelectedItemMailID() {
        return selectedMailID;
    }

    @Override
    public void setSelectedItem(int mailSN) {
        selectedMailID = mailSN;
    }

    public Map<K, MailBasicData> getCheckedItemMap() {
        // Returns the live map, so changes made through it skip the from-me bookkeeping and the
        // listener.
        return checkedItemMap;
    }

    public Set<Integer> getCheckedFromMeIdSet() {
        return checkedFromMeIdSet;
    }
}
