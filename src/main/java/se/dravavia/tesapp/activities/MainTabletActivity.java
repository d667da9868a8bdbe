/*
 * Runs AlarmActivity's setup, then swaps in MainTabletFragment. Window flags are added whenever
 * restrictions are applied and cleared when the session pauses.
 */
package se.dravavia.tesapp.activities;

import android.os.Bundle;

import se.dravavia.tesapp.fragments.maintablet.MainTabletFragment;

public class MainTabletActivity extends AlarmActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces whatever AlarmActivity.onCreate put in the container.
        replaceFragment(new MainTabletFragment());
    }

    @Override
    public final void applyAppRestrictions() {
        super.applyAppRestrictions();
        addWindowFlags();
    }

    @Override
    public final void onSessionPaused() {
        super.onSessionPaused();

        clearWindowFlags();
    }

    public String toString() {
        return "MainTabletActivity";
    }
}
