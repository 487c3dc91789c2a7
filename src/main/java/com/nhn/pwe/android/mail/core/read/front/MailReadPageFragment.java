/*
 * Hosts one mail of the read screen. getFragment packs the mail serial, a block-operation flag and
 * an auto-open drawer serial into the arguments. The base class then asks for a container and a
 * presenter, and the presenter is built for that serial from service-provider instances. When the
 * parent fragment is being removed, the page's exit animation is replaced with one that borrows
 * the duration of the parent's pending animation.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

import java.lang.reflect.Field;

public class MailReadPageFragment extends BaseFragment<MailReadPageContainer, MailReadPagePresenter> {

	public static final String MAILSN_KEY = "MailReadPageFragmentMailSnKey";
	public static final String BLOCKOPERATION_KEY = "MailReadPageFragmentMailBlockOperationKey";
	public static final String AUTOOPENDRAWERMAILSN_KEY = "MailReadPageFragmentMailAutoOpenDrawerMailSN";

	private MailReadPageContainer container;

	/**
	 * The values go into the arguments Bundle, which Android keeps across fragment recreation.
	 * onCreatePresenter reads the serial back under MAILSN_KEY.
	 */
	public static MailReadPageFragment getFragment(int mailSn, boolean blockOperation,
			int autoOpenAttachDrawerMailSN) {
		MailReadPageFragment mailReadFragment = new MailReadPageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(MAILSN_KEY, mailSn);
		bundle.putBoolean(BLOCKOPERATION_KEY, blockOperation);
		bundle.putInt(AUTOOPENDRAWERMAILSN_KEY, autoOpenAttachDrawerMailSN);
		mailReadFragment.setArguments(bundle);
		return mailReadFragment;
	}

	@Override
	protected MailReadPageContainer onCreateContainer(Bundle savedInstanceState) {
		container = new MailReadPageContainer();
		return container;
	}

	@Override
	protected MailReadPagePresenter onCreatePresenter(Bundle savedInstanceState) {
		// Assumes the fragment was made through getFragment, because without arguments
		// getArguments() returns null.
		int mailSn = getArguments().getInt(MAILSN_KEY);

		MailReadPagePresenter mailReadPresenter = new MailReadPagePresenter(mailSn,
				MailServiceProvider.getMailService(),
				MailServiceProvider.getAttachmentService(),
				MailServiceProvider.getMailReadService(),
				MailServiceProvider.getContactApiService(),
				CommonServiceProvider.getStatsService(),
				AttachmentThumbnailServiceProvider.getAttachmentThumbnailService());

		return mailReadPresenter;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		final Fragment parent = getParentFragment();

		final int defaultAnimTime =
				getResources().getInteger(android.R.integer.config_mediumAnimTime);

		Animation animation;

		// When this page leaves because its parent is being removed, an alpha animation from 1 to
		// 1 changes nothing on screen and keeps the page visible for as long as the parent's own
		// animation runs. Otherwise the base class chooses the animation.
		if (!enter && parent != null && parent.isRemoving()) {
			animation = new AlphaAnimation(1, 1);
			animation.setDuration(getNextAnimationDuration(parent, defaultAnimTime));
		} else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}

		return animation;
	}

	/**
	 * Reads the support Fragment's private mNextAnim resource id by reflection and loads it to get
	 * its duration. If the field is missing or inaccessible, the resource is not found, or loading
	 * yields null, defValue is returned, for example the medium animation time passed above.
	 */
	private static long getNextAnimationDuration(Fragment fragment, long defValue) {
		try {
			Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
			nextAnimField.setAccessible(true);
			int nextAnimResource = nextAnimField.getInt(fragment);
			Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);
			defValue = (nextAnim == null) ? defValue : nextAnim.getDuration();
		} catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException ex) {
			// fall back to the default duration
		}
		return defValue;
	}

	/**
	 * Returns the container made in onCreateContainer, or null before the base class has called
	 * it.
	 */
	@Override
	public MailReadPageContainer getContainer() {
		return container;
	}
}
