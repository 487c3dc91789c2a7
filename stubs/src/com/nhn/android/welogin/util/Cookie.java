// Stand-in for the sign-in SDK's Cookie: the name and value of one Set-Cookie header.
package com.nhn.android.welogin.util;

public class Cookie {

    private final String name;
    private final String value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads "name=value; attributes..." and returns null when the first part has no '='.
     */
    public static Cookie parse(String setCookie) {
        String pair = setCookie.split(";", 2)[0];
        int index = pair.indexOf('=');
        if (index < 0) {
            return null;
        }
        return new Cookie(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The Cookie request header form, "name=value".
     */
    @Override
    public String toString() {
        return name + "=" + value;
    }
}
