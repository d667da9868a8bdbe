/*
 * Screen that lists one person's locks for installation, acting as the LockView that its
 * LockPresenter drives. The person id goes from newInstance through the arguments bundle to
 * onViewCreated, which passes it to loadPerson, and the presenter then calls showLocks and
 * setName. Taps on rows, both add buttons and the title bar go to the presenter, which answers
 * through the dialog methods here, and their buttons call back into the presenter. showLocks and
 * setName use views and the adapter that initViews sets up.
 */
package se.dravavia.tesapp.fragments.lockinstall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.fragments.base.PersonFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.LockPresenter;
import se.dravavia.tesapp.messages.LockView;
import se.dravavia.tesapp.views.TitleBar;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class LockInstallFragment extends PersonFragment<LockPresenter, LockView> implements
        LockView {
    private ListView listView;
    private TitleBar titleBar;
    private LockInstallAdapter adapter;
    private View bottomAddLayout;
    private View noLocksLayout;

    @Override public int getLayoutId() {
        return R.layout.fragment_lock_installer;
    }

    @Override public String getScreenName() {
        return "Lock Installer";
    }

    @Override public boolean shouldHideToolbar() {
        return true;
    }

    /**
     * The id is stored under "person_id", the key onViewCreated reads back, so changing one key
     * without the other hands loadPerson a null id.
     */
    public static LockInstallFragment newInstance(String personId) {
        LockInstallFragment instance = new LockInstallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("person_id", personId);
        instance.setArguments(bundle);

        return instance;
    }

    @Override public void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list);
        // The adapter keeps this presenter reference for its row buttons, so the presenter must
        // already be set when initViews runs.
        adapter = new LockInstallAdapter(getActivity(), presenter);
        listView.setAdapter(adapter);

        ((ImageView) rootView.findViewById(R.id.add)).setOnClickListener(v -> onAddLockClicked(v));
        ((ImageView) rootView.findViewById(R.id.add_when_no_locks))
            .setOnClickListener(v -> onAddWhenNoLocksClicked(v));
        bottomAddLayout = rootView.findViewById(R.id.layout_bottom_add);
        noLocksLayout = rootView.findViewById(R.id.layout_no_locks);
        titleBar = (TitleBar) rootView.findViewById(R.id.titlebar);
        titleBar.setOnClickListener(v -> onTitleBarClicked(v));
    }



    /**
     * Both add buttons go through addLock, which in the presenter calls back into
     * showAddLockDialog.
     */
    private void onAddLockClicked(View v) {
        presenter.addLock();
    }

    private void onAddWhenNoLocksClicked(View v) {
        presenter.addLock();
    }

    private void onTitleBarClicked(View v) {
        presenter.openPerson();
    }


    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the id stored by newInstance; the presenter loads that person, fills the list and
        // sets the title.
        presenter.loadPerson(getArguments().getString("person_id"));
    }

    @Override public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }


    @Override public void showLocks(List<LockInfo> lockInfos) {
        // One or more locks shows the list and the bottom add bar. Zero locks hides both and shows
        // the no-locks layout with its own add button, and the adapter is not touched in that
        // branch.
        if (lockInfos.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            bottomAddLayout.setVisibility(View.VISIBLE);
            noLocksLayout.setVisibility(View.GONE);
            // Clearing before addAll replaces the rows, so the repeated calls after loading and
            // after unregistering never duplicate a lock.
            adapter.clear();
            adapter.addAll(lockInfos);
        } else {
            listView.setVisibility(View.GONE);
            bottomAddLayout.setVisibility(View.GONE);
            noLocksLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override public void showAddLockDialog() {
        timber.log.Timber.d("Showing add lock dialog");

        final MasterDialog dialog = new MasterDialog(getActivity());
        // Passing contentContainer as parent with attachToRoot false applies the layout params
        // from dialog_add_lock, while addContentView does the attaching.
        View content = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_add_lock, dialog.contentContainer, false);
        final EditText editText = (EditText) content.findViewById(R.id.edit_lock_name);
        // The create button reads the captured editText at click time, so it sees whatever the
        // user typed before pressing it.
        dialog
                .setTitle(R.string.add_lock)
                .addContentView(content)
                .setCancelButton(LockInstallFragment::onCancelAddLock)
                .setPrimaryButton(R.string.create, v -> onCreateLockClicked(editText, v), true)
                .show2();

    }

    private static void onCancelAddLock() {
        timber.log.Timber.d("Cancel add lock dialog");
    }

    private void onCreateLockClicked(EditText editText, View v) {
        timber.log.Timber.d("Create pressed in add lock dialog");
        // The keyboard is hidden before createLock runs, which opens the searching progress dialog
        // and then navigates away.
        hideKeyboard();
        String name;
        // An empty field falls back to the hint, so createLock always receives a name; with no
        // input and a hint of "Lock 1", the lock is created as "Lock 1".
        if (TextUtils.isEmpty(editText.getText().toString())) {
            // Use the hint as default name
            name = editText.getHint().toString();
        } else {
            name = editText.getText().toString();
        }

        presenter.createLock(name);

    }

    /**
     * Only the primary button goes on to unregisterLock. Dismissing the dialog unregisters nothing.
     */
    @Override public void confirmUnregister(LockInfo lockInfo) {
        new MasterDialog(getActivity())
                .setMessage(R.string.confirm_unregister)
                .setCancelButton(null)
                .setPrimaryButton(
                        R.string.unregister_lock, v -> onUnregisterConfirmed(lockInfo, v), true
                ).show2();
    }

    private void onUnregisterConfirmed(LockInfo lockInfo, View v) {
        presenter.unregisterLock(lockInfo);
    }

    @Override public void showLockUnregistered() {
        showMessage(R.string.lock_unregistered);
    }

    @Override public void showAdminSearching() {
        // view is the field inherited from the base class. The method reference is the cancel
        // callback for the loading dialog, so cancelling it stops the scan.
        view.showLoading(R.string.lock_admin_searching, true, this::onAdminSearchCancelled);
    }

    /**
     * The dialog argument is not used; cancelling only tells the presenter to stop the lock
     * scanner.
     */
    private void onAdminSearchCancelled(DialogInterface dialog) {
        presenter.cancelLock();
    }

    /**
     * Reminder shown before updating an existing lock. Proceeding opens lock settings for that
     * lock through openLockSettings.
     */
    @Override public void showAdminReminder(LockInfo adminLockInfo) {
        new MasterDialog(getActivity())
                .setTitle(R.string.reminder_title)
                .setMessage(R.string.enable_admin_reminder)
                .setCancelButton(null)
                .setPrimaryButton(R.string.proceed, v -> onProceedClicked(adminLockInfo, v), true)
                .show2();

    }

    private void onProceedClicked(LockInfo adminLockInfo, View v) {
        presenter.openLockSettings(adminLockInfo);
    }

    @Override public void setName(String name) {
        // Called by the presenter once it has loaded the person.
        titleBar.setTitle(name);
    }
}
