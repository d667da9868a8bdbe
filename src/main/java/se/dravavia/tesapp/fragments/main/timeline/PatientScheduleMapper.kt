/*
 * An RxJava Function, used as a map step, that turns patient schedule DTOs into ScheduleItems and
 * returns them as a new list in ScheduleItem's natural order.
 */
package se.dravavia.tesapp.fragments.main.timeline

import io.reactivex.functions.Function
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto
import se.dravavia.tesapp.views.personinfo.ScheduleItem

class PatientScheduleMapper : Function<List<PatientScheduleDto>, List<ScheduleItem>> {
    @Throws(Exception::class)
    override fun apply(patientScheduleDtoList: List<PatientScheduleDto>): List<ScheduleItem> {
        val list = patientScheduleDtoList.map { ScheduleItem(it) }
        return list.sorted()
    }
}
