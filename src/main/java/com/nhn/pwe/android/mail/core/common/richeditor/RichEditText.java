/*
 * An EditText that applies bold, italic, underline and color as spans while the user types, and
 * turns pasted sticker code characters into image spans. The style setters change currentStyle and
 * restyle the current selection; a TextWatcher then extends the active style over typed text from
 * styleStart to the cursor, using cursorLoc to tell single keystrokes, pastes and backspaces
 * apart. A click listener reads the spans at the new cursor position back into currentStyle and
 * tells the RichEditTextListener when it differs. registerImage hands out code characters whose
 * stickers the watcher later draws.
 */
package com.nhn.pwe.android.mail.core.common.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

import com.nhn.pwe.android.common.stickermodule.PWEStickerManagerProvider;
import com.nhn.pwe.android.common.stickermodule.Sticker;
import com.nhn.pwe.android.common.stickermodule.StickerImageStorage;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

import java.util.HashMap;

public class RichEditText extends EditText {
    /**
     * Start offset of the range the active style covers while typing; -1 until a style setter or
     * the watcher sets it.
     */
    private int styleStart = -1;
    /**
     * Selection start saved at the end of the previous afterTextChanged, compared with the new
     * position to classify the edit.
     */
    private int cursorLoc = 0;
    /**
     * Cursor offset seen at the previous click; spans are only read back when a click lands
     * elsewhere.
     */
    private int lastCursorLoc = 0;
    /**
     * Style applied to newly typed text; the setters mutate it in place and clicks replace it.
     */
    private TextStyle currentStyle = null;
    /**
     * Maps code characters to stickers; registerImage adds entries, and pasted characters found
     * here get an image span.
     */
    private HashMap<Character, Sticker> imageCodes = new HashMap<Character, Sticker>();
    private RichEditTextListener listener = null;
    private StickerImageStorage stickerImageStorage = null;

