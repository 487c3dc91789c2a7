package com.nhn.pwe.android.mail.core.common.richeditor;

import android.graphics.drawable.Drawable;
import android.text.Spanned;

import org.apache.commons.lang3.StringUtils;

/**
 * HTML conversion for the rich editor. Bold, italic, underline, colors and images are converted by
 * android.text.Html; images in HTML are loaded through the editor's ImageGetter, and stickers are
 * written with the size they are shown at.
 */
public class Html {

    private static final android.text.Html.ImageGetter IMAGE_GETTER = new android.text.Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Creating an ImageGetter sets the domain that relative sources are resolved against.
            new ImageGetter();
            return ImageGetter.getDrawable(source);
        }
    };

    public static Spanned fromHtml(String source) {
        return android.text.Html.fromHtml(source, IMAGE_GETTER, null);
    }

    public static String toHtml(Spanned text) {
        String html = android.text.Html.toHtml(text);
        // android.text.Html writes each image as <img src="...">. Each sticker's tag gets its width
        // and height; a replaced tag no longer matches, so the next sticker of the same source
        // takes the next tag.
        for (StickerImageSpan span : text.getSpans(0, text.length(), StickerImageSpan.class)) {
            String imageTag = "<img src=\"" + span.getSource() + "\">";
            String sizedImageTag = "<img src=\"" + span.getSource() + "\" width=\"" + span.getWidth()
                    + "\" height=\"" + span.getHeight() + "\">";
            html = StringUtils.replaceOnce(html, imageTag, sizedImageTag);
        }
        return html;
    }
}
