/*
 * Push intent service for the test package, reusing CoreNPushIntentService unchanged.
 */
package com.nhn.works.android.mail.test;

import com.nhn.pwe.android.mail.core.CoreNPushIntentService;

public class NPushIntentService extends CoreNPushIntentService {

}
