/*
 * Starts, ends and renames visits, and reads visit-related parameter lists. Starting or ending a
 * visit first writes the change locally through the data manager. It then builds the server action
 * from the updated visit and queues it on the sender's server handler under the visit's own
 * department. Renaming changes only local data.
 */
package se.dravavia.tesapp.domain;

import java.util.Date;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.tesrest.actionhandler.actions.EndVisitAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.StartVisitAction;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.EndVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.StartVisitSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.ActionDto;
import se.dravavia.tesapp.util.Preconditions2;

public final class VisitDomain {
    private AccessControl permissionChecker;
    public DataManager dataManager;
    public PunchClockManager visitPreparer;
    public final RemoteActionSender actionDispatcher;
    // The same sender under the name other callers use.
    public final RemoteActionSender actionSender;

    public VisitDomain(AccessControl permissionChecker,
                       DataManager dataManager,
                       PunchClockManager visitPreparer, RemoteActionSender actionDispatcher) {
        this.permissionChecker = permissionChecker;
        this.dataManager = dataManager;
        this.visitPreparer = visitPreparer;
        this.actionDispatcher = actionDispatcher;
        this.actionSender = actionDispatcher;
    }

    public void startVisit(Visit visit, VerificationMethod verification) {
        // The ActionReg module check for the visit's department and the start-date check both come
        // before autoPunchClock and the save.
        Preconditions2.checkState(permissionChecker.
                        hasModuleForDepartment(
                                Module.ActionReg,
                                visit.getDepartment()),
                "permission");

        if (visit.getStartDate() != null) {
            Preconditions2.sanitizeAndThrow(new IllegalStateException("visit start" + " must be null"));
        }

        // autoPunchClock runs before the start is saved. The verification method is checked for
        // null only afterwards, inside the saveVisitStart call.
        visitPreparer.autoPunchClock();

        dataManager.saveVisitStart(visit, new Date(), Preconditions2.checkNotNull(verification, "verification method"));

        RemoteActionSender actionDispatcher = this.actionDispatcher;
        // The data is built after saveVisitStart, so the start date and start verification read
        // from the visit are the values just stored.
        List<String> personIds = RemoteActionSender.getPersonIds(visit);
        List<ActionDto> actionDtos = DtoMapper.toActionDtos(visit.getActions());
        StartVisitSentData data = new StartVisitSentData(
                visit.getID(),
                visit.getName(),
                personIds,
                actionDtos,
                visit.getStartDate(),
                visit.getStartVerification());
        StartVisitAction action = new StartVisitAction();
        action.setStartVisitSentData(data);
        // Queued under the visit's own department GUID, not the logged-in one.
        actionDispatcher.serverHandler.addAction(action, visit.getDepartment());
    }

    public void endVisit(Visit visit, VerificationMethod verification) {
        List actions = visit.getActions();
        // Ending needs at least one action on the visit, and a null or empty list is refused.
        if (actions == null || actions.size() == 0) {
            Preconditions2.sanitizeAndThrow(new IllegalStateException("actions" + " must not be empty"));
        }

        // The end is saved and the visit marked done before the data is built, so the end date and
        // end verification sent are the stored ones. The start fields and isTimeChanged come from
        // the same visit.
        dataManager.saveVisitEnd(visit, new Date(), Preconditions2.checkNotNull(verification, "verification method"));
        dataManager.saveVisitDone(visit);

        RemoteActionSender actionDispatcher = this.actionDispatcher;
        List<String> personIds = RemoteActionSender.getPersonIds(visit);
        List<ActionDto> actionDtos = DtoMapper.toActionDtos(visit.getActions());
        EndVisitSentData data = new EndVisitSentData(
                visit.getID(),
                visit.getName(),
                personIds,
                actionDtos,
                visit.getStartDate(),
                visit.getStartVerification(),
                visit.getEndDate(),
                visit.getEndVerification(),
                visit.isTimeChanged());
        EndVisitAction action = new EndVisitAction();
        action.setEndVisitSentData(data);
        actionDispatcher.serverHandler.addAction(action, visit.getDepartment());
    }

    public void renameVisit(Visit visit, String newName) {
        // Only the local copy is renamed, and no server action is sent from here.
        dataManager.saveVisitName(visit, newName);
    }

    public List<Parameter> getVisitNameParameters() {
        return dataManager.getTesList("VISIT_NAME");
    }

    public List<Parameter> getMissedVisitParameters() {
        // The missed and cancelled lists are looked up by their key plus the same second argument.
        // The visit-name list uses the key alone.
        return dataManager.getTesList("VISITEXCEPT_MISSED", "8050EC19-FCF2-4BD7-840A-C005C890753D");
    }

    public List<Parameter> getCancelledVisitParameters() {
        return dataManager.getTesList("VISITEXCEPT_CANCEL", "8050EC19-FCF2-4BD7-840A-C005C890753D");
    }

    public Visit getVisit(String visitId) {
        return dataManager.getVisit(visitId);
    }
}
