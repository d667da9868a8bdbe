/*
 * Builds the request for a colleague's personnel schedule between two dates. The dates are
 * formatted once at construction, and createObservable passes them to the service together with
 * the token, the department and the colleague id.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions

import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction
import se.dravavia.tesapp.tesrest.model.actiondata.personnelschedule.PersonnelSchedule
import se.dravavia.tesapp.tesrest.tes.TesService

class GetColleagueScheduleAction(colleagueId: String, from: Date, to: Date) : BaseAction<PersonnelSchedule>() {

    /**
     * Z writes a numeric zone offset such as +0100, and Locale.US keeps the digits ASCII.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    private var mColleagueId: String = colleagueId
    private var mFrom: String = dateFormat.format(from)
    private var mTo: String = dateFormat.format(to)

    public override fun createObservable(token: String?, service: TesService?): Observable<PersonnelSchedule>? {
        return service?.getColleagueSchedule(token, departmentGuid, mColleagueId, mFrom, mTo)
    }
}
