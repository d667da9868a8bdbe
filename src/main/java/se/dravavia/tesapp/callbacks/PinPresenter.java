/*
 * Presenter for PinView, taking an old and a new PIN plus a submit call.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.PinView;

public interface PinPresenter extends BasePresenter<PinView> {
    void setPinPair(String oldPin, String newPin);

    void submitPin();
}
