/*
 * Null-safe map emptiness check; a null map counts as empty.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import java.util.Map;

public class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
