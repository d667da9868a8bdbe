/*
 * Lists four session event kinds: registering, login, logout and network connectivity change.
 */
package se.dravavia.tesapp.connection

enum class SessionEvent {
    REGISTERING,
    LOGIN,
    LOGOUT,
    NETWORK_CONNECTIVITY_CHANGE
}
