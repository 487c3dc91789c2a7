/*
 * Hosts the read status detail screen for one mail. The factory stores the mail data in the
 * arguments Bundle. The base class builds the container and presenter through the two onCreate
 * hooks. onActivityCreated then hands the mail data to the presenter, which passes it to the
 * container as the header.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

/**
 * fragment container of read status detail list of a recipient group
 */
public class ReadStatusDetailFragment
		extends BaseFragment<ReadStatusDetailContainer, ReadStatusDetailPresenter> {

	private static final String BUNDLE_MAILDATA = "ReadStatusMailData";

	/**
	 * Build through this factory rather than the constructor, because onActivityCreated reads the
	 * mail data back from the arguments Bundle under BUNDLE_MAILDATA.
	 */
	public static Fragment createReadStatusDetailFragment(MailBasicData mailData) {
		Bundle fragKey = new Bundle();
		fragKey.putParcelable(BUNDLE_MAILDATA, mailData);

		ReadStatusDetailFragment fragment = new ReadStatusDetailFragment();
		fragment.setArguments(fragKey);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected ReadStatusDetailContainer onCreateContainer(Bundle savedInstanceState) {
		return new ReadStatusDetailContainer();
	}

	@Override
	protected ReadStatusDetailPresenter onCreatePresenter(Bundle savedInstanceState) {
		// Services come from the static providers, so each new presenter shares them instead of
		// creating its own.
		return new ReadStatusDetailPresenter(
				MailServiceProvider.getReadStatusService(),
				MailServiceProvider.getContactApiService(),
				CommonServiceProvider.getStatsService()
		);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MailBasicData mailData = getArguments().getParcelable(BUNDLE_MAILDATA);

		// Until this sets mailData, the presenter's load and retrieve handlers return without
		// doing anything.
		getPresenter().resetDetailData(mailData);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
