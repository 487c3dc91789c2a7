package com.nhn.pwe.android.mail.core.common.utils;

import android.app.Activity;
import android.os.Build;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.common.model.Address;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * General helpers: null-safe emptiness and size checks for strings, arrays and collections, plus
 * small conversions. Text helpers come from TextUtils.
 */
public class Utils extends TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(JSONArray jsonArray) {
        return jsonArray != null && jsonArray.length() > 0;
    }

    /**
     * Size of a collection; 0 for null.
     */
    public static int getCount(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Length of an array; 0 for null.
     */
    public static int getCount(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean hasNull(Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    @SafeVarargs
    public static <T> Set<T> createSet(T... items) {
        Set<T> set = new LinkedHashSet<T>();
        if (items != null) {
            set.addAll(Arrays.asList(items));
        }
        return set;
    }

    /**
     * Index of value in list, or -1 when the list is null or lacks it.
     */
    public static int findPosition(List<Integer> list, int value) {
        if (list == null) {
            return -1;
        }
        return list.indexOf(value);
    }

    /**
     * Joins the items with "," and no spaces, e.g. [a, b] gives "a,b". Null or empty gives "".
     */
    public static String getCommaSeparatedString(Object[] array) {
        if (array == null) {
            return "";
        }
        return getCommaSeparatedString(Arrays.asList(array));
    }

    public static String getCommaSeparatedString(Collection<?> collection) {
        if (collection == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = collection.iterator();
        boolean first = true;
        while (iterator.hasNext()) {
            if (!first) {
                builder.append(",");
            }
            first = false;
            builder.append(iterator.next());
        }
        return builder.toString();
    }

    /**
     * The first argument that is neither null nor empty, or "" when there is none.
     */
    public static String getFirstNotEmptyString(String... strings) {
        if (strings != null) {
            for (String string : strings) {
                if (StringUtils.isNotEmpty(string)) {
                    return string;
                }
            }
        }
        return "";
    }

    public static CharSequence safeCharSequence(CharSequence text) {
        return text == null ? "" : text;
    }

    /**
     * Unboxes value, reading null as 0.
     */
    public static int safePrimitiveValue(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * True for a decimal integer that fits in an int, e.g. "12" or "-3"; false for null, "" or "1a".
     */
    public static boolean isNumber(String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text; null stays null.
     */
    public static String makeMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes from addressList every entry whose mail address equals address, ignoring case.
     */
    public static void remoteAddressItem(List<Address> addressList, String address) {
        if (addressList == null || address == null) {
            return;
        }
        Iterator<Address> iterator = addressList.iterator();
        while (iterator.hasNext()) {
            Address item = iterator.next();
            if (item != null && StringUtils.equalsIgnoreCase(item.getAddress(), address)) {
                iterator.remove();
            }
        }
    }

    /**
     * The device language code, e.g. "en" or "ko".
     */
    public static String getDevciceLaguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * True while the activity exists, is not finishing or destroyed and its window is shown (a
     * stopped activity's decor view is hidden).
     */
    public static boolean isActivityVisible(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return activity.getWindow() != null && activity.getWindow().getDecorView().isShown();
    }

    /**
     * Asks the keyboard to open in the device language: Korean for a Korean device, English
     * otherwise.
     */
    public static void setPrivateImeOptionsCurrentLanguage(TextView textView) {
        if (textView == null) {
            return;
        }
        String inputMode = StringUtils.equals(Locale.getDefault().getLanguage(), Locale.KOREAN.getLanguage()) ? "korean" : "english";
        textView.setPrivateImeOptions("defaultInputmode=" + inputMode + ";");
    }
}
