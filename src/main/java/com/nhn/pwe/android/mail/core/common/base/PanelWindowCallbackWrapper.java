/*
 * Routes a window's callbacks between two targets. The constructor captures the callback the
 * window holds at that moment as the fallback. The six panel and menu calls go to the given
 * PanelCallback, and all other calls go to the fallback through WindowCallbackWrapper.
 * Construction only reads the window's callback and does not replace it on the window.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.support.v7.internal.view.WindowCallbackWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

/**
 * Window callback that sends the panel and menu callbacks to a PanelCallback and every other
 * callback to the window's previous callback.
 */
public class PanelWindowCallbackWrapper extends WindowCallbackWrapper {

    /**
     * The panel and menu part of Window.Callback.
     */
    public interface PanelCallback {
        boolean onCreatePanelMenu(int featureId, Menu menu);

        boolean onPreparePanel(int featureId, View view, Menu menu);

        boolean onMenuOpened(int featureId, Menu menu);

        boolean onMenuItemSelected(int featureId, MenuItem item);

        void onPanelClosed(int featureId, Menu menu);

        View onCreatePanelView(int featureId);
    }

    /**
     * Receives all six panel and menu calls, so the earlier window callback never sees them.
     */
    private final PanelCallback panelCallback;

    public PanelWindowCallbackWrapper(Window window, PanelCallback panelCallback) {
        // Reads the callback set on the window now, so build the wrapper before it is set on the
        // window; one built afterwards would wrap itself.
        super(window.getCallback());
        this.panelCallback = panelCallback;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // The result goes back to the window unchanged: true lets the panel menu be shown, false
        // suppresses it.
        return panelCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return panelCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return panelCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return panelCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        panelCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // Returning null lets the window build its default panel view.
        return panelCallback.onCreatePanelView(featureId);
    }
}
