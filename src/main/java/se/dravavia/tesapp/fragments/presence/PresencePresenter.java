/*
 * Presenter for an EmptyView: attaching casts the given view to EmptyView and asks the data
 * manager for presence history, start drops the stored view, and stop and detachView2 do nothing.
 */
package se.dravavia.tesapp.fragments.presence;

import se.dravavia.tesapp.callbacks.DefaultPresenter;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.EmptyView;
import se.dravavia.tesapp.data.DataManager;

public final class PresencePresenter implements DefaultPresenter {
	private DataManager dataManager;
	private EmptyView view;

	@Override
	public final void attach(BaseView view) {
		this.view = (EmptyView) view;

		dataManager.getPresenceHistory();
	}

    public PresencePresenter(DataManager dataManager) {
        this.dataManager = dataManager;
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
