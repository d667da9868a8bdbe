/*
 * Failure state that keeps only its configuration and always reports the remote side as
 * UNCONNECTED.
 */
package se.dravavia.tesapp.tesrest.tes.connection.connectionstate

import se.dravavia.tesapp.tesrest.tes.connection.Connection

class DeadConnectionState(
    private val config: ConnectionConfiguration
) : ConnectionState(Connection.ConnectionToRemoteState.UNCONNECTED) {
    override fun getConfiguration(): ConnectionConfiguration = config
}
