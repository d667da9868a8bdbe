package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.ActionResponse;

/**
 * ListPresenter bound to ActionResponse (a person's timeline).
 */
public interface ExtendedSelectPresenter extends ListPresenter<ActionResponse> {
}
