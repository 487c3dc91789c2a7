/*
 * Forwards three read-screen events, a page's mail deleted and its drawer opened or closed, to the
 * attached MailReadContainerInterface along with the event's mail serial. As Otto @Subscribe
 * methods, they run when a matching event is posted on a bus this presenter is registered with.
 */
package com.nhn.pwe.android.mail.core.read.front;

import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.service.mail.MailService;
import com.squareup.otto.Subscribe;

public class MailReadPresenter extends BasePresenter {
	private MailService mailService;

	private MailReadContainerInterface containerInterface;

	public MailReadPresenter(MailService mailService) {
		this.mailService = mailService;
	}

	/**
	 * The cast throws ClassCastException for any object that does not implement
	 * MailReadContainerInterface.
	 */
	@Override
	public void attachContainerInterface(Object containerInterface) {
		this.containerInterface = (MailReadContainerInterface) containerInterface;
	}

	/**
	 * Replaces the container with the interface's EMPTY instance rather than clearing it to null.
	 */
	@Override
	public void detachContainerInterface() {
		containerInterface = MailReadContainerInterface.EMPTY;

	}

	@Subscribe
	public void deletedMailEvent(MailReadEvent.ReadPageMailDeletedEvent event) {
		containerInterface.deletePageOfMail(event.mailSN);
	}

	@Subscribe
	public void pageDrawerOpen(MailReadEvent.ReadPageDrawerOpened event) {
		containerInterface.onDrawerOpened(event.mailSN);
	}

	@Subscribe
	public void pageDrawerClose(MailReadEvent.ReadPageDrawerClosed event) {
		containerInterface.onDrawerClosed(event.mailSN);
	}

}
