package se.dravavia.tesapp.background.sending;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.net.ftp.b_2;
import org.apache.commons.net.ftp.d_2;
import org.json.JSONObject;

import e.a.a_2;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.util.DateHelper;

public final class LogUploadTask extends AsyncTask {
	final GcmSender gcmSender;
	final Map logData;
	final ApplicationSettings settings;

	public LogUploadTask(GcmSender gcmSender, Map logData, ApplicationSettings settings) {
		this.gcmSender = gcmSender;
		this.logData = logData;
		this.settings = settings;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) {
		return uploadLog();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		gcmSender.task = null;
	}
	private String uploadLog() {
		try {
			JSONObject jo = new JSONObject((String) logData.get("log"));
			String host = jo.getString("host");
			String user = jo.getString("username");
			String pass = jo.getString("password");
			String folder = jo.getString("folder");
			Integer port = 21;
			try {
				port = Integer.parseInt(jo.getString("port"));
			} catch (Exception e) {
				a_2.b("Parse port failed");
			}
			File path = Environment.getExternalStorageDirectory();
			File fromLogFile = new File(path, "LogFile.txt");
			File toLogFile = new File(path, "LogFile_" + settings.getPhoneNumber() + "_" + DateHelper.currentTimestampForFileName() + ".txt");
			fromLogFile.renameTo(toLogFile);
			b_2 ftpClient = new b_2();
			BufferedInputStream buffIn = null;
			try {
				ftpClient.a(host, port);
				ftpClient.c(user, pass);
				// Binary transfer type
				ftpClient.a(d_2.TYPE, "AEILNTCFRPSBC".substring(2, 3));
				ftpClient.a(d_2.CWD, folder);
				buffIn = new BufferedInputStream(new FileInputStream(toLogFile));
				ftpClient.s = 2;
				ftpClient.u = null;
				ftpClient.t = -1;
				ftpClient.a(d_2.STOR.name(), toLogFile.getName(), buffIn);
			} catch (Exception e) {
				a_2.a(e, "Exception");
			} finally {
				if (buffIn != null) {
					try {
						buffIn.close();
					} catch (IOException e) {
						a_2.d(e, "Failed closing buffIn");
					}
				}
				try {
					ftpClient.o();
					ftpClient.b();
				} catch (Exception e) {
					a_2.d(e, "Failed disconnecting from ftp");
				}
			}
			try {
				toLogFile.delete();
			} catch (Exception e) {
				a_2.d(e, "Failed deleting toLogFile");
			}
		} catch (Exception e) {
			a_2.d(e, "exception");
		}
		return "Sent";
	}
}
