/*
 * Signals a lock failure as an IOException that carries a numeric error code, with -1 used when
 * the exception is built from a text message.
 */
package se.dravavia.tesapp.managers.bt.commonlock;

import java.io.IOException;

public class LockException extends IOException {
    public int errorCode;

    public LockException(int errorCode) {
        super("Error code: " + String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public LockException(String errorMessage) {
        super(errorMessage);
        errorCode = -1;
    }
}
