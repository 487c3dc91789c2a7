/*
 * Binds the six view fields of a MailSearchContainer to the views with matching ids under a source
 * object, and clears them again. inject has to run before the container touches any of those
 * fields. reset sets every field back to null so the container no longer holds the views after
 * teardown.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.common.front.SwipeListView;

public class MailSearchContainer$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so every id must exist under source. The description string
   * names the field a missing id belongs to. The cast then ties the layout's view type to the
   * field's declared type; emptyContentLayer needs no cast because it is a plain View.
   */
  public static void inject(ButterKnife.Finder finder, MailSearchContainer target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refreshableContainer, "field 'refreshableContainer'");
    target.refreshableContainer = (RefreshableContainer) view;
    view = finder.findRequiredView(source, R.id.mailSearchListView, "field 'mailSearchListView'");
    target.mailSearchListView = (SwipeListView) view;
    view = finder.findRequiredView(source, R.id.mailSearchHistoryView, "field 'mailSearchHistoryView'");
    target.mailSearchHistoryView = (ListView) view;
    view = finder.findRequiredView(source, R.id.detailSearchLayout, "field 'detailSearchLayout'");
    target.detailSearchLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.emptyHistoryLayout, "field 'emptyHistoryLayout'");
    target.emptyHistoryLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.emptyContentLayer, "field 'emptyContentLayer'");
    target.emptyContentLayer = view;
  }

  public static void reset(MailSearchContainer target) {
    target.refreshableContainer = null;
    target.mailSearchListView = null;
    target.mailSearchHistoryView = null;
    target.detailSearchLayout = null;
    target.emptyHistoryLayout = null;
    target.emptyContentLayer = null;
  }
}
