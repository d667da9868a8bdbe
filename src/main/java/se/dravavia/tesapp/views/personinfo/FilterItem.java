package se.dravavia.tesapp.views.personinfo;

import se.dravavia.dm80app.R;

/**
 * One row of the person list's lock filter popup. icon and count are -1 when the row has none.
 */
public final class FilterItem {

    /**
     * Which persons the filter keeps. Compile-time constants, so they can be used as case labels.
     */
    public static final class FilterType {
        public static final int ALL = 0;
        public static final int WITHOUT_LOCK = 1;
        public static final int BATTERY_WARNING = 2;
        public static final int GATE = 3;

        private FilterType() {
        }
    }

    public final int type;
    /** Drawable resource id, or -1 for no icon. */
    public final int icon;
    /** String resource id of the row's label. */
    public final int text;
    /** Number of persons the filter keeps, or -1 when not counted. */
    public final long count;

    /**
     * A row without icon or count, labelled "all".
     */
    public FilterItem(int type) {
        this(type, -1, R.string.item_all, -1L);
    }

    public FilterItem(int type, int icon, int text, long count) {
        this.type = type;
        this.icon = icon;
        this.text = text;
        this.count = count;
    }
}
