/*
 * Contract for components that adjust mail counts as read, flag, move and delete operations are
 * applied to mail.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

public interface MailCountUpdatable {
    public void prepare();

    public boolean applyChangeReadStatusOperation(boolean read);

    public boolean applyChangeFlagStatusOperation(boolean changed);

    public boolean applyMoveOperation(int destFolderSN);

    public boolean applyDeleteOperation();

    public void update();

    public void remapSourceData();

}
