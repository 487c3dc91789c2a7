/*
 * Animates an array of views as a stack that slides out from a base position and back in along one
 * direction. of returns EMPTY when there are no views, and otherwise a controller over them.
 * expand places each view one size plus padding past the previous one while fading it in. collapse
 * moves every view back to the base position while fading it out. In both, only the last view's
 * animation reports completion.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

public class DynamicLayoutController implements DynamicLayoutControllable {

	private int viewCount;
	private View[] views;
	private Direction direction;

	private DynamicLayoutController(Direction direction, View... views) {
		this.direction = direction;
		this.views = views;
		this.viewCount = views.length;
	}

	public static DynamicLayoutControllable of(Direction direction,
			View containerView, View... views) {
		return Utils.isEmpty(views) ? DynamicLayoutControllable.EMPTY
				: new DynamicLayoutController(direction, views);
	}

	@Override
	public DynamicLayoutControllable translateX(float baseTranslateX) {
		for (View view : views) {
			view.setTranslationX(baseTranslateX);
		}
		return this;
	}

	@Override
	public DynamicLayoutControllable translateY(float baseTranslateY) {
		for (View view : views) {
			view.setTranslationY(baseTranslateY);
		}
		return this;
	}

	@Override
	public void setVisibility(boolean visibility) {
		for (View view : views) {
			view.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void expand(float basePosition, int padding, long animDuration,
			final AnimationDoneListener animationDoneListener) {
		// Start of the first view: the base moved by padding in the given direction. Example,
		// TO_BOTTOM with base 100, padding 10 and views 40 high: the targets are 110, 160 and 210.
		float viewStartPosition = getVariation(basePosition, padding);

		for (int viewIndex = 0; viewIndex < viewCount; viewIndex++) {
			// Starts transparent so the animation fades each view in while it moves.
			views[viewIndex].setAlpha(0);

			if (viewIndex < viewCount - 1) {
				// Earlier views animate with no listener; they all start together with the same
				// duration, so the end of the last view's animation is used as the end of the
				// group.
				getTranslateAnimator(views[viewIndex], viewStartPosition)
						.alpha(1).setDuration(animDuration)
						.setInterpolator(new OvershootInterpolator());
			} else {
				final int lastViewIndex = viewIndex;
				getTranslateAnimator(views[viewIndex], viewStartPosition)
						.alpha(1)
						.setDuration(animDuration)
						.setInterpolator(new OvershootInterpolator())
						.setListener(new AnimationDoneListener() {

							@Override
							protected void onAnimationDone(Animator animation,
									boolean isCanceled) {
								// Removes the listener because the view's ViewPropertyAnimator
								// keeps it for later animations on that view.
								views[lastViewIndex].animate().setListener(null);
								if (animationDoneListener != null) {
									animationDoneListener.onAnimationDone(
											animation, isCanceled);

								}
							}
						});
			}

			// getVariation reads the laid-out size, so a view that has not been measured yet adds
			// only the padding.
			viewStartPosition += getVariation(views[viewIndex], padding);
		}
	}

	@Override
	public void collapse(final float basePosition, long animDuration,
			final AnimationDoneListener animationDoneListener) {
		for (int viewIndex = 0; viewIndex < viewCount; viewIndex++) {
			// Collapse sends every view to the same base position, so the views overlap as they
			// fade out.
			views[viewIndex].setAlpha(1);
			if (viewIndex < viewCount - 1) {
				getTranslateAnimator(views[viewIndex], basePosition).alpha(0)
						.setDuration(animDuration)
						.setInterpolator(new AccelerateInterpolator());
			} else {
				final int lastViewIndex = viewIndex;
				getTranslateAnimator(views[viewIndex], basePosition)
						.alpha(0)
						.setDuration(animDuration)
						.setInterpolator(new AccelerateInterpolator())
						.setListener(new AnimationDoneListener() {

							@Override
							protected void onAnimationDone(Animator animation,
									boolean isCanceled) {
								views[lastViewIndex].animate().setListener(null);
								if (animationDoneListener != null) {
									animationDoneListener.onAnimationDone(
											animation, isCanceled);
								}
							}
						});
			}

		}
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	private ViewPropertyAnimator getTranslateAnimator(View view, float position) {
		ViewPropertyAnimator animator;
		// Vertical directions animate translationY; horizontal ones and the default animate
		// translationX.
		switch (direction) {
		case TO_TOP:
		case TO_BOTTOM:
			animator = ApiCompatUtils.getCompatAnimator(view).translationY(
					position);
			break;
		default:
		case TO_LEFT:
		case TO_RIGHT:
			animator = ApiCompatUtils.getCompatAnimator(view).translationX(
					position);
			break;
		}
		return animator;
	}

	/*
	 * view 위치 시작점을 기준으로 padding 값을 고려하여 실제 이동하고자 하는 offset 값을 구함.
	 */
	private int getVariation(float basePosition, int padding) {
		int ref;
		switch (direction) {
		case TO_TOP:
		case TO_LEFT:
			ref = ((int) basePosition) - padding;
			break;
		default:
		case TO_BOTTOM:
		case TO_RIGHT:
			ref = ((int) basePosition) + padding;
			break;
		}
		return ref;
	}

	/*
	 * 해당 view의 크기를 기준으로 padding 값을 고려하여 실제 이동하고자 하는 offset 값을 구함.
	 */
	private int getVariation(View view, int padding) {
		// Offsets are negative toward the top or left. Example, TO_LEFT with width 80 and padding
		// 8: each following view starts 88 further left.
		int variation;
		switch (direction) {
		case TO_TOP:
			variation = -view.getHeight() - padding;
			break;
		case TO_BOTTOM:
			variation = view.getHeight() + padding;
			break;
		case TO_LEFT:
			variation = -view.getWidth() - padding;
			break;
		default:
		case TO_RIGHT:
			variation = view.getWidth() + padding;
			break;
		}
		return variation;
	}

	public enum Direction {
		TO_LEFT, TO_TOP, TO_RIGHT, TO_BOTTOM
	}
}
