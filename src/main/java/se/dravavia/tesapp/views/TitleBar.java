/*
 * Colored title bar that inflates its own layout, reads an optional title from XML attributes, and
 * switches between a default color and an ongoing color. Colors are kept as color resource IDs and
 * resolved through ContextCompat when applied.
 */
package se.dravavia.tesapp.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import se.dravavia.dm80app.R;

public class TitleBar extends FrameLayout {

    private TextView titleView;
    private TextView ongoingView;
    private ImageView infoIcon;
    private int defaultColor = R.color.patient_info_bg;

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr, defStyleRes);
    }

    public TitleBar(Context context) {
        // Chains to the three-argument constructor with defStyleAttr 0, which in turn passes
        // defStyleRes 0.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates before reading attributes, since setTitle needs titleView.
        initViews();

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, defStyleRes);
            // Index 0 is the first attribute of the TitleBar styleable; if the attribute is not
            // set, getString gives null.
            setTitle(array.getString(0));
            array.recycle();
        }
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_titlebar, this);
        infoIcon = (ImageView) view.findViewById(R.id.titlebar_info);
        ongoingView = (TextView) view.findViewById(R.id.titlebar_ongoing);
        titleView = (TextView) view.findViewById(R.id.titlebar_title);

        // defaultColor already holds its initializer here, because field initializers run right
        // after the superclass constructor.
        setBarColor(defaultColor);
    }

    private void setBarColor(int code) {
        setBackgroundColor(ContextCompat.getColor(getContext(), code));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // The info icon is visible exactly while a click listener is set; passing null hides it.
        if (l != null) {
            infoIcon.setVisibility(VISIBLE);
        } else {
            infoIcon.setVisibility(GONE);
        }
    }

    public void setOngoing(boolean ongoing) {
        if (ongoing) {
            setBarColor(R.color.button_green_color_active);
            ongoingView.setVisibility(VISIBLE);
        } else {
            ongoingView.setVisibility(GONE);
            setBarColor(defaultColor);
        }
    }

    public void setDefaultColor(int defaultColor) {
        // Only stores the resource ID; the bar is repainted with it on the next setOngoing(false).
        this.defaultColor = defaultColor;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

}
