/*
 * Creates the conversation screen as a fragment that pairs a ConversationItemListContainer with a
 * ConversationItemListPresenter. The static factories store the active folder, thread serial
 * number and thread id in the fragment arguments. onCreatePresenter reads them back and passes
 * them to the presenter along with four services from MailServiceProvider. The container is built
 * without any of these values.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBasePresenter;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class ConversationItemListFragment extends BaseFragment<MailListBaseContainer, MailListBasePresenter> {

    private static final String BUNDLE_KEY_ACTIVE_FOLDER = "keyActiveFolder";
    private static final String BUNDLE_KEY_THREAD_SN = "keyThreadSN";
    private static final String BUNDLE_KEY_THREAD_ID = "keyThreadId";

    /**
     * Overload for callers that only know the folder's serial number. It wraps the number in a new
     * Folder with its serial number set.
     */
    public static ConversationItemListFragment createFragment(int activeFolderSN, int threadSN, String threadId) {
        Folder folder = new Folder();
        folder.setFolderSN(activeFolderSN);
        return createFragment(folder, threadSN, threadId);
    }

    public static ConversationItemListFragment createFragment(Folder activeFolder, int threadSN, String threadId) {
        Bundle args = new Bundle();
        // The Folder is stored as a Parcelable and read back with getParcelable in
        // onCreatePresenter.
        args.putParcelable(BUNDLE_KEY_ACTIVE_FOLDER, activeFolder);
        args.putInt(BUNDLE_KEY_THREAD_SN, threadSN);
        args.putString(BUNDLE_KEY_THREAD_ID, threadId);
        ConversationItemListFragment conversationItemFragment = new ConversationItemListFragment();
        conversationItemFragment.setArguments(args);
        return conversationItemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MailListBaseContainer onCreateContainer(Bundle savedInstanceState) {
        if (getArguments() != null) {
            getArguments().getString(BUNDLE_KEY_THREAD_ID);
        }
        return new ConversationItemListContainer();
    }

    @Override
    protected MailListBasePresenter onCreatePresenter(Bundle savedInstanceState) {
        // Without arguments the presenter gets a null folder, threadSN -1 and an empty threadId.
        // If arguments exist but the SN key is absent, getInt yields 0 instead of -1.
        Folder activeFolder = null;
        int threadSN = -1;
        String threadId = "";
        if (getArguments() != null) {
            activeFolder = getArguments().getParcelable(BUNDLE_KEY_ACTIVE_FOLDER);
            threadSN = getArguments().getInt(BUNDLE_KEY_THREAD_SN);
            threadId = getArguments().getString(BUNDLE_KEY_THREAD_ID);
        }
        return new ConversationItemListPresenter(activeFolder, threadSN, threadId,
                MailServiceProvider.getConversationService(), MailServiceProvider.getMailListService(),
                MailServiceProvider.getMailService(), MailServiceProvider.getMailFolderService());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
