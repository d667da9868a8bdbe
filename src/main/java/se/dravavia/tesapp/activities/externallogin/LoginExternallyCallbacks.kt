/*
 * Bridges LoginExternallyWebViewClient's callback interface to the activity. The progress calls
 * switch the activity's progress bar between visible and gone, and the action bar hidden in
 * onCreate is shown again. An SSL error opens a dialog whose proceed and cancel buttons both
 * receive onProceed.
 */
package se.dravavia.tesapp.activities.externallogin

import android.net.http.SslError
import android.view.View
import se.dravavia.dm80app.R
import se.dravavia.tesapp.views.dialogs2.MasterDialog

class LoginExternallyCallbacks(private val activity: LoginExternallyActivity) : LoginExternallyWebViewClient.WebViewCallbacks {
    override fun showProgress() {
        activity.progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        activity.progressBar?.visibility = View.GONE
    }

    override fun resetActionBar() {
        activity.supportActionBar?.show()
    }

    override fun confirmSslError(error: SslError, onProceed: (Boolean) -> Unit) {
        val view = MasterDialog(activity)
                .setTitle(R.string.external_login)
                .setMessage(R.string.leaving_the_app)
                .setPositiveButton(ProceedListener(onProceed))
                .setCancelButton(R.string.cancel, CancelListener(this, onProceed))
        view.show()
    }
}
