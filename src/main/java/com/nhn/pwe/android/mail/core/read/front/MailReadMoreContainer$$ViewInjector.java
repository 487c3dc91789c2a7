/*
 * Looks up the ListView with id mailReadDrawerMoreListView through the finder and assigns it to
 * addressListView on MailReadMoreContainer; reset sets that field back to null.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.nhn.pwe.android.mail.core.R;

public class MailReadMoreContainer$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.nhn.pwe.android.mail.core.read.front.MailReadMoreContainer target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mailReadDrawerMoreListView, "field 'addressListView'");
    target.addressListView = (ListView) view;
  }

  public static void reset(com.nhn.pwe.android.mail.core.read.front.MailReadMoreContainer target) {
    target.addressListView = null;
  }
}
