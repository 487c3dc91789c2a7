/*
 * Maps a file name or path to an icon drawable resource by its extension. getFileIconResId takes
 * the extension, lowercases it and looks it up in a static table filled once at class load. Empty
 * names, names without an extension and unknown extensions fall back to DEFAULT_FILE_ICON.
 * getFileIconDrawable turns that id into a Drawable through the Context captured at class load,
 * and getDeletedIconDrawable returns one fixed icon.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class FileIconUtils {

    private static final int DEFAULT_FILE_ICON = R.drawable.icon_document_1;
    /**
     * Read once during class initialization, so ContextProvider must already hold a context before
     * this class is first touched; later changes to the provider are not seen here.
     */
    private static final Context CONTEXT = ContextProvider.getContext();

    /**
     * Keys are lowercase extensions without the dot, and several extensions share one resource.
     * The map is written only in the static block below, so after class load it is only read.
     */
    private static final Map<String, Integer> ICON_RESOURCE_ID_MAP = new HashMap<String, Integer>();

    static {
        ICON_RESOURCE_ID_MAP.put("gif", R.drawable.icon_document_2);
        ICON_RESOURCE_ID_MAP.put("psd", R.drawable.icon_document_3);
        ICON_RESOURCE_ID_MAP.put("bmp", R.drawable.icon_document_3);
        ICON_RESOURCE_ID_MAP.put("ppt", R.drawable.icon_document_4);
        ICON_RESOURCE_ID_MAP.put("pptx", R.drawable.icon_document_4);
        ICON_RESOURCE_ID_MAP.put("pot", R.drawable.icon_document_4);
        ICON_RESOURCE_ID_MAP.put("potx", R.drawable.icon_document_4);
        ICON_RESOURCE_ID_MAP.put("html", R.drawable.icon_document_5);
        ICON_RESOURCE_ID_MAP.put("htm", R.drawable.icon_document_5);
        ICON_RESOURCE_ID_MAP.put("exe", R.drawable.icon_document_6);
        ICON_RESOURCE_ID_MAP.put("bat", R.drawable.icon_document_6);
        ICON_RESOURCE_ID_MAP.put("apk", R.drawable.icon_document_6);
        ICON_RESOURCE_ID_MAP.put("gul", R.drawable.icon_document_7);
        ICON_RESOURCE_ID_MAP.put("one", R.drawable.icon_document_7);
        ICON_RESOURCE_ID_MAP.put("pub", R.drawable.icon_document_7);
        ICON_RESOURCE_ID_MAP.put("fla", R.drawable.icon_document_8);
        ICON_RESOURCE_ID_MAP.put("swf", R.drawable.icon_document_8);
        ICON_RESOURCE_ID_MAP.put("doc", R.drawable.icon_document_9);
        ICON_RESOURCE_ID_MAP.put("docx", R.drawable.icon_document_9);
        ICON_RESOURCE_ID_MAP.put("ndoc", R.drawable.icon_document_13);
        ICON_RESOURCE_ID_MAP.put("nppt", R.drawable.icon_document_14);
        ICON_RESOURCE_ID_MAP.put("nxls", R.drawable.icon_document_15);
        ICON_RESOURCE_ID_MAP.put("nfrm", R.drawable.icon_document_16);
        ICON_RESOURCE_ID_MAP.put("xls", R.drawable.icon_document_17);
        ICON_RESOURCE_ID_MAP.put("xlsx", R.drawable.icon_document_17);
        ICON_RESOURCE_ID_MAP.put("xlt", R.drawable.icon_document_17);
        ICON_RESOURCE_ID_MAP.put("xltx", R.drawable.icon_document_17);
        ICON_RESOURCE_ID_MAP.put("hwp", R.drawable.icon_document_18);
        ICON_RESOURCE_ID_MAP.put("txt", R.drawable.icon_document_19);
        ICON_RESOURCE_ID_MAP.put("pdf", R.drawable.icon_document_20);
        ICON_RESOURCE_ID_MAP.put("mov", R.drawable.icon_document_21);
        ICON_RESOURCE_ID_MAP.put("k3g", R.drawable.icon_document_21);
        ICON_RESOURCE_ID_MAP.put("flv", R.drawable.icon_document_21);
        ICON_RESOURCE_ID_MAP.put("avi", R.drawable.icon_document_21);
        ICON_RESOURCE_ID_MAP.put("wmv", R.drawable.icon_document_21);
        ICON_RESOURCE_ID_MAP.put("mp4", R.drawable.icon_document_21);
        ICON_RESOURCE_ID_MAP.put("wav", R.drawable.icon_document_22);
        ICON_RESOURCE_ID_MAP.put("mp3", R.drawable.icon_document_22);
        ICON_RESOURCE_ID_MAP.put("mid", R.drawable.icon_document_22);
        ICON_RESOURCE_ID_MAP.put("ra", R.drawable.icon_document_22);
        ICON_RESOURCE_ID_MAP.put("zip", R.drawable.icon_document_23);
        ICON_RESOURCE_ID_MAP.put("rar", R.drawable.icon_document_23);
        ICON_RESOURCE_ID_MAP.put("alz", R.drawable.icon_document_23);
        ICON_RESOURCE_ID_MAP.put("gz", R.drawable.icon_document_23);
        ICON_RESOURCE_ID_MAP.put("ico", R.drawable.icon_document_24);
        ICON_RESOURCE_ID_MAP.put("tif", R.drawable.icon_document_25);
        ICON_RESOURCE_ID_MAP.put("tiff", R.drawable.icon_document_26);
    }

    public static final Drawable getFileIconDrawable(String filePathOrName) {
        Integer resourceId = getFileIconResId(filePathOrName);
        return (resourceId != null)
                ? CONTEXT.getResources().getDrawable(resourceId)
                : CONTEXT.getResources().getDrawable(DEFAULT_FILE_ICON);
    }

    /**
     * Never returns null. For example, "Report.PDF" gives extension "PDF", lowercased to "pdf",
     * which maps to icon_document_20. "backup.tar.gz" gives "gz", which maps to icon_document_23.
     * "README" gives "" and gets the default. "a.xyz" is not in the table and also gets the
     * default. A null or empty argument returns the default before any parsing.
     */
    public static final Integer getFileIconResId(String filePathOrName) {
        Integer resourceId;
        if (StringUtils.isEmpty(filePathOrName)) {
            resourceId = DEFAULT_FILE_ICON;
        } else {
            // FilenameUtils.getExtension returns the text after the last dot, but only when that
            // dot comes after the last path separator. So "/dir.v2/file" yields "" and falls to
            // the default.
            String extension = FilenameUtils.getExtension(filePathOrName);
            if (StringUtils.isEmpty(extension)) {
                resourceId = DEFAULT_FILE_ICON;
            } else {
                // The table keys are lowercase, so lowercasing here makes the lookup
                // case-insensitive.
                extension = StringUtils.lowerCase(extension);
                resourceId = ICON_RESOURCE_ID_MAP.get(extension);
                if (resourceId == null) {
                    resourceId = DEFAULT_FILE_ICON;
                }
            }
        }
        return resourceId;
    }

    /**
     * Uses icon_document_0, a resource that appears neither in the extension table nor as the
     * default.
     */
    public static final Drawable getDeletedIconDrawable() {
        return CONTEXT.getResources().getDrawable(R.drawable.icon_document_0);
    }
}
