// Stand-in for the crash-log SDK's NeloSendMode: when crash logs are sent.
package com.nhncorp.nelo2.android;

public enum NeloSendMode {
    ONLY_WIFI_WITH_FILE_SAVE
}
