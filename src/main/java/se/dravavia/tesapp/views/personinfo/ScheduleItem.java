/*
 * Builds one schedule row from activities, personnel activities, patient schedule DTOs, visits,
 * schedule visits or bare markers, and fills the same public fields from each: title, description,
 * start time with its formatted text, duration, travel mode and status flags. Each constructor
 * sets only what its source provides and leaves the rest at their defaults, so startTime stays at
 * the epoch and duration at zero when no time is given. compareTo sorts rows by start time and
 * puts work shift starts first among ties. The visit constructors also query the DataManager for a
 * department name and may append an inactive label to the title.
 */
package se.dravavia.tesapp.views.personinfo;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Activity;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.PersonnelActivity;
import se.dravavia.tesapp.data.models.ScheduleVisit;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.models.VisitStatusUtil;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;
import se.dravavia.tesapp.util.DateHelper;

public final class ScheduleItem implements Comparable {
    public String id;
    public final ItemType type;
    public String title;
    public String description;
    public String timeText;

    /**
     * Epoch default; kept when a constructor's source gives no start time.
     */
    public Date startTime = new Date(0);
    public int duration;
    public boolean timed;
    public boolean selectable;

    public boolean started;
    public boolean done;
    public boolean hasCoWorker = false;
    public boolean mainVisit = true;
    public boolean hasException = false;
    public boolean approved = false;
    public boolean attested = false;
    public boolean cancelled = false;
    public boolean planned = false;

    /**
     * Travel modes as int constants, mapped from their one-letter codes.
     */
    public static final class TravelMode {
        public static final int CAR = 1;
        public static final int BIKE = 2;
        public static final int WALK = 3;
        public static final int OTHER = 4;

        private static final int[] VALUES = {CAR, BIKE, WALK, OTHER};

        protected TravelMode() {
        }

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        /**
         * Maps "C", "B" and "W"; every other code gives OTHER. A null code makes the string switch
         * throw NullPointerException.
         */
        public static int fromCode(String code) {
            switch (code) {
                case "C":
                    return CAR;
                case "B":
                    return BIKE;
                case "W":
                    return WALK;
                default:
                    return TravelMode.OTHER;
            }
        }
    }

    public int travelMode;

    public String departmentName;

    public PersonInfoBinder person;

    /**
     * Different types of items that can be displayed
     */
    public enum ItemType {
        Activity,
        WorkShiftStart,
        WorkShiftStop,
        ScheduleStart,
        ScheduleStop,
        Visit
    }

    /**
     * Orders by start time; on equal times a WorkShiftStart sorts before any other type. Example:
     * a shift start and a visit both at 08:00 give -1 for the shift start; two visits at 08:00
     * give 0. A non-ScheduleItem argument throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        final ScheduleItem item = (ScheduleItem) another;

        final int i = startTime.compareTo(item.startTime);

        if (i != 0) {
            return i;
        }

        final boolean shiftStart = type == ItemType.WorkShiftStart;

        if (shiftStart == (item.type == ItemType.WorkShiftStart)) {
            return 0;
        }

        return shiftStart ? -1 : 1;
    }

    /**
     * Planned data come first. The activity's own start date replaces the planned start when it is
     * set, and a done activity's duration is recomputed from its actual start and stop dates.
     */
    public ScheduleItem(Activity activity) {
        type = ItemType.Activity;
        id = activity.getId();
        title = activity.getName();
        started = activity.isActivityStarted();
        done = activity.isActivityStopped();
        selectable = true;

        PersonnelActivity personnelActivity = activity.getPersonnelActivity();

        if (personnelActivity != null) {
            startTime = personnelActivity.getStartDateTime();
            duration = personnelActivity.getDuration();
            travelMode = TravelMode.fromCode(personnelActivity.getTravelMode());
            description = personnelActivity.getDescription();

            timed = true;
        } else {
            description = "";
            travelMode = TravelMode.OTHER;

            // Activities without planned time only count as timed once done
            timed = done;
        }

        if (activity.getStartDate() != null) {
            startTime = activity.getStartDate();
        }

        if (done) {
            duration = DateHelper.minutesBetween(activity.getStartDate(),
                    activity.getStopDate());
        }

        // Formatted last so the text matches the final start time.
        timeText = DateHelper.formatTime(startTime);
    }

    /**
     * A planned, not yet started activity; activities flagged as info are not selectable.
     */
    public ScheduleItem(PersonnelActivity activity) {
        type = ItemType.Activity;
        id = activity.getInstanceID();
        title = activity.getActivityName();
        description = activity.getDescription();
        startTime = activity.getStartDateTime();
        duration = activity.getDuration();
        timed = true;
        started = false;
        selectable = !activity.getInfo();
        done = false;
        timeText = DateHelper.formatTime(startTime);

        travelMode = TravelMode.fromCode(activity.getTravelMode());
    }

