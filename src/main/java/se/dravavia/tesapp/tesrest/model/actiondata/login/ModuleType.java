package se.dravavia.tesapp.tesrest.model.actiondata.login;

/**
 * Module of a department as sent by the server; names match {@link se.dravavia.android.network.incoming.responses.login.Module}.
 */
public enum ModuleType {
    Alarm, Lock, LSS, ActionReg, Planning, NightRest
}
