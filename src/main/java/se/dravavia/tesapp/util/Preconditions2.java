package se.dravavia.tesapp.util;

/**
 * Static convenience methods that help a method or constructor check whether it was invoked correctly
 * (whether its <i>preconditions</i> have been met). The stack trace on the thrown exceptions are one
 * step shorter to make it easier to locate the malformed code.
 */
public final class Preconditions2 {

	/**
	 * Each check returns its argument, so it can be used inline, as in this.x = checkNotNull(x,
	 * "x").
	 */
	public static <T extends CharSequence> T checkNotEmpty(T string, String errorMessage) {
		if (string == null || string.length() == 0) {
			// errorMessage should name the value, because " must not be empty" is appended to it.
			sanitizeAndThrow(new IllegalArgumentException(errorMessage + " must not be empty"));
		}
		return string;
	}

	public static <T> T checkNotNull(T reference, String errorMessage) {
		if (reference == null) {
			sanitizeAndThrow(new NullPointerException(errorMessage + " must not be null"));
		}
		return reference;
	}

	/**
	 * When it returns, the result is always true; false throws instead.
	 */
	public static boolean checkState(boolean expression, String errorMessage) {
		if (!expression) {
			sanitizeAndThrow(new IllegalStateException(errorMessage + " must be true"));
		}
		return expression;
	}

	/**
	 * Removes the top frame of the error's stack trace so it points at the calling code, then
	 * throws it.
	 *
	 * @param exc Exception.
	 * @throws RuntimeException always
	 */
	public static void sanitizeAndThrow(RuntimeException exc) throws RuntimeException {
		StackTraceElement[] stacktrace = exc.getStackTrace();
		StackTraceElement[] sanitizedStacktrace = new StackTraceElement[stacktrace.length - 1];
		System.arraycopy(stacktrace, 1, sanitizedStacktrace, 0, sanitizedStacktrace.length);
		exc.setStackTrace(sanitizedStacktrace);
		// Never returns normally.
		throw exc;
	}
}
