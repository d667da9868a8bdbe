/*
 * Creates and opens encrypted Realm databases for app data, action data and per-user session data.
 * The constructor loads or creates a 64-byte key stored Base64-encoded in shared preferences and
 * builds the app and action-data configurations with it, and session configurations reuse the same
 * key with a per-user file name. createOrRestoreSessionRealm must run before getSessionRealm or
 * sessionTransaction, since it sets the session configuration they read. Each transaction helper
 * opens a Realm, runs the transaction and closes it, and deleteAllRealms removes every session
 * file listed in the app realm plus the app and action-data files.
 */
package se.dravavia.tesapp.data.realm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;

import util.log.Logger;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmFileException;

import java.security.SecureRandom;

import se.dravavia.tesapp.data.models.SessionUser;

public final class RealmFactory {

    /**
     * Set by createOrRestoreSessionRealm and replaced on each call, so the session methods act on
     * the most recently opened user.
     */
    private RealmConfiguration mSessionConfiguration;
    private Context mContext;
    private final RealmConfiguration mAppConfiguration;
    private final RealmConfiguration mActionDataConfiguration;

    public RealmFactory(Context context) {
        // Must be assigned before setupEncryptionKey, which reads shared preferences through this
        // context.
        mContext = context;
        byte[] key = setupEncryptionKey();
        // With deleteRealmIfMigrationNeeded, a schema change deletes the file and its data instead
        // of migrating it.
        mAppConfiguration = new RealmConfiguration.Builder()
                .name("app.realm")
                .encryptionKey(key)
                .schemaVersion(AppSchemaModule.SCHEMA_VERSION)
                .modules(new AppSchemaModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        mActionDataConfiguration = new RealmConfiguration.Builder()
                .name("actiondata.realm")
                .encryptionKey(key)
                .schemaVersion(1)
                .modules(new ActionDataSchemaModule())
                .deleteRealmIfMigrationNeeded()
                .build();
    }


    public final Realm createOrRestoreSessionRealm(String username) {
        mSessionConfiguration = getSessionConfiguration(username);
        Logger.debug("Opening or creating realm %s", mSessionConfiguration.getPath());
        return getSessionRealm();
    }

    /**
     * If opening throws RealmFileException, the error is logged to Crashlytics, the file is
     * deleted and a new empty one is opened; a second failure propagates to the caller.
     */
    private Realm getRealmInstance(RealmConfiguration configuration) {
        Realm realm;
        try {
            realm = Realm.getInstance(configuration);
        } catch (RealmFileException e) {
            Crashlytics.logException(e);
            Realm.deleteRealm(configuration);
            realm = Realm.getInstance(configuration);
        }
        return realm;
    }

    /**
     * Builds the file name from the argument, for example "user1" gives "session-user1.realm", and
     * encrypts it with the app key.
     */
    public final RealmConfiguration getSessionConfiguration(String realmName) {
        return new RealmConfiguration.Builder()
                .name("session-" + realmName + ".realm")
                .encryptionKey(mAppConfiguration.getEncryptionKey())
                .schemaVersion(5)
                .modules(new SessionSchemaModule())
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    public final Realm getSessionRealm() {
        return getRealmInstance(mSessionConfiguration);
    }

    public final void sessionTransaction(Realm.Transaction transaction) {
        executeTransaction(getSessionRealm(), transaction);
    }


    public final Realm getActionDataRealm() {
        return getRealmInstance(mActionDataConfiguration);
    }

    public final void actionDataTransaction(Realm.Transaction transaction) {
        executeTransaction(getActionDataRealm(), transaction);
    }


    public final Realm getAppRealm() {
        return getRealmInstance(mAppConfiguration);
    }

    public final void appTransaction(Realm.Transaction transaction) {
        executeTransaction(getAppRealm(), transaction);
    }

    /**
     * Realm's executeTransaction cancels the transaction if it throws, and finally closes the
     * instance opened for it either way.
     */
    private void executeTransaction(Realm realm, Realm.Transaction transaction) {
        try {
            realm.executeTransaction(transaction);
        } finally {
            realm.close();
        }
    }

    /*
     * Setting up the encryption key used by Realm
     */
    private byte[] setupEncryptionKey() {

        // Stores the generated key in shared preferences.
        SharedPreferences preferences = mContext.getSharedPreferences("REALM_FACTORY", 0);
        byte[] realmKey = getRealmKey(preferences);

        // An empty array means no key is stored yet, so one is generated and saved on first use;
        // later runs reuse the saved key and existing encrypted files stay readable.
        if (realmKey.length == 0) {
            realmKey = generateKey();
            saveRealmKey(preferences, realmKey);
        }
        return realmKey;
    }

    /*
     * Generating a new encryption key for Realm
     */
    public final byte[] generateKey() {
        // Realm requires an encryption key of exactly 64 bytes.
        byte[] key = new byte[64];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        return key;
    }

    private byte[] getRealmKey(SharedPreferences preferences) {
        String string = preferences.getString("REALM_KEY", null);
        if (string != null) {
            return Base64.decode(string, Base64.DEFAULT);
        }
        return new byte[0];
    }

    /**
     * apply() writes asynchronously, which is enough because the caller already holds the key in
     * memory.
     */
    private void saveRealmKey(SharedPreferences preferences, byte[] realmKey) {
        preferences
                .edit()
                .putString("REALM_KEY", Base64.encodeToString(realmKey, Base64.DEFAULT))
                .apply();
    }


    /**
     * Session file names are read from the app realm before it is deleted, and that instance is
     * closed first because Realm refuses to delete a file with open instances.
     */
    public final void deleteAllRealms() {
        Realm appRealm = getAppRealm();
        RealmResults<SessionUser> sessionUsers = appRealm.where(SessionUser.class).findAll();
        for (SessionUser sessionUser : sessionUsers) {
            Realm.deleteRealm(getSessionConfiguration(sessionUser.getRealmName()));
        }
        appRealm.close();

        Realm.deleteRealm(mAppConfiguration);
        Realm.deleteRealm(mActionDataConfiguration);
    }

}
