package com.nhn.pwe.android.mail.core.write;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A device provider that tests fill with rows for the app to query; the app writes nothing to it. */
abstract class QueryOnlyProvider extends ContentProvider {

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
