/*
 * Callback that reports an outcome with a success flag and message, then signals completion.
 */
package se.dravavia.tesapp.actions.callbacks;

public interface ResultCallback {

	void onResult(boolean success, String message);

	void onDone();
}
