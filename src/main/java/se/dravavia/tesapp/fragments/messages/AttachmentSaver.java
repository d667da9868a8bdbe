/*
 * Decodes an attachment's Base64 data and writes it to a file in the app's cache folder, naming it
 * "temp" plus an extension looked up from the attachment's MIME type. The path depends only on the
 * type, so each save replaces the previous file of that type. Any exception is logged and turns
 * the result into null.
 */
package se.dravavia.tesapp.fragments.messages;

import android.content.Context;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import se.dravavia.tesapp.data.models.Attachment;
import timber.log.Timber;

/**
 * Saves attachments to the app's cache folder.
 */
public final class AttachmentSaver {
    private Context context;

    public AttachmentSaver(Context context) {
        this.context = context;
    }

    /**
     * Save an attachment to the app's cache folder.
     *
     * @return The file that was saved or null if we failed.
     */
    public File saveAttachment(Attachment attachment) {
        File file;

        try {
            String parent = context.getCacheDir().getPath();
            String mime = attachment.getContentType();
            // For "audio/mpeg" the lookup gives "mp3", so the path is "<cache>/temp.mp3". An
            // unknown type gives a null extension, which string concatenation writes as the text
            // "null".
            String path = parent + "/temp." +
                    MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);

            file = new File(path);
            Timber.v("Saving file to %s", file.getPath());

            // The stream below opens in append mode, so without this delete the new bytes would be
            // added after the old file's content.
            if (file.exists()) {
                file.delete();
            }

            file.deleteOnExit();

            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                // Malformed Base64 throws IllegalArgumentException, which the catch below turns
                // into a null result.
                fos.write(Base64.decode(attachment.getData(), Base64.DEFAULT));
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            file = null;
            Timber.i(e, "Couldn't save file");
        }
        return file;
    }
}
