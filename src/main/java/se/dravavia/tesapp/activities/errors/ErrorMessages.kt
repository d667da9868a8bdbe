/*
 * Maps an error to a user-facing string by its type, checked in order.
 * MultipleUsersLoggedInException includes the other phone number, and any other type falls back to
 * the invalid-session message.
 */
package se.dravavia.tesapp.activities.errors

import android.content.Context
import se.dravavia.dm80app.R
import se.dravavia.tesapp.tesrest.MultipleUsersLoggedInException
import se.dravavia.tesapp.tesrest.NoConnectionsException

object ErrorMessages {
    @JvmStatic
    fun getErrorMessage(context: Context, error: Throwable): String {
        return when (error) {
            is MultipleUsersLoggedInException -> context.getString(R.string.another_user_logged_in, error.phoneNumber)
            is IllegalStateException -> context.getString(R.string.alert_invalid_shut_down)
            is NoConnectionsException -> context.getString(R.string.no_connections)
            else -> context.getString(R.string.ALERT_ERROR_INVALID_SESSION)
        }
    }
}
