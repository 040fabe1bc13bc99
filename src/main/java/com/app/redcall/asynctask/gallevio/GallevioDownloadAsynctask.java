/*
 * Downloads one gallevio file on a background thread through DownloadHelper.DownloadFile, then on
 * the main thread saves the returned bean and reports its SD-card path to the listener, or reports
 * the bean's download status. The listener is the fragment or context given to the constructor,
 * cast to DownloadCallBack. execute stores the bean in the shared gallevio field, which
 * doInBackground reads and replaces before onPostExecute inspects it.
 */
package com.app.redcall.asynctask.gallevio;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.DownloadHelper;

public class GallevioDownloadAsynctask {

	private Context context;
	private GallevioBean gallevio;
	private DownloadCallBack downloadListener;

	public GallevioDownloadAsynctask(Context context, Fragment frag) {
		this.context = context;
		downloadListener = (DownloadCallBack) frag;
	}

	public GallevioDownloadAsynctask(Context context) {
		this.context = context;
		downloadListener = (DownloadCallBack) context;
	}

	/**
	 * Built once per wrapper, and an AsyncTask runs only once, so each download needs a new
	 * GallevioDownloadAsynctask.
	 */
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			gallevio = DownloadHelper.DownloadFile(context, gallevio);
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null, non-empty SD-card path is the only success test; otherwise the status
			// set on the bean is passed to onDownloadFail.
			if (gallevio.getGallevioPathSdCard() != null && gallevio.getGallevioPathSdCard().length() > 0) {
				DatabaseHelper.getInstance(context).saveGallevio(gallevio);
				if (context != null) {
					downloadListener.onDownloadSuccess(gallevio.getGallevioPathSdCard());
				}
			} else {
				if (context != null) {
					downloadListener.onDownloadFail(gallevio.getDownloadedStatus());
				}
			}
		};
	};

	/**
	 * calling the asynctask for downloading the given gallevio
	 */
	public void execute(GallevioBean gallevio) {
		// Must be set before mTask.execute, because doInBackground reads this field rather than a
		// parameter.
		this.gallevio = gallevio;
		mTask.execute();
	}

	/**
	 * Interface for performing task after the download has finished.
	 */
	public interface DownloadCallBack {
		void onDownloadSuccess(String filePath);

		void onDownloadFail(RedcallConstants.DOWNLOAD_STATUS downloadState);
	}
}
