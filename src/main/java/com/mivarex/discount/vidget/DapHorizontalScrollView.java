/*
 * Forwards each scroll position change to one optional listener, after HorizontalScrollView has
 * handled the change itself.
 */
package com.mivarex.discount.vidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll to its own listener.
 */
public class DapHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Holds a single listener: setting another replaces it, and null stops forwarding.
     */
    private OnScrollChangeListener onScrollChangeListener;

    public DapHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's own scroll state is current before the listener sees the
        // new l and t and the old oldl and oldt.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
