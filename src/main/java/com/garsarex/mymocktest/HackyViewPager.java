/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class and returns false, so the gesture passes on
 * to the child view instead of throwing.
 */
package com.garsarex.mymocktest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {
    public HackyViewPager(@NonNull Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        try
        {
            return super.onInterceptTouchEvent(event);
        }
        catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e)
        {return false;}
    }
}
