/*
 * Composite MailCountUpdatable that forwards each call to a list of updaters, one after another in
 * the order passed to create. The members' return values are ignored: the read and flag methods
 * always return true, and the move and delete methods always return false.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MailCountUpdaterChain implements MailCountUpdatable {

    /**
     * Filled only by create; no method adds or removes members afterwards.
     */
    private List<MailCountUpdatable> mailCountUpdatableList = new ArrayList<MailCountUpdatable>();

    private MailCountUpdaterChain() {
    }

    /**
     * A null or empty argument array yields a chain with no members, whose methods then do nothing
     * but return their fixed values.
     */
    public static MailCountUpdaterChain create(MailCountUpdatable... mailCountUpdateChainables) {
        MailCountUpdaterChain countUpdater = new MailCountUpdaterChain();
        if (!ArrayUtils.isEmpty(mailCountUpdateChainables)) {
            for (MailCountUpdatable mailCountUpdateChainable : mailCountUpdateChainables) {
                countUpdater.mailCountUpdatableList.add(mailCountUpdateChainable);
            }
        }

        return countUpdater;
    }

    @Override
    public void prepare() {
        for (MailCountUpdatable mailCountUpdatable : mailCountUpdatableList) {
            mailCountUpdatable.prepare();
        }
    }

    @Override
    public boolean applyChangeReadStatusOperation(boolean read) {
        // Each member's boolean result is discarded.
        for (MailCountUpdatable mailCountUpdatable : mailCountUpdatableList) {
            mailCountUpdatable.applyChangeReadStatusOperation(read);
        }

        return true;
    }

    @Override
    public boolean applyChangeFlagStatusOperation(boolean changed) {
        for (MailCountUpdatable mailCountUpdatable : mailCountUpdatableList) {
            mailCountUpdatable.applyChangeFlagStatusOperation(changed);
        }

        return true;
    }

    @Override
    public boolean applyMoveOperation(int destFolderSN) {
        for (MailCountUpdatable mailCountUpdatable : mailCountUpdatableList) {
            // Every member receives the same destination folder number.
            mailCountUpdatable.applyMoveOperation(destFolderSN);
        }

        return false;
    }

    @Override
    public boolean applyDeleteOperation() {
        for (MailCountUpdatable mailCountUpdatable : mailCountUpdatableList) {
            mailCountUpdatable.applyDeleteOperation();
        }

        return false;
    }

    @Override
    public void update() {
        for (MailCountUpdatable mailCountUpdatable : mailCountUpdatableList) {
            mailCountUpdatable.update();
        }
    }

    @Override
    public void remapSourceData() {
        for (MailCountUpdatable mailCountUpdatable : mailCountUpdatableList) {
            mailCountUpdatable.remapSourceData();
        }
    }
}
