package se.dravavia.tesapp.tesrest.model.generaldata

import java.util.Date

import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType

/**
 * Every field is a val with a default, so ordinary Kotlin code cannot set it.
 */
class PatientScheduleDto {
    //Schedule id
    val id: String? = null
    //Visit name
    val name: String? = null
    //Planned start
    val plannedStart: Date? = null
    //Planned visit duration
    val plannedDuration: Int? = null
    //Actual start time
    val actualStart: Date? = null
    //actual duration of the visit
    val actualDuration: Int? = null
    //Planned performer
    val performer: PlannedPerformerDto? = null
    //Visit status
    val status: VisitStatusType?  = null
    val exceptionId: String? = null
    val exceptionComment: String? = null
    /**
     * Defaults to false, not null, unlike the other fields.
     */
    val approved: Boolean = false
}
