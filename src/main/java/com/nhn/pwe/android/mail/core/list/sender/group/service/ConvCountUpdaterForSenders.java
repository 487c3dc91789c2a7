/*
 * Conversation unread-count updater driven by senders rather than by mail ids. Its parent gets an
 * empty mail id set, and prepare instead loads each listed sender's mails in the folder and groups
 * them by thread id in srcDataMap. Each conversation entry collects as targets the ids of that
 * sender's mails in the thread. remapSourceData is overridden to do nothing, so the source data
 * stays as prepare built it.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater.ConvCountUpdaterForMails;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStoreModelBinder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 발송자 상태변경에 따른 대화 단위 미읽음 갱신기(ConvCountUpdater)
 *
 */
public class ConvCountUpdaterForSenders extends ConvCountUpdaterForMails {

    private MailListLocalStore mailListLocalStore;
    private int folderSN;
    private Set<String> senderAddressSet;

    public ConvCountUpdaterForSenders(int folderSN, Set<String> senderAddressSet,
                                      ConversationLocalStore conversationLocalStore, MailListLocalStore mailListLocalStore) {
        // Empty id set, because this class finds its target mails from the senders in prepare.
        super(new HashSet<>(), conversationLocalStore);
        this.folderSN = folderSN;
        this.senderAddressSet = senderAddressSet;
        this.mailListLocalStore = mailListLocalStore;
    }

    /**
     * Must run while the senders' mails are still in the local store, since it loads them to find
     * their threads. init() runs first so that srcDataMap exists before it is filled.
     */
    @Override
    public void prepare() {
        // 1. 갱신될 대상 소스 데이터 map 을 얻음
        init();
        // 2. 해당 발송자의 메일 리스트를 로딩하고 소스 데이터를 구성한다. 이때각 대화 단위의 타겟 메일 리스트는
        // 해당 발송자의 메일 중 그 대화에 속한 메일로 구성된다.
        for (String senderAddress : senderAddressSet) {
            List<MailBasicData> mailBasicDataList = MailListLocalStoreModelBinder.of(mailListLocalStore)
                    .getMailBasicDataListOfSender(folderSN, senderAddress);
            if (!Utils.isEmpty(mailBasicDataList)) {
                for (MailBasicData mailBasicData : mailBasicDataList) {
                    // An existing conversation entry gets this mail's id as another target.
                    // Otherwise a new entry is built from this first mail seen for the thread.
                    if (srcDataMap.containsKey(mailBasicData.getThreadId())) {
                        srcDataMap.get(mailBasicData.getThreadId()).addTarget(mailBasicData.getMailId());
                    } else {
                        // Mails with a null or empty thread id get no new entry, so they do not
                        // count toward any conversation.
                        if (!StringUtils.isEmpty(mailBasicData.getThreadId())) {
                            ConversationMailCountData convMailCountData = new ConversationMailCountData(
                                    mailBasicData);
                            convMailCountData.addTarget(mailBasicData.getMailId());
                            srcDataMap.put(mailBasicData.getThreadId(), convMailCountData);
                        }
                    }
                }
            }
        }
        NLog.d("OfflineCount", "ConvForMailUpdater prepared(Sender)");
    }

    @Override
    public void remapSourceData() {

    }
}
