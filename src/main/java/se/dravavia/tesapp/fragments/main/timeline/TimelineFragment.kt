/*
 * A fragment that shows one colleague's timeline. It injects its dependencies from the
 * FragmentComponent. Once the view exists, it reads the colleague id from its arguments and passes
 * the id to the presenter through deliver.
 */
package se.dravavia.tesapp.fragments.main.timeline

import android.os.Bundle
import android.view.View
import se.dravavia.tesapp.navigation.FragmentComponent
import se.dravavia.tesapp.callbacks.ResponseCallback
import se.dravavia.tesapp.messages.ActionRequest

class TimelineFragment : TimelineFragment3<ResponseCallback, ActionRequest>(), ActionRequest {
    override fun injectDependencies(component: FragmentComponent?) {
        // With a null component, injection is skipped.
        component?.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the arguments bundle and its ARG_COLLEAGUE_ID entry must be present, or this line
        // throws.
        val colleagueId = arguments.getString("ARG_COLLEAGUE_ID")!!
        presenter.deliver(colleagueId)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
