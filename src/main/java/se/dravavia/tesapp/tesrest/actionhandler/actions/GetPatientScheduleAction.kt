/*
 * Builds the request for a patient's schedule between two dates. Both dates become zone-offset
 * strings at construction, so later changes to the passed Date objects do not alter the request.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions

import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto
import se.dravavia.tesapp.tesrest.tes.TesService

class GetPatientScheduleAction(personId: String, from: Date, to: Date) : BaseAction<List<@JvmSuppressWildcards PatientScheduleDto>>() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    private var mPersonId: String = personId
    private var mFrom: String = dateFormat.format(from)
    private var mTo: String = dateFormat.format(to)

    /**
     * Passes the person id, the range and the department to the service. A null service gives a
     * null observable.
     */
    public override fun createObservable(token: String?, service: TesService?): Observable<List<PatientScheduleDto>>? {
        return service?.getPatientSchedule(token, departmentGuid, mPersonId, mFrom, mTo)
    }

}
