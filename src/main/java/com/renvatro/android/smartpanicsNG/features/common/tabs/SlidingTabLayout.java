/*
 * The outer scroll view listens to the pager and passes each page position and swipe fraction to
 * two places: the inner strip, which stores them and redraws the line, and scrollToTab, which
 * keeps the followed tab near the left edge. The strip's children are the tab views in page order,
 * so a child index is a page position everywhere in this class. Tabs are built only inside
 * setViewPager, which reads the fixed flag and the adapter's count and titles at that moment.
 */
package com.renvatro.android.smartpanicsNG.features.common.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter's getPageTitle, a line under
 * the selected tab that follows swipes, and dividers between tabs. setViewPager must come after
 * the pager has its adapter. Fixed tabs share the width; otherwise each tab wraps its title and
 * the strip scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Padding on all four sides of each tab. scrollToTab also uses it, doubled, as the gap kept
     * left of the followed tab.
     */
    private static final int TAB_PADDING_DP = 16;
    private static final int INDICATOR_HEIGHT_DP = 3;

    /**
     * This is the scroll view's only child. Its tab at child index i stands for page i.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Read only while populateTabs builds the tabs.
     */
    private boolean fixed = false;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the visible width. Without it, fixed tabs
        // with weight 1 would have no spare width to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the dividers between tabs, used in turn from the first tab on.
     */
    public void setDividerColors(int... colors) {
        // A call with no colours stores an empty array, and onDraw then paints the dividers
        // transparent.
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    /**
     * Set before setViewPager, which builds the tabs.
     */
    public void setFixed(boolean fixed) {
        // Only stored. Tabs already built keep their layout params until setViewPager runs again.
        this.fixed = fixed;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The pager reports the left page and a fraction from 0 to 1 toward the next
                    // page, so the line and the scroll glide between two tabs during a swipe.
                    tabStrip.onPageScrolled(position, positionOffset);
                    scrollToTab(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    // Offset 0 snaps the line and the scroll onto the chosen page, for example
                    // after a tab tap.
                    tabStrip.onPageScrolled(position, 0f);
                    scrollToTab(position, 0f);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // Runs even for a null pager, so passing null clears the tabs.
        populateTabs();
    }

    private void populateTabs() {
        // Clearing first keeps a repeated call from appending a second set of tabs.
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // For example, 16 dp at density 2 gives 32 px on each side.
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setPadding(padding, padding, padding, padding);
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab. Titles are upper-cased in the default locale.
            tab.setText(title != null ? title.toString().toUpperCase() : "");
            // A final copy of the loop index, so each click listener keeps its own tab's page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // For fixed tabs, width 0 with weight 1 splits the strip evenly; for example, two tabs
            // on a 720 px strip get 360 px each. Otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = fixed
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
        // Draws the line under the current page at once, without waiting for a pager callback.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float positionOffset) {
        // Null when the position has no tab, for example before any tabs are built; nothing
        // scrolls then.
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            int offset = (int) (positionOffset * tab.getWidth());
            // Example: a tab with left 300 and width 200, offset 0.5, at density 2: 300 + 100 - 64
            // = 336. The scroll view clamps negative targets to 0.
            scrollTo(tab.getLeft() + offset - dp(TAB_PADDING_DP) * 2, 0);
        }
    }

    private int dp(int value) {
        // Truncates toward zero; for example, 3 dp at density 1.5 is 4.5, which becomes 4 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Row of tabs that draws the selection line and the dividers.
     */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private int[] dividerColors = {Color.WHITE};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw. This call is needed for the line
            // and the dividers to be drawn.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int count = getChildCount();
            // Skips the line when there are no tabs, or when a stored position is beyond the
            // current tab count.
            if (count > 0 && selectedPosition < count) {
                View selected = getChildAt(selectedPosition);
                float left = selected.getLeft();
                float right = selected.getRight();
                // Mid-swipe, both edges move toward the next tab. The last tab has no next tab, so
                // its line stays put.
                if (selectionOffset > 0f && selectedPosition < count - 1) {
                    View next = getChildAt(selectedPosition + 1);
                    // Example: selected tab 0 to 200, next tab 200 to 500, offset 0.25: left = 0 +
                    // 0.25 × 200 = 50, right = 200 + 0.25 × 300 = 275.
                    left += selectionOffset * (next.getLeft() - left);
                    right += selectionOffset * (next.getRight() - right);
                }
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, height - dp(INDICATOR_HEIGHT_DP), right, height, paint);
            }
            // Each divider covers the middle half of the strip's height, a quarter in from the top
            // and from the bottom.
            int dividerTop = height / 4;
            // There is one divider after each tab except the last, so there are count - 1
            // dividers.
            for (int i = 0; i < count - 1; i++) {
                View tab = getChildAt(i);
                // Colours repeat in turn; with two colours, the dividers alternate.
                paint.setColor(dividerColors.length > 0 ? dividerColors[i % dividerColors.length] : Color.TRANSPARENT);
                // Each divider is 2 px wide, centred on the tab's right edge.
                canvas.drawRect(tab.getRight() - 1, dividerTop, tab.getRight() + 1, height - dividerTop, paint);
            }
        }
    }
}
