/*
 * Push intent service that reuses CoreNPushIntentService behaviour unchanged.
 */
package com.nhn.works.android.mail;

import com.nhn.pwe.android.mail.core.CoreNPushIntentService;

public class NPushIntentService extends CoreNPushIntentService {

}
