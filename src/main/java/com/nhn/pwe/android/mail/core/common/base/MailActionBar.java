package com.nhn.pwe.android.mail.core.common.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.ActionBarTitleView;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

/**
 * Owns the custom action bar view and dispatches its clicks. The child interceptor is asked first,
 * then the interceptor, then the listener.
 */
public class MailActionBar implements View.OnClickListener {
	public enum HomeAsUpStyle {
		STYLE_PREV,		// 이전 버튼 스타일
		STYLE_DISCARD		// 버림 버튼 스타일
	}

	private boolean lockedTitleMode = false;

	/**
	 * Per instance, so setting it on one MailActionBar does not affect the others.
	 */
	private OnMailActionBarListener actionBarListener = OnMailActionBarListener.EMPTY;
	/**
	 * Interceptors are per instance and default to EMPTY, which never consumes an event.
	 */
	private OnMailActionBarListener actionBarEventInterceptor = OnMailActionBarListener.EMPTY;
	private OnMailActionBarListener childActionBarEventInterceptor = OnMailActionBarListener.EMPTY;
	private StatsService statsService = CommonServiceProvider.getStatsService();

	private ActionBar actionBar;
	private ImageButton writeButton;
	private ImageButton homeButton;
	private ImageButton homeAsUpButton;
	private ActionBarTitleView actionBarTitleView;
	private View spaceButton;
	private ViewGroup descViewContainer;
	private EventThrottle eventThrottle;
	private ViewGroup customViewContainer;

	private Drawable normalModeBackground;
	private Drawable actionModeBackground;
	private Drawable normalModePrevStyleHomeAsUp;
	private Drawable normalModeDiscardStyleHomeAsUp;
	private Drawable actionModeHomeAsUp;

	/**
	 * 액션바에 커스텀 뷰를 설정하고 버튼들을 초기화하는 생성자.
	 * @param context
	 * @param actionBar
	 * @param eventThrottle
	 * @param writeButton
	 */
	public MailActionBar(Context context, ActionBar actionBar, EventThrottle eventThrottle, ImageButton writeButton) {
		this.actionBar = actionBar;
		this.actionBar.setDisplayShowHomeEnabled(false);
		this.actionBar.setDisplayUseLogoEnabled(false);
		this.actionBar.setDisplayShowCustomEnabled(true);
		// Inflated without a parent; its size comes from lp below.
		View customView = LayoutInflater.from(context).inflate(R.layout.actionbar_base_layout, null);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
			ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		// The left margin uses the actionbar_right_margin dimension, and the right margin is 0.
		lp.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.actionbar_right_margin);
		lp.rightMargin = 0;
		this.actionBar.setCustomView(customView, lp);
		// This replaces all display option flags, leaving only the custom view shown.
		this.actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.actionBar.show();

		this.eventThrottle = eventThrottle;
		this.writeButton = writeButton;
		// The write button is outside the custom view but shares this click handler and its
		// throttle.
		this.writeButton.setOnClickListener(this);

		// These lookups need the custom view set above. Ids missing from actionbar_base_layout
		// would leave null fields that later calls dereference.
		homeButton = (ImageButton)this.actionBar.getCustomView().findViewById(R.id.actionBarHomeButton);
		homeButton.setOnClickListener(this);
		homeAsUpButton = (ImageButton)this.actionBar.getCustomView().findViewById(R.id.actionBarHomeAsUpButton);
		homeAsUpButton.setOnClickListener(this);
		spaceButton = this.actionBar.getCustomView().findViewById(R.id.actionBarSpace);

		descViewContainer = (ViewGroup)this.actionBar.getCustomView().findViewById(R.id.actionbarDescViewContainer);
		descViewContainer.setOnClickListener(this);
		actionBarTitleView = (ActionBarTitleView)this.actionBar.getCustomView().findViewById(R.id.actionBarTitleView);
		customViewContainer = (ViewGroup)this.actionBar.getCustomView().findViewById(R.id.actionbarCustomViewContainer);

		NLog.d("LifeCycle", "MailActionBar created");
		NLog.d("LifeCycle", "homeButton : " + homeButton);
		NLog.d("LifeCycle", "homeAsUpButton : " + homeAsUpButton);
		NLog.d("LifeCycle", "actionBarTitleView : " + actionBarTitleView);

