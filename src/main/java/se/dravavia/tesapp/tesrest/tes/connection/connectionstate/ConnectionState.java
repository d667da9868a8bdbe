package se.dravavia.tesapp.tesrest.tes.connection.connectionstate;

import timber.log.Timber;

import se.dravavia.tesapp.tesrest.tes.connection.Connection;

/**
 * Baseclass for the different connection states
 */
public abstract class ConnectionState {

    /**
     * The only mutable part of a state; all subclasses share it through the final getter and
     * setter.
     */
    private Connection.ConnectionToRemoteState connectionToRemoteState;

    public ConnectionState(Connection.ConnectionToRemoteState connectionToRemoteState) {
        this.connectionToRemoteState = connectionToRemoteState;
    }

    /**
     * Getter for the internal state variabel
     *
     * @return the current connection to remote state
     */
    public final Connection.ConnectionToRemoteState getConnectionToRemoteState() {
        return this.connectionToRemoteState;
    }

    /**
     * Setter internal state variable allowing subclasses to share code.
     *
     * @param connectionToRemoteState setting current ctr state
     */
    public final void setConnectionToRemoteState(Connection.ConnectionToRemoteState connectionToRemoteState) {
        Timber.d("Setting connection to remote (%s) to %s", this, connectionToRemoteState);
        this.connectionToRemoteState = connectionToRemoteState;
    }

    /**
     * Abstract getting configuration
     *
     * @return the connection configuration
     */
    public abstract ConnectionConfiguration getConfiguration();

    /**
     * @return if the connection is a dm80 only connection
     */
    public boolean isDm80Only() {
        return false;
    }
}
