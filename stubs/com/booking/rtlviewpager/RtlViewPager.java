// Replacement for com.booking's RtlViewPager (not served here), on the support ViewPager: in a
// right-to-left layout the pages run right to left, and a position passed in or read out still
// names the same page of the adapter.
package com.booking.rtlviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int turn(int position) {
        boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        PagerAdapter adapter = getAdapter();
        return rtl && adapter != null ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new Reversed(adapter));
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(turn(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(turn(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return turn(super.getCurrentItem());
    }

    /** Hands the pages to ViewPager in reverse order when the layout runs right to left. */
    private class Reversed extends PagerAdapter {
        private final PagerAdapter adapter;

        Reversed(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, turn(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, turn(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = adapter.getItemPosition(object);
            return position < 0 ? position : turn(position);
        }
    }
}
