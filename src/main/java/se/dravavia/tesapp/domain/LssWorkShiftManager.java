/*
 * Manages LSS work shifts for a person. It finds or creates the ongoing shift, stores its start
 * and sends a start-assistance action to the server. On stop, it saves the stop time and splits
 * the shift into typed sub-shifts. The sub-shifts come from the person's planned schedule, clipped
 * to the work shift's bounds and trimmed at the edges by a grace period. When nothing results, one
 * sub-shift of the default work type is used instead. Stop relies on start having been saved
 * first, because the schedule query and clipping read the work shift's start and stop.
 */
package se.dravavia.tesapp.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LssPlannedShift;
import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.actionhandler.actions.StartAssistanceAction;
import se.dravavia.tesapp.tesrest.model.actiondata.assistance.StartAssistanceSentData;

public final class LssWorkShiftManager {

    public final RemoteActionSender actionDispatcher;
    // The same sender under the name other callers use.
    public final RemoteActionSender actionSender;
    private SessionUserPrefs loginSession;
    public DataManager dataManager;

    public LssWorkShiftManager(DataManager dataManager,
                               SessionUserPrefs loginSession,
                               RemoteActionSender actionDispatcher) {
        this.dataManager = dataManager;
        this.loginSession = loginSession;
        this.actionDispatcher = actionDispatcher;
        this.actionSender = actionDispatcher;
    }

    /**
     * An ongoing shift for the person is reused; otherwise a new one is created in the session's
     * department.
     */
    public LssWorkShift getOrCreateWorkShift(String personnelId) {
        LssWorkShift workShift = dataManager.getOngoingLssWorkShift(personnelId);

        if(workShift==null) {
            workShift = dataManager.createNewLssWorkShift(personnelId, loginSession.getDepartmentGuid());
        }

        return workShift;
    }

    public void startWorkShift(LssWorkShift workShift, Date date, VerificationMethod verificationMethod) {
        // The start is saved before the action is built, because the action reads the start time,
        // its verification and the time-changed flag back from the work shift.
        dataManager.saveLssWorkShiftStart(workShift, date, verificationMethod);
        StartAssistanceAction action = new StartAssistanceAction();
        action.setStartAssistancSentData(new StartAssistanceSentData(workShift.getPerson().getID(),
                workShift.getStart(), workShift.getStartVerification(), workShift.isTimeChanged()));
        actionDispatcher.serverHandler.addAction(action, actionDispatcher.session.getDepartmentGuid());
    }

    public void stopWorkShift(LssWorkShift workShift, Date time, VerificationMethod verificationMethod) {

        // A stop equal to the start is accepted; only an earlier stop throws, before anything is
        // saved.
        if(time.compareTo(workShift.getStart()) < 0)
            throw new IllegalArgumentException("Cannot stop shift before start");

        dataManager.saveLssWorkShiftStop(workShift, time, verificationMethod);

        // If we have any shifts planned for this workShift - plan them
        if (workShift.getPerson().getLssSchedule().size() > 0) {
            // Matches planned shifts that start inside the work shift, end inside it, or span it
            // entirely, sorted by start. For a work shift from 08:00 to 16:00, a plan from 07:00
            // to 09:00 matches because it ends inside, and one from 06:00 to 18:00 matches because
            // it spans.
            List<LssPlannedShift> schedule = workShift.getPerson().getLssSchedule()
                    .where().between("From", workShift.getStart(), workShift.getStop())
                    .or().between("To", workShift.getStart(), workShift.getStop()).or()
                    .beginGroup().lessThan("From", workShift.getStart()).greaterThan("To", workShift.getStop())
                    .endGroup().sort("From").findAll();

            List<LssShift> plannedShiftList = planShifts(workShift, schedule);
            // Edge trimming needs at least two sub-shifts, so a single planned sub-shift is never
            // dropped here.
            if (plannedShiftList.size() >= 2) {
                // The grace period comes from the session in minutes and is converted to
                // milliseconds in an int; for example, 5 minutes becomes 300000.
                int gracePeriod = loginSession.getLssGracePeriod() * 60 * 1000; // minutes * seconds * milliseconds
                Parameter defaultWorkType = getDefaultWorkType();

                if (defaultWorkType != null) {
                    LssShift firstShift = plannedShiftList.get(0);
                    LssShift lastShift = plannedShiftList.get(plannedShiftList.size() - 1);
                    // A first sub-shift is dropped only if it is not of the default type and lasts
                    // no longer than the grace period. For example, a break planned from 07:58 to
                    // 08:03 on an 08:00 shift is clipped to 3 minutes, and with 5 minutes of grace
                    // it is removed.
                    if (!firstShift.getTypeId().equals(defaultWorkType.getId()) && firstShift.getTo().getTime() - firstShift.getFrom().getTime() <= gracePeriod) {
                        plannedShiftList.remove(firstShift);
                    }
                    // With two or more entries the first and last are different objects, and
                    // remove matches by equality.
                    if (!lastShift.getTypeId().equals(defaultWorkType.getId()) && lastShift.getTo().getTime() - lastShift.getFrom().getTime() <= gracePeriod) {
                        plannedShiftList.remove(lastShift);
                    }
                }
            }
            // Added even when trimming left the list empty; the fallback below then supplies a
            // sub-shift.
            dataManager.addLssShift(workShift, plannedShiftList);
        }

        // If we do not have any shifts planned for this work shift, use work shift start/stop as a shift
        if (workShift.getShifts().size() == 0) {
            Parameter defaultWorkType = getDefaultWorkType();
            if (defaultWorkType != null) {
                // The default type's text is read through a second lookup by its id.
                LssShift newShift = new LssShift(workShift.getStart(), workShift.getStop(), defaultWorkType.getId(), getWorkType(defaultWorkType.getId()).getText());
                dataManager.addLssShift(workShift, newShift);
            }
        }
    }

