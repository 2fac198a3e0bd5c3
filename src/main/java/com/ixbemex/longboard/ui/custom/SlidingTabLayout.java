/*
 * Horizontally scrolling tab bar for a ViewPager. setViewPager fills an inner TabStrip with one
 * equal-width title view per adapter page. A tap on a tab switches the page, and a page change
 * redraws the strip and scrolls the selected tab into view. TabStrip draws the underline itself
 * from the pager's current item and the colour array, so no indicator appears until a pager is
 * set.
 */
package com.ixbemex.longboard.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page, titled by the pager adapter's page titles. A tap on
 * a tab shows its page; the selected tab is underlined in the selected indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip strip;
    /**
     * Default of a single colour. The colour for a position is picked by taking the position
     * modulo the array length.
     */
    private int[] indicatorColors = {0xFF1565C0};
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs fit, so the weighted tabs share that
        // width equally.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The colours of the selected tab's underline, one per position, repeated. */
    public void setSelectedIndicatorColors(int... colors) {
        // At least one colour is needed, because onDraw takes the position modulo the array
        // length.
        indicatorColors = colors;
        strip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clears the tabs of an earlier call, so calling this again rebuilds the tabs instead of
        // appending to them.
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The pager must already have an adapter. The count is read only here, so later changes to
        // the adapter don't add tabs.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp converted to pixels; at density 2.0 this is 24 px.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            // Copied into a final local so the anonymous listener captures this tab's own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The redraw moves the underline to the newly selected position.
                strip.invalidate();
                View tab = strip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab's left edge is at the left of the visible area.
                    smoothScrollTo(tab.getLeft(), 0);
                }
            }
        });
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and without this call the underline would
            // never be drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (viewPager == null || getChildCount() == 0) {
                return;
            }
            int position = viewPager.getCurrentItem();
            View tab = getChildAt(position);
            if (tab != null) {
                // With colours {a, b}, tab 3 uses b, since 3 % 2 = 1.
                paint.setColor(indicatorColors[position % indicatorColors.length]);
                // 3 dp thick, so 6 px at density 2.0. It is drawn along the strip's bottom edge,
                // spanning the selected tab's left to right.
                int thickness = (int) (3 * getResources().getDisplayMetrics().density);
                canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
            }
        }
    }
}
