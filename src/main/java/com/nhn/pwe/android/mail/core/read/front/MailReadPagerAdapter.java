/*
 * Feeds a pager one MailReadPageFragment per mail serial in mailList, tagging each page by its
 * serial rather than its position. Setters change the list and the flags handed to newly created
 * pages, and removeMailData drops one serial and refreshes the pager.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.nhn.pwe.android.mail.core.common.front.TaggedFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MailReadPagerAdapter extends TaggedFragmentStatePagerAdapter {

	private static final String FRAGMENT_PAGE_TAG_PREFIX = "MailReadPagerAdapter#";

	private List<Integer> mailList = new ArrayList<>();
	private boolean blockOperation;
	private int autoOpenAttachDrawerMailSN;

	public MailReadPagerAdapter(FragmentManager fm, ArrayList<Integer> mailSnList) {
		super(fm);
		// The caller's list is kept by reference, so removeMailData edits that same list.
		mailList = mailSnList;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment
				= MailReadPageFragment.getFragment(mailList.get(position), blockOperation,
						autoOpenAttachDrawerMailSN);
		return fragment;
	}

	/**
	 * For serial 1234 the tag is MailReadPagerAdapter#1234, so a page keeps its tag when its
	 * position shifts after a removal.
	 */
	@Override
	public String getTag(int position) {
		int mailSn = mailList.get(position);
		return FRAGMENT_PAGE_TAG_PREFIX + Integer.toString(mailSn);
	}

	@Override
	public int getCount() {
		return mailList != null ? mailList.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// refresh all fragments when data set changed
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	/**
	 * Out-of-range positions, including -1, yield 0 instead of throwing.
	 */
	public int getMailSn(int position) {
		return position >= 0 && position < mailList.size() ?
				mailList.get(position) : 0;
	}

	/**
	 * Only the first matching serial is removed, and notifyDataSetChanged runs only when a match
	 * was found.
	 */
	public void removeMailData(int mailSN) {
		Iterator<Integer> iterator = mailList.iterator();
		while (iterator.hasNext()) {
			int currentMailSN = iterator.next();
			if (currentMailSN == mailSN) {
				iterator.remove();
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do so before the pager shows the new
	 * list.
	 */
	public void setMailList(List<Integer> mailDataList) {
		mailList = mailDataList;
	}

	/**
	 * This flag and the drawer serial are read only in getItem, so a new value reaches pages
	 * created after the call, not existing ones.
	 */
	public void setBlockOperation(boolean blockOperation) {
		this.blockOperation = blockOperation;
	}

	public void setOpenAttachDrawer(int autoOpenAttachDrawerMailSN) {
		this.autoOpenAttachDrawerMailSN = autoOpenAttachDrawerMailSN;
	}
}
