/*
 * Drives MailSearchThrottle on the Robolectric main looper, moving its clock forward by hand and
 * recording each keyword the listener commits.
 */
package com.nhn.pwe.android.mail.core.list.search;

import static org.junit.Assert.assertEquals;

import com.nhn.pwe.android.mail.core.list.search.front.MailSearchThrottle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** While a keyword is typed, the search waits until no key came for half a second. */
@RunWith(RobolectricTestRunner.class)
public class MailSearchThrottleTest {

    @Test
    public void onlyTheLastKeywordTypedWithinHalfASecondIsSearched() {
        final List<String> searched = new ArrayList<>();
        MailSearchThrottle throttle = new MailSearchThrottle(new MailSearchThrottle.OnSearchThrottleListener() {
            @Override
            public void onQueryCommit(String queryString) {
                searched.add(queryString);
            }
        });

        // Trace: "c" is typed at 0 ms and "ca" at 300 ms. "c" would have fired at 500 ms, but the
        // new keyword restarts the wait. So nothing is committed at 799 ms, and at 800 ms, 500 ms
        // after "ca", only "ca" is committed.
        throttle.onQueryStringChanged("c");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        throttle.onQueryStringChanged("ca");
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(Collections.emptyList(), searched);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("ca"), searched);

        // A keyword that no further change follows fires after exactly 500 ms.
        throttle.onQueryStringChanged("car");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("ca", "car"), searched);
    }
}
