package se.dravavia.tesapp.fragments.maintablet;

import se.dravavia.tesapp.callbacks.BasePresenter;

/**
 * Adds no members to BasePresenter.
 */
public interface MainTabletView extends BasePresenter<MainTabletPresenter> {

}
