package se.dravavia.tesapp.background.sending;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import timber.log.Timber;
import se.dravavia.tesapp.managers.version.VersionUtils;

public final class ApkDownloader extends AsyncTask {
	public static final String downloadDir = Environment.getExternalStorageDirectory() + "/appdownload/";
	private DownloadListener listener;
	
	@Override
	protected final Object doInBackground(Object[] args) {
		return download((String)args[0], (String)args[1]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String filename = (String)result;
		if (filename == null) return;
		File[] files = getDownloadDir().listFiles();
		boolean isDownloaded = false;
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equals(filename)) { isDownloaded = true; break; }
			}
		}

		if (isDownloaded) {
			listener.onDownloaded(filename);
		} else {
			listener.onDownloadFailed();
		}
	}
	
	public ApkDownloader(DownloadListener listener) {
		super();
		this.listener = listener;
	}
	
	private String download(String... args) {
		String url = args[0];
		String version = args[1];
		String filename = "DM80App_" + VersionUtils.getBaseVersion(version) + ".apk";
		InputStream input = null;
		OutputStream output = null;
		
		try {
			URL fileUrl = new URL(url.concat(filename));
			URLConnection connection = fileUrl.openConnection();
			connection.connect();
			int fileLength = connection.getContentLength();

			input = new BufferedInputStream(fileUrl.openStream());

			// Earlier downloads are removed before the new file is saved
			File dir = getDownloadDir();
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				clearDownloadDir();
			}
			output = new FileOutputStream(new File(dir, filename));

			byte buffer[] = new byte[1024];
			long total = 0;
			int count;

			while ((count = input.read(buffer)) != -1) {
				total += count;
				if (fileLength > 0) {
					int progress = (int)((total * 100) / fileLength);
					listener.onProgress(progress);
				}
				output.write(buffer, 0, count);
			}

			output.flush();

			output.close();
			input.close();
		} catch (FileNotFoundException e) {
			listener.onFileNotFound();
			return null;
		} catch (Exception e) {
			Timber.w(e, "exception when download");
			listener.onDownloadFailed();
			return null;
		} finally {
			try { if (output != null) output.close(); } catch (IOException ignored) { }
			try { if (input != null) input.close(); } catch (IOException ignored) { }
		}
		return filename;
	}

	private static void clearDownloadDir() {
		File[] dirToClear = getDownloadDir().listFiles();

		if (dirToClear != null && dirToClear.length > 0) {
			for (File file : dirToClear) {
				file.delete();
			}
		}
	}
	
	private static File getDownloadDir() {
		return new File(downloadDir);
	}
	

	public interface DownloadListener {
		void onDownloadFailed();
		void onProgress(int percent);
		void onDownloaded(String filename);
		void onFileNotFound();
	}
}
