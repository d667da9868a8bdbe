/*
 * Bundles a unit's health info from a connection check with its alarm list; both are required and
 * non-null.
 */
package se.dravavia.tesapp.tesrest.model.generaldata

import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData

class SchedulePingDto(
    /**
     * Health info about the unit
     */
    val healthyInfo: CheckConnectionReceivedData,
    /**
     * Alarms
     */
    val alarmsList: List<AlarmDto>
)
