package se.dravavia.tesapp.views.drawer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import timber.log.Timber;
import se.dravavia.dm80app.R;

/**
 * Object which represents one of the items shown in the side drawer menu.
 */
public final class DrawerItem {

    /**
     * The Intent used when switching to another Activity.
     */
    Intent intent;

    /**
     * The arguments used when instantiating the Fragment.
     */
    private Bundle arguments;

    /**
     * The class of the fragment associated with this item.
     * If intent is set, no fragment will be created.
     */
    Class<? extends Fragment> fragmentClass;

    /**
     * An action to run when clicking the item.
     */
    Runnable action;

    /**
     * Every item defaults to the alarm history icon and title, and the constructor does not change
     * them.
     */
    int iconRes = R.drawable.ic_larm_history;

    int titleRes = R.string.alarm_history;

    /**
     * Sets only the fragment class. The intent, arguments and action stay null.
     */
    public DrawerItem(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    /**
     * Creates the fragment associated with this item.
     * @return The fragment instance.
     */
    public Fragment createFragment() {
        // A null class means no fragment, and the controller then falls through to the action.
        if (fragmentClass == null) {
            return null;
        }

        Timber.i("Getting fragment from Drawer %s", fragmentClass.getName());

        try {
            // newInstance needs an accessible no-argument constructor. Each call makes a fresh
            // instance.
            Fragment fragment = fragmentClass.newInstance();
            if (arguments != null) fragment.setArguments(arguments);
            return fragment;
        } catch (InstantiationException e) {
            Timber.e(e,"Someone trying to create me a fragment that doesn't exist? InstantiationException");
            throw new RuntimeException("Please don't let this be in production..");
        } catch (IllegalAccessException e) {
            Timber.e(e,"Someone trying to create me a fragment that doesn't exist? IllegalAccessException");
            throw new RuntimeException("Please don't let this be in production..");
        }
    }
}
