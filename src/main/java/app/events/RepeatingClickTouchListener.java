package app.events;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on touch down and, while the key is held, again after initialInterval ms and then
 * every repeatInterval ms. Release or cancel stops the repeats.
 */
public class RepeatingClickTouchListener implements View.OnTouchListener {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final int initialInterval;
    public final int repeatInterval;
    public final View.OnClickListener clickListener;
    /**
     * The key being held, or null when none is.
     */
    public View touchedView;

    public final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchedView != null) {
                handler.postDelayed(this, repeatInterval);
                clickListener.onClick(touchedView);
            }
        }
    };

    public RepeatingClickTouchListener(int initialInterval, int repeatInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeatRunnable);
                touchedView = view;
                handler.postDelayed(repeatRunnable, initialInterval);
                clickListener.onClick(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                touchedView = null;
                break;
        }
        return true;
    }
}
