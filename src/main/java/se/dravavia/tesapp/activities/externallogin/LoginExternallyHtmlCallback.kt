package se.dravavia.tesapp.activities.externallogin

/**
 * Gets the JSON that HtmlJavascriptInterface cut out of the login result page (on the WebView's
 * JavaScript thread) and ends the activity on the UI thread: with the login data, or, when the
 * page held none, with "user not found". JSON that cannot be read ends it as a failed connection.
 */
class LoginExternallyHtmlCallback(private val activity: LoginExternallyActivity) : (String) -> Unit {

    override fun invoke(json: String) {
        activity.runOnUiThread {
            if (json.isEmpty()) {
                LoginExternallyActivity.finishUserNotFound(activity)
            } else {
                try {
                    LoginExternallyActivity.finishWithLoginData(activity, json)
                } catch (e: Exception) {
                    LoginExternallyActivity.finishConnectionFailed(activity)
                }
            }
        }
    }
}
