/*
 * Reports a forced logout twice. CrashReporter gets the error wrapped as a cause, and Crashlytics
 * gets the stack trace flattened into the message text.
 */
package se.dravavia.tesapp

import com.crashlytics.android.Crashlytics

object SessionExpiryReporter {
    @JvmStatic
    fun logForcedLogout(error: Throwable) {
        val excMsg = "App is throwing the user out, because of " + error.message + "\n"
        CrashReporter.logException(Exception(excMsg, error))

        // Exceptions from building or sending the Crashlytics report are swallowed, so the caller
        // is not disrupted.
        try {
            val stackTrace = error.stackTrace.joinToString("\n") { it.toString() }
            Crashlytics.logException(
                Exception("$excMsg \n $stackTrace")
            )
        } catch (e: Exception) {
            // no-op
        }
    }
}
