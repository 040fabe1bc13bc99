package com.app.redcall.helper;

import android.content.Context;
import android.os.Environment;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.network.NetworkConnection;
import com.galleVio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a gallevio's voice file into the app's folder on external storage.
 */
public class DownloadHelper {

	/**
	 * On success the bean gets the file's path and DOWNLOADED. Without external storage, or when
	 * the download fails, it gets CANNOT_DOWNLOAD and no path. Never throws; returns the bean it
	 * was given.
	 */
	public static GallevioBean DownloadFile(Context context, GallevioBean gallevio) {
		gallevio.setGallevioPathSdCard(null);
		gallevio.setDownloadedStatus(RedcallConstants.DOWNLOAD_STATUS.CANNOT_DOWNLOAD);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return gallevio;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.folder_name));
		File file = new File(folder, "gallevio_" + gallevio.getId() + ".mp3");
		HttpURLConnection connection = null;
		try {
			folder.mkdirs();
			connection = (HttpURLConnection) new URL(NetworkConnection.resolve(gallevio.getGallevioUrl())).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			out.write(NetworkConnection.readAll(in));
			out.close();
			gallevio.setGallevioPathSdCard(file.getAbsolutePath());
			gallevio.setDownloadedStatus(RedcallConstants.DOWNLOAD_STATUS.DOWNLOADED);
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return gallevio;
	}
}
