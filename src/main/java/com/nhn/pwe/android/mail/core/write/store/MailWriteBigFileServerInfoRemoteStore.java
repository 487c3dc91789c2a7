/*
 * Fetches the big-file server address and a big-file session id as plain strings. Each value is
 * wrapped in its model with status "FAIL" when it is null or empty and "OK" otherwise. The model
 * is then passed through checkResult, which is inherited from MailRemoteStore, and its return
 * value is handed to the caller.
 */
package com.nhn.pwe.android.mail.core.write.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.mail.MailRemoteStore;
import com.nhn.pwe.android.mail.core.write.model.BigFileServerAddressModel;
import com.nhn.pwe.android.mail.core.write.model.BigFileSessionIdModel;

import org.apache.commons.lang3.StringUtils;

public class MailWriteBigFileServerInfoRemoteStore extends MailRemoteStore {

    /**
     * Despite its name, this holds the server-info client, not the upload client.
     */
    private MailWriteBigFileServerInfoRemoteStoreInterface mailWriteBigFileRemoteStoreInterface;

    public MailWriteBigFileServerInfoRemoteStore(MailWriteBigFileServerInfoRemoteStoreInterface mailWriteBigFileRemoteStoreInterface) {
        this.mailWriteBigFileRemoteStoreInterface = mailWriteBigFileRemoteStoreInterface;
    }

    public BigFileServerAddressModel getBigFileServerAddress() throws MailException {
        String serverAddress = mailWriteBigFileRemoteStoreInterface.getBigFileServerAddress();
        // StringUtils.isEmpty treats both null and "" as empty, so either one marks the address as
        // "FAIL".
        String status = StringUtils.isEmpty(serverAddress) ? "FAIL" : "OK";
        BigFileServerAddressModel bigFileServerAddressModel = checkResult(new BigFileServerAddressModel(serverAddress, status));
        return bigFileServerAddressModel;
    }

    public BigFileSessionIdModel getBigFileSessionID() throws MailException {
        String sessionId = mailWriteBigFileRemoteStoreInterface.getBigFileSessionID();
        // The same empty check as for the server address; a blank session id is labelled "FAIL"
        // before checkResult sees it.
        String status = StringUtils.isEmpty(sessionId) ? "FAIL" : "OK";
        BigFileSessionIdModel bigFileSessionIdModel = checkResult(new BigFileSessionIdModel(sessionId, status));
        return bigFileSessionIdModel;
    }


}
