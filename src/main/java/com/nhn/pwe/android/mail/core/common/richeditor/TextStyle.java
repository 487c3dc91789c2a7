/*
 * Mutable value holding the four formatting properties RichEditText tracks, with equality over all
 * of them so style changes can be detected.
 */
package com.nhn.pwe.android.mail.core.common.richeditor;

import android.graphics.Color;

public class TextStyle {
    protected boolean bold = false;
    protected boolean italic = false;
    protected boolean underline = false;
    /**
     * Black doubles as no color: RichEditText lays no color span for it.
     */
    protected int color = Color.BLACK;

    public TextStyle()
    {
        // Do nothing
    }

    /**
     * Use it to snapshot a style, since RichEditText passes its live currentStyle to listeners.
     */
    public TextStyle(TextStyle old)
    {
        this.bold = old.bold;
        this.italic = old.italic;
        this.underline = old.underline;
        this.color = old.color;
    }

    public boolean isBold() {
        return bold;
    }
    public boolean isItalic() {
        return italic;
    }
    public boolean isUnderline() {
        return underline;
    }
    public int getColor() {
        return color;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
    public void setItalic(boolean italic) {
        this.italic = italic;
    }
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString()
    {
        String status = "";
        status += this.bold ? "BOLD ":"";
        status += this.italic ? "ITALIC ":"";
        status += this.underline? "UNDERLINE ":"";
        // The color prints as a signed int, so black appears as -16777216.
        status += this.color;

        return status;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof TextStyle)
        {
            TextStyle obj = (TextStyle)o;
            if (obj.bold == this.bold &&
                obj.italic == this.italic &&
                obj.underline == this.underline &&
                obj.color == this.color)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Flags pack into bits 0 to 2, so bold plus underline gives 5 * 31 + color; equal styles
        // share all four fields and thus the hash.
        return ((bold ? 1 : 0) | (italic ? 2 : 0) | (underline ? 4 : 0)) * 31 + color;
    }
}
