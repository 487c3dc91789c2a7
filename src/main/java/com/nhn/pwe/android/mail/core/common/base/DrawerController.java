/*
 * Wraps a MailDrawerLayout and the view group that serves as its drawer, both found by id inside a
 * container view. The constructor registers this object as the drawer listener. onViewReady must
 * then be called to style the drawer and let the ContentDrawerInterface fill the container. Open
 * and close events are forwarded to that interface with the layout.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.MailDrawerLayout;

public class DrawerController implements DrawerLayout.DrawerListener {
	private MailDrawerLayout drawerLayout;
	private ViewGroup drawerViewContainer;
	private ContentDrawerInterface controllerInterface;

	public interface ContentDrawerInterface {
		void onDrawerCreated(MailDrawerLayout drawerLayout, ViewGroup drawerViewContainer);

		void onDrawerOpened(MailDrawerLayout drawerLayout);

		void onDrawerClosed(MailDrawerLayout drawerLayout);
	}

	/**
	 * Both ids must resolve inside containerView; a missing layout id leaves drawerLayout null and
	 * setDrawerListener throws.
	 */
	public DrawerController(ContentDrawerInterface controllerInterface, View containerView, int drawerLayoutId, int drawerViewContainerId) {
		this.controllerInterface = controllerInterface;

		drawerLayout = (MailDrawerLayout)containerView.findViewById(drawerLayoutId);
		drawerViewContainer = (ViewGroup)containerView.findViewById(drawerViewContainerId);
		drawerLayout.setDrawerListener(this);
	}

	/**
	 * Scrim color is applied before onDrawerCreated, and the END-gravity shadow after it, so the
	 * interface fills the container between the two styling steps.
	 */
	public void onViewReady() {
		drawerLayout.setScrimColor(drawerLayout.getResources().getColor(R.color.gray_66_a40));
		controllerInterface.onDrawerCreated(drawerLayout, drawerViewContainer);

		drawerLayout.setDrawerShadow(drawerLayout.getResources().getDrawable(R.drawable.divider_horizontal_gray_shape), Gravity.END);
	}

	/**
	 * Open, close and the open check all pass the container view, so they act on the drawer that
	 * holds that container.
	 */
	public void openDrawer() {
		drawerLayout.openDrawer(drawerViewContainer);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerViewContainer);
	}

	public boolean isDrawerOpened() {
		return drawerLayout.isDrawerOpen(drawerViewContainer);
	}

	/**
	 * Slide progress and state changes are not forwarded.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Passes the layout rather than the drawerView argument the framework supplies.
		controllerInterface.onDrawerOpened(drawerLayout);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		controllerInterface.onDrawerClosed(drawerLayout);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
