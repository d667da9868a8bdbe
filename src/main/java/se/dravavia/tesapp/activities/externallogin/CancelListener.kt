package se.dravavia.tesapp.activities.externallogin

import se.dravavia.tesapp.views.dialogs2.MasterDialog

/**
 * Cancel of the SSL warning: the page is not loaded, so the progress is hidden and the caller is
 * told not to go on.
 */
class CancelListener(private val callbacks: LoginExternallyCallbacks,
                     private val onProceed: (Boolean) -> Unit) : MasterDialog.DialogCancelListener {

    override fun onDialogCancel() {
        callbacks.hideProgress()
        onProceed(false)
    }
}
