/*
 * Sends a scheduled ping to the server. The action's connections are limited to those that the
 * handler matches to the uuid given at construction.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions

import io.reactivex.Observable
import se.dravavia.tesapp.tesrest.ServerHandler
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction
import se.dravavia.tesapp.tesrest.model.generaldata.SchedulePingDto
import se.dravavia.tesapp.tesrest.tes.TesService
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState

class PingScheduledAction(private val dm80Uuid: String) : BaseAction<SchedulePingDto?>() {

    public override fun createObservable(
            token: String, tesService: TesService
    ): Observable<SchedulePingDto?> {
        return tesService.scheduledPing(token)
    }

    /**
     * Gives null when no handler is given; otherwise it gives the handler's connections for this
     * uuid.
     */
    public override fun getConnections(handler: ServerHandler?): List<ConnectionState>? {
        return handler?.getConnectionsWithUuid(dm80Uuid)
    }
}
