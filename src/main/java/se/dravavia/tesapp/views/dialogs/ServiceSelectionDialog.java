/*
 * Wraps a ServiceSelectionView in a MasterDialog so the user can choose services from grouped
 * lists. The view starts with a new empty selection list, each selection change rewrites the title
 * with the number of chosen services, and Done passes the view's current selection to
 * ServiceCallback.onConfirm while Cancel calls onCancel.
 */
package se.dravavia.tesapp.views.dialogs;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.views.ServiceSelectionView;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public final class ServiceSelectionDialog extends MasterDialog {

    private BaseActivity activity;

    private ServiceSelectionView serviceView;
    private ServiceCallback callback;

    public ServiceSelectionDialog(BaseActivity activity, List<ServiceGroup> serviceGroupList,
                                  ServiceCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

        // The title starts at a count of 0 to match the empty selection list passed to populate
        // below.
        setTitle(R.string.nbr_selected_services, 0);

        //noinspection ConstantConditions
        serviceView = (ServiceSelectionView) LayoutInflater.from(this.activity)
                .inflate(R.layout.dialog_service_list, contentContainer, false);
        serviceView.populate(serviceGroupList, new LinkedList<>(), false);
        serviceView.setSelectionChangedListener(this::onSelectionChanged);

        addContentView(serviceView);
        setCancelButton(R.string.cancel, callback::onCancel);
        setPrimaryButton(R.string.done, this::onDoneClicked, true);
    }

    private void onSelectionChanged(List<Service> selectedServices) {
        // For example, choosing three services makes the title show the count 3.
        setTitle(R.string.nbr_selected_services, selectedServices.size());
    }

    private void onDoneClicked(View view) {
        // The list is read from the view at click time rather than kept from the last selection
        // change event.
        callback.onConfirm(serviceView.getSelection());
    }

    public interface ServiceCallback {

        void onConfirm(List<Service> services);

        void onCancel();

    }

}
