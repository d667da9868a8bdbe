/*
 * The contract for processing server alarm lists and scheduling a timed revoke for a single alarm.
 */
package se.dravavia.tesapp.managers.alarm;

import java.util.List;

import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;

public interface AlarmHandler {

    void handleAlarms(List<? extends AlarmDto> alarms, String devicePhoneNumber);

    void scheduleRevoke(Alarm alarm);

}
