/*
 * Keeps a list screen's refresh indicators in step with MailSyncStateManager's sync mode.
 * bindSyncMode starts or stops the RefreshableContainer's refreshing, shows the content layer
 * while a local load runs on an empty list, and on MODE_NONE stops the footer's frame animation
 * and removes that footer. The owner reports whether its adapter is empty through
 * SyncModeViewBinderCallbacks, so the binder holds no list data and can be called again on each
 * mode change.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;

/**
 * Activity, Fragment 단위에서 sync mode와 UI 변화 연계를 한다.
 */
public class SyncModeViewBinder {
    private RefreshableContainer refreshableContainer;
    private ListViewLayerController listViewLayerController;
    private ListView listView;
    private View animationfooterView;

    private SyncModeViewBinderCallbacks callbacks;

    public SyncModeViewBinder(RefreshableContainer refreshableContainer, ListViewLayerController listViewLayerController, ListView listView, View animationfooterView, SyncModeViewBinderCallbacks callbacks) {
        this.refreshableContainer = refreshableContainer;
        this.listViewLayerController = listViewLayerController;
        this.listView = listView;
        this.animationfooterView = animationfooterView;
        this.callbacks = callbacks;
    }


    public void bindSyncMode(MailSyncStateManager.SyncMode syncMode) {
        switch (syncMode) {
            case MODE_NONE:
                refreshableContainer.stopRefreshing();
                // The footer is only touched while the list has one. The progressView's background
                // is cast to AnimationDrawable and stopped before the footer is detached.
                if (listView.getFooterViewsCount() > 0) {
                    View animationView = listView.findViewById(R.id.progressView);
                    AnimationDrawable frameAnimation = (AnimationDrawable) animationView.getBackground();
                    frameAnimation.stop();
                    listView.removeFooterView(animationfooterView);
                }
                break;
            case MODE_SYNCHRONIZING:
                refreshableContainer.startPullRefreshing();
                // A non-empty list gets only startPullRefreshing. startRefreshing is added only
                // when the adapter has no items yet.
                if (callbacks.isAdapterEmpty()) {
                    refreshableContainer.startRefreshing();
                }
                break;
            case MODE_LOCAL_LOADING:
                // A local load changes nothing on screen unless the list is empty. In that case
                // the content layer is shown and refreshing starts.
                if (callbacks.isAdapterEmpty()) {
                    listViewLayerController.showContentLayer();
                    refreshableContainer.startRefreshing();
                }
                break;
            case MODE_LOCAL_LOADING_DONE:
                refreshableContainer.stopRefreshing();
                break;
        }
    }

    public interface SyncModeViewBinderCallbacks {
        boolean isAdapterEmpty();
    }
}
