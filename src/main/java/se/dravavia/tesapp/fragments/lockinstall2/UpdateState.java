package se.dravavia.tesapp.fragments.lockinstall2;

/**
 * Where the lock settings screen stands: registering a new lock, updating an installed one, or
 * done after the settings were written. A screen left while still in REGISTER was cancelled.
 */
final class UpdateState {
    static final int REGISTER = 1;
    static final int UPDATE = 2;
    static final int DONE = 3;

    private UpdateState() {
    }
}
