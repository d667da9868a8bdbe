/*
 * Shows short toasts at the bottom of the screen using one inflated toast layout. The constructor
 * builds the view and a single Toast once. Each show call rewrites that same view's text, text
 * color and background drawable, then shows the Toast again. The preset methods fix a background
 * and text color pair, so callers pass only the text, a string resource, or a format resource with
 * args.
 */
package se.dravavia.tesapp.views.dialogs2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import se.dravavia.dm80app.R;

/**
 * Shows a styled toast
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class Toaster {

    private View view;
    private TextView textView;
    private View background;
    private Context context;
    private Toast toast;

    public Toaster(Context c) {
        context = c;
        view = View.inflate(c, R.layout.toast, null);
        textView = (TextView) view.findViewById(R.id.text);
        background = view.findViewById(R.id.background);

        toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    // colorRes is a color resource resolved through ContextCompat, not a color value. bgRes is a
    // drawable resource.
    public final void show(String text, int bgRes, int colorRes) {
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
        background.setBackground(ContextCompat.getDrawable(context, bgRes));
        toast.show();
    }

    private void showResource(int textRes, int bgRes, int textColor) {
        show(context.getString(textRes), bgRes, textColor);
    }

    // args fill the format placeholders of the string resource, as with Context.getString.
    public final void showFormatted(int textRes, int bgRes, int textColor, Object... args) {
        show(context.getString(textRes, args), bgRes, textColor);
    }

    public final void showSuccess(int textRes) {
        showResource(textRes, R.drawable.rounded_corner_green_bg, R.color.white);
    }

    public final void showInfo(int textRes) {
        // The only preset that pairs its background with black text; the others use white.
        showResource(textRes, R.drawable.rounded_corner_blue_bg, R.color.black);
    }

    public final void showError(int textRes) {
        showResource(textRes, R.drawable.rounded_corner_red_bg, R.color.white);
    }

    public final void showWarning(int textRes) {
        showResource(textRes, R.drawable.rounded_corner_orange_bg, R.color.white);
    }

    public final void showError(int textRes, Object... args) {
        showFormatted(textRes, R.drawable.rounded_corner_red_bg, R.color.white, args);
    }

    public final void showWarning(int textRes, Object... args) {
        showFormatted(textRes, R.drawable.rounded_corner_orange_bg, R.color.white, args);
    }

    // Takes ready-made text, for messages that have no string resource.
    public final void showError(String text) {
        show(text, R.drawable.rounded_corner_red_bg, R.color.white);
    }

}
