/*
 * Screen that checks three password fields, sends a change request through the login service and,
 * on success, stores the new password and then ends the session or closes. On failure the HTTP
 * error body is parsed as ChangePasswordError JSON to pick the message and decide which fields to
 * clear. The subscription is kept in disposable and disposed in onPause. Back press runs the same
 * logout-or-finish path as success.
 */
package se.dravavia.tesapp.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import se.dravavia.dm80app.R
import se.dravavia.tesapp.TESApp
import se.dravavia.tesapp.activities.base.BaseActivity
import se.dravavia.tesapp.activities.errors.LogoutAssistant
import se.dravavia.tesapp.tesrest.model.actiondata.login.ChangePasswordError

class ChangePasswordActivity : BaseActivity() {
    override fun toString() = "Change Password Activity"

    private var disposable: Disposable? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_password)

        val btnChangePass: View = findViewById<View>(R.id.btn_change_pass)!!
        val oldPassAEt: EditText = findViewById<EditText>(R.id.et_old_pass)!!
        val newPassAEt: EditText = findViewById<EditText>(R.id.et_new_pass)!!
        val confirmPassAEt: EditText = findViewById<EditText>(R.id.et_conf_pass)!!
        val errorEmpty = getText(R.string.password_empty)
        val errorMatch = getText(R.string.password_match)

        btnChangePass.setOnClickListener {
            val oldPass = oldPassAEt.text?.toString()
            val newPass = newPassAEt.text?.toString()
            val confirmPass = confirmPassAEt.text?.toString()

            // Checks run in order and only the first failing field gets an error. If all fields
            // are empty, only the old password is flagged.
            when {
                oldPass.isNullOrEmpty() -> oldPassAEt.error = errorEmpty
                newPass.isNullOrEmpty() -> newPassAEt.error = errorEmpty
                confirmPass.isNullOrEmpty() -> confirmPassAEt.error = errorEmpty
                // Reached only when all three fields are non-empty, so the mismatch error is not
                // shown for blank input.
                newPass != confirmPass -> confirmPassAEt.error = errorMatch
                else -> {
                    val gson = Gson()
                    val staticComponent = TESApp.getComponent()
                    val loginService = staticComponent.getLoginService()

                    // Results are delivered on the main thread so the callbacks can touch views
                    // and show messages.
                    disposable = loginService.changePassword(oldPass, newPass)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // The new password is stored through loginManager before
                                // invokeLogoutOrFinish may end the session.
                                loginManager.setPasswordMd5 (newPass)

                                showInfo(R.string.change_password_success)

                                invokeLogoutOrFinish()
                            }, {
                                // Non-HTTP failures leave body null, and Gson returns null for a
                                // null string, which leads to the generic failure message.
                                val error = it as? HttpException
                                val body = error?.response()?.errorBody()?.string()

                                val errorResponse: ChangePasswordError? = gson.fromJson(
                                    body,
                                    ChangePasswordError::class.java)

                                if (errorResponse?.errorMessage == null) {
                                    showError(R.string.change_password_failed)
                                } else {
                                    showInfo(errorResponse.errorMessage)
                                }

                                // The constant is on the left, so a null errorResponse just skips
                                // the clearing.
                                if ("NEW_PASSWORD_INVALID" == errorResponse?.result) {
                                    newPassAEt.setText("")
                                    confirmPassAEt.setText("")
                                }

                                if ("OLD_PASSWORD_WRONG" == errorResponse?.result) {
                                    oldPassAEt.setText("")
                                }
                            }
                        )
                }
            }
        }
    }

    override fun onBackPressed() {
        invokeLogoutOrFinish()
    }

    /**
     * With an active session it logs out through the service and LogoutAssistant before finishing.
     * Without a session it only finishes.
     */
    private fun invokeLogoutOrFinish() {
        val staticComponent = TESApp.getComponent()
        if (staticComponent.getLoginState().hasSession()) {
            staticComponent.getLoginService().logout()
            LogoutAssistant.logout(this)
            finish()
        } else {
            finish()
        }
    }

    /**
     * Disposing here drops pending callbacks, so a response arriving after pause shows no message
     * and clears no fields.
     */
    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }
}
