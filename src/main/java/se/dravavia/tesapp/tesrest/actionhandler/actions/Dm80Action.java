package se.dravavia.tesapp.tesrest.actionhandler.actions;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;

/**
 * Base of the actions that call the DM80 (alarm) routes of the server. They run like any other
 * action, on the connections chosen by getConnections.
 */
public abstract class Dm80Action<T> extends BaseAction<T> {
}
