package se.dravavia.tesapp.tesrest;

/**
 * Argument and state checks of the network layer.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws NullPointerException naming the value when it is null.
     */
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    /**
     * Throws IllegalStateException naming the value when it is already set.
     */
    public static void isNull(Object value, String name) {
        if (value != null) {
            throw new IllegalStateException(name + " must be null");
        }
    }

    /**
     * Throws IllegalArgumentException naming the value when it is null or empty; returns it
     * otherwise.
     */
    public static String notEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
