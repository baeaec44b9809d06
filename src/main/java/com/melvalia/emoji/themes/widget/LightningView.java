/*
 * Draws a band a third of the view wide, fading from transparent to translucent white and back,
 * whose left edge a ValueAnimator carries from one band width off the left side to the right edge.
 * A progress of -1 means idle, and onDraw then draws nothing. startLightning cancels any running
 * animator before it builds a new one, and the end listener resets progress when the sweeps finish
 * or are cancelled, since cancel also ends the animation. The animator stays referenced after it
 * ends naturally, until stopLightning clears it.
 */
package com.melvalia.emoji.themes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sweeps a band of light across itself, left to right.
 */
public class LightningView extends View {
    private static final long SWEEP_MILLIS = 1000;

    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private float progress = -1;

    public LightningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the given number of sweeps.
     */
    public void startLightning(int count) {
        stopLightning();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(SWEEP_MILLIS);
        // The repeat count is runs beyond the first, so count sweeps need count - 1; a count of 0
        // gives -1, which ValueAnimator treats as INFINITE.
        animator.setRepeatCount(count - 1);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = -1;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLightning() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0) {
            return;
        }
        float band = getWidth() / 3f;
        // Worked for a 300 px view: band 100; progress 0 puts it at -100..0, just off the left,
        // and progress 1 at 300..400, just past the right.
        float left = -band + (getWidth() + band) * progress;
        // The gradient is rebuilt on every frame because its ends move with the band.
        paint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, 0xAAFFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, getHeight(), paint);
    }
}
