package se.dravavia.tesapp.background.sending;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.json.JSONObject;

import timber.log.Timber;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.util.DateHelper;

public final class LogUploadTask extends AsyncTask {
	final GcmSender gcmSender;
	final Map<String, String> logData;
	final ApplicationSettings settings;

	public LogUploadTask(GcmSender gcmSender, Map<String, String> logData, ApplicationSettings settings) {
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
			JSONObject jo = new JSONObject(logData.get("log"));
			String host = jo.getString("host");
			String user = jo.getString("username");
			String pass = jo.getString("password");
			String folder = jo.getString("folder");
			Integer port = 21;
			try {
				port = Integer.parseInt(jo.getString("port"));
			} catch (Exception e) {
				Timber.d("Parse port failed");
			}
			File path = Environment.getExternalStorageDirectory();
			File fromLogFile = new File(path, "LogFile.txt");
			File toLogFile = new File(path, "LogFile_" + settings.getPhoneNumber() + "_" + DateHelper.currentTimestampForFileName() + ".txt");
			fromLogFile.renameTo(toLogFile);
			FTPClient ftpClient = new FTPClient();
			BufferedInputStream buffIn = null;
			try {
				ftpClient.connect(host, port);
				ftpClient.login(user, pass);
				// Binary transfer type
				ftpClient.sendCommand(FTPCmd.TYPE, "AEILNTCFRPSBC".substring(2, 3));
				ftpClient.sendCommand(FTPCmd.CWD, folder);
				buffIn = new BufferedInputStream(new FileInputStream(toLogFile));
				ftpClient.enterLocalPassiveMode();
				ftpClient.storeFile(toLogFile.getName(), buffIn);
			} catch (Exception e) {
				Timber.v(e, "Exception");
			} finally {
				if (buffIn != null) {
					try {
						buffIn.close();
					} catch (IOException e) {
						Timber.w(e, "Failed closing buffIn");
					}
				}
				try {
					ftpClient.logout();
					ftpClient.disconnect();
				} catch (Exception e) {
					Timber.w(e, "Failed disconnecting from ftp");
				}
			}
			try {
				toLogFile.delete();
			} catch (Exception e) {
				Timber.w(e, "Failed deleting toLogFile");
			}
		} catch (Exception e) {
			Timber.w(e, "exception");
		}
		return "Sent";
	}
}
