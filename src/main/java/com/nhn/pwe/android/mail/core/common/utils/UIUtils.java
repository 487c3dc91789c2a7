package com.nhn.pwe.android.mail.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class UIUtils {

    private static final int DEFAULT_LISTVIEW_QUICKSCROLL_LIMIT = 30;
    private static final int DEFAULT_LISTVIEW_SMOOTHSCROLL_DURATION = 200;

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing
        // alone.
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    public static void smoothScrollToTop(final AbsListView listView) {
        // Past row 30, jump straight to row 30 first, so the smooth scroll covers at most 30 rows
        // in its 200 ms.
        if (listView.getFirstVisiblePosition() > DEFAULT_LISTVIEW_QUICKSCROLL_LIMIT) {
            listView.setSelection(DEFAULT_LISTVIEW_QUICKSCROLL_LIMIT);
        }

        listView.smoothScrollToPositionFromTop(0, 0, DEFAULT_LISTVIEW_SMOOTHSCROLL_DURATION);
    }

    public static boolean isOnTop(AbsListView listView) {
        // An empty list counts as being at the top.
        if (listView.getChildCount() == 0) {
            return true;
        }

        // At the top means row 0 is first and sits flush with the top padding. A partly scrolled
        // first row does not count.
        return listView.getFirstVisiblePosition() == 0 &&
                listView.getChildAt(0) != null &&
                listView.getChildAt(0).getTop() == listView.getPaddingTop();
    }


    /**
     * Adapter에 Item이 없을 경우 체크함.
     *
     * @param adapter
     * @return adapter가 null 이거나 Item이 없으면 true
     */
    public static boolean isEmpty(BaseAdapter adapter) {
        return adapter == null || adapter.getCount() == 0;
    }

    /**
     * 키보드 보임
     */
    public static void showKeyboard(View focusedView) {
        InputMethodManager imm = (InputMethodManager) ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusedView, 0);
    }

    /**
     * 키보드 가림
     */
    public static void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }


    /**
     * A single pick arrives in getData, and multiple picks arrive as ClipData. Returns null when
     * there is neither.
     */
    public static Uri[] getUriFromResultIntent(Intent resultIntent) {
        if (resultIntent.getData() != null) {
            return new Uri[]{resultIntent.getData()};
        } else if (ApiCompatUtils.hasUriListClipData(resultIntent)) {
            return ApiCompatUtils.getUriListFromClipData(resultIntent);
        }
        return null;
    }


    /**
     * ListView에 Header가 추가된 경우, 실제 position을 반환 하기 위함.
     *
     * @param listView     목록을 보여주는 ListView
     * @param itemPosition ListView의 index
     * @return 실제 itemPosition
     */
    public static int getListItemPosition(ListView listView, final int itemPosition) {
        // Example: with 2 headers, list position 5 maps to adapter index 3. Header positions give
        // negative values.
        return itemPosition - listView.getHeaderViewsCount();
    }

    /**
     * broadcast를 보냄
     *
     * @param action broadcast action
     */
    public static void sendBroadcast(String action) {
        ContextProvider.getContext().sendBroadcast(new Intent(action));
    }

    // 각 id에 해당하는 View를 찾아 배열로 반환한다.
    public static View[] convertToViews(View containerView, Integer... resourceIds) {
        View[] views;

        if (Utils.isEmpty(resourceIds)) {
            views = new View[0];
        } else {
            views = new View[resourceIds.length];

            int i = 0;
            for (Integer resourceId : resourceIds) {
                // An id not found in containerView leaves null at that index.
                views[i] = containerView.findViewById(resourceId);
                ++i;
            }
        }

        return views;
    }

    /**
     * UI Thread 에서 동작하게 한다.
     *
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even on the main thread, so the runnable runs after the current message
        // finishes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }


    /**
     * 비동기 동작을 수행하게 한다.
     *
     * @param workerRunnable : 동작하는 runnable
     * @param resultHandler  : runnable 끝난 결과물을 처리하는 handler
     */
    public static <T> void runAsync(@NonNull final Callable<T> workerRunnable, @NonNull final ResultHandler<T> resultHandler) {
        // An exception from the callable is swallowed, and the handler then gets null, the same as
        // a null result. The thread pool executor lets several of these run in parallel.
        // handleResult runs on the main thread.
        new AsyncTask<Void, Void, T>() {
            @Override
            @Nullable
            protected T doInBackground(Void... params) {
                T result = null;

                try {
                    result = workerRunnable.call();
                } catch (Exception e) {
                    // nothing to do
                }
                return result;
            }

            @Override
            protected void onPostExecute(T result) {
                resultHandler.handleResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 전달받은 Runnable을 UI Thread 에서 delayMs millisecond 이후에 실행되어 지도록 한다.
     *
     * @param runnable Runnable
     * @param delayMs  delay milliseconds
     */
    public static void runOnUiThread(Runnable runnable, int delayMs) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Screen On / Off 상태 반환 : PowerManager 사용
     *
     * @return Screen On / Off
     */
    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) ContextProvider.getApplication().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is reported as screen off.
        return (powerManager == null) ? false : powerManager.isScreenOn();
    }

    /**
     * 메뉴 하위 아이템 제어
     *
     * @param menu            제어할 메뉴
     * @param isEnabled       메뉴 Enabled 상태 (true / false)
     * @param exceptionItemId 제어 제외 메뉴 아이템 ID
     */
    public static void setEnableChildMenu(Menu menu, boolean isEnabled, int... exceptionItemId) {
        // Recurses into submenus with the same exceptions. An excepted item keeps its state, but
        // its submenu is still updated.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            boolean isExceptionItem = false;
            for (final int resId : exceptionItemId) {
                if (menuItem.getItemId() == resId) {
                    isExceptionItem = true;
                }
            }

            if (!isExceptionItem) {
                menuItem.setEnabled(isEnabled);
            }

            if (menuItem.hasSubMenu()) {
                final SubMenu subMenu = menuItem.getSubMenu();
                setEnableChildMenu(subMenu, isEnabled, exceptionItemId);
            }
        }
    }


    /**
     * sw600dp 이상 체크.
     *
     * @param resources
     * @return true : 태블릿 사이즈 / false : 폰 사이즈
     */
    public static boolean isTablet(Resources resources) {
        // Example: a device whose smallest width is 600dp or more counts as a tablet. At 599dp it
        // counts as a phone.
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * 화면이 가로 화면인지 체크
     *
     * @param resources resources
     * @return true : 가로화면 / false : 세로화면
     */
    public static boolean isWideScreen(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * LG 기기(4.1 jellybean 이하)의 메뉴 키 이벤트인지 여부
     *
     * @param keyCode 키 이벤트 명시자
     * @return 키 이벤트 존재 여부
     */
    public static boolean isLGOptimusMenuKeyEvent(int keyCode) {
        // True only for the menu key on LGE devices at API 16 or lower.
        return keyCode == KeyEvent.KEYCODE_MENU &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN &&
                Build.MANUFACTURER.compareTo("LGE") == 0;
    }

    /**
     * Splits on single spaces. Each non-blank word is trimmed, regex-escaped and made
     * case-insensitive, then the words are joined with "|". Example: "foo bar" gives
     * "(?i)foo|(?i)bar". Returns null for empty input or when compiling fails.
     */
    public static Pattern makePattern(@NonNull String keywords) {
        Pattern result = null;
        if (!StringUtils.isEmpty(keywords)) {
            String[] searchStringArray = keywords.split(" ");
            if (!ArrayUtils.isEmpty(searchStringArray)) {
                StringBuilder keywordBuilder = new StringBuilder();
                for (int i = 0; i < searchStringArray.length; i++) {
                    String safeString = searchStringArray[i].trim();
                    String searchWord = TextUtils.escapeRegularExpressionSpecialChrs(safeString);
                    if (!StringUtils.isEmpty(safeString)) {
                        keywordBuilder.append("(?i)");
                        keywordBuilder.append(searchWord);

                        if (i < searchStringArray.length - 1) {
                            keywordBuilder.append("|");
                        }
                    }
                }

                String searchPatternString = keywordBuilder.toString();
                if (!StringUtils.isEmpty(searchPatternString)) {
                    try {
                        result = Pattern.compile(searchPatternString);
                    } catch (Exception e) {
                        //nothing to do.
                    }
                }
            }
        }
        return result;
    }


    /**
     * show() throws IllegalStateException once the host has saved its state. The dialog is then
     * silently not shown.
     */
    public static void show(DialogFragment dialogFragment, FragmentManager fragmentManager, String tag) {
        try {
            dialogFragment.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            // ignored
        }
    }
}
