/*
 * Builds the per-sender mail list screen. createFragment writes the folder, sender name, sender
 * address and search flag into the fragment arguments, and the BaseFragment hooks later read those
 * same arguments to build a SenderMailListContainer and a SenderMailListPresenter. Each hook reads
 * the arguments on its own, so the keys written in createFragment must match the keys read there.
 * Only the presenter receives the folder.
 */
package com.nhn.pwe.android.mail.core.list.sender.item.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBasePresenter;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

/**
 * 보내는 사람별리스트 보여주는 fragment.
 *
 * @see SenderMailListContainer
 * @see SenderMailListPresenter
 */
public class SenderMailListFragment extends BaseFragment<MailListBaseContainer, MailListBasePresenter> {

    // 상위 Container 등을 dynamic instantiation 할 때 필요한 argument key 정의
    private static final String BUNDLE_KEY_ACTIVE_FOLDER = "keyActiveFolder";
    private static final String BUNDLE_KEY_SPECIFIC_NAME = "keySpecificName";
    private static final String BUNDLE_KEY_SPECIFIC_ADDRESS = "keySpecificAddress";
    private static final String BUNDLE_KEY_FROM_SEARCH = "keyFromSearch";

    /**
     * 새로운 Fragment를 생성하는 static method, folderSN으로 active folder 정보를 만들어 사용한다
     *
     * @return - 생성된 Fragment
     */
    public static SenderMailListFragment createFragment(int folderSN, String senderName, String senderAddress,
            boolean fromSearch) {
        // A Folder with only its serial number set; every other field keeps the default given by
        // new Folder().
        Folder activeFolder = new Folder();
        activeFolder.setFolderSN(folderSN);
        return createFragment(activeFolder, senderName, senderAddress, fromSearch);
    }

    /**
     * 새로운 Fragment를 생성하는 static method
     *
     * @param activeFolder
     *            - 현재 active folder 정보
     * @param senderName
     *            - 이름
     * @param senderAddress
     *            - 메일주소
     * @param fromSearch
     *            - 전체 통합 검색에서 들어온 경우 true, 일반적인 경우는 false
     * @return - 생성된 Fragment
     */
    public static SenderMailListFragment createFragment(Folder activeFolder, String senderName, String senderAddress,
            boolean fromSearch) {
        Bundle bundle = new Bundle();
        // The folder is stored as a Parcelable, and onCreatePresenter reads it back with
        // getParcelable under the same key.
        bundle.putParcelable(BUNDLE_KEY_ACTIVE_FOLDER, activeFolder);
        bundle.putString(BUNDLE_KEY_SPECIFIC_NAME, senderName);
        bundle.putString(BUNDLE_KEY_SPECIFIC_ADDRESS, senderAddress);
        bundle.putBoolean(BUNDLE_KEY_FROM_SEARCH, fromSearch);
        SenderMailListFragment specificListFragment = new SenderMailListFragment();
        // Using arguments instead of constructor fields keeps the values available when the
        // fragment is recreated, since both create hooks read them again.
        specificListFragment.setArguments(bundle);
        return specificListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MailListBaseContainer onCreateContainer(Bundle savedInstanceState) {
        // The defaults apply only when there are no arguments; getString returns null for a
        // missing key, so an argument bundle without the name key yields a null name, not an empty
        // one.
        String senderName = "";
        String senderAddress = "";
        boolean fromSearch = false;
        if (getArguments() != null) {
            senderName = getArguments().getString(BUNDLE_KEY_SPECIFIC_NAME);
            senderAddress = getArguments().getString(BUNDLE_KEY_SPECIFIC_ADDRESS);
            fromSearch = getArguments().getBoolean(BUNDLE_KEY_FROM_SEARCH);
        }
        return new SenderMailListContainer(fromSearch, senderName, senderAddress);
    }

    @Override
    protected MailListBasePresenter onCreatePresenter(Bundle savedInstanceState) {
        // The presenter gets a null folder when the fragment has no arguments.
        Folder activeFolder = null;
        String senderName = "";
        String senderAddress = "";
        boolean fromSearch = false;
        if (getArguments() != null) {
            activeFolder = getArguments().getParcelable(BUNDLE_KEY_ACTIVE_FOLDER);
            senderName = getArguments().getString(BUNDLE_KEY_SPECIFIC_NAME);
            senderAddress = getArguments().getString(BUNDLE_KEY_SPECIFIC_ADDRESS);
            fromSearch = getArguments().getBoolean(BUNDLE_KEY_FROM_SEARCH);
        }
        // Service instances come from the provider classes, not from this fragment, so the
        // presenter shares them with the rest of the app.
        return new SenderMailListPresenter(activeFolder, fromSearch, senderName, senderAddress,
                MailServiceProvider.getSenderListService(), MailServiceProvider.getMailListService(),
                MailServiceProvider.getMailService(), CommonServiceProvider.getStatsService());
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
