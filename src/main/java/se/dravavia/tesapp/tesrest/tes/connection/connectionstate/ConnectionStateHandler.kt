/*
 * Picks the connection state that follows a given state, with the argument types selecting which
 * nextState overload runs. Logged-out and logged-in states come in a direct variant for the
 * DEFAULT transport, and in a waiting and with-transport pair for any other transport. The
 * configuration's transport decides which family a freshly built state joins. A dead state keeps
 * the configuration it failed with, and its own overload leads back to a logged-out state. The
 * object holds no fields, so callers keep the returned state and pass it into the next call.
 */
package se.dravavia.tesapp.tesrest.tes.connection.connectionstate

import javax.net.ssl.SSLSocketFactory

import se.dravavia.tesapp.tesrest.tes.connection.Connection
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.notransport.LoggedInConnectionState
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.notransport.LoggedOutConnectionState
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedInWaitingForTransportConnectionState
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedInWithTransportConnectionState
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedOutWaitingForTransportConnectionState
import se.dravavia.tesapp.tesrest.tes.connection.connectionstate.transport.LoggedOutWithTransportConnectionState

/**
 * Computes the next connection state; any failure while building it yields a dead state.
 */
object ConnectionStateHandler {
    /**
     * Logs in from a plain logged-out state by building the new state from the old one plus the
     * session data. The transport is not checked here.
     */
    fun nextState(loggedOutConnectionState: LoggedOutConnectionState, token: String,
                  personnelId: String, dm80Only: Boolean, dm80Uuid: String?): ConnectionState{
        return try {
            LoggedInConnectionState(loggedOutConnectionState, token, personnelId, dm80Only, dm80Uuid)
        } catch (e: Exception){
            DeadConnectionState(loggedOutConnectionState.configuration)
        }
    }

    /**
     * Logs in straight from a configuration. A DEFAULT transport yields a ready logged-in state;
     * any other transport yields a logged-in state still waiting for transport, which only the
     * overload that takes an SSLSocketFactory moves on.
     */
    fun nextState(connectionConfiguration: ConnectionConfiguration,
                  token: String,
                  personnelId: String,
                  dm80Only: Boolean,
                  dm80Uuid: String?): ConnectionState {
        return try {
            if (connectionConfiguration.transport == Connection.Transport.DEFAULT) {
                LoggedInConnectionState(
                    connectionConfiguration,
                    token,
                    personnelId,
                    dm80Only,
                    dm80Uuid
                )
            } else {
                LoggedInWaitingForTransportConnectionState(
                    connectionConfiguration,
                    token,
                    personnelId,
                    dm80Only,
                    dm80Uuid
                )
            }
        } catch (e: Exception) {
            DeadConnectionState(connectionConfiguration)
        }
    }

    /**
     * Entry point without login, using the same transport split as the configuration-based login
     * overload.
     */
    fun nextState(configuration: ConnectionConfiguration): ConnectionState {
        return try {
            if (configuration.transport == Connection.Transport.DEFAULT)
                LoggedOutConnectionState(configuration)
            else
                LoggedOutWaitingForTransportConnectionState(configuration)
        } catch (e: Exception){
            DeadConnectionState(configuration)
        }
    }

    /**
     * Logout from a plain logged-in state; the logged-out state is built from the logged-in one.
     */
    fun nextState(loggedInConnectionState: LoggedInConnectionState): ConnectionState{
        return try {
            LoggedOutConnectionState(loggedInConnectionState)
        } catch (e: Exception){
            DeadConnectionState(loggedInConnectionState.configuration)
        }
    }

    /**
     * Recovery path that rebuilds a logged-out state from the dead state's configuration,
     * splitting on transport as on entry. If that throws again, the very same dead instance comes
     * back, so repeated calls on a failing configuration keep returning one object.
     */
    fun nextState(deadConnectionState: DeadConnectionState): ConnectionState{
        return try {
            if (deadConnectionState.configuration.transport == Connection.Transport.DEFAULT)
                LoggedOutConnectionState(deadConnectionState.configuration)
            else
                LoggedOutWaitingForTransportConnectionState(deadConnectionState.configuration)
        } catch (e: Exception) {
            deadConnectionState
        }
    }

