/*
 * Launcher splash screen that inherits all behaviour from SplashActivity.
 */
package com.nhn.works.android.mail;

import com.nhn.pwe.android.mail.core.activity.SplashActivity;

public class MainSplashActivity extends SplashActivity {

}
