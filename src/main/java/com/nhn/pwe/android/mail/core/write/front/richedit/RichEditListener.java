/*
 * Declares one callback per formatting command, each receiving a result string for that command,
 * from bold and font size to alignment and list insertion.
 */
package com.nhn.pwe.android.mail.core.write.front.richedit;

public interface RichEditListener {
    public void bold(String result);

    public void italic(String result);

    public void underLine(String result);

    public void strikethrough(String result);

    public void fontsize(String result);

    public void backcolor(String result);

    public void justifyleft(String result);

    public void justifycenter(String result);

    public void justifyright(String result);

    public void insertorderedlist(String result);

    public void insertunorderedlist(String result);
}
