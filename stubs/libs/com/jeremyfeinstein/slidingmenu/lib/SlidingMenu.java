/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu). A plain view that takes
 * over an activity's content and shows a side menu beside it on openMenu()/toggle(). No dragging.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu comes out from the left side. */
	public static final int LEFT = 0;
	/** The menu comes out from the right side. */
	public static final int RIGHT = 1;

	/** The content can not be dragged to show the menu. */
	public static final int TOUCHMODE_NONE = 2;

	/** attachToActivity: the menu wraps the activity's content view (below the title bar). */
	public static final int SLIDING_CONTENT = 1;

	private static final long FADE_DURATION = 200;

	/** Holds the menu view. */
	private final FrameLayout behindView;
	/** Holds the content the menu slides beside. */
	private final FrameLayout aboveView;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_NONE;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private int behindOffset;
	private boolean fadeEnabled;
	private float fadeDegree;
	private float behindScrollScale;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behindView = new FrameLayout(context);
		behindView.setVisibility(View.GONE);
		aboveView = new FrameLayout(context);
		// The menu is added first, so the content is drawn over it; while the menu shows, the
		// content is moved aside by the menu's width.
		addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT));
		addView(aboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the activity's content into this view and puts this view into the activity's
	 * content frame.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Only SLIDING_CONTENT is accepted here; the library also takes SLIDING_WINDOW, which
		// wraps the whole window decor, title bar included.
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentFrame.getChildCount() > 0) {
			View child = contentFrame.getChildAt(0);
			contentFrame.removeViewAt(0);
			aboveView.addView(child);
		}
		contentFrame.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Sets the menu view. */
	public void setMenu(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		behindView.removeAllViews();
		behindView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Which side the menu is on: LEFT or RIGHT. */
	public void setMode(int mode) {
		// The library also accepts LEFT_RIGHT, a menu on each side, which throws here.
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("mode must be LEFT or RIGHT");
		}
		this.mode = mode;
		LayoutParams lp = (LayoutParams) behindView.getLayoutParams();
		lp.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		behindView.setLayoutParams(lp);
		applyOffset();
	}

	/** Stored only: this menu is never dragged open, whatever the mode. */
	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getContext().getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** The menu is as wide as this view minus the offset. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getContext().getResources().getDimensionPixelSize(resId);
		requestLayout();
		applyOffset();
	}

	/** When enabled, the menu fades in from (1 - fade degree) alpha as it opens. */
	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("fade degree must be between 0 and 1");
		}
		this.fadeDegree = degree;
	}

	/** Stored only: the menu does not scroll. */
	public void setBehindScrollScale(float scale) {
		this.behindScrollScale = scale;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void openMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		behindView.setVisibility(View.VISIBLE);
		behindView.animate().cancel();
		if (fadeEnabled && fadeDegree > 0) {
			behindView.setAlpha(1 - fadeDegree);
			behindView.animate().alpha(1f).setDuration(FADE_DURATION);
		} else {
			behindView.setAlpha(1f);
		}
		// The content jumps aside at once, while the library's openMenu and closeMenu slide it
		// over with a scroll animation.
		applyOffset();
		invalidate();
	}

	public void closeMenu() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		behindView.animate().cancel();
		behindView.setAlpha(1f);
		behindView.setVisibility(View.GONE);
		applyOffset();
		invalidate();
	}

	public void toggle() {
		if (menuShowing) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	/** Moves the content aside by the menu's width while the menu shows. */
	private void applyOffset() {
		if (!menuShowing) {
			aboveView.setTranslationX(0);
		} else if (mode == LEFT) {
			aboveView.setTranslationX(getMenuWidth());
		} else {
			aboveView.setTranslationX(-getMenuWidth());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = (LayoutParams) behindView.getLayoutParams();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			lp.width = LayoutParams.MATCH_PARENT;
		} else {
			lp.width = Math.max(0, width - behindOffset);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyOffset();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!menuShowing || shadowDrawable == null || shadowWidth <= 0) {
			return;
		}
		// The shadow lies on the menu, along the content's edge.
		if (mode == LEFT) {
			int edge = aboveView.getLeft() + (int) aboveView.getTranslationX();
			shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
		} else {
			int edge = aboveView.getRight() + (int) aboveView.getTranslationX();
			shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
		}
		shadowDrawable.draw(canvas);
	}
}
