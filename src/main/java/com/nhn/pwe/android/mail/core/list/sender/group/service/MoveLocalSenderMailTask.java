/*
 * Moves, in the local store, every mail in one folder sent by the given senders to a destination
 * folder. It runs a chain of count updaters around the move: prepare before it, and the move
 * arithmetic with the destination folder and the database update after it. It returns the senders'
 * mail total in the source folder, read before the move.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;

import java.util.Set;

public class MoveLocalSenderMailTask extends MailTask<Void, Void, Integer> {

    private int folderSN;
    private int destFolderSN;

    private Set<String> senders;

    private MailListLocalStore mailListLocalStore;
    private SenderListLocalStore senderListLocalStore;
    private MailCountUpdaterChain mailCountUpdaterChain;

    public MoveLocalSenderMailTask(MailListLocalStore mailListLocalStore,
                                   SenderListLocalStore senderListLocalStore, int folderSN, int destFolderSN,
                                   Set<String> senders, MailCountUpdatable... countUpdatables) {

        this.folderSN = folderSN;
        this.destFolderSN = destFolderSN;
        this.senders = senders;
        this.mailListLocalStore = mailListLocalStore;
        this.senderListLocalStore = senderListLocalStore;
        mailCountUpdaterChain = MailCountUpdaterChain.create(countUpdatables);

    }

    /**
     * Counting and prepare must precede moveMails, because once moved the mails no longer sit
     * under folderSN for the senders. applyMoveOperation must follow the move, and update comes
     * last.
     */
    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {
        // 1. 해당 발송자 리스트의 전체 메일 개수
        int totalMailCount = senderListLocalStore.getTotalMailCount(folderSN, senders);
        // 2. 카운트 Updater 준비(prepare)
        mailCountUpdaterChain.prepare();
        // 3. 발송자가 보낸 메일을 이동
        mailListLocalStore.moveMails(folderSN, destFolderSN, senders);
        // 4. 로컬 계산 작업(DB Move 이후)
        mailCountUpdaterChain.applyMoveOperation(destFolderSN);
        // 5. DB update(메일 이동 계산 작업 이후)
        mailCountUpdaterChain.update();
        return totalMailCount;
    }
}
