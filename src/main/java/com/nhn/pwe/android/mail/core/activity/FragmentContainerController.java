/*
 * Decides which of three layout containers (left, right or bottom) a fragment belongs to, keyed by
 * its tag string. Static tables are filled once at class load. One maps right-container tags to a
 * depth level, and one lists the bottom-container tags; any other tag falls to the left container.
 * Callers can also fetch the fragment currently held by a container through a FragmentManager, and
 * ask whether a left-container fragment still allows going back. All state is static and is never
 * changed after initialization.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageFragment;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingMode;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentContainerController {
    /**
     * Depth levels for the right container, in nesting order: the read screen is 0, top-level
     * setting screens are 1, and their sub screens are 2.
     */
    private static final int RIGHT_DEPTH_READ = 0;
    private static final int RIGHT_DEPTH_SETTING = 1;
    private static final int RIGHT_DEPTH_SETTING_SUB = 2;

    /**
     * Keys are fragment tags. Setting screens are keyed by their MailSettingMode name, which
     * matches the tag FragmentOrganizer gives every setting fragment except the main one.
     */
    private static HashMap<String, Integer> rightContainerFragmentDepths = new HashMap<>();
    /**
     * Tags of fragments shown in the bottom container; membership is checked with a linear
     * contains.
     */
    private static ArrayList<String> bottomContainerFragmentList = new ArrayList<>();

    static {
        rightContainerFragmentDepths.put(FragmentType.TYPE_READ.getTag(), RIGHT_DEPTH_READ);
        rightContainerFragmentDepths.put(MailSettingMode.SETTING_PROFILE.name(), RIGHT_DEPTH_SETTING);
        rightContainerFragmentDepths.put(MailSettingMode.SETTING_NORMAL.name(), RIGHT_DEPTH_SETTING);
        rightContainerFragmentDepths.put(MailSettingMode.SETTING_NOTIFICATION.name(), RIGHT_DEPTH_SETTING);
        rightContainerFragmentDepths.put(MailSettingMode.SETTING_HELP.name(), RIGHT_DEPTH_SETTING);
        rightContainerFragmentDepths.put(MailSettingMode.SETTING_INFO.name(), RIGHT_DEPTH_SETTING);

        rightContainerFragmentDepths.put(MailSettingMode.SETTING_NORMAL_SIGN.name(), RIGHT_DEPTH_SETTING_SUB);
        rightContainerFragmentDepths.put(MailSettingMode.SETTING_NORMAL_EXTERNAL.name(), RIGHT_DEPTH_SETTING_SUB);
        rightContainerFragmentDepths.put(MailSettingMode.SETTING_NOTIFICATION_FOLDER.name(), RIGHT_DEPTH_SETTING_SUB);
    }

    static {
        bottomContainerFragmentList.add(FragmentType.TYPE_WRITE.getTag());
        bottomContainerFragmentList.add(MailSettingMode.SETTING_NORMAL_FIRSTSCREEN.name());
        bottomContainerFragmentList.add(FragmentType.TYPE_PICKER_GALLERY.getTag());
        bottomContainerFragmentList.add(FragmentType.TYPE_PICKER_GALLERY_FOLDER.getTag());
        bottomContainerFragmentList.add(FragmentType.TYPE_PICKER_FOLDER.getTag());
    }

    /**
     * Container view ids; a fragment's getId returns the id of the container it was added to,
     * which is how the is...FragmentContainer checks below work.
     */
    private static int rightContainerId = R.id.mainRightFragmentContainer;
    private static int bottomContainerId = R.id.mainBottomFragmentContainer;
    private static int leftContainerId = R.id.mainLeftFragmentContainer;

    // left 컨테이너에 있더라도 뒤로가기가 가능한 Fragment 목록
    private static FragmentType[] backableLeftFragmentArrays = {
            FragmentType.TYPE_LIST_CONVERSATION_ITEM,
            FragmentType.TYPE_READ_STATUS_DETAIL,
            FragmentType.TYPE_LIST_SPECIFIC_SENDER,
            FragmentType.TYPE_SEARCH,
            FragmentType.TYPE_SETTING};

    public static boolean isRightContainer(String fragmentTag) {
        return rightContainerFragmentDepths.containsKey(fragmentTag);
    }

    public static boolean isBottomContainer(String fragmentTag) {
        return bottomContainerFragmentList.contains(fragmentTag);
    }

    /**
     * Right membership is checked before bottom, so a tag present in both tables resolves to the
     * right container, and an unknown or null tag gets the left id. Example: the name of
     * SETTING_NORMAL_SIGN returns the right id.
     */
    public static int getContainerId(String fragmentTag) {
        if (isRightContainer(fragmentTag)) {
            return rightContainerId;
        } else if (isBottomContainer(fragmentTag)) {
            return bottomContainerId;
        }
        return leftContainerId;
    }

    /**
     * A null or unregistered tag returns Integer.MAX_VALUE, so it orders after every registered
     * level. Example: SETTING_NOTIFICATION_FOLDER gives 2.
     */
    public static int getRightDepth(String fragmentTag) {
        if (fragmentTag != null && rightContainerFragmentDepths.containsKey(fragmentTag)) {
            return rightContainerFragmentDepths.get(fragmentTag);
        }
        return Integer.MAX_VALUE; // 등록되지 않은 태그는 최대값 리턴
    }

    public static int getRightDepth(Fragment fragment) {
        if (fragment != null) {
            return getRightDepth(fragment.getTag());
        }
        return Integer.MAX_VALUE;
    }

    public static int getLeftContainerId() {
        return leftContainerId;
    }

    public static int getRightContainerId() {
        return rightContainerId;
    }

    public static int getBottomContainerId() {
        return bottomContainerId;
    }

    /**
     * A MailReadPageFragment counts as right-container even when its container id differs; other
     * fragments are judged only by the id they were added under.
     */
    public static boolean isRightFragmentContainer(Fragment fragment) {
        return fragment instanceof MailReadPageFragment || fragment.getId() == rightContainerId;
    }

    public static boolean isBottomFragmentContainer(Fragment fragment) {
        return fragment.getId() == bottomContainerId;
    }

    public static boolean isLeftFragmentContainer(Fragment fragment) {
        return fragment.getId() == leftContainerId;
    }

    public static Fragment getRightFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(rightContainerId);
    }

    public static Fragment getBottomFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(bottomContainerId);
    }

    /**
     * The activity must be a BaseActivity, because it is cast to reach the support
     * FragmentManager.
     */
    public static Fragment getRightFragment(Activity activity) {
        FragmentManager fragmentManager = ((BaseActivity)activity).getSupportFragmentManager();
        return getRightFragment(fragmentManager);
    }

    public static Fragment getLeftFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(leftContainerId);
    }

    public static boolean isBackableLeftFragment(Fragment fragment) {
        return fragment != null && isBackableLeftFragment(fragment.getTag());
    }

    /**
     * Matching is by tag, ignoring case, against the fixed FragmentType array above; a null tag
     * yields false.
     */
    public static boolean isBackableLeftFragment(String fragmentTag) {
        if (fragmentTag != null) {
            for (FragmentType backableFragment : backableLeftFragmentArrays) {
                if (backableFragment.getTag().equalsIgnoreCase(fragmentTag)) {
                    return true;
                }
            }
        }

        return false;
    }
}
