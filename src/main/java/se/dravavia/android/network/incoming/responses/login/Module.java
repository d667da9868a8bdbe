package se.dravavia.android.network.incoming.responses.login;

/**
 * Module of the app a department has; compared by name with the stored modules.
 */
public enum Module {
    Alarm, Lock, LSS, ActionReg, Planning
}
