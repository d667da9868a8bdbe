package se.dravavia.tesapp.messages;

import java.util.Date;
import java.util.List;

import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.fragments.lssworkshift.ShiftSignDialog;
import se.dravavia.tesapp.fragments.persons.EditActionDialog;
import se.dravavia.tesapp.fragments.persons.EditTimeDialog;

/**
 * A LoadableView for one visit or action in detail.
 */
public interface DetailView extends LoadableView {
    void showDetailTitle(String title);

    void showDetailDate(Date date);

    void showDetailActions(List<Action> relatedActions, boolean active);

    void showDetailAction(Action serviceAction);

    /**
     * The listener and the checked and additional flags are passed in the same call.
     */
    void showDetailActionView(Action itemAction,
                              EditActionDialog.EditActionListener listener,
                              boolean checked, boolean additional);

    void showDetailActionResult(Action serviceAction, EditTimeDialog.ValueListener listener);

    void showDetailVisit(Visit visit);

    /**
     * Hands the view a ShiftSignDialog.SignListener, so the view receives the listener rather than
     * creating it.
     */
    void injectDependencies(ShiftSignDialog.SignListener signListener);

    void showDetailMessage(String message);

    void showDetailEndDate(Date date);

    void clearDetail();

    void hideDetail();

    void finishDetail();

    void refreshDetail();

    void showDetailLoading();

    void showDetailEmpty();

    void showDetailContent();
}
