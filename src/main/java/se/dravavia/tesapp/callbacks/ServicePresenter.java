/*
 * Presenter for ServiceView; it takes a filter string or a ready list of Service objects, or
 * reloads the services.
 */
package se.dravavia.tesapp.callbacks;

import java.util.List;

import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.messages.ServiceView;

public interface ServicePresenter extends BasePresenter<ServiceView> {
    void setFilter(String filterBy);

    void setServices(List<Service> services);

    void reloadServices();
}
