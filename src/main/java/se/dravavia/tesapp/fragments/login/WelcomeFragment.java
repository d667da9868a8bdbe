/*
 * Inflates the welcome layout, fills the version label and wires the start button.
 * BaseDialogFragment is parameterized with WelcomeListener, the callback interface declared at the
 * end, through which the start click reaches its host.
 */
package se.dravavia.tesapp.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.fragments.base.BaseDialogFragment;
import se.dravavia.tesapp.fragments.base.FragmentsContract;

/**
 * Welcome screen showing the app version and a start button that notifies the listener.
 */

public final class WelcomeFragment extends BaseDialogFragment<WelcomeFragment.WelcomeListener> {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        Button button = view.findViewById(R.id.button_start);
        button.setOnClickListener(v -> onStartClicked(v));
        TextView version = view.findViewById(R.id.version);
        // The version text is fixed in code and reads "v. 1.0.0"; it does not come from the app
        // package.
        String versionStr = String.format("v. %s", "1.0.0");

        version.setText(versionStr);
        return view;
    }

    /**
     * The start button only forwards to onWelcomeCompleted.
     */
    private void onStartClicked(View v) {
        view.onWelcomeCompleted();
    }

    @Override
    public String getScreenName() {
        return "Welcome Splash";
    }

    /**
     * Contract the receiving side implements; onWelcomeCompleted runs once for each click on the
     * start button.
     */
    public interface WelcomeListener extends FragmentsContract {
        void onWelcomeCompleted();
    }
}
