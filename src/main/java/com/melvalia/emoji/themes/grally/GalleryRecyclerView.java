/*
 * Callers chain the setters and then call setUp once; setUp reads the margins, animation factor
 * and type, auto play flag and initial position a single time, so those take effect only if set
 * before it. flingSpeed, intervalTime and the click listener are read each time they are used, so
 * they can change afterwards. The scroll listener turns the first attached child's distance from
 * the centre into a fractional page position, hands it to PageTransformer, and keeps
 * currentPosition, which the auto play task steps from. The auto play task reposts itself until
 * release removes it.
 */
package com.melvalia.emoji.themes.grally;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.melvalia.emoji.themes.utils.ScreenUtils;

/**
 * A gallery of pages: each page is centred with part of its neighbours showing, flings snap to a
 * page, and PageTransformer scales the pages as they scroll.
 */
public class GalleryRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final PageTransformer pageTransformer = new PageTransformer();
    private int flingSpeed = 1000;
    private int pageMargin;
    private int sidePageWidth;
    private float animFactor = 0.1f;
    private int animType;
    private boolean autoPlay;
    private int intervalTime = 3000;
    /**
     * Position applied once by setUp; currentPosition then tracks the page nearest the centre.
     */
    private int initPosition;
    private int currentPosition;
    private OnItemClickListener itemClickListener;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or no items, the scroll is skipped but the task still reposts, so
            // play starts once items arrive.
            int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
            if (count > 0) {
                // The padded content width equals one page plus its two half margins, as
                // getItemOffsets lays them out, so it is exactly one page step.
                int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Moves to the next page, wrapping to the first: with 3 pages and currentPosition
                // 2, (0 - 2) * pageWidth scrolls back two pages.
                smoothScrollBy(((currentPosition + 1) % count - currentPosition) * pageWidth, 0);
            }
            // Reposts on every run, whatever happened above, until release removes the task.
            postDelayed(this, intervalTime);
        }
    };

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caps the fling velocity, in pixels per second.
     */
    public GalleryRecyclerView setFlingSpeed(int flingSpeed) {
        this.flingSpeed = flingSpeed;
        return this;
    }

    /**
     * The gap between pages and the width of each neighbour page that shows, both in dp.
     */
    public GalleryRecyclerView setPageParams(int pageMargin, int sidePageWidth) {
        this.pageMargin = pageMargin;
        this.sidePageWidth = sidePageWidth;
        return this;
    }

    public GalleryRecyclerView setAnimFactor(float animFactor) {
        this.animFactor = animFactor;
        return this;
    }

    public GalleryRecyclerView setAnimType(int animType) {
        this.animType = animType;
        return this;
    }

    public GalleryRecyclerView setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public GalleryRecyclerView setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    public GalleryRecyclerView setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        return this;
    }

    public GalleryRecyclerView setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public void setUp() {
        pageTransformer.setScale(animFactor);
        pageTransformer.setMode(animType);
        // Worked, at density 1: pageMargin 10 dp and sidePageWidth 40 dp give halfMargin 5 px and
        // side 50 px of padding on each edge.
        final int halfMargin = ScreenUtils.dp2px(pageMargin) / 2;
        final int side = ScreenUtils.dp2px(sidePageWidth) + 2 * halfMargin;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        // Without this, the neighbour pages that sit in the padding would be clipped instead of
        // showing.
        setClipToPadding(false);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // The width is reset on every offset pass so pages follow the view's width;
                // subtracting 2 * halfMargin leaves room for the offsets set below. For example, a
                // 300 px view gives 300 - 100 - 10 = 190 px pages, which fill the 200 px content
                // area with their offsets.
                view.getLayoutParams().width = parent.getWidth() - 2 * side - 2 * halfMargin;
                outRect.set(halfMargin, 0, halfMargin, 0);
            }
        });
        // Snaps flings and drags to the page nearest the centre.
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View child = getChildAt(0);
                if (child == null) {
                    return;
                }
                // How many pages the view has scrolled, read off any page's distance from the centre.
                float pageWidth = getLayoutManager().getDecoratedMeasuredWidth(child);
                float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
                // Worked: a child at adapter position 2 whose centre sits half a page left of the
                // centre gives 2 - (-0.5) = 2.5 pages scrolled.
                float pages = getChildAdapterPosition(child) - ((child.getLeft() + child.getRight()) / 2f - centre) / pageWidth;
                // current is the page at or left of centre and pages - current the fraction
                // towards the next page; for 2.5, current is 2 with offset 0.5, and Math.round
                // gives currentPosition 3.
                int current = (int) Math.floor(pages);
                currentPosition = Math.round(pages);
                pageTransformer.transform(GalleryRecyclerView.this, current, pages - current);
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The lambda reads itemClickListener and the adapter position at click time, so a
                // recycled view reports its current position and a later setOnItemClickListener
                // still takes effect.
                view.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getChildAdapterPosition(v));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        // Seeded so auto play steps from the initial page even before any scroll event arrives.
        currentPosition = initPosition;
        scrollToPosition(initPosition);
        if (autoPlay) {
            // The first step comes one interval after setUp; the task reposts itself after that.
            postDelayed(autoPlayTask, intervalTime);
        }
    }

    /**
     * Stops auto play.
     */
    public void release() {
        removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Both components are clamped before the normal fling runs, so the snap helper's fling
        // handling also gets the capped values.
        return super.fling(cap(velocityX), cap(velocityY));
    }

    private int cap(int velocity) {
        // Worked with flingSpeed 1000: 2500 becomes 1000, -3000 becomes -1000, and 400 stays 400.
        return Math.max(-flingSpeed, Math.min(flingSpeed, velocity));
    }
}
