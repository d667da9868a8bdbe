/*
 * A list presenter for ActionRequest items that also accepts raw response strings.
 */
package se.dravavia.tesapp.callbacks

import se.dravavia.tesapp.messages.ActionRequest

interface ResponseCallback : ListPresenter<ActionRequest> {
    fun deliver(response: String)
}
