/*
 * Stages an alarm can be in, with a membership test.
 */
package se.dravavia.tesapp.data.models;

public enum  AlarmState {

    AWAITING,
    ACCEPT,
    PRESENCE,
    REASON,
    ACTION,
    ACKNOWLEDGE;

    /**
     * Returns false when no states are passed.
     */
    public final boolean isEither(AlarmState... lookingFor)
    {
        for (AlarmState anEnum : lookingFor)
        {
            if (this.equals(anEnum))
                return true;
        }
        return false;
    }
}
