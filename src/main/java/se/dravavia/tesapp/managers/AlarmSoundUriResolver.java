/*
 * Turns a sound Uri into one that points at a file. For a content-scheme Uri, the content resolver
 * is queried for the media DATA column and the first row's path becomes a file Uri; any other Uri
 * comes back unchanged. The constructor also reads the maximum volume of the ring stream once.
 */
package se.dravavia.tesapp.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class AlarmSoundUriResolver {

    public final Context context;
    public final SessionUserPrefs loginManager;
    // The same prefs under the name other callers use.
    public final SessionUserPrefs session;
    public final DataManager dataManager;
    public final int maxVolume;

    public AlarmSoundUriResolver(Context context,
                          SessionUserPrefs loginManager,
                          DataManager dataManager) {

        this.context = context;
        this.loginManager = loginManager;
        this.session = loginManager;
        this.dataManager = dataManager;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Ring stream, not the alarm stream whose maximum AlarmPlayer reads.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public Uri resolveUri(Uri uri) {

        timber.log.Timber.d("ALARMSOUND - Uri = " + uri);

        // A null Uri, or one with another scheme such as file or android.resource, is returned as
        // is.
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(
                    uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
            return uriFromCursor(cursor);
        }

        return uri;
    }

    /**
     * Returns null for a null cursor or one without rows; only column 0 of the first row is read,
     * and the cursor is closed on both paths that use it.
     */
    public static Uri uriFromCursor(Cursor cursor) {

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            Uri uri = Uri.fromFile(new File(cursor.getString(0)));

            cursor.close();
            timber.log.Timber.d("ALARMSOUND - " + uri);
            return uri;
        }

        cursor.close();
        return null;
    }
}
