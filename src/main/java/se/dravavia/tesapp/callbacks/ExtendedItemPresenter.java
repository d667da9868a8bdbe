package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.ExtendedScheduleView;

/**
 * ListPresenter bound to ExtendedScheduleView (the own timeline).
 */
public interface ExtendedItemPresenter extends ListPresenter<ExtendedScheduleView> {
}
