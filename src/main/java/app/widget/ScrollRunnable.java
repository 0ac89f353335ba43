package app.widget;

import android.view.View;

/** Scrolls a view to (x, y); posted to the UI thread. */
public class ScrollRunnable implements Runnable {
    public final View view;
    public final int x;
    public final int y;

    public ScrollRunnable(View view, int x, int y) {
        this.view = view;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        view.scrollTo(x, y);
    }
}
