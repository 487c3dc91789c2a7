/*
 * Binds the views of a MailDlProfileContainer and clears them again: inject looks up each required
 * view from the given source, casts it into the target's matching field and routes taps on the
 * email row to clickEmail, while reset nulls the same four fields.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.pwe.android.mail.core.R;

public class MailDlProfileContainer$$ViewInjector {
  /**
   * Each findRequiredView call fails, naming the quoted field or method, if the id is missing from
   * source, so all four fields are non-null after a successful run.
   */
  public static void inject(ButterKnife.Finder finder, final MailDlProfileContainer target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mailDlProfileInfoListView, "field 'listView'");
    target.listView = (MaxRowListView) view;
    view = finder.findRequiredView(source, R.id.mailDlProfileTopEmailTextView, "field 'emailView'");
    target.emailView = (TextView) view;
    view = finder.findRequiredView(source, R.id.mailDlProfileTopNameTextView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.mailDlProfileTopEmailArrowImageView, "field 'emailArowView'");
    target.emailArowView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailDlProfileTopEmailLayoutView, "method 'clickEmail'");
    // The debouncing listener drops rapid repeated taps, so clickEmail runs once per burst.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickEmail();
        }
      });
  }

  public static void reset(MailDlProfileContainer target) {
    target.listView = null;
    target.emailView = null;
    target.nameView = null;
    target.emailArowView = null;
  }
}
