/*
 * Binds MailWriteContainer's view fields to views found by id in the given source and hooks their
 * click, focus and editor-action events to the container's handler methods. inject must run before
 * the container uses those fields, and reset clears them again. Every required lookup goes through
 * findRequiredView, which fails with the given field description when the view is absent. The
 * attachClipLayout view is optional and has no field; it gets its listeners only when present.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.richeditor.RichEditText;

public class MailWriteContainer$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final com.nhn.pwe.android.mail.core.write.front.MailWriteContainer target, Object source) {
    View view;
    // The description string is used only in the error ButterKnife raises when the view is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.attachClip, "field 'mailWriteAttachmentButton'");
    target.mailWriteAttachmentButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailWriteTitle, "field 'mailWriteTitle'");
    target.mailWriteTitle = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          return target.onMailWriteTitleInputEnter(p1, p2);
        }
      });
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View p0, boolean p1) {
          target.onMailWriteTitleFocused(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.mailWriteStickerButton, "field 'mailWriteStickerButton'");
    target.mailWriteStickerButton = (TextView) view;
    // DebouncingOnClickListener ignores further clicks until its re-enable runs on the main
    // thread, so a quick double tap calls the handler once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.stickerAddButtonClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.writeRootLayout, "field 'writeRootLayout'");
    target.writeRootLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.mail_write_content_layout, "field 'writeLayout'");
    target.writeLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.mail_write_body_layout, "field 'writeBodyLayout'");
    target.writeBodyLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.attachCount, "field 'attachCountTextView'");
    target.attachCountTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.mailWriteRichEditView, "field 'mailWriteRichEdit'");
    target.mailWriteRichEdit = (RichEditText) view;
    // The same rich editor view gets both a click handler and a focus handler.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onRichEditorClicked();
        }
      });
    view.setOnFocusChangeListener(
      new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View p0, boolean p1) {
          target.onRitchEditorFocused(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.mail_write_original_message_container, "field 'originalMessageLayout'");
    target.originalMessageLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.mail_write_original_message, "field 'orignalMessageWebView'");
    target.orignalMessageWebView = (WebView) view;
    view = finder.findRequiredView(source, R.id.sticker_button_floating_layout, "field 'stickerFloatingLayout'");
    target.stickerFloatingLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.mail_write_orgmessage_check_button, "field 'includeOriginalMessageButton'");
    // Kept as a plain View, so no cast is needed.
    target.includeOriginalMessageButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onIncludeOriginalMessageButtonClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mailWriteTitleLayout, "field 'mailWriteTitleLayout'");
    target.mailWriteTitleLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.networkErrorLayer, "field 'networkErrorView'");
    target.networkErrorView = view;
    // Looked up without failing; when absent, no attachment click or focus handling is wired.
    view = finder.findOptionalView(source, R.id.attachClipLayout);
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.attachementButtonClicked();
          }
        });
      view.setOnFocusChangeListener(
        new android.view.View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View p0, boolean p1) {
            target.attachmentButtonFocusChanged(p0, p1);
          }
        });
    }
  }

  /**
   * Only the fields are cleared; listeners set in inject stay on the views.
   */
  public static void reset(com.nhn.pwe.android.mail.core.write.front.MailWriteContainer target) {
    target.mailWriteAttachmentButton = null;
    target.mailWriteTitle = null;
    target.mailWriteStickerButton = null;
    target.writeRootLayout = null;
    target.writeLayout = null;
    target.writeBodyLayout = null;
    target.attachCountTextView = null;
    target.mailWriteRichEdit = null;
    target.originalMessageLayout = null;
    target.orignalMessageWebView = null;
    target.stickerFloatingLayout = null;
    target.includeOriginalMessageButton = null;
    target.mailWriteTitleLayout = null;
    target.networkErrorView = null;
  }
}
