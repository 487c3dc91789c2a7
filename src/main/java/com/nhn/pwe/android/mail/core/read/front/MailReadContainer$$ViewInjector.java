/*
 * Binds the pager field of a MailReadContainer to the view with id mailReadViewPager, found
 * through the given finder; reset sets that field back to null.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.view.View;

import butterknife.ButterKnife;

import com.nhn.pwe.android.mail.core.R;

public class MailReadContainer$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.nhn.pwe.android.mail.core.read.front.MailReadContainer target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mailReadViewPager, "field 'pager'");
    target.pager = (com.nhn.pwe.android.mail.core.read.front.MailReadViewPager) view;
  }

  public static void reset(com.nhn.pwe.android.mail.core.read.front.MailReadContainer target) {
    target.pager = null;
  }
}
