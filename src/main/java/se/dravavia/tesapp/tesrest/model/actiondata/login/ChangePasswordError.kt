/*
 * Holds a password-change result and message, readable from outside but set only inside the class.
 */
package se.dravavia.tesapp.tesrest.model.actiondata.login

class ChangePasswordError {

    var result: String? = null
        private set
    var errorMessage: String? = null
        private set

    /**
     * Known values for result.
     */
    companion object {
        const val NEW_PASSWORD_INVALID = "NEW_PASSWORD_INVALID"
        const val OLD_PASSWORD_WRONG = "OLD_PASSWORD_WRONG"

    }

}
