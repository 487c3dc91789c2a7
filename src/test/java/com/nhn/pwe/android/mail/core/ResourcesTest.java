/*
 * Checks under Robolectric that app resources resolve through the generated R classes. The app
 * name read through com.nhn.works.android.mail.R must equal the one read through this package's R.
 */
package com.nhn.pwe.android.mail.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)

public class ResourcesTest {

    @Test
    public void appResourcesLoadThroughGeneratedR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(com.nhn.works.android.mail.R.string.app_name), app.getString(R.string.app_name));
        // Inflated without a parent; only the root's type is checked.
        View splash = LayoutInflater.from(app).inflate(R.layout.splash_activity_layout, null);
        assertTrue(splash instanceof ViewGroup);
    }
}
