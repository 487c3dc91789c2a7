/*
 * Splash screen for the test package, inheriting everything from SplashActivity.
 */
package com.nhn.works.android.mail.test;

import com.nhn.pwe.android.mail.core.activity.SplashActivity;

public class MainSplashActivity extends SplashActivity {

}
