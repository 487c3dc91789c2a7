/*
 * Routes UI events from the app's Otto event bus to whichever FragmentsContainerInterface is
 * attached, and also tracks the signed-in account. onCreate registers this object with
 * UIEventDispatcher so the @Subscribe methods receive events, and onDestroy unregisters it.
 * attachContainerInterface and detachContainerInterface swap the target, falling back to the EMPTY
 * placeholder. Login results come back through DefaultAccountStateCallback, which posts to the
 * main-looper handler before updating accountId and calling the container. A few handlers also
 * report a click to StatsService after forwarding.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.os.Handler;

import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.login.AccountStateCallback;
import com.nhn.pwe.android.mail.core.common.service.login.LoginEvent;
import com.nhn.pwe.android.mail.core.common.service.login.LoginService;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.profile.front.MailProfilePresenter;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FragmentsPresenter {

    /**
     * Id of the account last reported as authenticated. It is cleared to null on unauthenticated
     * or not-permitted results, and handleAccountState compares it with the login service to
     * detect an account switch.
     */
    private String accountId;

	/**
	 * Starts as EMPTY and detach restores EMPTY, so every handler can call it without a null check
	 * even while no container is attached.
	 */
	private FragmentsContainerInterface containerInterface = FragmentsContainerInterface.EMPTY;

    private final LoginService loginService;
    private final StatsService statsService;

    /**
     * One callback instance is shared by ssoLogin, onLoginFinished and onLogoutFinished, so all
     * login outcomes take the same path back into this presenter.
     */
    private AccountStateCallback accountStateCallback;

    public FragmentsPresenter(LoginService loginService, StatsService statsService) {
        this.loginService = loginService;
        this.statsService = statsService;

        // Built with the main-looper handler, so each account-state result is posted to the main
        // thread before it touches the container.
        this.accountStateCallback = new DefaultAccountStateCallback(ServiceToolsProvider.getMainLooperHandler());
    }

	public void attachContainerInterface(FragmentsContainerInterface callback) {
		containerInterface = callback;
	}

	public void detachContainerInterface() {
		containerInterface = FragmentsContainerInterface.EMPTY;
	}

	public void onCreate() {
		// Without this registration no @Subscribe method below receives events; it must be paired
		// with onDestroy so the dispatcher stops holding this presenter.
		UIEventDispatcher.getInstance().registerSubscriber(this);
	}

	public void onDestroy() {
		UIEventDispatcher.getInstance().unregisterSubscriber(this);
	}

    /**
     * Delegates to the private method that DefaultAccountStateCallback also reaches, so a bus
     * event and a login callback update accountId the same way.
     */
    @Subscribe
	public void accountAuthenticated(FragmentsEvent.AccountAuthenticatedEvent event) {
		accountAuthenticated();
	}

    @Subscribe
	public void accountUnauthenticated(FragmentsEvent.AccountUnauthenticatedEvent event) {
		accountUnauthenticated();
	}

    @Subscribe
	public void accountMismatched(FragmentsEvent.AccountMismatchedEvent event) {
		NLog.d("FragmentsPresenter : accountMismatched");

		containerInterface.accountMismatched();
	}

    @Subscribe
    public void openLoginInfo(LoginEvent.LoginInfoOpenEvent loginInfoOpenEvent) {
        containerInterface.openLoginInfo();
    }

    @Subscribe
    public void activeFolderChanged(MailFolderEvent.ActiveFolderChangedEvent event) {
        containerInterface.changeActiveFolder(event.activeFolder);
    }

    @Subscribe
    public void notAppropriateFolder(FragmentsEvent.NotAppropriateFolderEvent event) {
        containerInterface.notAppropriateFolder(event.folder);
    }

    @Subscribe
	public void activeFolderDataChanged(FragmentsEvent.ActiveFolderDataChanged event) {
		containerInterface.activeFolderDataChanged(event.folder);
	}

    @Subscribe
	public void openListFragment(FragmentsEvent.OpenListFragmentEvent event) {
		containerInterface.openListFragment();
	}

    @Subscribe
	public void openConversationGroupFragment(FragmentsEvent.OpenConversationItemFragmentEvent event) {
		containerInterface.openConversationItemFragment(event.threadSN, event.threadId);
	}

    @Subscribe
	public void openReadFragment(FragmentsEvent.OpenReadFragmentEvent event) {
		containerInterface.openReadFragment(event.readMailList, event.readPosition, event.blockOperation, event.autoOpenAttachDrawerMailSN);
	}

    @Subscribe
	public void openSearchFragment(FragmentsEvent.OpenSearchFragmentEvent event) {
		containerInterface.openSearchFragment();
	}

    @Subscribe
	public void openSpecificListFragment(FragmentsEvent.OpenSpecificListFragmentEvent event) {
		containerInterface.openSpecificListFragment(event.specificName, event.specificAddress);
        // The stats click is sent only after the container has been asked to open the list.
        statsService.sendNclicks("lsm*p.list");
	}

    @Subscribe
	public void openSpecificSearchedListFragment(FragmentsEvent.OpenSpecificSearchedListFragmentEvent event) {
		containerInterface.openSpecificSearchedListFragment(event.specificName, event.specificAddress);
	}

    @Subscribe
	public void openWriteFragment(FragmentsEvent.OpenWriteFragmentEvent event) {
        containerInterface.openWriteFragment(event.writeType, event.mailSN);
	}

    @Subscribe
	public void openWriteFragment(FragmentsEvent.OpenWriteFragmentFromIntentEvent event) {
        containerInterface.openWriteFragment(event.intent);
	}

    @Subscribe
	public void openSettingFragment(FragmentsEvent.OpenSettingFragmentEvent event) {
		containerInterface.openSettingFragment(event.getMode(), event.getLandscapeMode());
	}

	@Subscribe
	public void openReadStatusListFragment(FragmentsEvent.OpenReadStatusListFragmentEvent event) {
		containerInterface.openReadStatusListFragment();
		statsService.sendNclicks("mbx.receipt");
	}

	@Subscribe
	public void openReadStatusDetailFragment(FragmentsEvent.OpenReadStatusDetailFragmentEvent event) {
		containerInterface.openReadStatusDetailFragment(event.mailData);
		statsService.sendNclicks("mbx.receipt");
	}

	@Subscribe
	public void openCommonPicker(FragmentsEvent.OpenCommonPickerEvent event) {
		// Only the four listed picker types open anything; any other value reaches default and is
		// ignored.
		switch (event.pickerType) {
		case TYPE_FOLDER:
			containerInterface.openFolderPicker(event.requestCode, event.requestData, event.callbackFragment);
			break;

		case TYPE_GALLERY:
			containerInterface.openGalleryPicker(event.requestCode, event.requestData, event.callbackFragment);
			break;

		case TYPE_GALLERY_FOLDER:
			containerInterface.openGalleryFolderPicker(event.requestCode, event.requestData, event.callbackFragment);
			break;

		case TYPE_FILE:
			containerInterface.openFilePicker(event.requestCode, event.requestData, event.callbackFragment);
			break;

		default:
			break;
		}
	}

    @Subscribe
	public void showProfileDialog(FragmentsEvent.ShowProfileDialogEvent event) {
        statsService.sendNclicks("rdm.profile");
		// The contact lookup is asynchronous. containerInterface is read when the callback fires,
		// so a container detached in the meantime means the call lands on EMPTY. Every outcome
		// shows some dialog: a failed lookup still shows the plain profile dialog for the returned
		// address.
		MailServiceProvider.getContactApiService().getDetailInfo(event.address,
                new MailProfilePresenter.MailProfileCallback() {

                    @Override
                    public void onLoadedContact(Address address) {
                        containerInterface.showProfileDialog(address, event.writeOpenable);
                    }

                    @Override
                    public void onLoadedDlInfos(Address address, List<DlProfile> dlProfileList) {
                        containerInterface.showDlProfileDialog(address, dlProfileList, event.writeOpenable);
                    }

                    @Override
                    public void onLoadedContactFailed(MailResultCode resultCode, Address address) {
                        containerInterface.showProfileDialog(address, event.writeOpenable);
                    }
                });

	}

    @Subscribe
	public void viewContent(FragmentsEvent.OpenContentEvent event) {
		containerInterface.openContent(event.filePath, event.isForceStart);
	}

    @Subscribe
	public void shareContent(FragmentsEvent.ShareContentEvent event) {
		containerInterface.shareContent(event.filePath);
	}

    @Subscribe
	public void showCurrentListMode(FragmentsEvent.ShowCurrentListModeEvent event) {
		containerInterface.showCurrentListMode();
	}

    @Subscribe
	public void networkStateChanged(FragmentsEvent.NetworkStateChangedEvent event) {
		containerInterface.networkStateChanged(event.connected);
	}

    @Subscribe
	public void taskBroughtToForeground(FragmentsEvent.TaskBroughtToFrontEvent event) {
        containerInterface.onTaskBroughtToForeground();
	}

	private void accountAuthenticated() {
		NLog.d("FragmentsPresenter : accountAuthenticated");

        // Storing the id here means a later handleAccountState call with the same account does not
        // count as a change.
        accountId = loginService.getAccountId();

        containerInterface.accountAuthenticated();
	}

	private void accountUnauthenticated() {
		NLog.d("FragmentsPresenter : accountUnauthenticated");

        // With accountId null, the next handleAccountState call that finds a logged-in, non-null
        // id sees StringUtils.equals(null, id) as false and fires onAccountChanging.
        accountId = null;

        containerInterface.accountUnauthenticated();
	}

    private void accountNotPermitted() {
        NLog.d("FragmentsPresenter : accountUnauthenticated");

        accountId = null;

        containerInterface.accountNotPermitted();
    }

    /**
     * Returns at once; the outcome arrives later through accountStateCallback as one of the posted
     * runnables.
     */
    public void doSSOLogin() {
        NLog.d("LifeCycle", "FragmentsPresenter : doSSOLogin", new Object[0]);

        loginService.ssoLogin(accountStateCallback);
    }

    @Subscribe
    public void doLoginFinished(LoginEvent.LoginFinishedEvent loginFinishedEvent) {
        loginService.onLoginFinished(accountStateCallback);
    }

	@Subscribe
	public void removeRightContainer(FragmentsEvent.RemoveRightContainerEvent event) {
		containerInterface.removeRightContainer();
	}

    /**
     * Example: the stored id is "a" and the login service reports "b". accountId becomes "b",
     * onAccountChanging is called, and then onLoginFinished runs. If the ids match, only
     * onLoginFinished runs. If no one is logged in, onLogoutFinished runs and accountId is left
     * for the callback to clear.
     */
    public void handleAccountState() {
        if (loginService.isLoggedIn()) {
            String newAccountId = loginService.getAccountId();
            if (!StringUtils.equals(accountId, newAccountId)) {
                NLog.d("LifeCycle", "FragmentsPresenter : account changing : current : " + accountId + " changed : " + newAccountId, new Object[0]);

                accountId = newAccountId;
                containerInterface.onAccountChanging();
            }

            loginService.onLoginFinished(accountStateCallback);
        } else {
            loginService.onLogoutFinished(accountStateCallback);
        }

    }

    /**
     * A non-static inner class, so its runnables can call the presenter's private account methods.
     * It maps four outcomes onto three runnables: a failed change and a removed account both go
     * through failRunnable.
     */
    public class DefaultAccountStateCallback implements AccountStateCallback {

        /**
         * Each runnable is created once per callback and reused for every post, not allocated per
         * result.
         */
        private Runnable successRunnable = new Runnable() {

            @Override
            public void run() {
                accountAuthenticated();
            }
        };

        private Runnable failRunnable = new Runnable() {

            @Override
            public void run() {
                accountUnauthenticated();
            }
        };

        private Runnable notPermittedRunnable = new Runnable() {

            @Override
            public void run() {
                accountNotPermitted();
            }
        };

        private final Handler handler;

        public DefaultAccountStateCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onAccountStateChageSuccessed() {
            NLog.d("LifeCycle", "FragmentsPresenter : DefaultAccountStateCallback : onAccountStateChageSuccessed", new Object[0]);

            // Posting rather than calling run() directly moves the state change onto the handler's
            // main-looper thread, whatever thread invoked this callback.
            handler.post(successRunnable);
        }

        @Override
        public void onAccountStateChageFailed() {
            NLog.d("LifeCycle", "FragmentsPresenter : DefaultAccountStateCallback : onAccountStateChageFailed", new Object[0]);

            handler.post(failRunnable);
        }

        @Override
        public void onAccountRemoved() {
            NLog.d("LifeCycle", "FragmentsPresenter : DefaultAccountStateCallback : onAccountRemoved", new Object[0]);

            handler.post(failRunnable);
        }

        @Override
        public void onAccountNotPermitted() {
            NLog.d("LifeCycle", "FragmentsPresenter : DefaultAccountStateCallback : onAccountNotPermitted", new Object[0]);

            handler.post(notPermittedRunnable);
        }
    }
}
