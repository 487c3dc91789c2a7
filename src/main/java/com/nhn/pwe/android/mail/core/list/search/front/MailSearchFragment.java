/*
 * Fragment that pairs a MailSearchContainer view with a MailSearchPresenter through BaseFragment's
 * create hooks. The presenter gets the mail search, mail and stats services from the static
 * providers. The lifecycle overrides only call super.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class MailSearchFragment extends BaseFragment<MailSearchContainer, MailSearchPresenter> {

	/**
	 * Takes no arguments, so the fragment needs no bundle to be set before use.
	 */
	public static MailSearchFragment createFragment() {
		return new MailSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected MailSearchContainer onCreateContainer(Bundle savedInstanceState) {
		return new MailSearchContainer();
	}

	@Override
	protected MailSearchPresenter onCreatePresenter(Bundle savedInstanceState) {
		// Services come from static providers on each call, so they must be set up before this
		// fragment creates its presenter.
		return new MailSearchPresenter(MailServiceProvider.getMailSearchService(),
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
