package com.nhn.pwe.android.mail.core.list.conversation.group.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBasePresenter;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class ConversationGroupListFragment extends BaseFragment<MailListBaseContainer, MailListBasePresenter> {
    private static final String BUNDLE_KEY_ACTIVE_FOLDER = "keyActiveFolder";

    /**
     * @param activeFolderSN 리스트가 동작할 폴더SN
     * @return ConversationGroupListFragment instance
     */
    public static ConversationGroupListFragment createMailListFragment(int activeFolderSN) {
        // The placeholder Folder carries only the SN. Every other field keeps its default.
        Folder dummy = new Folder();
        dummy.setFolderSN(activeFolderSN);
        return createMailListFragment(dummy);
    }

    /**
     * @param activeFolder 리스트가 동작할 폴더
     * @return ConversationGroupListFragment instance
     */
    public static ConversationGroupListFragment createMailListFragment(Folder activeFolder) {
        Bundle args = new Bundle();
        // The folder is kept in the arguments so the presenter can read it back when the fragment
        // is recreated.
        args.putParcelable(BUNDLE_KEY_ACTIVE_FOLDER, activeFolder);

        ConversationGroupListFragment f = new ConversationGroupListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected MailListBaseContainer onCreateContainer(Bundle savedInstanceState) {
        return new ConversationGroupListContainer();
    }

    @Override
    protected MailListBasePresenter onCreatePresenter(Bundle savedInstanceState) {
        // Arguments are non-null only when the fragment was built through createMailListFragment.
        Folder activeFolder = getArguments().getParcelable(BUNDLE_KEY_ACTIVE_FOLDER);
        return new ConversationGroupListPresenter(activeFolder, MailServiceProvider.getConversationService(), MailServiceProvider.getMailService());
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
