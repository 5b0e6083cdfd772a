/*
 * Expands and collapses views by animating their layout height, with instant show and hide
 * alongside. measureHeight finds the target height: plain TextViews are measured through a
 * StaticLayout, and other views are measured at their parent's width with unlimited height. expand
 * starts the view at height 1, makes it visible, animates to the measured height, then switches to
 * WRAP_CONTENT. collapse animates down to 0 and then sets GONE. Both read the parent's measured
 * width, so the parent must already be laid out.
 */
package com.sytetor.gdpr;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

class ViewUtils {

    static int dpToPx(int dp) {
        // Uses the system display density and truncates, e.g. 16 dp at density 2.75 gives 44 px
        // and 1 dp at 1.5 gives 1 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static int measureTextHeight(TextView view) {
        // Text wrap width is the parent's measured width minus this view's horizontal padding; it
        // is 0 if the parent has not been measured.
        int width = ((View) view.getParent()).getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
        Typeface typeface = view.getTypeface();
        float textSize = view.getTextSize();
        int paddingVertical = view.getPaddingTop() + view.getPaddingBottom();
        boolean includePadVertical = paddingVertical != 0;
        CharSequence text = view.getText();
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        // A spacing multiplier of 1 and extra of 0 keep normal line spacing; includePad is on only
        // when the view has vertical padding.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, includePadVertical);
        return layout.getHeight() + paddingVertical;
    }

    private static int measureHeight(final View view) {
        int height;
        // Buttons are TextViews but take the general measure path below.
        if (view instanceof TextView && !(view instanceof Button)) {
            height = measureTextHeight((TextView) view);
        }
        else {
            // An exact parent width with an unspecified height gives the view's natural height at
            // that width.
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        return height;
    }

    private static ValueAnimator createHeightAnimator(final View view, int from, int to, final Runnable runnable) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes each animated value straight into the existing layout params, so the view
                // must already have them.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel too, so the runnable also runs for a
                // cancelled animation.
                runnable.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing
            }
        });
        // Each expand or collapse takes 200 ms, easing in and out.
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        return valueAnimator;
    }

    static void expand(final View view, final Runnable onEnd) {
        if (view.getVisibility() == View.VISIBLE) {
            // View is already visible - run callback immediately
            if (onEnd != null) onEnd.run();
            return;
        }

        // Measured while the view is still hidden, to get the height the animation should reach.
        final int viewHeight = measureHeight(view);

        // Set height to 1 and unhide before the expansion
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = createHeightAnimator(view, 1, viewHeight, new Runnable() {
            @Override
            public void run() {
                // After the animation the fixed pixel height is swapped for WRAP_CONTENT, so the
                // view can follow later content changes.
                view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                if (onEnd != null) onEnd.run();
            }
        });

        valueAnimator.start();
    }

    static void collapse(final View view, final Runnable onEnd) {
        if (view.getVisibility() == View.GONE) {
            // View is already gone - run callback immediately
            if (onEnd != null) onEnd.run();
            return;
        }

        // Get initial height
        final int viewHeight = measureHeight(view);

        // After collapsing, the height param stays at 0; expand sets it back to 1 before
        // animating.
        ValueAnimator valueAnimator = createHeightAnimator(view, viewHeight, 0, new Runnable() {
            @Override
            public void run() {
                // Make view gone once it has collapsed
                view.setVisibility(View.GONE);
                if (onEnd != null) onEnd.run();
            }
        });

        valueAnimator.start();
    }

    static void show(View view) {
        // Changes visibility only, leaving the layout height as the last animation set it.
        view.setVisibility(View.VISIBLE);
    }

    static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
