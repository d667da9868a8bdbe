/*
 * Tells a KeyboardToggleListener whether the soft keyboard is shown by comparing each offered
 * measure height with the tallest height the layout has had. It then measures as a plain
 * LinearLayout.
 */
package se.dravavia.tesapp.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearKeyboardLayout extends LinearLayout implements KeyboardAwareLayout {

    private KeyboardToggleListener listener;
    /**
     * Only ever grows, so it keeps the full height after the window shrinks.
     */
    private int maxHeight;

    public LinearKeyboardLayout(Context context) {
        super(context);
    }

    public LinearKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setKeyboardToggleListener(KeyboardToggleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listener == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);

        maxHeight = Math.max(maxHeight, getHeight());

        // Example: with maxHeight 1800 and an offered height of 1000, this reports shown; an
        // offered 1800 reports hidden.
        if (maxHeight > height) {
            listener.onKeyboardShown();
        } else {
            listener.onKeyboardHidden();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
