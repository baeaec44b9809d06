/*
 * Scales the item views around a position in a horizontally paging RecyclerView while it scrolls.
 * positionOffset runs from 0 to 1 as the move from page current to page current+1 progresses. Mode
 * 0, or any unknown mode, uses the default transform; mode 1 uses the shrink transform. scale sets
 * how much smaller a page gets at its smallest. transform is meant to be called on every scroll
 * update, and it only touches views the layout manager currently has attached.
 */
package com.melvalia.emoji.themes.grally;

import android.animation.FloatEvaluator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * transform pagers
 */
public class PageTransformer {
    /**
     * 0 picks transformDefault and 1 picks transformShrink; any other value falls back to the
     * default.
     */
    private int mode = 0;
    /**
     * 0.1 means a page shrinks to at most 90% of full size; values above 1 would make the smallest
     * scale negative.
     */
    private float scale = 0.1f;

    FloatEvaluator evaluator = new FloatEvaluator();

    public void transform(RecyclerView recyclerView, int current, float positionOffset) {
        switch (mode) {
            case 0:   // default
                transformDefault(recyclerView, current, positionOffset);
                break;
            case 1:
                transformShrink(recyclerView, current, positionOffset);
                break;
            default:
                transformDefault(recyclerView, current, positionOffset);
        }
    }

    private void transformDefault(RecyclerView recyclerView, int current, float positionOffset) {
        // findViewByPosition returns null for positions that are not laid out, such as -1 at the
        // first page, so each view is checked before use.
        View currentView = recyclerView.getLayoutManager().findViewByPosition(current);
        View rightView = recyclerView.getLayoutManager().findViewByPosition(current + 1);
        View leftView = recyclerView.getLayoutManager().findViewByPosition(current - 1);
        View rightRightView = recyclerView.getLayoutManager().findViewByPosition(current + 2);
        float minScale = 1 - scale;
        // FloatEvaluator gives start + fraction * (end - start). With scale 0.1 and offset 0.25,
        // leftScale = 0.9 + 0.25*0.1 = 0.925 and rightScale = 0.9 + 0.75*0.1 = 0.975.
        float leftScale = evaluator.evaluate(positionOffset, minScale, 1);
        float rightScale = evaluator.evaluate(1 - positionOffset, minScale, 1);

        if (leftView != null) {
            // The pivot is at the bottom centre, so pages shrink down toward their bottom edge
            // rather than toward their middle.
            leftView.setPivotX(leftView.getWidth() * 1.0f / 2);
            leftView.setPivotY(leftView.getHeight());

            leftView.setScaleX(leftScale);
            leftView.setScaleY(leftScale);
        }

        if (currentView != null) {
            currentView.setPivotX(currentView.getWidth() * 1.0f / 2);
            currentView.setPivotY(currentView.getHeight());

            // The current page goes from full size at offset 0 to 1 - scale at offset 1, while the
            // next page uses leftScale and grows from 1 - scale to full size.
            currentView.setScaleX(rightScale);
            currentView.setScaleY(rightScale);
        }

        if (rightView != null) {
            rightView.setPivotX(rightView.getWidth() * 1.0f / 2);
            rightView.setPivotY(rightView.getHeight());

            rightView.setScaleX(leftScale);
            rightView.setScaleY(leftScale);
        }

        if (rightRightView != null) {
            rightRightView.setPivotX(rightRightView.getWidth() * 1.0f / 2);
            rightRightView.setPivotY(rightRightView.getHeight());

            // current+2 follows the same curve as the current page; the previous page follows the
            // next page's curve.
            rightRightView.setScaleX(rightScale);
            rightRightView.setScaleY(rightScale);
        }
    }

    private void transformShrink(RecyclerView recyclerView, int current, float positionOffset) {
        View currentView = recyclerView.getLayoutManager().findViewByPosition(current);
        View rightView = recyclerView.getLayoutManager().findViewByPosition(current + 1);
        View leftView = recyclerView.getLayoutManager().findViewByPosition(current - 1);
        View leftLeftView = recyclerView.getLayoutManager().findViewByPosition(current - 2);

        if (leftView != null) {
            // At offset 0 the pages beside current are full size, and they reach 1 - scale at
            // offset 1; with scale 0.1 and offset 0.5 they are 0.95. No pivot is set here, so each
            // view keeps whatever pivot it already has.
            leftView.setScaleX(1 - scale * positionOffset);
            leftView.setScaleY(1 - scale * positionOffset);
        }

        if (currentView != null) {
            // Current and current-2 run the opposite way, from 1 - scale up to 1; at offset 0.5
            // with scale 0.1 this is 0.9 + 0.05 = 0.95.
            currentView.setScaleX((1 - scale) + scale * positionOffset);
            currentView.setScaleY((1 - scale) + scale * positionOffset);
        }

        if (rightView != null) {
            rightView.setScaleX(1 - scale * positionOffset);
            rightView.setScaleY(1 - scale * positionOffset);
        }

        if (leftLeftView != null) {
            leftLeftView.setScaleX((1 - scale) + scale * positionOffset);
            leftLeftView.setScaleY((1 - scale) + scale *positionOffset);
        }
    }

    /**
     * Takes effect on the next transform call; views already scaled keep their size until then.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The mode is read on every transform call, so switching it changes behaviour from the next
     * scroll update.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
