package com.nhn.pwe.android.mail.core.folder.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.IOException;

/**
 * The server sends folder names HTML-escaped ("A &amp; B"); Folder keeps them plain ("A & B").
 * A name that is a bare JSON number is read as its text. Writing escapes again, so a written
 * folder reads back unchanged.
 */
public class FolderNameTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String folderName) throws IOException {
        if (folderName == null) {
            out.nullValue();
            return;
        }
        out.value(StringEscapeUtils.escapeHtml4(folderName));
    }

    @Override
    public String read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return TextUtils.stripHtmlSpecialChrs(in.nextString());
    }
}
