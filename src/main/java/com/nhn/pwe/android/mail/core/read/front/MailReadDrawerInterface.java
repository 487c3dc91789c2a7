/*
 * Contract for a panel shown in a mail read drawer. The panel carries a string tag, takes part in
 * option menu creation, preparation and selection, hears when the drawer opens and closes, and
 * supplies its root view.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public interface MailReadDrawerInterface {

    String getTag();

    void setTag(String tag);

    void onCreateOptionMenu(Menu menu, MenuInflater inflater);

    boolean onOptionItemSelected(MenuItem item);

    void onPrepareOptionMenu(Menu menu);

    void onDrawerOpened();

    void onDrawerClosed();

    View getContainerView();

    /**
     * EMPTY does nothing, returns null for both the tag and the view, and returns false for every
     * menu item, so it handles none.
     */
    MailReadDrawerInterface EMPTY = new MailReadDrawerInterface() {

        public View getContainerView() {
            return null;
        }

        public void setTag(String tag) {}

        public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {}

        public boolean onOptionItemSelected(MenuItem item) {
            return false;
        }

        public void onPrepareOptionMenu(Menu menu) {}

        public void onDrawerOpened() {}

        public void onDrawerClosed() {}

        public String getTag() {
            return null;
        }
    };
}
