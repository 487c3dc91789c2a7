/*
 * Hosts one settings screen chosen by a MailSettingMode. newInstance stores the mode's name in the
 * arguments, and onCreate turns it back into the enum. onCreateContainer then picks the matching
 * container, and onCreatePresenter builds a MailSettingPresenter with the mail, account, contact
 * and folder services. Both factory methods read the mode field, so they depend on onCreate having
 * set it. While the view exists, the drawer is closed and blocked if the activity supports one.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.nhn.pwe.android.mail.core.activity.DrawerControllable;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class MailSettingFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Argument key under which the mode's enum name is stored.
     */
    private static final String BUNDLE_SETTING_MODE = "SettingMode";

    private MailSettingMode mode;

    public static MailSettingFragment newInstance(MailSettingMode mode) {
        MailSettingFragment fragment = new MailSettingFragment();
        Bundle arguments = new Bundle();
        // Stores the enum name as a String. onCreate turns it back with MailSettingMode.find, so
        // names must match exactly.
        arguments.putString(BUNDLE_SETTING_MODE, mode.name());
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored from the arguments each time, so the mode survives the fragment being
        // recreated.
        mode = MailSettingMode.find(getArguments().getString(BUNDLE_SETTING_MODE));
    }

    @Override
    protected BaseContainer onCreateContainer(Bundle savedInstanceState) {
        MailSettingBaseContainer container = null;
        // SETTING_NORMAL_FIRSTSCREEN and SETTING_NOTIFICATION_FOLDER share
        // MailSettingNormalFirstScreenContainer and pass their own mode to it. A mode with no case
        // here leaves the container null.
        switch (mode) {
        case SETTING_MAIN:
            container = new MailSettingMainContainer();
            break;
        case SETTING_PROFILE:
            container = new MailSettingProfileContainer();
            break;
        case SETTING_NORMAL:
            container = new MailSettingNormalContainer();
            break;
        case SETTING_NOTIFICATION:
            container = new MailSettingNotificationContainer();
            break;
        case SETTING_INFO:
            container = new MailSettingInfoContainer();
            break;
        case SETTING_NORMAL_FIRSTSCREEN:
            container = new MailSettingNormalFirstScreenContainer(MailSettingMode.SETTING_NORMAL_FIRSTSCREEN);
            break;
        case SETTING_NORMAL_EXTERNAL:
            container = new MailSettingNormalExternalContainer();
            break;
        case SETTING_NORMAL_SIGN:
            container = new MailSettingNormalSignContainer();
            break;
        case SETTING_NOTIFICATION_FOLDER:
            container = new MailSettingNormalFirstScreenContainer(MailSettingMode.SETTING_NOTIFICATION_FOLDER);
            break;
        }
        return container;
    }

    @Override
    protected BasePresenter onCreatePresenter(Bundle savedInstanceState) {
        // The presenter gets the same mode as the container.
        return new MailSettingPresenter(mode, MailServiceProvider.getMailSettingService(),
                AccountServiceProvider.getAccountService(), MailServiceProvider.getContactApiService(),
                MailServiceProvider.getMailFolderService());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only activities implementing DrawerControllable are touched. The drawer is closed, then
        // blocked from opening while this screen is shown.
        if (getActivity() instanceof DrawerControllable) {
            DrawerControllable drawerControllable = (DrawerControllable)getActivity();
            drawerControllable.closeDrawer();
            drawerControllable.blockDrawerOpening();
        }
    }

    @Override
    public void onDestroyView() {
        // Unblocks the drawer before the superclass destroys the view, matching the block set in
        // onActivityCreated.
        if (getActivity() instanceof DrawerControllable) {
            DrawerControllable drawerControllable = (DrawerControllable)getActivity();
            drawerControllable.unblockDrawerOpening();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back stack changes are ignored here.
     */
    public void onBackStackChanged() {
    }
}
