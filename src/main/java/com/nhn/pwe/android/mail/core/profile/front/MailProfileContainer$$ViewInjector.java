/*
 * Binds six clickable rows of the profile dialog to their MailProfileContainer handlers. inject
 * looks up each row by id in the given source and attaches a listener that forwards the tap to the
 * target method; reset has nothing to undo because no view references are stored on the target.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.pwe.android.mail.core.R;

public class MailProfileContainer$$ViewInjector {
  /**
   * findRequiredView throws when an id is missing from the inflated layout, so the layout must
   * contain all six rows; the string argument names the handler in that error.
   * DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick double
   * tap on the VIP row posts one toggle, not two.
   */
  public static void inject(ButterKnife.Finder finder, final MailProfileContainer target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mailProfileTopMobileLayoutView, "method 'clickMobile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickMobile();
      }
    });
    view = finder.findRequiredView(source, R.id.mailProfileTopPhoneLayoutView, "method 'clickPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickPhone();
      }
    });
    view = finder.findRequiredView(source, R.id.mailProfileBottomVipContactLayout, "method 'clickVip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickVip();
      }
    });
    view = finder.findRequiredView(source, R.id.mailProfileTopEmailLayoutView, "method 'clickEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickEmail();
      }
    });
    view = finder.findRequiredView(source, R.id.mailProfileBottomContactAddLayout, "method 'addContact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addContact();
      }
    });
    view = finder.findRequiredView(source, R.id.mailProfileBottomContactShareLayout, "method 'shareContact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.shareContact();
      }
    });
  }

  public static void reset(MailProfileContainer target) {
  }
}
