package com.nhn.pwe.android.mail.core.folder.model;

/**
 * Each constant lists folderSNs that contains() reports for that loading mode. FULL lists none.
 */
public enum LocalFolderLoadingType {

    FULL(new int[]{}),
    FOLDER(new int[]{ -1002, -2, -3, -4, -5, -6, 2 }),
    FIRST_SCREEN(new int[]{-1002, 4, 5, 2, -4, -6, -1000}),
    NOTI_FOLDER(new int[]{-1002, 4, 5, 2, -1001, -6, -1000, -2, 6, 1, 3, -3, -5, -4}),
    MOVE(new int[]{-1002, 1, 3, -1, -2, -5, -6, -3, -4, -1001, 2, -1000}),
    MOVE_INCLUDE_SENT(new int[]{-1002, 3, -1, -2, -5, -6, -3, -4, -1001, 2, -1000});

    private int[] value;

    LocalFolderLoadingType(int[] value) {
        this.value = value;
    }

    /**
     * Returns the constant's own array, so a caller that changes it changes the enum for everyone.
     */
    public int[] getExcludingFolderSNArray() {
        return value;
    }

    /**
     * Linear search. Always false for FULL.
     */
    public boolean contains(int folderSN) {
        for (int excludedFolderSN : value) {
            if (excludedFolderSN == folderSN) {
                return true;
            }
        }
        return false;
    }
}
