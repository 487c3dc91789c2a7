/*
 * Top-level container of sticker data: a version number, an ordered list of sticker sets, and a
 * map of stickers by string key.
 */
package com.nhn.pwe.android.common.stickermodule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerSetGroup {

	protected int version;
	protected List<StickerSet> stickerset = new ArrayList<StickerSet>();
	protected HashMap<String, Sticker> stickers = new HashMap<String, Sticker>();

	public String toString() {
		return "(NhnStickers version:" + version + ", stickerset:" + stickerset + ", stickers:"
				+ stickers + ")";
	}

	public int getStickerSetCount() {
		return stickerset.size();
	}

	/**
	 * Builds a fresh list on each call, concatenating each set's stickers in set order; with no
	 * sets it returns an empty list.
	 */
	public List<Sticker> getStickerList() {
		List<Sticker> list = new ArrayList<Sticker>();

		for (StickerSet stickerSet : stickerset) {
			list.addAll(stickerSet.getStickers());
		}

		return list;

	}
}