    public ScheduleItem(PatientScheduleDto scheduleDto) {
        id = scheduleDto.getId();
        type = ItemType.Visit;
        approved = scheduleDto.getApproved();
        title = scheduleDto.getName();

        // Without a performer, description stays null.
        if (scheduleDto.getPerformer() != null) {
            description = scheduleDto.getPerformer().getName();
        }

        started = scheduleDto.getStatus() == VisitStatusType.Started;
        done = scheduleDto.getStatus() == VisitStatusType.Done;
        cancelled = scheduleDto.getStatus() == VisitStatusType.Skipped ||
                scheduleDto.getStatus() == VisitStatusType.Cancelled;
        planned = scheduleDto.getStatus() == VisitStatusType.Planned;
        selectable = true;

        // Only a planned status takes the planned start and counts as timed; an actual start below
        // still overrides startTime.
        if (planned) {
            startTime = scheduleDto.getPlannedStart();
            timed = true;
        }

        travelMode = TravelMode.OTHER;

        if (scheduleDto.getActualStart() != null) {
            startTime = scheduleDto.getActualStart();
        }

        // The actual duration wins; with neither value, duration stays 0.
        if (scheduleDto.getActualDuration() != null) {
            duration = scheduleDto.getActualDuration();
        } else if (scheduleDto.getPlannedDuration() != null) {
            duration = scheduleDto.getPlannedDuration();
        }

        hasException = !TextUtils.isEmpty(scheduleDto.getExceptionId());

        timeText = DateHelper.formatTime(startTime);
    }

    /**
     * Grouped visits get a fixed title; otherwise the title is the first person's name, so a
     * non-grouped visit needs at least one person.
     */
    public ScheduleItem(Visit visit, Context context, DataManager dataManager) {
        type = ItemType.Visit;
        id = visit.getID();
        approved = visit.isApproved();
        attested = visit.isAttested();

        if (!visit.isGroupedVisit()) {
            title = visit.getPersons().get(0).getName();
            // Must follow the title assignment because it appends to the title.
            markInactive(visit.getScheduleVisit(), context);
        } else {
            title = context.getString(R.string.grouped_visit);
        }

        applyDepartment(visit.getDepartment(), dataManager);

        description = visit.getName();

        started = visit.isVisitStarted();
        done = visit.isDone();
        cancelled = visit.getStatus() == VisitStatusType.Skipped ||
                visit.getStatus() == VisitStatusType.Cancelled;
        planned = visit.getStatus() == VisitStatusType.Planned;
        selectable = true;

        ScheduleVisit scheduleVisit = visit.getScheduleVisit();

        // Without a co-worker, mainVisit keeps its default of true.
        if (scheduleVisit != null) {
            startTime = scheduleVisit.getStartDateTime();
            duration = scheduleVisit.getDuration();
            travelMode = TravelMode.fromCode(scheduleVisit.getTravelMode());
            timed = true;
            hasCoWorker = scheduleVisit.getCoWorker() != null;
            if (hasCoWorker) {
                mainVisit = scheduleVisit.getCoWorker().isMainVisit();
            }

            person = new PersonInfoBinder(scheduleVisit.getPerson());
        } else {
            travelMode = TravelMode.OTHER;

            // Visits without planned time only count as timed once done
            timed = done;
        }

        // The actual start replaces the planned one. For a done visit, the duration becomes the
        // actual minutes, and the exception flag is read only in that case.
        if (visit.getStartDate() != null) {
            startTime = visit.getStartDate();
        }

        if (done) {
            duration = DateHelper.minutesBetween(visit.getStartDate(), visit.getEndDate());
            hasException = !TextUtils.isEmpty(visit.getExceptionId());
        }

        timeText = DateHelper.formatTime(startTime);
    }

    /**
     * A planned visit built from schedule data: it is never started, planned is true, and done is
     * derived from the status by VisitStatusUtil.
     */
    public ScheduleItem(ScheduleVisit scheduleVisit, Context context, DataManager dataManager) {
        type = ItemType.Visit;
        id = scheduleVisit.getVisitID();
        title = scheduleVisit.getPerson().getName();

        markInactive(scheduleVisit, context);
        applyDepartment(scheduleVisit.getDepartmentId(), dataManager);

        description = scheduleVisit.getVisitName();
        startTime = scheduleVisit.getStartDateTime();
        duration = scheduleVisit.getDuration();
        timed = true;
        started = false;
        selectable = true;
        done = VisitStatusUtil.getDoneFromStatus(scheduleVisit.getStatus());

        cancelled = scheduleVisit.getStatus() == VisitStatusType.Skipped ||
                scheduleVisit.getStatus() == VisitStatusType.Cancelled;

        timeText = DateHelper.formatTime(startTime);

        travelMode = TravelMode.fromCode(scheduleVisit.getTravelMode());

        hasCoWorker = scheduleVisit.getCoWorker() != null;
        if (hasCoWorker) {
            mainVisit = scheduleVisit.getCoWorker().isMainVisit();
        }

        person = new PersonInfoBinder(scheduleVisit.getPerson());
        planned = true;
    }

    /**
     * Marker rows such as shift or schedule start and stop: only type and time are set, so title
     * stays null and selectable stays false.
     */
    public ScheduleItem(ItemType type, Date startTime) {
        this.type = type;
        this.startTime = startTime;
        timeText = DateHelper.formatTime(startTime);
    }

    /**
     * Adds the localized inactive label in parentheses, turning "X" into "X (label)"; a null
     * schedule visit leaves the title unchanged.
     */
    private void markInactive(ScheduleVisit scheduleVisit, Context context) {
        if (scheduleVisit != null && scheduleVisit.isInactive()) {
            title = String.format("%s (%s)", title, context.getString(R.string.person_inactive));
        }
    }

    /**
     * Sets departmentName only when the department exists, a current department is selected and
     * the two ids differ, so rows from the selected department carry no name.
     */
    private void applyDepartment(String departmentId, DataManager dataManager) {
        Department department = dataManager.getDepartment(departmentId);

        if (department == null) {
            return;
        }

        Department selectedDepartment = dataManager.getCurrentDepartment();

        if (selectedDepartment != null && !selectedDepartment.getId().equals(department.getId())) {
            departmentName = department.getName();
        }
    }
}
