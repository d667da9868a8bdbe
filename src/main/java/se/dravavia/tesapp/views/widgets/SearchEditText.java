/*
 * Search field whose right-hand icon is a search glyph while empty and a clear glyph once text is
 * entered. Releasing a touch over that icon empties the text. The icon is refreshed at
 * construction and on each text change.
 */
package se.dravavia.tesapp.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import se.dravavia.dm80app.R;

/**
 * EditText that clears its search text when the clear icon is clicked and alters the drawables to indicate so.
 */
public class SearchEditText extends EditText {
    public SearchEditText(Context context) {
        super(context);
        initListeners();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    /**
     * Each constructor calls this, so the first icon is set before any text arrives.
     */
    private void initListeners() {
        updateIcon();

        setOnTouchListener((v, event) -> handleTouch(v, event));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Acts only on ACTION_UP and returns false in every case, so the EditText still handles the
     * touch for focus and the cursor.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        Drawable drawableRight = getCompoundDrawables()[2];

        // No right drawable, so there is nothing to hit
        if (drawableRight == null) {
            return false;
        }

        // Did the click X coordinate hit the clear drawable? -> if the drawable was displayed
        if (event.getX() > (getWidth() - getPaddingRight() - drawableRight.getIntrinsicWidth())
                && event.getX() < getWidth()
                && event.getY() > 0
                && event.getY() < getHeight()) {
            // Example: a width of 400, right padding of 16 and a 48 px icon make any x above 336
            // inside the view a hit.
            setText("");
            updateIcon();
        } else {
            // Other releases are reported as clicks so click handling still sees them.
            view.performClick();
        }

        return false;
    }

    /**
     * Final because constructors call it, so a subclass override cannot run before that subclass's
     * fields are set.
     */
    final void updateIcon() {
        if (TextUtils.isEmpty(getText())) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_list_search, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_list_clear, 0);
        }
    }
}
