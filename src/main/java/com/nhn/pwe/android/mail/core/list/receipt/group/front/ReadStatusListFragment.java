/*
 * Fragment that pairs a ReadStatusListContainer view with a ReadStatusListPresenter through the
 * BaseFragment factory methods. The presenter receives the read-status, mail and stats services
 * from the service providers. The lifecycle overrides here only call their superclass versions.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class ReadStatusListFragment extends
        BaseFragment<ReadStatusListContainer, ReadStatusListPresenter> {

	public static Fragment createReadStatusListFragment() {
		return new ReadStatusListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected ReadStatusListContainer onCreateContainer(Bundle savedInstanceState) {
        return new ReadStatusListContainer();
    }

	@Override
	protected ReadStatusListPresenter onCreatePresenter(Bundle savedInstanceState) {
        // Services are fetched from the static providers each time a presenter is created, not
        // held by the fragment.
        return new ReadStatusListPresenter(MailServiceProvider.getReadStatusService(),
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
