package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.AlarmPairView;

/**
 * Presenter of the alarm history (AlarmPairView), with no methods of its own.
 */
public interface AuxPresenter extends BasePresenter<AlarmPairView> {

}
