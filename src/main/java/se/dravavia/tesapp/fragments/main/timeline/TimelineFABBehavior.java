/*
 * Hides a floating action button while the content scrolls down and shows it again on an upward
 * scroll. Both happen only when the button's show_timeline_fab tag is true. The behavior tracks a
 * nested scroll only when the reported axes are exactly vertical.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import se.dravavia.dm80app.R;

public class TimelineFABBehavior extends FloatingActionButton.Behavior {

    public TimelineFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
        // The value must equal SCROLL_AXIS_VERTICAL exactly, so a scroll that reports the
        // horizontal axis too is not tracked.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override public final void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // The tag must already hold a Boolean when scrolling starts, because the cast unboxes it.
        boolean showFADRequested = (boolean) child.getTag(R.id.show_timeline_fab);
        // A positive dyConsumed means the content moved toward its end, so a visible button is
        // hidden. A negative value brings it back.
        if (showFADRequested && dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // The button is set to INVISIBLE instead of GONE because CoordinatorLayout
                    // skips nested scroll callbacks for GONE children. With GONE, the show branch
                    // below would never run.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (showFADRequested && dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show(null);
        }
    }
}
