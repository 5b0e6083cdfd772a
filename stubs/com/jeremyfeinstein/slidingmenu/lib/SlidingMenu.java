// Replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), written for this project from the
// app's calls (TitleActivity, ItemsActivity). It works: it wraps the activity's content, holds a menu inflated from a
// layout beside it, and shows or hides that menu. There is no dragging and no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /** Holds the menu; gone while the content covers it. */
    private final FrameLayout behind;
    /** Holds the activity's content; moved aside while the menu shows. */
    private final FrameLayout above;
    private int mode = LEFT;
    /** Kept only: the menu opens by the app's calls, never by a swipe. */
    private int touchModeAbove = TOUCHMODE_MARGIN;
    /** Kept only: the menu is shown without a fade. */
    private float fadeDegree;
    /** The menu's width in pixels; 0 until set, and then the menu is as wide as this view. */
    private int behindWidth;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        // The content is added last, so it lies over the menu.
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyMenuState();
    }

    /**
     * Only LEFT and RIGHT are accepted; the real library also has LEFT_RIGHT, a menu on each side,
     * which this stub lacks and rejects here.
     */
    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalArgumentException("mode must be LEFT or RIGHT");
        }
        this.mode = mode;
        applyMenuState();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setBehindWidthRes(int dimenRes) {
        behindWidth = getResources().getDimensionPixelSize(dimenRes);
        applyMenuState();
    }

    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
    }

    /**
     * Puts this view where the activity's content was and the content inside it: SLIDING_CONTENT takes the children
     * of the content frame (android.R.id.content), SLIDING_WINDOW those of the window's decor view.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached");
        }
        ViewGroup host;
        if (slideStyle == SLIDING_CONTENT) {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        } else if (slideStyle == SLIDING_WINDOW) {
            host = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT or SLIDING_WINDOW");
        }
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            above.addView(child, child.getLayoutParams());
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout as the menu, replacing any earlier one. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        applyMenuState();
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        applyMenuState();
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    /** Sizes the menu on its side, shows or hides it, and moves the content aside by the menu's width. */
    private void applyMenuState() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.width = behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT;
        params.gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        behind.setLayoutParams(params);
        behind.setVisibility(menuShowing ? VISIBLE : GONE);
        int offset = 0;
        if (menuShowing) {
            int width = behindWidth > 0 ? behindWidth : getWidth();
            offset = mode == RIGHT ? -width : width;
        }
        above.setTranslationX(offset);
    }
}
