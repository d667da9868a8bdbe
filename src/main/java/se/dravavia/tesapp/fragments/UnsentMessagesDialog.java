/*
 * Shows progress while the queued actions for one server are sent, driven by a live Realm query.
 * The constructor opens the action Realm, runs the query, fixes its starting size as the total,
 * binds the layout, registers a change listener, injects the server handler, shows the dialog and
 * only then calls restoreFailed. Each later change to the query recomputes how many were sent from
 * the shrinking result size. Cancelling removes the listener and closes the Realm, and the logout
 * button passes the click to the LogoutListener.
 */
package se.dravavia.tesapp.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.inject.Inject;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.base.DrawerActivity;
import se.dravavia.tesapp.data.actionpersistence.ActionDataImpl;
import se.dravavia.tesapp.data.actionpersistence.RealmActionPersister;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class UnsentMessagesDialog extends MasterDialog {

    private final Realm realm;
    private final RealmResults<ActionDataImpl> results;
    private final RealmChangeListener<RealmResults<ActionDataImpl>> changeListener;
    private final TextView unsentMessagesView;
    private final ProgressBar progressBar;
    private final TextView sendCountView;
    /**
     * Fixed at construction, so progress is measured against the count of pending actions when the
     * dialog opened.
     */
    private final int total;
    private final LogoutListener listener;

    @Inject public ServerHandler serverHandler;

    public UnsentMessagesDialog(final DrawerActivity activity, RealmFactory realmFactory, final String serverName, LogoutListener listener) {
        super(activity);

        this.listener = listener;

        realm = realmFactory.getActionDataRealm();

        results = RealmActionPersister.getActionDataQuery(realm, serverName).findAll();
        total = results.size();

        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_unsent_messages, null);

        unsentMessagesView = (TextView) view.findViewById(R.id.unsent_messages);
        sendCountView = (TextView) view.findViewById(R.id.send_count);
        progressBar = (ProgressBar) view.findViewById(R.id.sent_progress);

        sendCountView.setText(context.getString(R.string.x_of_y, 0, total));
        progressBar.setMax(total);
        // The bar stays indeterminate until the first change callback gives a real count.
        progressBar.setIndeterminate(true);

        changeListener = this::onResultsChanged;

        // The listener holds the dialog's views, so onCancel must remove it before the Realm it
        // belongs to is closed.
        results.addChangeListener(changeListener);

        setTitle(R.string.unsent_messages);
        addContentView(view);
        setCancelButton(null);
        setPrimaryButton(R.string.logout, this::notifyLogout, true);
        onCancelListener = this::onCancel;

        activity.getApplicationContext();
        // Injection must come before the serverHandler call below, which would otherwise see a
        // null field.
        TESApp.getComponent().inject(this);

        show2();
        serverHandler.restoreFailed();
    }

    private void notifyLogout(View view) {
        listener.onLogoutClick();
    }

    private void onCancel(DialogInterface dialogInterface) {
        // The listener is detached first so no callback arrives for results whose Realm is being
        // closed.
        results.removeChangeListener(changeListener);
        realm.close();
    }

    private long getPendingCount() {
        return results.size();
    }

    private void onResultsChanged(RealmResults mItems) {
        progressBar.setIndeterminate(false);

        // Sent is derived from what is still pending, for example total 5 with 2 left gives 3,
        // shown as 3 of 5 and a bar at 3.
        int sent = (int) (total - getPendingCount());

        progressBar.setProgress(sent);
        progressBar.setSecondaryProgress(sent);

        unsentMessagesView.setText(R.string.sending_messages);
        sendCountView.setText(context.getString(R.string.x_of_y, sent, total));

        // Once nothing is pending, the sending text set just above is replaced by the all-sent
        // text.
        if (getPendingCount() == 0) {
            unsentMessagesView.setText(R.string.all_messages_sent);
        }
    }

    public interface LogoutListener {
        void onLogoutClick();
    }
}
