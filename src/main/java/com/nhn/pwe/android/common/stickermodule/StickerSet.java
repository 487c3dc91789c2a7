/*
 * Data holder for one sticker set: id, name, free flag, active and inactive icons, a hash and its
 * stickers. The sticker list starts empty, so getStickerCount returns zero rather than failing
 * when nothing was filled in.
 */
package com.nhn.pwe.android.common.stickermodule;

import java.util.ArrayList;
import java.util.List;

public class StickerSet {

	protected String id;
	protected String name;
	protected boolean isFree;
	protected String icon;
	protected String iconInactive;
	protected List<Sticker> stickers = new ArrayList<Sticker>();
	protected String hash;

	public String toString() {
		return "id:" + id + ", name:" + name + ", icon:" + icon + ", iconInactive:" + iconInactive
				+ ", stickers:" + stickers;
	}

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconInactive() {
		return iconInactive;
	}

	/**
	 * Returns the live list itself, so changes a caller makes show up in this set.
	 */
	public List<Sticker> getStickers() {
		return stickers;
	}

	public int getStickerCount() {
		return stickers.size();
	}

	public String getHash() {
		return hash;
	}

	public boolean isFree() {
		return isFree;
	}
}
