/*
 * Holds four int transition values: enter, exit, and the matching pop-back enter and exit. The
 * constructor is private, so instances come only from the static factories, and no setters exist
 * to change them afterwards.
 */
package com.nhn.pwe.android.mail.core.activity;

public class FragmentTransitionPack {
    private int enter = 0;
    private int exit = 0;
    private int popEnter = 0;
    private int popExit = 0;

    private FragmentTransitionPack() {
    }

    /**
     * The two-value form leaves popEnter and popExit at 0.
     */
    public static FragmentTransitionPack create(int enter, int exit) {
        FragmentTransitionPack pack = new FragmentTransitionPack();
        pack.enter = enter;
        pack.exit = exit;
        return pack;
    }

    public static FragmentTransitionPack create(int enter, int exit, int popEnter, int popExit) {
        FragmentTransitionPack pack = new FragmentTransitionPack();
        pack.enter = enter;
        pack.exit = exit;
        pack.popEnter = popEnter;
        pack.popExit = popExit;
        return pack;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
