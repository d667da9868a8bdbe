/*
 * Presenter behind the service selection screen. setFilter must run first: it loads the visit,
 * builds the service groups from that visit's planned service ids and its person, and shows them.
 * setServices then compares the user's selection with the visit's actions. It removes the
 * unplanned actions that are no longer selected, adds actions for newly selected services, saves,
 * and navigates up.
 */
package se.dravavia.tesapp.fragments.service;

import io.realm.RealmList;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.tesapp.callbacks.ServicePresenter;
import se.dravavia.tesapp.messages.ServiceView;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.domain.ServiceListBuilder;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public final class ServiceSelectionPresenterImpl implements ServicePresenter {

	private DataManager dataManager;
	private Navigator serviceManager;
	/**
	 * Set in setFilter; setServices reads it, so setServices fails if setFilter has not run first.
	 */
	private Visit visit;
	private ServiceListBuilder serviceGroupUseCase;
	private ServiceView view;

	@Override
	public final void attach(BaseView view) {
		this.view = (ServiceView) view;
	}

    public ServiceSelectionPresenterImpl(DataManager dataManager,
                                         Navigator serviceManager, ServiceListBuilder serviceGroupUseCase) {
        this.dataManager = dataManager;
        this.serviceManager = serviceManager;
        this.serviceGroupUseCase = serviceGroupUseCase;
    }

	@Override
	public void reloadServices() {
		// Despite the name, nothing is reloaded; cancelling just returns to the previous screen.
		serviceManager.navigateUp();
	}

	@Override
	public void setServices(List<Service> services) {
		// An empty selection saves nothing and keeps the user on the screen with a hint.
		if (services.size() == 0) {
			view.showNoActionsSelected();
			return;
		}

		boolean found;
		List<Action> toAdd = new LinkedList<>();
		List<Action> toRemove = new LinkedList<>();
		Action action;
		// Remove all manually added services that have been unselected
        for (Action visitAction : visit.getActions()) {
			// Planned services cannot be modified
            if (!visitAction.isPlanned()) {
				// An action counts as still selected when some selected service's id equals the
				// action's service id. For example, if the services chosen are A and B, an
				// unplanned action for C is removed.
				found = false;
				for (Service service1 : services) {
					action = visitAction;
                    if (service1.getId().equals(action.getServiceID())) {
						found = true;
						break;
					}
				}
				if (!found) {
                    toRemove.add(visitAction);
				}
			}
		}

		// Add all new services
        for (Service service : services) {
            // Queries the visit's Realm action list on the "ServiceID" field. A service gets a new
            // Action only when no action, planned or not, already refers to it, so services that
            // are already present are never added twice.
            if (visit.getActions()
                    .where()
                    .equalTo("ServiceID", service.getId())
                    .count() == 0) {
                toAdd.add(new Action(service));
            }
        }

		// Removal runs before the save, and the new actions go in only through saveVisit.
		dataManager.removeActionsFromVisit(visit, toRemove);
		dataManager.saveVisit(visit, toAdd);

		serviceManager.navigateUp();
	}

	@Override
	public final void setFilter(String visitId) {

		Person patient;
		List<String> plannedServicesIds = new LinkedList<>();

		visit = dataManager.getVisit(visitId);

		for (Action action : visit.getActions()) {
			if (action.isPlanned()) {
				plannedServicesIds.add(action.getServiceID());
			}
		}

		// A grouped visit passes no single person to the builder; otherwise the visit's first
		// person is used, which requires the visit to have at least one person.
		if (visit.isGroupedVisit()) {
			patient = null;
		} else {
			patient = visit.getPersons().get(0);
		}

		RealmList<Action> selectedActions = visit.getActions();

		List<ServiceGroup> serviceGroups = serviceGroupUseCase.buildServiceGroups(patient,
                plannedServicesIds);

		// Returning here means showServices is never called with an empty list, which the fragment
		// relies on when it reads the first group.
		if (serviceGroups.size() == 0) {
			view.showNoServices();
			return;
		}

		view.showServices(serviceGroups, selectedActions);
	}

    @Override
    public final void start() {
        view = null;
    }

	@Override
	public final void stop() {

	}

	@Override
	public final void detachView2() {

	}
}
