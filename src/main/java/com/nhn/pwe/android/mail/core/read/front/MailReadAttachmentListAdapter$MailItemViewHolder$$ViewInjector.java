/*
 * Connects each view field of a MailItemViewHolder to its widget in an inflated attachment row.
 * `inject` looks up each required view id in `source` through the ButterKnife finder, casts the
 * result to the field's declared widget type and stores it on the target holder. `reset` sets the
 * same fields back to null. ButterKnife.inject on the holder reaches this class by its name, so
 * the class name and method signatures must stay in this form for binding to work.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nhn.pwe.android.mail.core.R;

public class MailReadAttachmentListAdapter$MailItemViewHolder$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so a layout that lacks one of these ids fails the
   * binding, and the error carries the description naming the field. A view whose real class does
   * not match the cast fails with a ClassCastException at that assignment. The order of the
   * lookups has no effect on the result.
   */
  public static void inject(ButterKnife.Finder finder, final com.nhn.pwe.android.mail.core.read.front.MailReadAttachmentListAdapter.MailItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentFrameLayout, "field 'attachmentImageFrameView'");
    target.attachmentImageFrameView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentPlaceHolderView, "field 'attachmentPlaceHolderView'");
    target.attachmentPlaceHolderView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentImageView, "field 'attachmentImageView'");
    target.attachmentImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemFileNameTextView, "field 'attachmentFileNameTextView'");
    target.attachmentFileNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemFileSizeTextView, "field 'attachmentFileSizeTextView'");
    target.attachmentFileSizeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemMoreImageView, "field 'attachmentMoreImageView'");
    target.attachmentMoreImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemMoreShareImageView, "field 'attachmentMoreShareImageView'");
    target.attachmentMoreShareImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemMoreDownImageView, "field 'attachmentMoreDownImageView'");
    target.attachmentMoreDownImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemMoreNdriveImageView, "field 'attachmentMoreNdriveImageView'");
    target.attachmentMoreNdriveImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemMoreLayout, "field 'attachmentMoreLayout'");
    target.attachmentMoreLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemFileStoredTextView, "field 'attachmentFileStoredTextView'");
    target.attachmentFileStoredTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemStatusLayout, "field 'attachmentDimLayout'");
    target.attachmentDimLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemStatusProgressImageView, "field 'attachmentDownloadProgressBar'");
    target.attachmentDownloadProgressBar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mailReadAttachmentItemStatusWaitTextView, "field 'attachmentWaitTextView'");
    target.attachmentWaitTextView = (TextView) view;
  }

  /**
   * Drops every widget reference that inject set, so the holder no longer refers to the row's
   * views. Any field used after this call is null until inject runs again.
   */
  public static void reset(com.nhn.pwe.android.mail.core.read.front.MailReadAttachmentListAdapter.MailItemViewHolder target) {
    target.attachmentImageFrameView = null;
    target.attachmentPlaceHolderView = null;
    target.attachmentImageView = null;
    target.attachmentFileNameTextView = null;
    target.attachmentFileSizeTextView = null;
    target.attachmentMoreImageView = null;
    target.attachmentMoreShareImageView = null;
    target.attachmentMoreDownImageView = null;
    target.attachmentMoreNdriveImageView = null;
    target.attachmentMoreLayout = null;
    target.attachmentFileStoredTextView = null;
    target.attachmentDimLayout = null;
    target.attachmentDownloadProgressBar = null;
    target.attachmentWaitTextView = null;
  }
}
