package se.dravavia.tesapp;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import se.dravavia.tesapp.util.DateHelper;

public final class FileLogTree extends e.a.a_2.a_3 {
  @Override
  public final void a(int priority, String tag, String message, Throwable t) {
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
      e.a.a_2.b(this);
      e.a.a_2.d(ex, "File logging aborted");
    }
  }
}
