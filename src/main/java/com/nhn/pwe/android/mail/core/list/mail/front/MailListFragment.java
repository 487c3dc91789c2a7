/*
 * Builds the mail list screen for one folder and one filter. The static factories put the folder
 * (as a Parcelable) and the filter (as a Serializable) into the fragment's argument bundle. When
 * the base fragment asks for its presenter, those two values are read back under the same keys.
 * They go to a MailListPresenter together with the mail, mail-list, stats and attachment-thumbnail
 * services taken from their providers. The view side is a MailListContainer, and instances must
 * come from the factories so that the argument bundle exists when the presenter is built.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

/**
 * 메일 목록 Fragment.
 */
public class MailListFragment extends BaseFragment<MailListBaseContainer, MailListBasePresenter> {

    /**
     * Argument keys written by createFragment and read by onCreatePresenter, so both sides must
     * keep using the same constants.
     */
    private static final String BUNDLE_KEY_ACTIVE_FOLDER = "keyActiveFolder";
    private static final String BUNDLE_KEY_ACTIVE_FILTER_OPTION = "keyActiveFilterOption";

    /**
     * 폴더 serial number를 이용해 메일 목록 Fragment를 생성합니다.
     *
     * @param folderSN  folder sn
     * @param listFilter 필터 옵션
     * @return Fragment Fragment
     */
    public static MailListFragment createFragment(int folderSN, ListFilter listFilter) {
        // Only the serial number is set, so the presenter receives an otherwise default Folder.
        Folder folder = new Folder();
        folder.setFolderSN(folderSN);

        return createFragment(folder, listFilter);
    }

    /**
     * 폴더 정보를 이용해 메일 목록 Fragment를 생성합니다.
     *
     * @param folder 폴더 정보
     * @param listFilter 필터 옵션
     * @return Fragment Fragment
     */
    public static MailListFragment createFragment(Folder folder, ListFilter listFilter) {
        Bundle args = new Bundle();

        // Stored in the arguments rather than in fields, so the framework keeps them when it
        // recreates the fragment.
        args.putParcelable(BUNDLE_KEY_ACTIVE_FOLDER, folder);
        args.putSerializable(BUNDLE_KEY_ACTIVE_FILTER_OPTION, listFilter);

        MailListFragment fragment = new MailListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MailListBaseContainer onCreateContainer(Bundle savedInstanceState) {
        return new MailListContainer();
    }

    @Override
    protected MailListBasePresenter onCreatePresenter(Bundle savedInstanceState) {
        // Reads back what createFragment stored; a fragment made with the plain constructor would
        // have no arguments bundle here.
        Bundle args = getArguments();
        Folder activeFolder = args.getParcelable(BUNDLE_KEY_ACTIVE_FOLDER);
        // The cast matches the Serializable stored under this key, and a null filter passed to the
        // factory comes back as null.
        ListFilter activeListFilter = (ListFilter)args.getSerializable(BUNDLE_KEY_ACTIVE_FILTER_OPTION);
        return new MailListPresenter(activeFolder, activeListFilter,
                MailServiceProvider.getMailService(), MailServiceProvider.getMailListService(),
                CommonServiceProvider.getStatsService(), AttachmentThumbnailServiceProvider.getAttachmentThumbnailService());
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
