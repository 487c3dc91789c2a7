/*
 * Sets up click handling for a MailReadPageContainer: the attachment layout, the star toggle
 * button and the show-image text view each get a DebouncingOnClickListener, which calls
 * clickAttachmentEvent, toggleVipEvent or clickAllowImageButton on the target.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.pwe.android.mail.core.R;

public class MailReadPageContainer$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.nhn.pwe.android.mail.core.read.front.MailReadPageContainer target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks the id, so all three views must exist in the
    // page layout.
    view = finder.findRequiredView(source, R.id.mailReadPageAttachmentLayout, "method 'clickAttachmentEvent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          ((MailReadPageContainer)target).clickAttachmentEvent();
        }
      });
    view = finder.findRequiredView(source, R.id.mailReadPageStarToggleButton, "method 'toggleVipEvent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          ((MailReadPageContainer)target).toggleVipEvent();
        }
      });
    view = finder.findRequiredView(source, R.id.mailReadPageShowImageTextView, "method 'clickAllowImageButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          ((MailReadPageContainer)target).clickAllowImageButton();
        }
      });
  }

  /**
   * Nothing is cleared here, because only listeners were set and no fields of the target were
   * bound.
   */
  public static void reset(com.nhn.pwe.android.mail.core.read.front.MailReadPageContainer target) {
  }
}
