/*
 * Builds and controls the navigation drawer of a DrawerActivity: a header with the user's name and
 * department, a menu filtered by module access, a footer with settings and logout, and the toolbar
 * toggle. setupDrawer must run before setDrawerLocked, setStatusBarColor or any back stack change,
 * because it creates the DrawerLayout reference and the ActionBarDrawerToggle those methods use. A
 * back stack listener locks the drawer whenever fragments are stacked or locking was requested,
 * and toolbar navigation clicks then go through navigateBack.
 */
package se.dravavia.tesapp.views.drawer;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;
import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.activities.base.DrawerActivity;
import se.dravavia.tesapp.activities.errors.Navigator;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.fragments.alarm.AlarmFragment;
import se.dravavia.tesapp.fragments.alarmhistory.AlarmHistoryFragment;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public final class DrawerController {

    private Navigator logoutHelper;
    private FeatureManager features;
    private SessionUserPrefs loginUser;

    @Inject
    public RemoteActionSender session;
    @Inject public Toaster navigation;
    private AccessControl moduleAccess;

    /**
     * Set by setDrawerLocked; while true, onBackStackChanged keeps the drawer closed even on an
     * empty back stack, and navigateBack at the task root goes to the Navigator instead of
     * finishing.
     */
    private boolean drawerLocked;

    public DrawerLayout drawerLayout;
    private ListView drawerList;
    public DrawerListAdapter menuAdapter;
	private ActionBarDrawerToggle drawerToggle;

	private DrawerCallbacks drawerCallbacks;

	DrawerActivity activity;

	private FragmentManager.OnBackStackChangedListener backStackListener =
			this::onBackStackChanged;

    public DrawerController(DrawerActivity activity, AccessControl moduleAccess,
                            SessionUserPrefs loginUser, FeatureManager features, Navigator logoutHelper) {
        this.activity = activity;
        this.loginUser = loginUser;
        this.features = features;
        this.logoutHelper = logoutHelper;

        // The activity must implement DrawerCallbacks; otherwise this cast throws
        // ClassCastException when the controller is built.
        drawerCallbacks = (DrawerCallbacks) this.activity;
        this.moduleAccess = moduleAccess;
        activity.getApplicationContext();
        TESApp.getStaticComponent().inject(this);
    }

    public void setDrawerLocked(boolean locked) {
        drawerLocked = locked;
        // Disabling the drawer indicator makes the toggle show the up icon, whose clicks go to
        // onHomeClicked and navigateBack.
        drawerToggle.setDrawerIndicatorEnabled(!drawerLocked);
        if (drawerLocked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void setupDrawer(boolean canChangeDepartment) {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerList = (ListView) activity.findViewById(R.id.left_drawer_list);

        LayoutInflater layoutInflater = activity.getLayoutInflater();

        ViewGroup header = (ViewGroup)
                layoutInflater.inflate(R.layout.drawer_header_list_view, drawerList, false);
        // The header is added as a non-selectable row before the adapter is set, which shifts
        // every menu item down by one list position; onDrawerItemClick undoes that shift.
        drawerList.addHeaderView(header, null, false);
        if (canChangeDepartment) {
            header.setOnClickListener(this::onHeaderClicked);
        } else {
            header.findViewById(R.id.change_department).setVisibility(View.GONE);
        }

        TextView userNameView = (TextView) header.findViewById(R.id.drawer_header_username);
        // Falls back to the username when the display name is null or empty.
        userNameView.setText(TextUtils.isEmpty(loginUser.getName())
                ? loginUser.getUsername() : loginUser.getName());
        TextView teamView = (TextView) header.findViewById(R.id.drawer_header_team);
        teamView.setText(loginUser.getDepartmentName());

        menuAdapter = new DrawerListAdapter(activity, buildMenuItems());
        drawerList.setAdapter(menuAdapter);

        drawerList.setOnItemClickListener(this::onDrawerItemClick);

        ViewGroup footer = (ViewGroup)
        layoutInflater.inflate(R.layout.drawer_footer_list_view, drawerList, false);
        drawerList.addFooterView(footer, null, false);

        View settingsButton =
                footer.findViewById(R.id.drawer_footer_settings);
        settingsButton.setOnClickListener(this::onSettingsClicked);
        View logoutButton =
                footer.findViewById(R.id.drawer_footer_logout);
        logoutButton.setOnClickListener(this::onLogoutClicked);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // Anonymous subclass so the soft keyboard is hidden each time the drawer finishes opening.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public final void onDrawerOpened(View drawerView) {
                activity.hideKeyboard();
                super.onDrawerOpened(drawerView);
            }
        };

        drawerToggle.setToolbarNavigationClickListener(this::onHomeClicked);

        drawerLayout.setDrawerListener(drawerToggle);
        // Lock state, indicator and status bar color are recomputed on every fragment push or pop
        // from here on.
        activity.getFragmentManager().addOnBackStackChangedListener(backStackListener);

        drawerToggle.syncState();
    }

    private void onHomeClicked(View view) {
        navigateBack();
	}

    private void onDrawerItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the ListView position, which counts the header, to an adapter index; for
        // example the first menu item arrives as position 1, reads adapter item 0, and is checked
        // again at list position 1.
        position--;
        DrawerItem drawerItem = menuAdapter.getItem(position);
        // An intent takes precedence, then a fragment class, and only when neither is set does the
        // item's action run.
        if (drawerItem.intent != null) {
            Timber.i("Getting intent from Drawer %s", drawerItem.intent.toString());
            activity.startActivity(drawerItem.intent);
            drawerList.setItemChecked(position + 1, true);
        } else if (drawerItem.createFragment() != null) {
            activity.pushFragment(drawerItem.createFragment());
            drawerList.setItemChecked(position + 1, true);
        } else {
            drawerItem.action.run();
        }
        drawerLayout.closeDrawer(drawerList);
    }

    private void onHeaderClicked(View view) {
        drawerLayout.closeDrawer(drawerList);
        activity.showDepartmentDialog();
    }

    private void onSettingsClicked(View view) {
        drawerCallbacks.onSettingsSelected();
    }

    private void onLogoutClicked(View view) {
        drawerCallbacks.onLogoutSelected();
    }

    public List<DrawerItem> buildMenuItems() {
        List<DrawerItem> drawerItems = new ArrayList<>();

        // Without Alarm module access the menu is returned empty, leaving only header and footer
        // in the drawer.
        if (moduleAccess.hasModuleAccess(Module.Alarm)) drawerItems.add(
                new DrawerItem(AlarmHistoryFragment.class)
        );

        return drawerItems;
    }

    private void onBackStackChanged() {
        int backStackEntryCount = activity.getFragmentManager().getBackStackEntryCount();
        // The drawer opens only on the root screen with no lock requested; any stacked fragment
        // locks it closed and swaps the indicator for the up icon so the toolbar button navigates
        // back.
        if (!drawerLocked && backStackEntryCount == 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }

        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Only an exact AlarmFragment counts; a subclass or an empty container resets the back
        // icon and the blue status bar.
        boolean isOnAlarm = fragment != null
                ? fragment.getClass().equals(AlarmFragment.class)
                : false;
        if (!isOnAlarm) {
            setStatusBarColor(R.drawable.ic_ab_back, R.color.action_bar_blue);
        }
    }

    public void navigateBack() {
        // With no fragments to pop, an unlocked drawer or a non-root activity simply finishes;
        // when locked on the task root, finishing would close the task, so control passes to the
        // Navigator instead.
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            if (!drawerLocked || !activity.isTaskRoot()) {
                activity.finish();
            } else {
                logoutHelper.navigate(activity);
            }
        } else {
            activity.getFragmentManager().popBackStack();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int iconRes, int colorRes) {
        // The icon is applied on every API level, while the color needs Lollipop, and
        // Window.setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        drawerToggle.setHomeAsUpIndicator(iconRes);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

	public interface DrawerCallbacks {

		/**
		 * Called when the settings item is pressed.
		 */
		void onSettingsSelected();

		/**
		 * Called when the logout item is pressed.
		 */
		void onLogoutSelected();

	}

}