		// Drawables are loaded once and reused on every mode switch.
		normalModeBackground = homeButton.getResources().getDrawable(R.drawable.list_gnb_1);
		actionModeBackground = homeButton.getResources().getDrawable(R.drawable.list_gnb_2);
		normalModePrevStyleHomeAsUp = homeButton.getResources().getDrawable(R.drawable.actionbar_prev_button_selector);
		normalModeDiscardStyleHomeAsUp = homeButton.getResources().getDrawable(R.drawable.actionbar_discard_button_selector);
		actionModeHomeAsUp = homeButton.getResources().getDrawable(R.drawable.actionmode_prev_button_selector);
	}

	/**
	 * 현재 액션바를 반환. 만약 액션바의 API 직접 호출이 필요하면 여기에서 얻은 객체를 이용하자.
	 * @return
	 */
	public ActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * ActionBar 를 보여준다.
	 */
	public void showActionBar() {
		actionBar.show();
	}

	/**
	 * ActionBar 를 숨긴다.
	 */
	public void hideActionBar() {
		actionBar.hide();
	}

	/**
	 * 기본 home 버튼 표시
	 */
	public void showHomeButton() {
		// After each of these three methods exactly one of home, home-as-up and spacer is visible,
		// and the normal background is restored.
		homeButton.setVisibility(View.VISIBLE);
		homeAsUpButton.setVisibility(View.GONE);
		spaceButton.setVisibility(View.GONE);

		actionBar.setBackgroundDrawable(normalModeBackground);
	}

	/**
	 * home up 버튼 표시
	 */
	public void showHomeAsUpButton(HomeAsUpStyle style) {
		homeButton.setVisibility(View.GONE);
		homeAsUpButton.setVisibility(View.VISIBLE);
		spaceButton.setVisibility(View.GONE);

		// Only the icon and its content description change here.
		switch (style) {
			case STYLE_DISCARD:
				homeAsUpButton.setImageDrawable(normalModeDiscardStyleHomeAsUp);
				homeAsUpButton.setContentDescription(homeAsUpButton.getResources().getString(R.string.common_close_access));
				break;
			case STYLE_PREV:
				homeAsUpButton.setImageDrawable(normalModePrevStyleHomeAsUp);
				homeAsUpButton.setContentDescription(homeAsUpButton.getResources().getString(R.string.common_backward_access));
				break;
			default:
				break;
		}

		actionBar.setBackgroundDrawable(normalModeBackground);
	}

	/**
	 * Home bar를 없애고 좌우 마진만 표시한다.
	 */
	public void hideHomeButton() {
		homeButton.setVisibility(View.GONE);
		homeAsUpButton.setVisibility(View.GONE);
		spaceButton.setVisibility(View.VISIBLE);

		actionBar.setBackgroundDrawable(normalModeBackground);
	}

	/**
	 * 가짜 반전 모드를 시작한다.
	 */
	public void startFakeActionMode() {
		// Changes the background, the title view and the home-as-up icon only; button visibility
		// is left as it is.
		actionBar.setBackgroundDrawable(actionModeBackground);
		actionBarTitleView.startFakeActionMode();
		homeAsUpButton.setImageDrawable(actionModeHomeAsUp);
	}

	/**
	 * 가짜 반전 모드를 종료한다.
	 */
	public void finishFakeActionMode() {
		actionBar.setBackgroundDrawable(normalModeBackground);
		actionBarTitleView.finishFakeActionMode();
		// Always restores the PREV-style icon, even if the DISCARD style was shown before.
		homeAsUpButton.setImageDrawable(normalModePrevStyleHomeAsUp);
	}

	/**
	 * write 버튼 표시
	 */
	public void showWriteButton() {
		writeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Write Button 을 감춘다.
	 */
	public void hideWriteButton() {
		writeButton.setVisibility(View.GONE);
	}

	/**
	 * 텍스트 타이틀을 설정한다.
	 * @param title 설정할 텍스트 타이틀
	 */
	public void setTitle(CharSequence title) {
		// While locked, title and count changes are ignored. setCustomView does not check the
		// lock.
		if (!lockedTitleMode) {
			customViewContainer.setVisibility(View.GONE);
			actionBarTitleView.setVisibility(View.VISIBLE);

			actionBarTitleView.setText(Utils.safeCharSequence(title).toString());
			// The one-argument form resets the count to 0.
			actionBarTitleView.setCount(0);
		}
	}

	/**
	 * 텍스트 타이틀을 설정한다.
	 * @param title 설정할 텍스트 타이틀
	 * @param count unread 카운트
	 */
	public void setTitle(CharSequence title, int count) {
		if (!lockedTitleMode) {
			customViewContainer.setVisibility(View.GONE);
			actionBarTitleView.setVisibility(View.VISIBLE);

			actionBarTitleView.setText(Utils.safeCharSequence(title).toString());
			actionBarTitleView.setCount(count);
		}
	}

	/**
	 * 카운트만 설정한다.
	 * @param count 설정할 카운트
	 */
	public void setCount(int count) {
		// Also switches back from a custom view to the title view.
		if (!lockedTitleMode) {
			customViewContainer.setVisibility(View.GONE);
			actionBarTitleView.setVisibility(View.VISIBLE);
			actionBarTitleView.setCount(count);
		}
	}

	/**
	 * 카운트를 반환한다.
	 * return 카운트
	 */
	public int getCount() {
		return actionBarTitleView.getCount();
	}

	/**
	 * 사용자가 설정한 커스텀 뷰를 타이틀 위치에 설정한다.
	 *
	 * @param view 설정할 사용자 뷰
	 */
	public void setCustomView(View view) {
		actionBarTitleView.setVisibility(View.GONE);
		customViewContainer.setVisibility(View.VISIBLE);
		// Previous custom views are removed; a null view just leaves the container empty.
		customViewContainer.removeAllViews();
		if (view != null) {
			customViewContainer.addView(view);
		}
	}

	/**
	 * @param isNotReadCount true이면 접근성 설명에 읽지 않은 수를 넣지 않고 타이틀만 쓴다.
	 */
	public void setNotReadCountMode(boolean isNotReadCount) {
		actionBarTitleView.setNotReadCountMode(isNotReadCount);
	}

	/**
	 * 타이틀 관련 수정 막기
	 * @param lockedTitleMode 타이틀 수정 막기
	 */
	public void lockedTitleMode(boolean lockedTitleMode) {
		this.lockedTitleMode = lockedTitleMode;
	}

	@Override
	public void onClick(View v) {
		// The throttle may be shared with other callers. A click within 500 ms of the last
		// accepted event is dropped, whichever button it came from.
		if (eventThrottle.shouldIDealWithThisEvent()) {
			switch (v.getId()) {
				case R.id.actionBarHomeButton:
					// && short-circuits. Once the child interceptor returns true, the parent
					// interceptor is not asked, and neither the listener nor the stats call runs.
					if (!childActionBarEventInterceptor.onActionHomeButtonClicked()
						&& !actionBarEventInterceptor.onActionHomeButtonClicked()) {
						actionBarListener.onActionHomeButtonClicked();
						statsService.sendNclicks("lst.mailbox");
					}
					break;
				case R.id.actionBarHomeAsUpButton:
					if (!childActionBarEventInterceptor.onActionHomeAsUpButtonClicked()
						&& !actionBarEventInterceptor.onActionHomeAsUpButtonClicked()) {
						actionBarListener.onActionHomeAsUpButtonClicked();
					}
					break;
				case R.id.actionbarDescViewContainer:
					// The title area never falls through to actionBarListener; only the
					// interceptors receive it.
					if (!childActionBarEventInterceptor.onActionTitleAreaClicked()) {
						if (actionBarEventInterceptor.onActionTitleAreaClicked()) {
							// 여기에서는 clicked 로 걸린 상태
						}
					}
					break;
				// writeButton clicks reach this case only if that button's id is
				// writeActionButton.
				case R.id.writeActionButton:
					if (!childActionBarEventInterceptor.onActionWriteButtonClicked()
						&& !actionBarEventInterceptor.onActionWriteButtonClicked()) {
						actionBarListener.onActionWriteButtonClicked();
						statsService.sendNclicks("lst.compose");
					}
					break;
			}
		}
	}

	public interface OnMailActionBarListener {
		boolean onActionHomeButtonClicked();

		boolean onActionHomeAsUpButtonClicked();

		boolean onActionWriteButtonClicked();

		boolean onActionTitleAreaClicked();

		/**
		 * Returning false means "not consumed", so the next handler in the chain runs.
		 */
		OnMailActionBarListener EMPTY = new OnMailActionBarListener() {
			@Override
			public boolean onActionHomeButtonClicked() {
				return false;
			}

			@Override
			public boolean onActionHomeAsUpButtonClicked() {
				return false;
			}

			@Override
			public boolean onActionWriteButtonClicked() {
				return false;
			}

			@Override
			public boolean onActionTitleAreaClicked() {
				return false;
			}
		};
	}

	/**
	 * Actionbar 이벤트에 대한 리스너를 설정한다.
	 * @param actionBarListener 실제로 이벤트에 대해 반응하는 객체.
	 */
	public void setOnMailActionBarListener(OnMailActionBarListener actionBarListener) {
		// Null resets the listener to EMPTY, so the field is never null.
		if (actionBarListener != null) {
			this.actionBarListener = actionBarListener;
		} else {
			this.actionBarListener = OnMailActionBarListener.EMPTY;
		}
	}

	/**
	 * 해당 Activity가 가지고 있는 프래그먼트가 임시로 ActionBar 이벤트를 가로채야할 때 등록하자.
	 * NOTE: 복구할 때는 꼭 가로챘던 listener 로 해제해야 한다.
	 * @param actionBarEventInterceptor 가로챌때 사용할 이벤트 리스너
	 */
	public void registerMailActionBarEventInterceptor(OnMailActionBarListener actionBarEventInterceptor) {
		// There is one slot, not a stack. Registering replaces whatever interceptor was there.
		this.actionBarEventInterceptor = actionBarEventInterceptor;
		NLog.d("LifeCycle", "actionbar event interceptor is registered : " + actionBarEventInterceptor);
	}

	/**
	 * 해당 Activity가 가지고 있는 프래그먼트가 임시로 가로채고 있는 ActionBar 이벤트 등록을 해제한다.
	 * @param actionBarEventInterceptor 해제하고 싶은 Event Interceptor
	 */
	public void unregisterMailActionBarEventInterceptor(OnMailActionBarListener actionBarEventInterceptor) {
		// Only the currently registered interceptor can unregister. Any other one is just logged,
		// so a stale fragment cannot remove a newer interceptor.
		if (!this.actionBarEventInterceptor.equals(actionBarEventInterceptor)) {
			NLog.d("LifeCycle", "Failed to unregister actionBarEventInterceptor.\n" +
				"Current : " + this.actionBarEventInterceptor +
				"\nRequested : " + actionBarEventInterceptor);
		} else {
			this.actionBarEventInterceptor = OnMailActionBarListener.EMPTY;
			NLog.d("LifeCycle", "actionbar event interceptor unregistered : " + actionBarEventInterceptor);
		}
	}

	/**
	 * 해당 Fragment가 child Fragment 를 가지고 있는 경우, 이 Fragment가 임시로 ActionBar 이벤트를 가로채야할 때 등록하자.
	 * NOTE: 복구할 때는 꼭 가로챘던 listener 로 해제해야 한다.
	 * @param actionBarEventInterceptor 가로챌때 사용할 이벤트 리스너
	 */
	public void registerMailChildActionBarEventInterceptor(OnMailActionBarListener actionBarEventInterceptor) {
		// Same single-slot rule as the other interceptor, but consulted before it.
		this.childActionBarEventInterceptor = actionBarEventInterceptor;
		NLog.d("LifeCycle", "child actionbar event interceptor is registered : " + actionBarEventInterceptor);
	}

	/**
	 * 해당 Fragment가 child Fragment 를 가지고 있는 경우, 이 Fragment가 임시로 가로채고 있던 ActionBar 이벤트 등록을 해제한다.
	 * @param actionBarEventInterceptor 해제하고 싶은 Event Interceptor
	 */
	public void unregisterMailChildActionBarEventInterceptor(OnMailActionBarListener actionBarEventInterceptor) {
		if (!this.childActionBarEventInterceptor.equals(actionBarEventInterceptor)) {
			NLog.d("LifeCycle", "Failed to unregister child actionBarEventInterceptor.\n" +
				"Current : " + this.childActionBarEventInterceptor +
				"\nRequested : " + actionBarEventInterceptor);
		} else {
			this.childActionBarEventInterceptor = OnMailActionBarListener.EMPTY;
			NLog.d("LifeCycle", "child actionbar event interceptor unregistered : " + actionBarEventInterceptor);
		}
	}

	/**
	 * 옵션메뉴를 반응하기 위해서 action bar 객체에 있는 invalidateOptionsMenu 를 실행한다.
	 */
	public void invalidateOptionsMenu() {
		actionBar.invalidateOptionsMenu();
	}
}
