package se.dravavia.tesapp.managers.lockadapter;

import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.managers.lock.LockError;

/**
 * Callback interface for receiving various lock events.
 */
public interface LockCallback {
    /**
     * Receives the TBDN that the following lock events relate to.
     */
    void bindTbdn(TBDN tbdn);

    void reset();

    void bindState(LockError lockError);
}
