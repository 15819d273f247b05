package com.weltavo.contactslist.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import unnamed.Dynamics;

/**
 * A list whose fling is driven by a Dynamics instead of the framework's fling. With elasticity a
 * fling runs on past the top or the bottom and the dynamics pulls the list back to the end.
 */
public class MyListView extends ListView {
	private static final float VELOCITY_TOLERANCE = 20;
	private static final float POSITION_TOLERANCE = 1;

	private final int touchSlop;
	private Dynamics dynamics;
	private boolean flingEnabled = true;
	private boolean elasticityEnabled = true;
	private VelocityTracker velocityTracker;
	private float downY;
	private boolean dragged;

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDynamics(Dynamics dynamics) {
		this.dynamics = dynamics;
	}

	public boolean isFlingEnabled() {
		return flingEnabled;
	}

	public void setFlingEnabled(boolean enabled) {
		flingEnabled = enabled;
	}

	public boolean isElasticityEnabled() {
		return elasticityEnabled;
	}

	public void setElasticityEnabled(boolean enabled) {
		elasticityEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running fling.
			removeCallbacks(animator);
			scrollTo(0, 0);
			downY = event.getY();
			dragged = false;
			velocityTracker = VelocityTracker.obtain();
		}
		if (velocityTracker == null) {
			return super.dispatchTouchEvent(event);
		}
		velocityTracker.addMovement(event);
		dragged |= Math.abs(event.getY() - downY) > touchSlop;
		if (action != MotionEvent.ACTION_UP || !dragged) {
			return super.dispatchTouchEvent(event);
		}
		// The list sees the end of a drag as a cancel, so that its own fling does not start.
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		boolean handled = super.dispatchTouchEvent(cancel);
		cancel.recycle();
		velocityTracker.computeCurrentVelocity(1000);
		if (flingEnabled && dynamics != null) {
			dynamics.setState(0, -velocityTracker.getYVelocity(),
					AnimationUtils.currentAnimationTimeMillis());
			postOnAnimation(animator);
		}
		velocityTracker.recycle();
		velocityTracker = null;
		return handled;
	}

	/**
	 * One animation frame: the list scrolls by the change in the dynamics' position. Past an end
	 * the list is drawn scrolled by the overshoot, which is the dynamics' distance to its limit.
	 */
	private void step() {
		int overshoot = getScrollY();
		float before = dynamics.getPosition();
		dynamics.setLimits(overshoot < 0 ? before - overshoot : -Float.MAX_VALUE,
				overshoot > 0 ? before - overshoot : Float.MAX_VALUE);
		dynamics.update(AnimationUtils.currentAnimationTimeMillis());
		int delta = Math.round(dynamics.getPosition()) - Math.round(before);
		boolean moving = !dynamics.isAtRest(VELOCITY_TOLERANCE, POSITION_TOLERANCE);
		if (overshoot != 0 && Integer.signum(overshoot + delta) != Integer.signum(overshoot)) {
			moving = false; // pulled back to the end
		} else if (overshoot != 0 || (delta != 0 && !canScrollList(delta))) {
			if (elasticityEnabled) {
				scrollBy(0, delta);
			} else {
				moving = false;
			}
		} else {
			scrollListBy(delta);
		}
		if (moving) {
			postOnAnimation(animator);
		} else {
			scrollTo(0, 0);
		}
	}
}
