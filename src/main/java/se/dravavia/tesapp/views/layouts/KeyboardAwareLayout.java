package se.dravavia.tesapp.views.layouts;

/**
 * A root layout that reports when the soft keyboard is shown or hidden. Implemented by
 * {@link LinearKeyboardLayout} and {@link RelativeKeyboardLayout}.
 */
public interface KeyboardAwareLayout {

    void setKeyboardToggleListener(KeyboardToggleListener listener);

    interface KeyboardToggleListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
