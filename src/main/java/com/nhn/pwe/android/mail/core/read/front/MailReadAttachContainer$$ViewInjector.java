/*
 * Binds the container's attachListView to the required list view found by id in the given source,
 * and sets it back to null on reset.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.nhn.pwe.android.mail.core.R;

public class MailReadAttachContainer$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.nhn.pwe.android.mail.core.read.front.MailReadAttachContainer target, Object source) {
    View view;
    // findRequiredView reports the quoted field description when the id cannot be found.
    view = finder.findRequiredView(source, R.id.mailReadAttachmentListView, "field 'attachListView'");
    target.attachListView = (ListView) view;
  }

  public static void reset(com.nhn.pwe.android.mail.core.read.front.MailReadAttachContainer target) {
    target.attachListView = null;
  }
}
