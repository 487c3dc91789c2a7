/*
 * Reports mails as spam, or cancels such a report, on the server in bulks. The choice between the
 * two remote calls is made on each bulk from changeToSpammed, and the excluded ids and view type
 * go with every call.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;

import java.util.HashSet;
import java.util.Set;

public class SyncSpamMailStatusTask
        extends BulkProcessMailTask<MailID, com.nhn.pwe.android.mail.core.common.model.Result> {

    /**
     * Public and read on every doBulk call, so changes made after construction apply to bulks
     * processed later.
     */
    public int spamModeType;

    public boolean changeToSpammed;

    private MailListRemoteStore mailListRemoteStore;

    /**
     * The empty initial set is replaced by the constructor argument, which is passed through as
     * given.
     */
    private Set<MailID> execludeMailIds = new HashSet<MailID>();

    private SpamReportViewType spamReportViewType;

    private boolean rejectCheck;

    public SyncSpamMailStatusTask(MailListRemoteStore mailListRemoteStore,
            Set<MailID> checkedIDSet, Set<MailID> execludeMailIds,
            SpamReportViewType spamReportViewType, int spamModeType, boolean rejectCheck,
            boolean changeToSpammed) {
        super(checkedIDSet);
        this.mailListRemoteStore = mailListRemoteStore;
        this.spamReportViewType = spamReportViewType;
        this.spamModeType = spamModeType;
        this.rejectCheck = rejectCheck;
        this.changeToSpammed = changeToSpammed;
        this.execludeMailIds = execludeMailIds;
    }

    @Override
    protected com.nhn.pwe.android.mail.core.common.model.Result doBulk(Set<MailID> bulk) throws MailException {
        // spamModeType and rejectCheck are used only when reporting; cancelling sends just the
        // bulk, the exclusions and the view type.
        return changeToSpammed ?
                mailListRemoteStore.reportSpam(bulk, execludeMailIds, spamReportViewType, spamModeType,
                        rejectCheck) :
                mailListRemoteStore.cancelSpam(bulk, execludeMailIds, spamReportViewType);
    }
}
