/*
 * Data holder for one sticker: an id, an image URL and a hash, exposed read-only and printed
 * compactly by toString.
 */
package com.nhn.pwe.android.common.stickermodule;

public class Sticker {

    protected String id;
    protected String imageurl;
    protected String hash;

    public String toString() {
        return String.format("(Sticker: id=%s, imageurl=%s, hash=%s)", id, imageurl, hash);
    }

    public String getId() {
        return id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getHash() {
        return hash;
    }
}
