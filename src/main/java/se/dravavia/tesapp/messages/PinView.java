package se.dravavia.tesapp.messages;

/**
 * showPinLength takes an int length rather than the PIN text.
 */
public interface PinView extends BaseView {
    void showPinLength(int length);

    void showPinError(String message);

    void clearPin();
}
