/*
 * Static helpers for sizing list and image views and for formatting strings; none of them keep
 * state.
 */
package se.dravavia.tesapp.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import timber.log.Timber;

public final class ViewUtils {

    //Return a size of 150 dp scaled to the density of the screen.
    public static int getScaledDimension(Resources resources) {
        // Scales 150 dp by densityDpi / 160 (DENSITY_MEDIUM) and rounds, so 320 dpi gives 300 px
        // and 240 dpi gives 225.
        double dimension = 150;

        DisplayMetrics metrics = resources.getDisplayMetrics();

        double displayDpi = metrics.densityDpi;
        double dpiScaled = dimension * (displayDpi / DisplayMetrics.DENSITY_MEDIUM);

        return (int) Math.round(dpiScaled);
    }

    //Set the height of the list view so that all of its items fit.
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Each item is measured with an UNSPECIFIED spec (0) so it reports its natural height;
        // with 3 items of 40 px, 8 px padding at top and bottom and 2 px dividers, the result is
        // 16 + 120 + 2*2 = 140, while an empty adapter leaves only the padding.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View item = listAdapter.getView(i, null, listView);
            if (item instanceof ViewGroup) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        // The list must already have layout params, because they are read and modified here rather
        // than created.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public static String insertColons(final String ipAddress) {
        final StringBuilder ipAddressBuilder = new StringBuilder();
        boolean first = true;
        // Inserts ':' before every character at an even index other than 0: "a1b2c3" becomes
        // "a1:b2:c3", an odd length such as "abc" gives "ab:c", and an empty string comes back
        // empty.
        for (int i = 0; i < ipAddress.length(); i++) {
            //Add a colon for every 2 characters except the first 2
            if (i % 2 == 0 && !first) {
                ipAddressBuilder.append(":");
            }
            ipAddressBuilder.append(ipAddress.charAt(i));
            first = false;
        }
        Timber.d("Colons inserted: %s", ipAddressBuilder.toString());
        return ipAddressBuilder.toString();
    }
}
