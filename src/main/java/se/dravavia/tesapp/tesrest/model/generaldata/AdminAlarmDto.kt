package se.dravavia.tesapp.tesrest.model.generaldata

/**
 * Alarm for administrators; adds the name of the owning department.
 */
class AdminAlarmDto : AlarmDto() {
    /**
     * Name of the department
     */
    var departmentName: String? = null
}
