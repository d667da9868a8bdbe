package se.dravavia.tesapp.managers.bt.commonlock;

/**
 * The lock did not answer in time. It carries the lock's timeout code 135.
 */
public class TimedOutException extends LockException {
    public static final int CODE = 135;

    public TimedOutException() {
        super(CODE);
    }
}
