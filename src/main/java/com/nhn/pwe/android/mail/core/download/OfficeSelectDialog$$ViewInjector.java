/*
 * Wires the dialog's two clickable layouts to its handlers once its view is inflated. The install
 * layout calls installOffice and the other-app layout calls openOtherApp. Each listener is a
 * ButterKnife debouncing listener, so rapid repeated taps do not run a handler twice.
 */
package com.nhn.pwe.android.mail.core.download;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.nhn.pwe.android.mail.core.R;

/**
 * Binds the click handlers of OfficeSelectDialog.
 */
@SuppressWarnings("all")
public class OfficeSelectDialog$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final OfficeSelectDialog target, Object source) {
        View view;
        
        // findRequiredView fails when the id is missing from the source view. The string names the
        // bound method for that failure's message.
        view = finder.findRequiredView(source, R.id.officeSelectInstallOfficeLayout, "method 'installOffice'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.installOffice();
            }
        });
        
        view = finder.findRequiredView(source, R.id.officeSelectOtherOpenLayout, "method 'openOtherApp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openOtherApp();
            }
        });
    }
    
    /**
     * No view fields are held, so there is nothing to clear.
     */
    public static void reset(OfficeSelectDialog target) {}
}