    public RichEditText(Context context) {
        super(context);
        init(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        addListeners();
        currentStyle = new TextStyle();
        stickerImageStorage = PWEStickerManagerProvider.getStickerImageStorage();
        Utils.setPrivateImeOptionsCurrentLanguage(this);
    }

    /**
     * Replaces the map outright; a null map turns off sticker spans in afterTextChanged.
     */
    public void setImageCodeMap(HashMap<Character, Sticker> imageCodes) {
        this.imageCodes = imageCodes;
    }

    public HashMap<Character, Sticker> getImageCodes() {
        return imageCodes;
    }

    public void setListener(RichEditTextListener listener) {
        this.listener = listener;
    }

    private void addListeners() {
        final RichEditText text = this;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentCursorLoc = Selection.getSelectionEnd(text.getText());
                // Selection end is -1 when there is no selection; it is clamped to 0.
                if (currentCursorLoc < 0) { // Copied text is not located to
                    // proper position yet.
                    currentCursorLoc = 0;
                }
                TextStyle newStyle = new TextStyle();
                // A click at the same offset as the last one keeps newStyle at the plain default,
                // so currentStyle becomes plain.
                if (lastCursorLoc != currentCursorLoc) {
                    StyleSpan[] ss = text.getText().getSpans(
                            currentCursorLoc, currentCursorLoc,
                            StyleSpan.class);
                    for (int i = 0; i < ss.length; i++) {
                        // Only the exact BOLD and ITALIC constants are matched, so a BOLD_ITALIC
                        // span sets neither flag.
                        if (ss[i].getStyle() == Typeface.BOLD) {
                            newStyle.setBold(true);
                        }
                        if (ss[i].getStyle() == Typeface.ITALIC) {
                            newStyle.setItalic(true);
                        }
                    }
                    UnderlineSpan[] us = text.getText().getSpans(
                            currentCursorLoc, currentCursorLoc,
                            UnderlineSpan.class);
                    if (us.length > 0) {
                        newStyle.setUnderline(true);
                    }
                    ForegroundColorSpan[] fs = text.getText().getSpans(
                            currentCursorLoc, currentCursorLoc,
                            ForegroundColorSpan.class);
                    // With several color spans at the cursor, the first returned wins.
                    if (fs.length > 0) {
                        newStyle.setColor(fs[0].getForegroundColor());
                    }
                }

                lastCursorLoc = currentCursorLoc;

                // Listeners hear only real changes, decided by TextStyle.equals over all four
                // properties.
                if (!currentStyle.equals(newStyle) && listener != null) {
                    listener.stylePropertyChanged(text, newStyle);
                }
                currentStyle = newStyle;
            }
        });

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Selection start is -1 when there is none; it is clamped to 0, and offset 0 skips
                // straight to the cursorLoc update.
                int location = Selection.getSelectionStart(text.getText());
                if (location < 0) {
                    location = 0;
                }

                if (location > 0) {
                    // Example: with cursorLoc 5 and styleStart 3, typing one character gives
                    // location 6, which is not above 6, so the style range grows to 3..6; pasting
                    // four gives 9, and 9 - 5 > 1 resets styleStart to 5 and scans 5..8 for
                    // sticker codes. When only styleStart > location holds, styleStart moves to
                    // one before the cursor.
                    if (styleStart > location
                            || location > cursorLoc + 1) {
                        // Selection has been changed/ new style is applied
                        if (location - cursorLoc > 1) {
                            // Cursor moved to new location.
                            // Here we can replace long character sequences.( from paste )
                            styleStart = cursorLoc;

                            //Image setting
                            Editable contents = getEditableText();
                            if(imageCodes != null) {
                                // Scans only the characters inserted since the last saved cursor
                                // position.
                                for(int i = cursorLoc ; i < location; i++) {
                                    char ch = RichEditText.this.getText().charAt(i);
                                    if(imageCodes.containsKey(ch)) {
                                        Sticker sticker = imageCodes.get(ch);
                                        // A sticker whose bitmap the storage cannot supply leaves
                                        // its character as plain text.
                                        Bitmap stickerBitmap = stickerImageStorage.getBitmap(sticker);
                                        if(stickerBitmap != null) {
                                            BitmapDrawable stickerDrawable = new BitmapDrawable(stickerBitmap);
                                            int width = stickerBitmap.getWidth();
                                            int height = stickerBitmap.getHeight();
                                            stickerDrawable.setBounds(0, 0, width, height);
                                            StickerImageSpan cis = new StickerImageSpan(stickerDrawable, sticker.getImageurl(), ImageSpan.ALIGN_BASELINE, width/2 , height/2);
                                            // The image span covers exactly the one code
                                            // character, so deleting that character removes the
                                            // image.
                                            contents.setSpan(cis, i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }

                                }
                            }

                        } else {
                            // Cursor is moved to consecutive character.
                            // Save location as style affected start position and do nothing.
                            styleStart = location - 1;
                        }
                    }


                    // A backward move, as from backspace, only records the new position and lays
                    // no style spans.
                    if (location < cursorLoc) {
                        // This is called when backspace is pressed. Backspace
                        // is also included on this listener.
                        // Update current styling info only when backspace is
                        // pressed.
                        // Backspace is not styled.
                        cursorLoc = location;
                        return;
                    }
                    // Each enabled property drops its overlapping spans and lays one span over
                    // styleStart..location, so typing at 4, 5 and 6 from styleStart 3 leaves a
                    // single span 3..6 instead of three.
                    if (currentStyle.isBold()) {
                        StyleSpan[] ss = s.getSpans(styleStart, location,
                                StyleSpan.class);
                        for (int i = 0; i < ss.length; i++) {
                            if (ss[i].getStyle() == Typeface.BOLD) {
                                s.removeSpan(ss[i]);
                            }
                        }
                        s.setSpan(new StyleSpan(Typeface.BOLD), styleStart,
                                location, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (currentStyle.isItalic()) {
                        StyleSpan[] ss = s.getSpans(styleStart, location,
                                StyleSpan.class);
                        for (int i = 0; i < ss.length; i++) {
                            if (ss[i].getStyle() == Typeface.ITALIC) {
                                s.removeSpan(ss[i]);
                            }
                        }
                        s.setSpan(new StyleSpan(Typeface.ITALIC), styleStart,
                                location, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (currentStyle.isUnderline()) {
                        UnderlineSpan[] us = s.getSpans(styleStart, location,
                                UnderlineSpan.class);
                        for (int i = 0; i < us.length; i++) {
                            s.removeSpan(us[i]);
                        }
                        s.setSpan(new UnderlineSpan(), styleStart, location,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Black is the default color, so no color span is laid for it and existing
                    // color spans in the range stay.
                    if (currentStyle.getColor() != Color.BLACK) {
                        ForegroundColorSpan[] fs = s.getSpans(styleStart, location,
                                ForegroundColorSpan.class);
                        for (int i = 0; i < fs.length; i++) {
                            s.removeSpan(fs[i]);
                        }
                        s.setSpan(new ForegroundColorSpan(currentStyle.getColor()),
                                styleStart, location,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Read again from the selection, not from the clamped location, so it can be -1
                // when there is no selection.
                cursorLoc = Selection.getSelectionStart(text.getText());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    /**
     * Reversed bounds are swapped, so 8..3 becomes 3..8, and an empty range does nothing. Spans of
     * the given style that merely overlap the range are removed whole, then one new span is laid
     * if enabled.
     */
    private void applyStyleSpan(int start, int end, int span, boolean enabled) {
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        if (end > start) {
            Spannable str = this.getText();
            StyleSpan[] ss = str.getSpans(start, end, StyleSpan.class);
            for (int i = 0; i < ss.length; i++) {
                if (ss[i].getStyle() == span) {
                    str.removeSpan(ss[i]);
                }
            }
            if (enabled) {
                str.setSpan(new StyleSpan(span), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Changes the style for future typing, restarts the typing range at the selection start,
     * restyles any selection and reports the live currentStyle object.
     */
    public void setBold(boolean tBold) {
        currentStyle.setBold(tBold);
        styleStart = getSelectionStart();
        int end = getSelectionEnd();

        applyStyleSpan(styleStart, end, Typeface.BOLD, tBold);
        if (listener != null) {
            listener.stylePropertyChanged(this, currentStyle);
        }
    }

    public void setItalic(boolean tItalic) {
        currentStyle.setItalic(tItalic);
        styleStart = getSelectionStart();
        int end = getSelectionEnd();

        applyStyleSpan(styleStart, end, Typeface.ITALIC, tItalic);
        if (listener != null) {
            listener.stylePropertyChanged(this, currentStyle);
        }
    }

    /**
     * Same pattern as applyStyleSpan, but every overlapping underline span is removed, as
     * underline has no style constant to match.
     */
    public void setUnderline(boolean tUnderline) {
        currentStyle.setUnderline(tUnderline);
        int start = getSelectionStart();
        styleStart = start;
        int end = getSelectionEnd();
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        if (end > start) {
            Spannable str = this.getText();
            UnderlineSpan[] fs = str.getSpans(start, end,
                    UnderlineSpan.class);
            for (int i = 0; i < fs.length; i++) {
                str.removeSpan(fs[i]);
            }
            if (tUnderline) {
                str.setSpan(new UnderlineSpan(), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (listener != null) {
            listener.stylePropertyChanged(this, currentStyle);
        }
    }

    public void setColor(int color) {
        currentStyle.setColor(color);
        int start = getSelectionStart();
        styleStart = start;
        int end = getSelectionEnd();
        // With an empty selection only the typing style changes; no span is touched.
        if (start != end) {
            if (start > end) {
                int tmp = start;
                start = end;
                end = tmp;
            }

            Spannable str = this.getText();
            ForegroundColorSpan[] fs = str.getSpans(start, end,
                    ForegroundColorSpan.class);
            for (int i = 0; i < fs.length; i++) {
                str.removeSpan(fs[i]);
            }
            str.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (listener != null) {
            listener.stylePropertyChanged(this, currentStyle);
        }
    }

    public String getHtml() {
        // Resolved to the Html class in this package, as none is imported; fromHtml below is its
        // counterpart.
        return Html.toHtml(getText());
    }

    public void fromHtml(String str) {
        setText(Html.fromHtml(str));
    }


    public TextStyle getCurrentStyle() {
        return currentStyle;
    }

    /**
     * Codes start at U+F500 plus the map size and step past taken ones: an empty map yields
     * U+F500, and three entries start the search at U+F503. The caller inserts the returned
     * character so the watcher can draw the sticker.
     */
    public char registerImage(Sticker mbSticker) {
        char lastCode = (char) ('\uf500' + imageCodes.size());
        while(imageCodes.containsKey(lastCode)) {
            lastCode++;
        }
        imageCodes.put(lastCode, mbSticker);
        return lastCode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // The view's context must be a MailMainActivity, or the cast throws ClassCastException.
        return ((MailMainActivity)getContext()).startActionMode(getId(), callback);
    }
}
