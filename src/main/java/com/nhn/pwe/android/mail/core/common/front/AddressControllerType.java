/*
 * Maps each address row kind to its container layout id, its address view id and its label string.
 * AddressControllerLayout toggles visibility through the layout ids and finds the row views
 * through the view ids.
 */
package com.nhn.pwe.android.mail.core.common.front;

import com.nhn.pwe.android.mail.core.R;

public enum AddressControllerType {
    FROM(R.id.mailReadFromAddressLayout, R.id.mailReadFromAddressView, R.string.write_from_label),
    TO(R.id.mailReadToAddressLayout, R.id.mailReadToAddressView, R.string.write_receiver_label),
    CC(R.id.mailReadCcAddressLayout, R.id.mailReadCcAddressView, R.string.write_cc_label),
    BCC(R.id.mailReadBccAddressLayout, R.id.mailReadBccAddressView, R.string.write_bcc_label);

    private int layoutId;
    private int viewId;
    private int stringId;

    private AddressControllerType(int layoutId, int viewId, int stringId) {
        this.layoutId = layoutId;
        this.viewId = viewId;
        this.stringId = stringId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getViewId() {
        return viewId;
    }

    public int getStringId() {
        return stringId;
    }

    /**
     * Matches the exact, case-sensitive constant name, such as "CC", and returns null for no match
     * or a null name.
     */
    public static AddressControllerType find(String name) {
        for (AddressControllerType controllerType : values()) {
            if (controllerType.name().equals(name)) {
                return controllerType;
            }
        }
        return null;
    }

    /**
     * Looks up by address view id, not layout id, and returns null when no constant uses that id.
     */
    public static AddressControllerType find(int id) {
        for (AddressControllerType controllerType : values()) {
            if (controllerType.viewId == id) {
                return controllerType;
            }
        }
        return null;
    }
}
