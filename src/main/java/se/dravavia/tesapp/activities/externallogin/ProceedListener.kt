package se.dravavia.tesapp.activities.externallogin

import android.view.View

/**
 * The "yes" button of the SSL warning: the user goes on to the page.
 */
class ProceedListener(private val onProceed: (Boolean) -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        onProceed(true)
    }
}
