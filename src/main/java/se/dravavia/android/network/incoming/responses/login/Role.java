package se.dravavia.android.network.incoming.responses.login;

/**
 * Role of the user in a department; compared by name with the stored roles.
 */
public enum Role {
    Performer, LockInstall, LSSPerformer, AlarmOp, RegisterRfid, CameraViewer, CameraAlarmViewer
}
