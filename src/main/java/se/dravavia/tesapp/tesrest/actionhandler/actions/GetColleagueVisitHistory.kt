/*
 * Builds the request for a colleague's visit history between two dates, which are formatted once
 * at construction in the device's default time zone. createObservable hands them to the service
 * with the token, the department and the colleague id, and yields null when no service is given.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions

import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData
import se.dravavia.tesapp.tesrest.tes.TesService

open class GetColleagueVisitHistory(id: String, from: Date, to: Date) : BaseAction<List<@JvmSuppressWildcards VisitReceivedData>>() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    private val mColleagueId: String = id
    private val mFrom: String = dateFormat.format(from)
    private val mTo: String = dateFormat.format(to)

    public override fun createObservable(token: String?, service: TesService?): Observable<List<VisitReceivedData>>? {
        return service?.getColleagueVisitHistory(token, departmentGuid, mColleagueId, mFrom, mTo)
    }
}
