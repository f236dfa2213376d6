/*
 * A ViewPager whose swiping can be switched off: when the flag is false, it neither intercepts nor
 * handles touch events, so child views still get them.
 */
package jp.co.beltelio.np.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewPGのスワイプ禁止<br>
 */
public class FileBrowserViewPager extends ViewPager {

    private boolean isCanScroll = true;


    public FileBrowserViewPager(Context context) {
        super(context);
    }


    public FileBrowserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 是否可以滚动
     * @param isCanScroll
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the children, so swipes no longer turn pages.
        return isCanScroll && super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isCanScroll && super.onTouchEvent(event);
    }

}
