/*
 * Sends a pushed ping to the server. Its connections are only those that the handler matches to
 * the uuid given at construction. createObservable needs a non-null token and service.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions

import io.reactivex.Observable
import se.dravavia.tesapp.tesrest.ServerHandler
import se.dravavia.tesapp.tesrest.actionhandler.BaseAction
import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData
import se.dravavia.tesapp.tesrest.tes.TesService
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.ConnectionState

class PingPushedAction(private val dm80uuid: String) : BaseAction<CheckConnectionReceivedData?>() {

    public override fun createObservable(token: String, tesService: TesService): Observable<CheckConnectionReceivedData?> {
        return tesService.pushedPing(token)
    }

    /**
     * Gives null when no handler is given.
     */
    public override fun getConnections(handler: ServerHandler?): List<ConnectionState>? {
        return handler?.getConnectionsWithUuid(dm80uuid)
    }
}
