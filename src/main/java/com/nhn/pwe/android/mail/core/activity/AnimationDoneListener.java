/*
 * Folds the cancel and end callbacks into one onAnimationDone call that says whether the animation
 * was cancelled.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.animation.Animator;

public abstract class AnimationDoneListener implements Animator.AnimatorListener {
	protected abstract void onAnimationDone(Animator animation,
			boolean isCanceled);

	private boolean bCanceled = false;

	public void onAnimationStart(Animator animation) {
	}

	public void onAnimationEnd(Animator animation) {
		onAnimationDone(animation, bCanceled);
		bCanceled = false;
	}

	public void onAnimationCancel(Animator animation) {
		// Android calls onAnimationEnd after a cancel, so this flag only marks the next end as
		// cancelled, and onAnimationEnd then resets it for later runs.
		bCanceled = true;
	}

	public void onAnimationRepeat(Animator animation) {
	}
};
