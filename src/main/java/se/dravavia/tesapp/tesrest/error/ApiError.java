/*
 * Turns a server ErrorResponse into a Throwable that can travel through error paths, copying its
 * status code, name, message and free-form details.
 */
package se.dravavia.tesapp.tesrest.error;

import android.text.TextUtils;

/**
 * Class to represent errors that can be sent by the TES web api
 */
public class ApiError extends Throwable {
    public final int statusCode;
    public final String name;
    public final String message;

    public Object details;

    public ApiError(ErrorResponse err) {
        this.details = err.details;
        // A null or empty name becomes "Unknown", so name is never null or empty.
        if (TextUtils.isEmpty(err.name)) {
            this.name = "Unknown";
        } else {
            this.name = err.name;
        }
        this.message = err.message;
        statusCode = err.statusCode;
    }

    /**
     * Returns details cast to the caller's expected type, or null when there are none.
     */
    public <T> T getDetails() {
        if (details == null) {
            return null;
        } else {
            try {
                return (T)details;
            } catch (ClassCastException e) {
                return null;
            }
        }
    }
}
