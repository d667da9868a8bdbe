package se.dravavia.tesapp.util;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;

public final class ActionErrorLogger {

	/**
	 * Logs the action and its error in the message.
	 */
	public static void logActionError(BaseAction failedAction, Throwable t) {
		// The text embeds failedAction.toString(), so a null action throws here.
		timber.log.Timber.w(t, "Error when executing " + failedAction.toString());
	}
}