    /**
     * Each planned entry with a known work type is copied and clipped to the work shift's start
     * and stop. Entries with an unknown type are skipped, as are those that end up zero or
     * negative in length. A plan from 07:00 to 09:00 on an 08:00 to 16:00 shift becomes 08:00 to
     * 09:00.
     */
    private List<LssShift> planShifts(LssWorkShift workShift, List<LssPlannedShift> plannedShiftList) {
        List<LssShift> shifts = new ArrayList<>(plannedShiftList.size());
        for (LssPlannedShift plannedShift : plannedShiftList) {
            Parameter type = getWorkType(plannedShift.getType());
            if (type == null) {
                continue;
            }
            LssShift shift = new LssShift(plannedShift.getFrom(), plannedShift.getTo(), type.getId(), type.getText());
            Date startDate = shift.getFrom();
            Date endDate = shift.getTo();
            Date workShiftStartDate = workShift.getStart();
            if (startDate.compareTo(workShiftStartDate) < 0) {
                shift.setFrom(workShiftStartDate);
            }
            Date workShiftStopDate = workShift.getStop();
            if (endDate.compareTo(workShiftStopDate) > 0) {
                shift.setTo(workShiftStopDate);
            }
            if (shift.getTo().getTime() - shift.getFrom().getTime() > 0) {
                shifts.add(shift);
            }
        }
        return shifts;
    }

    public List<Parameter> getWorkTypes() {
        return dataManager.getTesList("WORKTYPELIST");
    }

    private Parameter getWorkType(String workTypeId) {
        return dataManager.getParameter("WORKTYPELIST", workTypeId);
    }

    /**
     * The default work type is the first one whose value is "1.0"; when none matches, null turns
     * off both edge trimming and the fallback sub-shift.
     */
    private Parameter getDefaultWorkType() {
        for (Parameter parameter : getWorkTypes()) {
            if ("1.0".equals(parameter.getValue())) {
                return parameter;
            }
        }

        return null;
    }

    /**
     * The time from start to stop as hours and minutes, for example "7:05". A shift without a
     * start or stop gives "0:00".
     */
    public static String getDurationText(LssWorkShift workShift) {
        long minutes = 0;
        if (workShift.getStart() != null && workShift.getStop() != null) {
            // Partial minutes are cut off, so 90 minutes and 59 seconds counts as 90 minutes and
            // shows as "1:30".
            minutes = (workShift.getStop().getTime() - workShift.getStart().getTime()) / 60000;
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
    }

    public static List<LssShift> getShifts(LssWorkShift workShift) {
        // Sorted ascending by the from field.
        return workShift.getShifts().where().sort("from").findAll();
    }
}
