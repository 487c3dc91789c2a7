// Stand-in for the fingerprint SDK's Spass: the device has no supported fingerprint reader.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    private static final int VERSION_CODE = 0;
    private static final String VERSION_NAME = "unsupported";

    /**
     * Always refuses, so callers take their no-fingerprint path.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("fingerprint SDK is not supported on this device");
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }
}
