/*
 * Shows a web login page and hands its outcome back to the calling activity as a result code with
 * extras. onCreate clears the WebView's cache, history, form data and cookies, then POSTs the
 * username, a fixed device id and the phone number to the prelogin address.
 * LoginExternallyWebViewClient reports page loads to LoginExternallyCallbacks, which drives this
 * activity's progress bar and action bar. When a matching page finishes, its HTML is passed to the
 * "HtmlViewer" JavaScript interface, whose callback is built from this activity. The companion's
 * finish helpers turn an outcome into a result and close the activity.
 */
package se.dravavia.tesapp.activities.externallogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.google.gson.Gson
import android.view.View
import android.webkit.WebView
import se.dravavia.dm80app.R
import se.dravavia.tesapp.TESApp
import se.dravavia.tesapp.activities.base.BaseActivity
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData
import java.io.Serializable
import java.net.URLEncoder

class LoginExternallyActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context, username: String): Intent {
            val intent = Intent(context, LoginExternallyActivity::class.java)
            intent.putExtra("ARG_USERNAME", username)
            return intent
        }

        @JvmStatic
        fun finishWithLoginData(activity: LoginExternallyActivity, json: String) {
            val resultIntent = Intent()
            // Gson maps the JSON text onto LoginReceivedData, and the result is stored as a
            // Serializable extra under "ARG_LOGIN_DATA" with RESULT_OK.
            val loginData = Gson().fromJson(json, LoginReceivedData::class.java)
            resultIntent.putExtra("ARG_LOGIN_DATA", loginData as Serializable?)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }

        @JvmStatic
        fun finishUserNotFound(activity: LoginExternallyActivity) {
            val resultIntent = Intent()
            resultIntent.putExtra("ARG_STATUS_MSG", activity.getString(R.string.user_not_found))
            // 101 and 102 are custom result codes, distinct from RESULT_OK (-1) and
            // RESULT_CANCELED (0), so the caller can tell "user not found" from "connection
            // failed" and show the attached "ARG_STATUS_MSG" text.
            activity.setResult(101, resultIntent)
            activity.finish()
        }

        @JvmStatic
        fun finishConnectionFailed(activity: LoginExternallyActivity) {
            val resultIntent = Intent()
            resultIntent.putExtra("ARG_STATUS_MSG", activity.getString(R.string.lock_action_status_code_connection_failed))
            activity.setResult(102, resultIntent)
            activity.finish()
        }
    }

    /**
     * The lookup is lazy, so it must not run before setContentView; earlier, findViewById returns
     * null and the !! throws.
     */
    private val webView: WebView by lazy { findViewById<WebView>(R.id.webView)!! }

    /**
     * This is looked up again on each access and is nullable, so the callbacks reach it through ?.
     * calls.
     */
    val progressBar: View? get() = findViewById(R.id.progressBar)

    /**
     * The client is created once, so the targetUrl set in onCreate lands on the same instance that
     * the WebView uses and that holds the callbacks.
     */
    private val webViewClient: LoginExternallyWebViewClient by lazy { LoginExternallyWebViewClient().apply { listener = LoginExternallyCallbacks(this@LoginExternallyActivity) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_externally)
        supportActionBar?.hide()

        // JavaScript is needed for the client's javascript: URL to run and call the HtmlViewer
        // interface.
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = false
        webView.webViewClient = webViewClient

        val appSettings = TESApp.getComponent().applicationSettings
        val address = "https://${appSettings.fullPrimaryAddress}prelogin"
        // The client gets the same address that is posted to.
        webViewClient.targetUrl = address
        // Each value is URL-encoded as UTF-8 for the form body; for example, a username "a b" is
        // sent as "UserName=a+b".
        val formData =
                "UserName=${URLEncoder.encode(intent.getStringExtra("ARG_USERNAME").toString(), "UTF-8")}" +
                        "&DeviceId=ANDROID" +
                        "&PhoneNumber=${URLEncoder.encode(appSettings.phoneNumber.toString(), "UTF-8")}"

        // Clear cached data and cookies before loading the login page
        webView.clearCache(true)
        webView.clearHistory()
        webView.clearFormData()

        // On API 22 and up, cookies are cleared through removeAllCookies and flush. Older devices
        // go through CookieSyncManager and sync after removal, so the cleared state is written
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(this)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }

        // Kotlin's toByteArray encodes with UTF-8, which matches the encoding used for the form
        // values.
        webView.postUrl(address, formData.toByteArray())
        // This name must match "HtmlViewer.getHtml" in the client's javascript: URL.
        webView.addJavascriptInterface(HtmlJavascriptInterface(LoginExternallyHtmlCallback(this)), "HtmlViewer")
    }

    override fun toString() = "Login Externally"
}
