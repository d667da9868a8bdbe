package se.dravavia.tesapp.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import se.dravavia.dm80app.R;

/**
 * <p>A ViewPager indicator which shows a row of text or icon tabs above a sliding strip. The strip's
 * colors can be customised using a {@link TabColorizer} instance, or with
 * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}.
 * </p>
 * <p>Tab titles and icons are taken from the page titles of the {@link PagerAdapter}.</p>
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds one child view per tab. Tab indices are child indices.
     */
    private final SlidingTabStrip tabStrip;
    private TabType tabType = TabType.TEXT;
    private int tabLayoutRes;
    // Title id in tab layout, a TextView.
    private int titleId;
    // Icon id in tab layout, a ImageView.
    private int iconId;
    /**
     * Defaults to white, and setTitleColor can replace it. A non-null value lets default text tabs
     * get the selector colors.
     */
    private Integer titleColor = Color.WHITE;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    View selectedTab = null;
    private int scrollOffset;

    /**
     * Specifies different tab types that can be used. Either with a text or an icon.
     */
    public enum TabType {
        TEXT,
        ICON
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Sets whether the tab strip should fit its children to its width.
     * 
     * @param fittingChildren Whether or not to fill the width of the children
     */
    public void setFittingChildren(boolean fittingChildren) {
        tabStrip.fittingChildren = fittingChildren;
    }

    /**
     * Sets the type of tab that should be used. Both eg. text tabs and icon tabs can be used.
     *
     * @param tabType The tab type
     */
    public void setTabType(TabType tabType) {
        this.tabType = tabType;
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple customisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     *
     * @param tabColorizer The tab color to be used.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabStrip.customTabColorizer = tabColorizer;
        this.tabStrip.invalidate();
    }

    /**
     * Sets the colors used in the bottom indicator.
     *
     * @param colors The indicator colors to apply.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        tabStrip.customTabColorizer = null;
        tabStrip.defaultTabColorizer.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * Sets the colors used in the dividers.
     *
     * @param colors The divider colors to apply.
     */
    public void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        tabStrip.customTabColorizer = null;
        tabStrip.defaultTabColorizer.dividerColors = colors;
        tabStrip.invalidate();
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} interface to the provided instance.
     *
     * @param listener The listener that is interested in the page change.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // This is 24dp in pixels. For example, a density of 2.0 gives 48px left in view before the
        // selected tab.
        scrollOffset = (int) (getResources().getDisplayMetrics().density * 24);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }
    
    /**
     * Set the {@link ViewPager} to bind the sliding tabs to.
     *
     * @param viewPager The ViewPager containing the fragments.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so rebinding does not duplicate them.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener on the pager. An outside listener must go through
            // setOnPageChangeListener to still be notified.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            clearSelection();
            selectedTab = null;
            // The pager must already have an adapter, and it must provide a page title for each
            // tab built below.
            PagerAdapter adapter = this.viewPager.getAdapter();
            TabClickListener tabClickListener = new TabClickListener();

            for (int i = 0; i < 2; i++) {
                View tabView = null;
                TextView tabTitleView = null;
                ImageView tabIconView = null;

                // A custom layout is used only when a resource id is set. Title and icon views are
                // then looked up by id inside it.
                if (tabLayoutRes != 0) {
                    // get tab layout
                    tabView = LayoutInflater.from(getContext()).inflate(tabLayoutRes, tabStrip, false);
                    tabTitleView = (TextView) tabView.findViewById(titleId);
                    tabIconView  = (ImageView) tabView.findViewById(iconId);
                }

                if (tabView == null) {
                    if (tabType.equals(TabType.TEXT)) {
                        tabView = createDefaultTabView(getContext());
                    } else if (tabType.equals(TabType.ICON)) {
                        tabView = createDefaultIconTabView(getContext());
                    }
                }

                // A default text tab is itself the title view.
                if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                    tabTitleView = (TextView) tabView;
                }

                if (tabTitleView != null) {
                    tabTitleView.setText(adapter.getPageTitle(i));
                } else if (TextView.class.isInstance(tabView)) {
                    ((TextView) tabView).setText(adapter.getPageTitle(i));
                }

                if (tabIconView != null) {
                    // The icon is looked up by name as "ic_" plus the page title. For example, a
                    // title "home" looks for the drawable "ic_home". The title must not be null
                    // here.
                    tabIconView.setImageResource(getDrawableId("ic_" + adapter.getPageTitle(i).toString()));
                } else if (ImageView.class.isInstance(tabView)) {
                    ((ImageView) tabView).setImageResource(getDrawableId("ic_" + adapter.getPageTitle(i).toString()));
                }

                // One shared listener serves all tabs. It finds the page by the clicked view's
                // index in the strip.
                tabView.setOnClickListener(tabClickListener);
                tabStrip.addView(tabView);
            }
        }
    }

    /**
     * Create a default view to be used for text tabs, used when no tab layout is set.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        // Gives the tab the theme's touch feedback background.
        textView.setBackgroundResource(outValue.resourceId);

        // This is 16dp in pixels. For example, a density of 1.5 gives 24px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        if (titleColor != null) {
            ColorStateList colorRes = getResources().getColorStateList(R.color.selector_view_pager_tab);
            textView.setTextColor(colorRes);
        }

        return textView;
    }

    /**
     * Create a default view to be used for icon tabs, used when no tab layout is set.
     */
    protected ImageView createDefaultIconTabView(Context context) {
        ImageView imageView = new ImageView(context);

        // The theme background attribute is only applied on Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            imageView.setBackgroundResource(outValue.resourceId);
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);

        return imageView;
    }

    /**
     * Clears the selected tab
     */
    private void clearSelection() {
        // Only deselects the view. Callers must reassign selectedTab themselves.
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
    }

    /**
     * Scrolls to and selects the tab of the current page when attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // An offset of 0 marks the current page's tab as selected as well as scrolling to it.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private int getDrawableId(final String name) {
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }

    /**
     * Scrolls the main horizontalscrollview to a tab according to the offset
     *
     * @param tabIndex The index of the tab to scroll to
     * @param positionOffset The extra offset in pixels
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indices are ignored, which covers an empty strip before the pager is bound.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);

        if (selectedChild != null) {
            // Mark previously selected als unselected, only if not scrolling
            if (positionOffset == 0 && selectedChild != selectedTab) {
                selectedChild.setSelected(true);
                clearSelection();
                selectedTab = selectedChild;
            }

            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to its own left edge. Otherwise the scroll stops
            // scrollOffset short. For example, a tab at 300px with a 48px offset scrolls to 252px.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're past the first child or mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    final class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tabs are matched by identity. Clicks on a view not in the strip are ignored.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    final class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        /**
         * Keeps the strip following a drag: the tab scroll moves by the fraction of the current
         * tab's width. For example, an offset of 0.5 on a 200px tab adds 100px.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        /**
         * While the pager is dragging or settling, onPageScrolled already moves the strip. Only an
         * idle selection is applied here, with offset 0 so the tab is also marked selected.
         */
        @Override
        public void onPageSelected(int position) {
            if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }
}
