package pl.fenrolix.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the calendar's month and year pages.
 */
public class ScrollViewPager extends ViewPager {

    /**
     * Only the XML constructor exists, so this pager is built from layouts only.
     */
    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
