/*
 * Timber tree that appends each log line to LogFile.txt in external storage, but only when that
 * directory is writable. Each entry is a header line with a file-name-style timestamp and the tag,
 * then the message and a blank line. If an IOException occurs, the tree removes itself.
 */
package se.dravavia.tesapp;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import se.dravavia.tesapp.util.DateHelper;
import timber.log.Timber;

public final class FileLogTree extends Timber.DebugTree {
  @Override
  public final void log(int priority, String tag, String message, Throwable t) {
    try {
      File root = Environment.getExternalStorageDirectory();
      if (root.canWrite()) {
        File logFile = new File(root, "LogFile.txt");
        FileWriter logWriter = new FileWriter(logFile, true);

        logWriter.append("[" + DateHelper.currentTimestampForFileName() + " " + tag + "] ");
        logWriter.append(System.getProperty("line.separator"));

        logWriter.append(message);
        logWriter.append(System.getProperty("line.separator"));
        logWriter.append(System.getProperty("line.separator"));
        logWriter.flush();
        logWriter.close();
      }
    } catch (IOException ex) {
      // Uprooting first means the warning below goes only to the other trees and cannot recurse
      // back into this one.
      Timber.uproot(this);
      Timber.w(ex, "File logging aborted");
    }
  }
}
