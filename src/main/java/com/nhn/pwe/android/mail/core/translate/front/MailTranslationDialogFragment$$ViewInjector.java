/*
 * Binds the translation dialog's layout views into the fragment's package-visible fields and hooks
 * the confirm button to its handler. inject must run against the inflated view before those fields
 * are read, and reset nulls them afterwards.
 */
package com.nhn.pwe.android.mail.core.translate.front;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.pwe.android.mail.core.R;

public class MailTranslationDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MailTranslationDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.prepare_progress, "field 'prepareProgressView'");
    target.prepareProgressView = view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
    target.contentContainer = view;
    // The cast assumes both picker ids are NumberPicker widgets in the layout; findRequiredView
    // fails instead of returning null when an id is missing.
    target.srcLocalePicker = (NumberPicker) finder.findRequiredView(source, R.id.src_locale_picker, "field 'srcLocalePicker'");
    target.destLocalePicker = (NumberPicker) finder.findRequiredView(source, R.id.dest_locale_picker, "field 'destLocalePicker'");
    view = finder.findRequiredView(source, R.id.translate_confirm_button, "method 'translationConfirmed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.translationConfirmed(p0);
        }
      });
  }

  /**
   * Only the four fields are cleared; the click listener stays on the button view.
   */
  public static void reset(MailTranslationDialogFragment target) {
    target.prepareProgressView = null;
    target.contentContainer = null;
    target.srcLocalePicker = null;
    target.destLocalePicker = null;
  }
}
