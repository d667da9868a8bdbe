package se.dravavia.tesapp.tesrest.model.actiondata.login;

/**
 * Role in a department as sent by the server; names match {@link se.dravavia.android.network.incoming.responses.login.Role}.
 */
public enum RoleType {
    Performer, LockInstall, LSSPerformer, AlarmOp, RegisterRfid, CameraViewer, CameraAlarmViewer
}
