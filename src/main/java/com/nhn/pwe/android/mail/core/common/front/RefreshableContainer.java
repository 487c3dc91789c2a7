/*
 * Lets a user drag downward over a scrollable child to start a refresh, drawing a horizontal bar
 * at the top that grows from the center as the finger moves. Touch interception decides when a
 * drag becomes a pull, and onTouchEvent sizes the bar from the drag distance. On release the
 * container either commits to pull-refreshing, which shows the pull progress animation and calls
 * the listener, or animates the bar back to nothing. Every mode change goes through changeMode,
 * whose helpers update refreshMode and show or hide the two animated progress views. Callers can
 * also start and stop a refresh directly.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.AnimationDoneListener;
import com.nhn.pwe.android.mail.core.common.utils.NLog;

public class RefreshableContainer extends RelativeLayout {
	
	/**
	 * Current stage of the pull gesture or refresh; only MODE_NONE counts as not refreshing, and
	 * touch interception acts only in MODE_NONE and MODE_PULLING.
	 */
	public enum RefreshMode {
		MODE_NONE,
		MODE_PULLING,
		MODE_PULL_REFRESHING,
		MODE_CANCEL_PULL_REFRESHING,
		MODE_REFRESHING,
	}
	
	// 지정 이하의 좌우 흔들림은 좌우 스크롤로 보지 않는다.
	private static final int MAX_MOVEMENT_X_FOR_PULLING = 50;
	
	// 지정 이상 세로로 스크롤해야 당김으로 본다.
	private static final int MIN_MOVEMENT_Y_FOR_PULLING = 30;
	
	/**
	 * Divisor applied to the vertical drag, so the bar grows faster than the finger moves: 55 px
	 * of drag gives a bar of about 100 px.
	 */
	private static final float PULLING_FRICTION = 0.55f;
	
	/**
	 * Gates pulling and also the public start and stop methods; when false, all of them do
	 * nothing.
	 */
	private boolean enabled = true;
	
	/**
	 * Set on each layout; a pull commits only when the bar reaches this width, and centerX is
	 * where the bar is centered.
	 */
	private int containerWidth = 0;
	private int centerX = 0;
	
	/**
	 * Width of the top bar painted in draw, kept between 0 and containerWidth.
	 */
	private int barWidth = 0;
	private int pullingBarHeight;
	
	private Paint pullingBarPaint;
	
	/**
	 * Touch-down position; downX limits sideways drift, and a pull's bar width is measured from
	 * downY.
	 */
	private int downX = 0;
	
	private int downY = 0;
	
	private ImageView pullProgressView;
	private ImageView progressView;
	
	private RefreshMode refreshMode = RefreshMode.MODE_NONE;
	
	/**
	 * Never null, because the setter swaps null for EMPTY, which refuses pulling.
	 */
	private OnRefreshableContainerListener listener = OnRefreshableContainerListener.EMPTY; 
	
	/**
	 * Platform medium animation time, used for the bar shrink after pull-refreshing stops.
	 */
	private int DEFAULT_ANIMATION_DURATION;
	
	public RefreshableContainer(Context context) {
		super(context);
		init(context);
	}
	
	public RefreshableContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RefreshableContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		DEFAULT_ANIMATION_DURATION = getResources().getInteger(android.R.integer.config_mediumAnimTime);
		
		// Needed so the overridden draw runs for this layout and the bar gets painted.
		setWillNotDraw(false);
		
		pullingBarHeight = context.getResources().getDimensionPixelSize(R.dimen.pullingBarHeight);
		
        int refreshingProgressWidth	= context.getResources().getDimensionPixelSize(R.dimen.refreshingProgressWidth);
		int refreshingProgressHeight = context.getResources().getDimensionPixelSize(R.dimen.refreshingProgressHeight);
		
		int pullingBarColor = context.getResources().getColor(R.color.pullingBarColor);
		
        pullingBarPaint = new Paint();
        pullingBarPaint.setColor(pullingBarColor);
        
        pullProgressView = new ImageView(context);
		pullProgressView.setBackgroundResource(R.drawable.pull_refreshing_progress_animation);
        
		// Pull progress spans the full width at bar height over the top strip, and stays hidden
		// until pull-refreshing starts.
		this.addView(pullProgressView, ViewGroup.LayoutParams.MATCH_PARENT, pullingBarHeight);
		
        pullProgressView.setVisibility(View.GONE);
        
        
		progressView = new ImageView(context);
		progressView.setBackgroundResource(R.drawable.refreshing_animation);
        
        RelativeLayout.LayoutParams param = 
        		new RelativeLayout.LayoutParams(refreshingProgressWidth, refreshingProgressHeight);
        // The refreshing progress sits at the center of the container.
        param.addRule(CENTER_HORIZONTAL);
        param.addRule(CENTER_VERTICAL);
        
        this.addView(progressView, param);
        
        progressView.setVisibility(View.GONE);
	}
	
	private void initMotionValues() {
		downY = 0;
	}
	
	/**
	 * While pulling, a child's request to block interception is dropped, so the container keeps
	 * the rest of the gesture.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(
			boolean disallowIntercept) {
		if (refreshMode != RefreshMode.MODE_PULLING) {
			super.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 밀어내는 중에는 자식(리스트)의 이벤트를 받지 않도록 한다.
		// 터치가 끝날때까지 계속 오버라이드 대신 그냥 터치 전체를 이 뷰의 onTouchEvent가 받도록 한다.
		boolean result = false;
		
		if (enabled) {

			// Once pulling, every event is taken here and routed to onTouchEvent.
			if (refreshMode == RefreshMode.MODE_PULLING) {
				// 이미 밀어내는 중일때는 이 뷰에서 처리.
				result = true;
				
			} else if (refreshMode == RefreshMode.MODE_NONE) {
				
			    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			        initMotionValues();
			    }
			    
	           
			    switch (ev.getAction()) {
			    case MotionEvent.ACTION_DOWN:{
		            downX = (int) ev.getX();
		            downY = (int) ev.getY();
			    } break;
			    case MotionEvent.ACTION_MOVE:{
		            // A pull needs the listener's consent, sideways movement under 50 px and
		            // downward movement of at least 30 px. A move from (100,200) to (120,235)
		            // starts pulling; one to (170,235) does not.
		            boolean listCanPullRefreshing = listener.canPullRefreshing();
		
		            if (listCanPullRefreshing) {
		                float gapX = ev.getX() - downX;
		                if (gapX < 0) {
		                    gapX = -gapX;
		                }
		
		                if (gapX < MAX_MOVEMENT_X_FOR_PULLING) {
		                    float gapY = ev.getY() - downY;
		
		                    if (gapY >= MIN_MOVEMENT_Y_FOR_PULLING) {
		                        // Returning true takes the gesture from the child, and later
		                        // events arrive at onTouchEvent.
		                        changeMode(RefreshMode.MODE_PULLING);
		                        return true;
		                    }
		                }
		            }
			    } break;
			    default:
					break;
				}
			    
			    // 당김이 시작되지 않았으면 기본 처리에 맡긴다.
				result = super.onInterceptTouchEvent(ev);
			}
		}

		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Outside pulling the default handling runs, but the method still reports every event as
		// consumed.
		if (refreshMode != RefreshMode.MODE_PULLING) {
			super.onTouchEvent(event);
		} else {

			// 밀어내리는 모션이 있으면 그 값대로 Bar를 채워나간다.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downY = (int) event.getY();
			} break;
			
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	// Release commits only if the bar would be full width at the release point. With a
            	// 720 px container that needs about 396 px of drag; anything shorter cancels.
            	int compare = getBarWidth((int) event.getY());
                if (compare == containerWidth) {
                    changeMode(RefreshMode.MODE_PULL_REFRESHING);
                } else {
                    changeMode(RefreshMode.MODE_CANCEL_PULL_REFRESHING);
                }
                break;
                
			case MotionEvent.ACTION_MOVE: {
				// Only the top strip holding the bar is invalidated.
				barWidth = getBarWidth((int) event.getY());
				invalidate(0, 0, getWidth(), pullingBarHeight);
				
			} break;
			
			}
		}
		
		return true;

	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cached here because getBarWidth and draw need the width and center between layouts.
		containerWidth = right - left;
		centerX = containerWidth / 2;
		
		// Keeps both progress views above the other children, so added content does not cover
		// them.
		bringChildToFront(pullProgressView);
		bringChildToFront(progressView);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The bar is painted after super.draw, so it appears over the children.
		super.draw(canvas);
		
		// The bar is centered: with centerX 360 and barWidth 200 it spans 260 to 460.
		int startX = centerX - (barWidth / 2);
		int endX = startX + barWidth;
		
		canvas.drawRect(startX, 0, endX, pullingBarHeight, pullingBarPaint);
	}
	
	private void changeMode(RefreshMode refreshMode) {
		
		
		// Requests for the current mode are ignored. Each helper then checks the mode itself, so a
		// target that does not fit the current mode can leave it unchanged.
		if (this.refreshMode != refreshMode) {

			NLog.d("SMP", "changeMode : " + refreshMode);

			switch (refreshMode) {
			// At most one of these two acts, since each requires its own mode; from MODE_PULLING
			// or MODE_CANCEL_PULL_REFRESHING neither changes anything.
			case MODE_NONE: {
				stopPullRefreshingInternal();
				stopRefreshingInternal();
			} break;
			case MODE_PULLING: {
				startPullingInternal();
			} break;
			case MODE_PULL_REFRESHING: {
				startPullRefreshingInternal();
			} break;
			case MODE_CANCEL_PULL_REFRESHING: {
				cancelPullingRefreshingInternal();
			} break;
			case MODE_REFRESHING: {
				startRefreshingInternal();
				
			} break;
			}
		}
	}
	
	private void startPullingInternal() {
		this.refreshMode = RefreshMode.MODE_PULLING;
	}
	
	private void startPullRefreshingInternal() {
		if (this.refreshMode != RefreshMode.MODE_PULL_REFRESHING) {
			
			// Captured before refreshMode is overwritten, because only a finished drag notifies
			// the listener, while a programmatic start does not.
			boolean wasPulling = (this.refreshMode == RefreshMode.MODE_PULLING);
			
			if (this.refreshMode == RefreshMode.MODE_REFRESHING) {
				stopRefreshingInternal();
			}
			
			this.refreshMode = RefreshMode.MODE_PULL_REFRESHING;
			
			// The bar is cleared while the pull progress animation shows in its place.
			this.barWidth = 0;
			invalidate(0, 0, getWidth(), pullingBarHeight);
			
			pullProgressView.setVisibility(View.VISIBLE);
			AnimationDrawable pullProgressAnimationDrawable = 
					(AnimationDrawable)pullProgressView.getBackground();
			pullProgressAnimationDrawable.start();
			
			if (wasPulling) {
				// pulling -> pullrefreshing 일때만 콜백을 날린다.
				listener.onPullRefreshing();
			}
		}
	}
	
	/**
	 * Acts only from MODE_PULL_REFRESHING: it stops and hides the pull progress and animates the
	 * bar from full width down to zero.
	 */
	private void stopPullRefreshingInternal() {
		if (this.refreshMode == RefreshMode.MODE_PULL_REFRESHING) {
			this.refreshMode = RefreshMode.MODE_NONE;
			
			AnimationDrawable pullProgressAnimationDrawable = 
					(AnimationDrawable)pullProgressView.getBackground(); 
			if (pullProgressAnimationDrawable.isRunning()) {
				pullProgressAnimationDrawable.stop();
			}
			
			pullProgressView.setVisibility(View.GONE);
			
			// The bar was cleared when pull-refreshing started, so it reappears at full width and
			// shrinks over the medium animation time.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(getWidth(), 0);
			valueAnimator.setDuration(DEFAULT_ANIMATION_DURATION);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barWidth = (Integer) animation.getAnimatedValue();
                    invalidate(0, 0, getWidth(), pullingBarHeight);
                }
            });
			valueAnimator.start();
		}
	}
	
	/**
	 * Acts only from MODE_PULLING, animating the bar from its current width to zero with the
	 * animator's default duration.
	 */
	private void cancelPullingRefreshingInternal() {
		if (refreshMode == RefreshMode.MODE_PULLING) {
			refreshMode = RefreshMode.MODE_CANCEL_PULL_REFRESHING;
			
			ValueAnimator valueAnimator = ValueAnimator.ofInt(barWidth, 0);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barWidth = (Integer) animation.getAnimatedValue();
                    invalidate(0, 0, getWidth(), pullingBarHeight);
                }
            });
			valueAnimator.addListener(new AnimationDoneListener() {
				
				@Override
				protected void onAnimationDone(Animator animator, boolean canceled) {
			
					// The mode returns to MODE_NONE when the animation ends only if nothing
					// changed it meanwhile; until then, interception starts no new pulls.
					if (refreshMode == RefreshMode.MODE_CANCEL_PULL_REFRESHING) {
						refreshMode = RefreshMode.MODE_NONE;
					}
				}
			});
			valueAnimator.start();
		}
	}
	
	/**
	 * Any pull in progress is wound down first, then the centered progress animation is shown.
	 */
	private void startRefreshingInternal() {
		if (refreshMode != RefreshMode.MODE_REFRESHING) {
			if (refreshMode == RefreshMode.MODE_PULLING) {
				cancelPullingRefreshingInternal();
			} else if (refreshMode == RefreshMode.MODE_PULL_REFRESHING) {
				stopPullRefreshingInternal();
			}
			
			refreshMode = RefreshMode.MODE_REFRESHING;
			
			progressView.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable)progressView.getBackground();
			animationDrawable.start();
		}
	}
	
	/**
	 * Acts only from MODE_REFRESHING.
	 */
	private void stopRefreshingInternal() {
    	if (refreshMode == RefreshMode.MODE_REFRESHING) {
    		refreshMode = RefreshMode.MODE_NONE;
    		
    		AnimationDrawable animationDrawable = (AnimationDrawable)progressView.getBackground(); 
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			
			progressView.setVisibility(View.GONE);
    	}
    }
	
	private int getBarWidth(int currentY) {
		int movement = currentY - downY;
		
		// Upward drags are clamped to 0 and long drags to containerWidth.
		int result = (int) (movement / PULLING_FRICTION);
		
		if (result < 0) {
			result = 0;
		} else if (result > containerWidth){
			result = containerWidth;
		}
		
		return result;
	}
	
	/**
	 * Sums the per-frame durations to give the length of one pass through the animation.
	 */
	private int getTotalAnimationDuration(AnimationDrawable animationDrawable) {
		int totalDuration = 0;
		
		int numbarOfFrames = animationDrawable.getNumberOfFrames();
		
		for (int i = 0; i < numbarOfFrames; i++) {
			totalDuration += animationDrawable.getDuration(i);
		}
		
		return totalDuration;
	}
	
	/**
	 * onPullRefreshing fires only when the previous mode was MODE_PULLING, so this call normally
	 * does not trigger it.
	 */
	public void startPullRefreshing() {
		if (this.enabled) {
			changeMode(RefreshMode.MODE_PULL_REFRESHING);
		}
	}
	
	public void startRefreshing() {
		if (this.enabled) {
			changeMode(RefreshMode.MODE_REFRESHING);
		}
	}
	
	/**
	 * Returns to MODE_NONE only from MODE_PULL_REFRESHING or MODE_REFRESHING.
	 */
	public void stopRefreshing() {
		if (this.enabled) {
			changeMode(RefreshMode.MODE_NONE);
		}
	}
	
	/**
	 * True during pulling and the cancel animation as well as during both refreshing modes.
	 */
	public boolean isRefreshing() {
		return (refreshMode != RefreshMode.MODE_NONE);
	}
	
	/**
	 * Pull 모션으로 리프레쉬를 새작할 수 있도록 할 것인지를 설정한다.<br>
	 * 기본값은 true(허용)이다.
	 * @param enabled pulling 가능 여부
	 */
	public void setPullingEnabled(boolean enabled) {
	    this.enabled = enabled;
	}
	
	public void setOnRefreshableContainerListener(OnRefreshableContainerListener listener) {
		if (listener == null) {
			this.listener = OnRefreshableContainerListener.EMPTY;
		} else {
			this.listener = listener;
		}
	}
	
	/**
	 * 이 컨테이너의 리프레시 시작시의 동작을 커스터마이징하기 위한 리스너 계약
	 *
	 */
	public interface OnRefreshableContainerListener {
		
		/**
		 * The default listener refuses pulling and ignores the callback, so pulling stays off
		 * until a real listener is set.
		 */
		public static final OnRefreshableContainerListener EMPTY = new OnRefreshableContainerListener() {
			
			public void onPullRefreshing() {
			}
			
			@Override
			public boolean canPullRefreshing() {
				return false;
			}
		};
		
		/**
		 * 본 컨테이너의 리프레시 시작에 영향을 미치는 대상(주로 List)가 리프레시를 할 수 있는 상황인지를 
		 * 판정한다.
		 */
		public boolean canPullRefreshing();
		
		public void onPullRefreshing();
	}
	
	
}
