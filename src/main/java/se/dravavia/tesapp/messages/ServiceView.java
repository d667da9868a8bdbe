/*
 * View behind ServicePresenter that shows ServiceGroup lists together with their Action items, or
 * else an empty-list or nothing-selected notice.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

public interface ServiceView extends BaseView {
    void showServices(List<ServiceGroup> services, List<Action> actions);

    void showNoServices();

    void showNoActionsSelected();
}
