/*
 * Empty BaseView subtype that MainTabletFragment implements as the tablet screen's view.
 */
package se.dravavia.tesapp.fragments.maintablet;

import se.dravavia.tesapp.messages.BaseView;

public interface MainTabletPresenter extends BaseView {

}
