package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.folder.service.FolderSynchronizer;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;
import com.nhn.pwe.android.mail.core.list.common.MailArrangeTaskUtil;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

import java.util.Set;

/**
 * 보낸사람별 리스트에서 선택한 발송자들의 메일을 서버에서 다른 폴더로 이동하는 태스크.
 * Returns the senders' stored mail count; the folder list is synced after the move.
 */
public class MoveRemoteSenderMailTask extends MailTask<Void, Void, Integer> {

    private SenderListLocalStore senderListLocalStore;
    private FolderSynchronizer folderSynchronizer;

    private int folderSN;
    private int destFolderSN;
    private Set<String> senderAddressSet;

    public MoveRemoteSenderMailTask(SenderListLocalStore senderListLocalStore, MailFolderRemoteStore folderRemoteStore,
                                    MailFolderLocalStore folderLocalStore, int folderSN, int destFolderSN,
                                    Set<String> senderAddressSet, AccountService accountService) {
        this.senderListLocalStore = senderListLocalStore;
        this.folderSynchronizer = new FolderSynchronizer(folderRemoteStore, folderLocalStore, accountService);
        this.folderSN = folderSN;
        this.destFolderSN = destFolderSN;
        this.senderAddressSet = senderAddressSet;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {
        String folderType = MailArrangeTaskUtil.getFolderTypeString(folderSN);
        String fromEmails = MailArrangeTaskUtil.getCommaSperatatedSenderString(senderAddressSet);
        String includeFolderSN = MailArrangeTaskUtil.getIncludeFolderSNString(folderSN);

        Result result = MailRemoteStoreProvider.getSenderListRemoteStore().moveSenderMails(folderType, folderSN,
                destFolderSN, includeFolderSN, "all", fromEmails);
        if (!result.isSuccess()) {
            // Without the server move the local mails must stay where they are.
            setTaskFailed(MailResultCode.RESULT_FAIL_SERVER_ERROR);
            return 0;
        }

        // Counted before the local move, which the caller starts after this task.
        int totalMailCount = senderListLocalStore.getTotalMailCount(folderSN, senderAddressSet);

        // 폴더 동기화
        folderSynchronizer.synchronize();

        return totalMailCount;
    }
}
