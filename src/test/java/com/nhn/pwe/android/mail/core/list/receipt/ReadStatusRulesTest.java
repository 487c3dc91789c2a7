/*
 * Unit checks of two rules that need no UI. ReadStatusCode.ofValue turns a server status string
 * and two flags into a status code. ReadStatusDetailData.isCancelAvailable decides from parsed
 * recipient JSON whether the recall button appears.
 */
package com.nhn.pwe.android.mail.core.list.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;
import com.nhn.pwe.android.mail.core.list.receipt.item.front.ReadStatusCode;

import org.junit.Test;

/** Which status a recipient's row shows, and when the row offers to recall the mail. */
public class ReadStatusRulesTest {

    /**
     * Gson's fromJson reads leniently, so the tests' JSON with single quotes and unquoted names is
     * accepted.
     */
    private static ReadStatusDetailData recipient(String json) {
        return new Gson().fromJson(json, ReadStatusDetailData.class);
    }

    @Test
    public void statusStringsMapToCodesWithReservedAndWaitingMailsTold() {
        // READ maps to READ whatever the flags are.
        assertEquals(ReadStatusCode.READ, ReadStatusCode.ofValue("READ", true, true));
        assertEquals(ReadStatusCode.BEFORE_SEND, ReadStatusCode.ofValue("BEFORE_SEND", false, false));
        // With both flags set, the reserved code is chosen over the waiting one.
        assertEquals(ReadStatusCode.BEFORE_SEND_RESERVED, ReadStatusCode.ofValue("BEFORE_SEND", true, true));
        assertEquals(ReadStatusCode.BEFORE_SEND_WAITING, ReadStatusCode.ofValue("BEFORE_SEND", false, true));
        // Matching is case-sensitive: lower-case "read" falls to NOT_AVAILABLE, and so does null.
        assertEquals(ReadStatusCode.NOT_AVAILABLE, ReadStatusCode.ofValue("read", false, false));
        assertEquals(ReadStatusCode.NOT_AVAILABLE, ReadStatusCode.ofValue(null, false, false));
    }

    @Test
    public void recallIsOfferedOnlyWhereTheServerAllowsItAndNothingIsPendingOrDone() {
        assertTrue(recipient("{readStatus:'NOT_READ', availableCancel:'Y'}").isCancelAvailable());
        assertFalse(recipient("{readStatus:'NOT_READ', availableCancel:'N'}").isCancelAvailable());
        // Only an upper-case Y allows recall.
        assertFalse(recipient("{readStatus:'NOT_READ', availableCancel:'y'}").isCancelAvailable());
        // A copy that was already recalled, or whose recall failed, offers no recall even with Y.
        assertFalse(recipient("{readStatus:'CANCEL_SEND', availableCancel:'Y'}").isCancelAvailable());
        assertFalse(recipient("{readStatus:'CANCEL_SEND_FAIL', availableCancel:'Y'}").isCancelAvailable());
        // A mail not yet sent offers recall only when it is neither reserved nor delayed.
        assertFalse(recipient("{readStatus:'BEFORE_SEND', isReserved:true, availableCancel:'Y'}").isCancelAvailable());
        assertFalse(recipient("{readStatus:'BEFORE_SEND', isDelayDelivery:true, availableCancel:'Y'}").isCancelAvailable());
        assertTrue(recipient("{readStatus:'BEFORE_SEND', availableCancel:'Y'}").isCancelAvailable());
    }
}
