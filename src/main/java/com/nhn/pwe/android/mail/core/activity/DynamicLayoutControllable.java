/*
 * Controls a group of views that move and fade together, with chained translations and timed
 * expand and collapse animations. EMPTY is used when there are no views. Every call on it does
 * nothing, its translate methods return EMPTY so chained calls still work, and isEmpty returns
 * true so callers can tell it apart.
 */
package com.nhn.pwe.android.mail.core.activity;

public interface DynamicLayoutControllable {

	DynamicLayoutControllable EMPTY = new DynamicLayoutControllable() {

		@Override
		public DynamicLayoutControllable translateX(float position) {
			return EMPTY;
		}

		@Override
		public DynamicLayoutControllable translateY(float baseTranslateY) {
			return EMPTY;
		}

		@Override
		public void setVisibility(boolean visibility) {
		}

		@Override
		public void expand(float basePosition, int padding, long animDuration,
				AnimationDoneListener animDoneListener) {
		}

		@Override
		public void collapse(float basePosition, long animDuration,
				AnimationDoneListener animDoneListener) {
		}

		@Override
		public boolean isEmpty() {
			return true;
		}
	};

	DynamicLayoutControllable translateX(float position);

	DynamicLayoutControllable translateY(float baseTranslateY);

	void setVisibility(boolean visibility);

	void expand(float basePosition, int padding, long animDuration,
			AnimationDoneListener animDoneListener);

	void collapse(float basePosition, long animDuration,
			AnimationDoneListener animDoneListener);

	boolean isEmpty();
}
