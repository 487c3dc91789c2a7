/*
 * Hosts the compose screen by building a MailWriteContainer view and a MailWritePresenter for
 * BaseFragment. The static factories record the write type, and optionally a launching Intent or a
 * mail number, in the arguments Bundle. onCreatePresenter reads them back to pick one of two
 * presenter constructors, each wired with services from the service providers.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.content.Intent;
import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.attach.DriveAppDelegatorFactory;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

public class MailWriteFragment extends BaseFragment<MailWriteContainer, MailWritePresenter> {

    /**
     * Argument keys shared by the factories and onCreatePresenter; BUNDLE_KEY_BASIC_DATA holds a
     * mail number, not a data object.
     */
    private static final String BUNDLE_KEY_WRITE_TYPE = "bundleKeyWriteType";
    private static final String BUNDLE_KEY_INTENT = "bundleKeyIntent";
    private static final String BUNDLE_KEY_BASIC_DATA = "bundleKeyBasicData";

    /**
     * Stores only TYPE_NEW, so onCreatePresenter takes the Intent branch and Bundle.getParcelable
     * hands it a null Intent.
     */
    public static MailWriteFragment createFragment() {
        Bundle arguments = new Bundle();
        MailWriteFragment fragment = new MailWriteFragment();

        arguments.putSerializable(BUNDLE_KEY_WRITE_TYPE, WriteType.TYPE_NEW);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static MailWriteFragment createFragment(Intent intent) {
        Bundle arguments = new Bundle();
        MailWriteFragment fragment = new MailWriteFragment();
 
        arguments.putSerializable(BUNDLE_KEY_WRITE_TYPE, WriteType.TYPE_NEW);
        arguments.putParcelable(BUNDLE_KEY_INTENT, intent);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Any write type can be passed; even with TYPE_NEW the stored mail number steers
     * onCreatePresenter to the mail-number constructor, e.g. createFragment(TYPE_NEW, 42) builds a
     * presenter for mail 42.
     */
    public static MailWriteFragment createFragment(WriteType writeType, int mailSN) {
        Bundle arguments = new Bundle();
        MailWriteFragment fragment = new MailWriteFragment();

        arguments.putSerializable(BUNDLE_KEY_WRITE_TYPE, writeType);
        arguments.putInt(BUNDLE_KEY_BASIC_DATA, mailSN);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Only delegates; this and the other lifecycle overrides add nothing to BaseFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MailWriteContainer onCreateContainer(Bundle savedInstanceState) {
        MailWriteContainer writeContainer = new MailWriteContainer();
        return writeContainer;
    }

    @Override
    protected MailWritePresenter onCreatePresenter(Bundle savedInstanceState) {
        // Requires arguments from one of the factories: without them getArguments returns null,
        // and a missing write type makes the enum switch throw NullPointerException.
        Bundle arguments = getArguments();

        WriteType writeType = (WriteType) arguments.getSerializable(BUNDLE_KEY_WRITE_TYPE);
        MailWritePresenter mailWritePresenter;

        switch (writeType) {
            case TYPE_NEW:
                // For TYPE_NEW the presence of the mail-number key, not its value, chooses the
                // constructor, so a stored 0 still takes this branch.
                if (arguments.containsKey(BUNDLE_KEY_BASIC_DATA)) {
                    int mailSN = arguments.getInt(BUNDLE_KEY_BASIC_DATA);
                    mailWritePresenter = new MailWritePresenter(writeType, MailServiceProvider.getMailWriteService(),
                            MailServiceProvider.getMailReadService(),
                            MailServiceProvider.getContactApiService(),
                            MailServiceProvider.getAttachmentService(),
                            AttachmentThumbnailServiceProvider.getAttachmentThumbnailService(), mailSN);
                } else {
                    // Only this branch passes a drive app delegator built from this fragment,
                    // along with the Intent.
                    Intent intent = arguments.getParcelable(BUNDLE_KEY_INTENT);
                    mailWritePresenter = new MailWritePresenter(writeType,
                            MailServiceProvider.getMailWriteService(), MailServiceProvider.getMailReadService(),
                            MailServiceProvider.getContactApiService(), MailServiceProvider.getAttachmentService(),
                            AttachmentThumbnailServiceProvider.getAttachmentThumbnailService(),
                            DriveAppDelegatorFactory.getDriveAppDelegator(this), intent);
                }
                break;
            default:
                // For every other write type a missing key makes Bundle.getInt return 0.
                int mailSN = arguments.getInt(BUNDLE_KEY_BASIC_DATA);
                mailWritePresenter = new MailWritePresenter(writeType, MailServiceProvider.getMailWriteService(),
                        MailServiceProvider.getMailReadService(), MailServiceProvider.getContactApiService(),
                        MailServiceProvider.getAttachmentService(),
                        AttachmentThumbnailServiceProvider.getAttachmentThumbnailService(), mailSN);
        }
        return mailWritePresenter;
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
