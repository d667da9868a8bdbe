package se.dravavia.tesapp.messages;

import android.app.ProgressDialog;

import java.util.List;

import se.dravavia.tesapp.data.models.AlarmState;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

/**
 * A CameraView, so it also carries the camera and LoadableView states besides the schedule ones.
 */
public interface ScheduleView extends CameraView {
    void showScheduleIndex(int index);

    void showScheduleRange(String range, String date);

    void showScheduleItems(List<ServiceGroup> scheduleItems);

    void showAlarmState(AlarmState alarmState);

    void setScheduleEnabled(boolean enabled);

    void showScheduleTitle(String key);

    /**
     * Schedules arrive as PatientScheduleDto from the tesrest model, not as data models.
     */
    void showPatientSchedule(List<PatientScheduleDto> list);

    void setScheduleVisible(boolean visible);

    void clearSchedule();

    void showColleagues(List<ColleagueInfo> colleagueInfo);

    /**
     * Takes a boolean to show or hide loading, while showScheduleLoading below takes none.
     */
    void setScheduleLoading(boolean show);

    void hideSchedule();

    void showScheduleError(String message);

    void setScheduleChecked(boolean checked);

    void showScheduleEmpty();

    void showScheduleMessage(String message);

    void refreshSchedule();

    void showScheduleNote(String note);

    void showScheduleLoading();

    void showScheduleName(String name);

    void showScheduleContent();

    void showScheduleSaved();

    void showScheduleDone();

    void showScheduleLocked();

    /**
     * Returns an android.app.ProgressDialog, which ties this interface to the Android framework.
     * Hiding it goes through hideScheduleProgress.
     */
    ProgressDialog createProgressDialog();

    void hideScheduleProgress();

    void showScheduleReady();

    void showScheduleCancelled();

    void showScheduleRetry();

    void showScheduleReset();

    void showScheduleShare();

    void showScheduleExport();

    void showScheduleImport();

    void showScheduleDismiss();

    void showScheduleWarning();

    void showScheduleSummary();
}
