package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * A view pager whose paging can be disabled and which ignores touch movements
 * that drift too far vertically.
 */
public class ScreenViewPager extends ViewPager {

    /**
     * Paging starts disabled. Until setEnabled(true) is called, the pager neither intercepts nor
     * handles touches.
     */
    public static final String LOG_TAG = "ScreenViewPager";
    private UI ui;
    private boolean enabled;


    public ScreenViewPager(Context context) {
        super(context);
        init();
    }

    public ScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    private void init() {
        enabled = false;

        setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageSelected(int position) {
                final int index = position;
                // The call is posted so it runs on a later turn of the message loop, after the
                // page change has been handled. ui must be set through setUI before any page is
                // selected, or run() throws a NullPointerException.
                post(new Runnable() {

                    @Override
                    public void run() {
                        ui.onScreenViewShowing(index);
                    }
                });
            }
        });

    }

    public void setUI(UI ui) {
        this.ui = ui;
    }

    /**
     * This does not call super. Only this flag gates paging; the view's own enabled state is left
     * unchanged.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // When paging is disabled, touches are never intercepted, so child views receive all of
        // them. The down point is kept here too, as a child that takes the down keeps it from
        // onTouchEvent.
        if (enabled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                xDown = event.getX(); yDown = event.getY();
            }
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }


    float xDown, yDown, xUp, yUp;
    float dy, dx;



    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (enabled) {

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    xDown = event.getX(); yDown = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                {
                    // dx and dy are measured from the last ACTION_DOWN point. For example, a down
                    // at y=100 followed by a move to y=400 gives dy=300, which exceeds 250, so the
                    // move is not passed on. The up always is, so the pager settles on a page.
                    getEntPoint(event);

                    try {

                        // too much vertical movement, not a page swipe
                        if (Math.abs(dy) > SWIPE_MAX_OFF_PATH && event.getAction() == MotionEvent.ACTION_MOVE)
                            return false;

                    }  catch (Exception e) {
                    }
                    break;
                }
            }


            return super.onTouchEvent(event);
        }

        // A disabled pager does not consume the event.
        return false;
    }

    private void getEntPoint( MotionEvent event )
    {
        xUp = event.getX();
        yUp = event.getY();
        dy = yUp - yDown;
        dx = xUp - xDown;
    }

    private boolean isItSwiping( MotionEvent event )
    {
        if(Math.abs(dx) > SWIPE_MIN_DISTANCE )
        {
            Log.d( LOG_TAG, "swiping, distance greater than " + SWIPE_MIN_DISTANCE, null);
            return true;
        }

        return false;
    }


    private static final int SWIPE_MIN_DISTANCE = 100;
    /**
     * These are compared against MotionEvent coordinates, which are in pixels.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
}
