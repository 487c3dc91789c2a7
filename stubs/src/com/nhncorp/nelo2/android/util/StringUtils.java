// Stand-in for the crash-log SDK's StringUtils: the string check ActionBarTitleView uses, from commons-lang3.
package com.nhncorp.nelo2.android.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }
}
