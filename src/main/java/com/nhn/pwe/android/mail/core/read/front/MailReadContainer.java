/*
 * Shows a swipeable set of mails in a MailReadViewPager whose MailReadPagerAdapter is fed the
 * mailSN list, starting at openPosition. Each page selection posts a MailReadPageSelectedEvent for
 * that page's mailSN, sends a prev or next stat by comparing with prevPosition, and asks for a
 * menu refresh. Action bar, menu and option item calls go to the container of the page on screen,
 * which is found by the adapter's tag in the child fragment manager. Deletions and drawer
 * callbacks arrive through MailReadContainerInterface and either change the list or set the
 * pager's yield-touch flag.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;

import java.util.ArrayList;

public class MailReadContainer extends BaseContainer implements MailReadContainerInterface, ViewPager.OnPageChangeListener {

    /**
     * Bundle keys for the pager's own saved state and for its current item, written in onSaveState
     * and read back in onRecoverState.
     */
    private static final String STATE_SAVE_KEY_LISTVIEW = "stateSaveKeyPager";
    private static final String STATE_SAVE_KEY_CURRENT_POSITION = "stateSaveKeyCurPosition";

    @InjectView(R.id.mailReadViewPager)
    MailReadViewPager pager;

    private View readContainer;

    private MailReadPagerAdapter pagerAdapter;

    private StatsService statsService = CommonServiceProvider.getStatsService();

    /**
     * openPosition is the page to show on creation or recovery; prevPosition is the last selected
     * page, compared with each new selection to choose the swipe direction stat.
     */
    private int openPosition;
    private int prevPosition;

    private ArrayList<Integer> mailSnList;

    private final boolean blockOperation;
    private final int autoOpenAttachDrawerMailSN;

    public MailReadContainer(ArrayList<Integer> mailSnList, int openPosition, boolean blockOperation, int autoOpenAttachDrawerMailSN) {
        this.mailSnList = mailSnList;
        this.openPosition = openPosition;
        // Starting prevPosition at openPosition means the first selection of the opening page
        // sends no prev or next stat.
        this.prevPosition = openPosition;
        this.blockOperation = blockOperation;
        this.autoOpenAttachDrawerMailSN = autoOpenAttachDrawerMailSN;
    }

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        readContainer = inflater.inflate(R.layout.mail_read_fragment_layout, contentViewContainer);
        return readContainer;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The gap between pages is 18 and is drawn with gray_E7; the listener is attached before
        // initPager sets the current item.
        pager.setPageMargin(18);
        pager.setPageMarginDrawable(R.color.gray_E7);
        pager.setOnPageChangeListener(this);

        initPager(mailSnList, openPosition, blockOperation, autoOpenAttachDrawerMailSN);
        blockFolderDrawerOpening();
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        BaseContainer container = getCurrentContainer();
        if (container != null) {
            container.onResetActionBar();
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putParcelable(STATE_SAVE_KEY_LISTVIEW, pager.onSaveInstanceState());
        outState.putInt(STATE_SAVE_KEY_CURRENT_POSITION, pager.getCurrentItem());
        super.onSaveState(outState);
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);

        // Pager state is restored only if it was saved. The page announced is the saved current
        // item, or openPosition when the key is absent and the default -1 comes back.
        if (savedState.containsKey(STATE_SAVE_KEY_LISTVIEW)) {
            pager.onRestoreInstanceState(savedState.getParcelable(STATE_SAVE_KEY_LISTVIEW));
        }

        int currentItem = savedState.getInt(STATE_SAVE_KEY_CURRENT_POSITION, -1);
        if (currentItem > -1) {
            delayedPageSelected(currentItem);
        } else {
            delayedPageSelected(openPosition);
        }
    }

    /**
     * Runs onPageSelected through UIUtils.runOnUiThread with a delay of 200 rather than at once,
     * so a restored page still posts its selected event and stat.
     */
    private void delayedPageSelected(final int pagePosition) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPageSelected(pagePosition);
            }
        }, 200);
    }

    private void initPager(ArrayList<Integer> mailSnList, int openPosition, boolean blockOperation, int autoOpenAttachDrawerMailSN) {
        // 어댑터를 한번만 생성한다.
        if (pagerAdapter == null) {
            pagerAdapter = new MailReadPagerAdapter(getChildFragmentManager(), mailSnList);
            pager.setAdapter(pagerAdapter);
        } else {
            // On a later call the existing adapter is kept, given the new mailSN list and
            // refreshed; in both branches the flags and position below are applied. Example: list
            // [101, 102, 103] with openPosition 1 opens on mail 102.
            pagerAdapter.setMailList(mailSnList);
            pagerAdapter.notifyDataSetChanged();
        }
        pagerAdapter.setBlockOperation(blockOperation);
        pagerAdapter.setOpenAttachDrawer(autoOpenAttachDrawerMailSN);
        this.openPosition = openPosition;
        pager.setCurrentItem(openPosition);
    }

    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        // The adapter is detached before the base handles the up button, so the pager releases its
        // pages as the screen is left.
        destroyPager();
        return super.onActionHomeAsUpButtonClicked();
    }

    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionMenu(menu, inflater);
        BaseContainer container = getCurrentContainer();
        if (container != null) {
            container.onCreateOptionMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);
        BaseContainer container = getCurrentContainer();
        if (container != null) {
            container.onPrepareOptionMenu(menu);
        }
    }

    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        // An item goes to the current page's container when there is one, and its result is
        // returned unchanged; the base handles items only when no page container is found.
        BaseContainer container = getCurrentContainer();
        if (container != null) {
            return container.onOptionItemSelected(item);
        }
        return super.onOptionItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // The current page gets the first chance at back. Only if it declines is the pager's
        // adapter cleared, and only on screens that are not wide.
        MailReadPageFragment currentFragment = (MailReadPageFragment) getCurrentFragment();
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return true;
        }

        if (!UIUtils.isWideScreen(getResources())) {
            destroyPager();
        }

        return super.onBackPressed();
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: with prevPosition 2, selecting 1 sends rdm*s.prev, selecting 3 sends
        // rdm*s.next, and selecting 2 again sends nothing; prevPosition then becomes the new
        // position.
        postEvent(new MailReadPageEvent.MailReadPageSelectedEvent(pagerAdapter.getMailSn(position)));
        if (prevPosition > position) { //왼쪽으로 스크롤
            statsService.sendNclicks("rdm*s.prev");
        } else if (prevPosition < position) {
            statsService.sendNclicks("rdm*s.next");
        }
        prevPosition = position;

        // Asks for a menu refresh, because the menu callbacks above depend on which page is
        // current.
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void destroyPager() {
        pager.setAdapter(null);
    }

    private void removeAndUpdateMailList(int mailSN) {
        pagerAdapter.removeMailData(mailSN);

        // After removal, an empty list on a narrow screen finishes the container. On a wide screen
        // a MailReadLandscapeMailLoadedEvent with -1 and a RemoveRightContainerEvent are posted
        // whatever the count. Otherwise the current item is announced again after the delay of
        // 200. Example: if [5, 6, 7] showing index 1 becomes [5, 7], onPageSelected(1) posts mail
        // 7, and because prevPosition is still 1 it sends no stat.
        if (pagerAdapter.getCount() < 1 && !UIUtils.isWideScreen(getResources())) {
            finish();
        } else if (UIUtils.isWideScreen(getResources())) {
            postEvent(new MailReadPageEvent.MailReadLandscapeMailLoadedEvent(-1));
            postEvent(new FragmentsEvent.RemoveRightContainerEvent());
        } else {
            UIUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(pager.getCurrentItem());
                }
            }, 200);
        }
    }

    @Override
    public void deletePageOfMail(int mailSN) {
        removeAndUpdateMailList(mailSN);
    }

    @Override
    public void onDrawerOpened(int mailSN) {
        // Only the drawer of the page on screen counts; a callback carrying another page's mailSN
        // leaves the yield flag unchanged.
        int currentMailSN = pagerAdapter.getMailSn(pager.getCurrentItem());
        if (currentMailSN == mailSN) {
            pager.setYieldTouchEvent(true);
        }
    }

    @Override
    public void onDrawerClosed(int mailSN) {
        // The yield flag is cleared only when the closing drawer belongs to the current page and
        // that page's container reports no drawer still open.
        boolean isDrawerOpened = false;
        BaseContainer container = getCurrentContainer();
        if (container != null) {
            isDrawerOpened = container.isDrawerOpened();
        }

        int currentMailSN = pagerAdapter.getMailSn(pager.getCurrentItem());
        if (currentMailSN == mailSN && !isDrawerOpened) {
            pager.setYieldTouchEvent(false);
        }
    }

    private Fragment getCurrentFragment() {
        // Returns null when the pager or adapter is missing, or when the current index is at or
        // past the adapter's count, as can happen after a deletion; otherwise the page fragment is
        // looked up by the adapter's tag for that index.
        if (pager == null || pagerAdapter == null || pager.getCurrentItem() >= pagerAdapter.getCount()) {
            return null;
        }

        String tag = pagerAdapter.getTag(pager.getCurrentItem());
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            return getChildFragmentManager().findFragmentByTag(tag);
        }

        return null;
    }

    /**
     * Refreshes the menu only when mailSN is the mail on the current page, so updates from pages
     * that are off screen don't rebuild it.
     */
    public void invalidateOptionsMenu(int mailSN) {
        int currentPosition = pager.getCurrentItem();
        if (pagerAdapter.getMailSn(currentPosition) == mailSN) {
            super.invalidateOptionsMenu();
        }
    }

    /**
     * The action bar, menu and drawer-closed methods depend on this: the current page fragment is
     * cast to MailReadPageFragment and supplies its container, or null is returned when no page is
     * found.
     */
    private BaseContainer getCurrentContainer() {
        Fragment readFragment = getCurrentFragment();
        if (readFragment != null) {
            return ((MailReadPageFragment) readFragment).getContainer();
        }
        return null;
    }

}
