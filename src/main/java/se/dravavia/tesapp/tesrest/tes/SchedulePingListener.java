package se.dravavia.tesapp.tesrest.tes;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;

/**
 * Receives the alarms that a scheduled ping returned, with the uuid of the answering server.
 */
public interface SchedulePingListener {

    void gotResponse(List<AlarmDto> alarms, String dm80uuid);
}
