package se.dravavia.tesapp.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside {@link SlidingTabLayout}. It draws a thin border along its bottom,
 * a thicker indicator under the selected tab (sliding between two tabs while the pager scrolls)
 * and short dividers between the tabs. Tab indices are child indices.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int BORDER_THICKNESS_DP = 1;
    private static final int INDICATOR_THICKNESS_DP = 3;
    private static final int DIVIDER_THICKNESS_DP = 1;
    /** Share of the strip's height taken by each divider, centred vertically. */
    private static final float DIVIDER_HEIGHT = 0.5f;
    /** Alpha applied to the first indicator colour for the bottom border and to the dividers. */
    private static final int BORDER_ALPHA = 0x26;
    private static final int DIVIDER_ALPHA = 0x20;

    /** When set, the tabs share the strip's width equally instead of taking their own width. */
    boolean fittingChildren;
    /** Used instead of {@link #defaultTabColorizer} when set. */
    SlidingTabLayout.TabColorizer customTabColorizer;
    final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

    private final int borderThickness;
    private final int indicatorThickness;
    private final Paint borderPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Without this, onDraw is skipped for a ViewGroup.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        borderThickness = (int) (BORDER_THICKNESS_DP * density);
        indicatorThickness = (int) (INDICATOR_THICKNESS_DP * density);
        dividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DP * density));

        defaultTabColorizer.indicatorColors = new int[]{Color.WHITE};
        defaultTabColorizer.dividerColors = new int[]{Color.WHITE};
    }

    /**
     * Called while the pager moves: position is the page on the left, offset the fraction (0..1)
     * scrolled towards the next page.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Equal weights with a zero width let the children fill the strip in equal parts.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            if (fittingChildren) {
                params.width = 0;
                params.weight = 1f;
            } else {
                params.width = LayoutParams.WRAP_CONTENT;
                params.weight = 0f;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer colorizer =
                customTabColorizer != null ? customTabColorizer : defaultTabColorizer;

        if (childCount > 0 && selectedPosition < childCount) {
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = colorizer.getIndicatorColor(selectedPosition);

            // Between two pages the indicator slides and its colour blends towards the next tab.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // Bottom border across the whole strip.
        borderPaint.setColor(withAlpha(colorizer.getIndicatorColor(0), BORDER_ALPHA));
        canvas.drawRect(0, height - borderThickness, getWidth(), height, borderPaint);

        // Dividers between tabs, none after the last one.
        int dividerHeight = (int) (DIVIDER_HEIGHT * height);
        int top = (height - dividerHeight) / 2;
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(withAlpha(colorizer.getDividerColor(i), DIVIDER_ALPHA));
            canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeight, dividerPaint);
        }
    }

    private static int withAlpha(int color, int alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes two colours; ratio 1 gives the first, 0 the second.
     */
    private static int blendColors(int first, int second, float ratio) {
        float inverse = 1f - ratio;
        return Color.rgb(
                (int) (Color.red(first) * ratio + Color.red(second) * inverse),
                (int) (Color.green(first) * ratio + Color.green(second) * inverse),
                (int) (Color.blue(first) * ratio + Color.blue(second) * inverse));
    }

    /**
     * Cycles through the given colour arrays by tab position.
     */
    static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        int[] indicatorColors;
        int[] dividerColors;

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }
    }
}
