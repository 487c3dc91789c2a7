/*
 * Hosts the mail read screen. createFragment packs the mailSN list, start position, blockOperation
 * flag and auto-open attachment drawer mailSN into the fragment arguments, and onCreateContainer
 * unpacks them into a MailReadContainer; the presenter is given the mail service. When the host
 * activity is DrawerControllable, drawer opening is blocked from onActivityCreated until
 * onDestroyView.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.activity.DrawerControllable;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

import java.util.ArrayList;

public class MailReadFragment extends BaseFragment<MailReadContainer, MailReadPresenter> {

    private static final String BUNDLE_MAILSN_LIST = "readMailSnList";
    private static final String BUNDLE_OPENPOSION = "openPosition";
    private static final String BUNDLE_BASIC_MAIL_LIST = "basicMailList";
    private static final String BUNDLE_BLOCK_OPERATION = "blockOperation";
    private static final String BUNDLE_AUTOPEN_ATTACHDRAWER_MAILSN = "autoOpenAttachDrawerMailSN";

    /**
     * The values travel as arguments rather than constructor fields because fragment arguments are
     * kept when the system recreates the fragment.
     */
    public static MailReadFragment createFragment(ArrayList<Integer> mailSnList, int openPosition, boolean blockOperation, int autoOpenAttachDrawerMailSN) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_OPENPOSION, openPosition);
        args.putBoolean(BUNDLE_BLOCK_OPERATION, blockOperation);
        args.putIntegerArrayList(BUNDLE_MAILSN_LIST, mailSnList);
        args.putInt(BUNDLE_AUTOPEN_ATTACHDRAWER_MAILSN, autoOpenAttachDrawerMailSN);

        MailReadFragment fragment = new MailReadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MailReadContainer onCreateContainer(Bundle savedInstanceState) {
        // Defaults apply when a key is missing: position -1, blockOperation false and attachment
        // mailSN -1; a missing list key gives a null list.
        int openPosition = getArguments().getInt(BUNDLE_OPENPOSION, -1);
        boolean blockOperation = getArguments().getBoolean(BUNDLE_BLOCK_OPERATION, false);
        int autoOpenAttachDrawerMailSN = getArguments().getInt(BUNDLE_AUTOPEN_ATTACHDRAWER_MAILSN, -1);
        ArrayList<Integer> mailSnList = getArguments().getIntegerArrayList(BUNDLE_MAILSN_LIST);

        return new MailReadContainer(mailSnList, openPosition, blockOperation, autoOpenAttachDrawerMailSN);
    }

    @Override
    protected MailReadPresenter onCreatePresenter(Bundle savedInstanceState) {
        return new MailReadPresenter(MailServiceProvider.getMailService());
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof DrawerControllable) {
            DrawerControllable parent = (DrawerControllable) getActivity();
            parent.blockDrawerOpening();
        }
    }

    @Override
    public void onDestroyView() {
        // Lifts the block set in onActivityCreated before the view is torn down, so the host's
        // drawer opens again once the read screen is gone.
        if (getActivity() instanceof DrawerControllable) {
            DrawerControllable parent = (DrawerControllable) getActivity();
            parent.unblockDrawerOpening();
        }

        super.onDestroyView();
    }
}
