/*
 * Turns conversation thread ids into the SN strings used for server requests and sums the mail
 * counts of the threads found. Each id is looked up through the store binder; empty ids and ids
 * without count data are logged and skipped. The caller's set is cleared and refilled in place.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater.ConversationGroupCountData;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStoreModelBinder;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ConversationGroupTaskUtils {

    public static int convertThreadIdSetToQuerySNSet(
            Set<String> threadIdSet,
            Set<String> querySNSet, 
            boolean addConvTagForConversation, 
            ConversationLocalStoreModelBinder conversationLocalStore) {
        int totalCount = 0;
        
        // A null output set returns 0 before any lookup.
        if (querySNSet == null) {
            return totalCount;
        }
        
        querySNSet.clear();
        
        for (String threadId : threadIdSet) {
            if (StringUtils.isEmpty(threadId)) {
                NLog.w("ConversationGroupTaskUtils:convertThreadIdSetToQuerySNSet threadId is null");
                continue;
            }

            ConversationGroupCountData conversationGroupCountData =
                    conversationLocalStore.getConversationMailCount(threadId);
                
            if (conversationGroupCountData == null) {
                NLog.e("Can not find Conversation group count data : " + threadId);
                continue;
            }
            
            totalCount += conversationGroupCountData.totalCount;
            
            // With the tag requested, a thread holding more than one mail is sent as "c" plus its
            // mailSN, e.g. mailSN 42 with 3 mails gives "c42"; a single-mail thread or an untagged
            // call gives "42".
            if (addConvTagForConversation && conversationGroupCountData.totalCount > 1) {
                querySNSet.add("c" + Integer.toString(conversationGroupCountData.mailSN));
            } else {
                querySNSet.add(Integer.toString(conversationGroupCountData.mailSN));
            }
        }
        
        return totalCount;
    }
}