    /**
     * Transport lost while logged in: falls back to waiting for transport and records the reported
     * remote state. It shares its first parameter type with the one-argument overload at the end,
     * which logs out instead, so the extra remote-state argument decides which transition happens.
     */
    fun nextState(
        loggedInWithTransportConnectionState: LoggedInWithTransportConnectionState,
        connectionToRemoteState: Connection.ConnectionToRemoteState
    ): ConnectionState {
        return try {
            LoggedInWaitingForTransportConnectionState(loggedInWithTransportConnectionState, connectionToRemoteState)
        } catch (e: Exception) {
            DeadConnectionState(loggedInWithTransportConnectionState.configuration)
        }
    }

    /**
     * Login on a logged-out state whose transport is already up goes straight to logged-in with
     * transport.
     */
    fun nextState(
        loggedOutWithTransportConnectionState: LoggedOutWithTransportConnectionState,
        token: String,
        personnelId: String,
        dm80Only: Boolean,
        dm80Uuid: String?
    ): ConnectionState {
        return try {
            LoggedInWithTransportConnectionState(
                loggedOutWithTransportConnectionState,
                token,
                personnelId,
                dm80Only,
                dm80Uuid
            )
        } catch (e: Exception) {
            DeadConnectionState(loggedOutWithTransportConnectionState.configuration)
        }
    }

    /**
     * Transport ready while logged in: the socket factory and remote state are handed to the new
     * with-transport state.
     */
    fun nextState(
        loggedInWaitingForTransportConnectionState: LoggedInWaitingForTransportConnectionState,
        sslSocketFactory: SSLSocketFactory,
        connectionToRemoteState: Connection.ConnectionToRemoteState
    ): ConnectionState{
        return try {
            LoggedInWithTransportConnectionState(loggedInWaitingForTransportConnectionState, sslSocketFactory, connectionToRemoteState)
        } catch (e: Exception) {
            DeadConnectionState(loggedInWaitingForTransportConnectionState.configuration)
        }
    }

    /**
     * Transport lost while logged out: returns to waiting for transport with the reported remote
     * state.
     */
    fun nextState(
        loggedOutWithTransportConnectionState: LoggedOutWithTransportConnectionState,
        connectionToRemoteState: Connection.ConnectionToRemoteState
    ): ConnectionState {
        return try {
            LoggedOutWaitingForTransportConnectionState(loggedOutWithTransportConnectionState, connectionToRemoteState)
        } catch (e: Exception){
            DeadConnectionState(loggedOutWithTransportConnectionState.configuration)
        }
    }

    /**
     * Transport ready while logged out. For example, a non-DEFAULT configuration starts as
     * logged-out waiting, comes here with a socket factory to become logged-out with transport,
     * then on login becomes logged-in with transport.
     */
    fun nextState(
        loggedOutWaiting: LoggedOutWaitingForTransportConnectionState,
        sslSocketFactory: SSLSocketFactory,
        connectionToRemoteState: Connection.ConnectionToRemoteState
    ): ConnectionState {
        return try {
            LoggedOutWithTransportConnectionState(loggedOutWaiting, sslSocketFactory, connectionToRemoteState)
        } catch (e: Exception){
            DeadConnectionState(loggedOutWaiting.configuration)
        }
    }

    /**
     * Logout that keeps the transport: moves from logged-in with transport to logged-out with
     * transport.
     */
    fun nextState(
        loggedInWithTransportConnectionState: LoggedInWithTransportConnectionState
    ): ConnectionState {
        return try {
            LoggedOutWithTransportConnectionState(loggedInWithTransportConnectionState)
        } catch (e: Exception){
            DeadConnectionState(loggedInWithTransportConnectionState.configuration)
        }
    }
}
