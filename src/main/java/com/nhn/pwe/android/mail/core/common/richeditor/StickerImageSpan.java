package com.nhn.pwe.android.mail.core.common.richeditor;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span of a sticker in the rich editor. The sticker is drawn at the given width and height,
 * and its image URL is the span's source, so Html writes it as an img tag of that size.
 */
public class StickerImageSpan extends ImageSpan {

    private final int width;
    private final int height;

    public StickerImageSpan(Drawable drawable, String source, int verticalAlignment, int width, int height) {
        super(drawable, source, verticalAlignment);
        this.width = width;
        this.height = height;
        drawable.setBounds(0, 0, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
