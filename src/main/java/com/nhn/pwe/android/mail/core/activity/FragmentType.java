/*
 * Names each screen fragment and binds it to a fixed tag string, which FragmentUtils passes to
 * FragmentManager.findFragmentByTag to look fragments up. getFragmentTypesWithout builds a list of
 * every constant except the given ones, keeping declaration order.
 */
package com.nhn.pwe.android.mail.core.activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public enum FragmentType {

    TYPE_FOLDER("FragmentTagFolder"),
    TYPE_LIST_TIME("FragmentTagListTime"),
    TYPE_LIST_SENDER("FragmentTagListSender"),
    TYPE_LIST_ATTACHMENT("FragmentTagListAttachment"),
    TYPE_LIST_SPECIFIC_SENDER("FragmentTagListSpecificSender"),
    TYPE_LIST_CONVERSATION_GROUP("FragmentTagConversationGroup"),
    TYPE_LIST_CONVERSATION_ITEM("FragmentTagConversationItem"),
    TYPE_READ_STATUS_LIST("FragmentTagReadStatusList"),
    TYPE_READ_STATUS_DETAIL("FragmentTagReadStatusDetail"),
    TYPE_READ("FragmentTagRead"),
    TYPE_WRITE("FragmentTagWrite"),
    TYPE_SEARCH("FragmentTagSearch"),
    TYPE_PICKER_FOLDER("FragmentTagPickerFolder"),
    TYPE_PICKER_GALLERY("FragmentTagPickerGallery"),
    TYPE_PICKER_GALLERY_FOLDER("FragmentTagPickerGalleryFolder"),
    TYPE_SETTING("FragmentTagSetting");

    /**
     * Each tag should stay unique among the constants, because a lookup by tag returns only one
     * fragment.
     */
    private final String tag;

    FragmentType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the remaining types in values() order. A null or empty argument yields all sixteen,
     * and repeated exclusions do no harm because they go into a set. Example: excluding TYPE_READ
     * and TYPE_WRITE gives fourteen types, starting with TYPE_FOLDER.
     */
    public static List<FragmentType> getFragmentTypesWithout(FragmentType... excludingType) {
        HashSet<FragmentType> excludingTypeSet = new HashSet<>();
        List<FragmentType> fragmentTypeList = new ArrayList<>();
        if (!ArrayUtils.isEmpty(excludingType)) {
            for (FragmentType type : excludingType) {
                excludingTypeSet.add(type);
            }
        }

        FragmentType[] allTypes = FragmentType.values();
        for (FragmentType type : allTypes) {
            if (!excludingTypeSet.contains(type)) {
                fragmentTypeList.add(type);
            }
        }
        return fragmentTypeList;
    }
}
