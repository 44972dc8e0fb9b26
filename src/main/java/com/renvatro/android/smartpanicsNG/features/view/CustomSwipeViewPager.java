/*
 * A ViewPager that blocks a horizontal swipe toward a page marked disabled in listTabsEnabled,
 * which is indexed by page position. Both touch entry points ask isSwipeAllowed and return false
 * when it refuses, so the pager leaves those events unhandled.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class CustomSwipeViewPager extends ViewPager {

    private float initialXValue;
    ArrayList<Boolean> listTabsEnabled;

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeViewPager(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.isSwipeAllowed(ev)) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.isSwipeAllowed(ev)) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * A down event records the start x and is allowed. A move to the right checks the previous
     * page, and a move to the left checks the next page, or the current one on the last page.
     * Example: with flags [true, false, true] on page 0, dragging left reads index 1 and blocks.
     * setListTabsEnabled must run before the first move.
     */
    private boolean isSwipeAllowed(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.initialXValue = ev.getX();
            return true;
        }

        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            float diffX = ev.getX() - this.initialXValue;
            if (diffX > 0 ) {
                if (getCurrentItem() != 0) {
                    return listTabsEnabled.get(getCurrentItem() - 1);
                }
            } else if (diffX < 0){
                if (getCurrentItem() != this.listTabsEnabled.size()-1) {
                    return listTabsEnabled.get(getCurrentItem() + 1);
                }else{
                    return listTabsEnabled.get(getCurrentItem());
                }
            }
        }

        return true;
    }

    public void setListTabsEnabled(ArrayList<Boolean> listTabsEnabled) {
        this.listTabsEnabled = listTabsEnabled;
    }
}
