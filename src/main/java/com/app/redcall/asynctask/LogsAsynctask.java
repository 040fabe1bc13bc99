/*
 * Synchronizes call logs from the server into the local database and tells a Fragment how many
 * entries came back. The request carries the stored logs client state. On success each entry is
 * either removed, or saved after being marked as sent when the current user is its sender. The new
 * client state from the response is then stored for the next request. The Fragment must implement
 * GetLogsListener, and onPostExecute reads the errorCode, errorString and list left by
 * doInBackground.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LogsAsynctask {

	private GetLogsListener getLogsListener;
	private Context context;
	private Fragment fragment;
	private int errorCode;
	private String errorString;
	/**
	 * The list starts empty, so a failed fetch reports a size of 0 rather than a null list.
	 */
	private List<GallevioBean> list = new ArrayList<GallevioBean>();
	private GalleVioPreferences pref;

	public LogsAsynctask(Context context, Fragment frag) {
		this.context = context;
		getLogsListener = (GetLogsListener) frag;
		this.fragment = frag;
		pref = GalleVioPreferences.getGalleVioPrefInstance(context);
	}

	public interface GetLogsListener {
		public void onLogsFetchSuccess(int count);

		public void onLogsFetchFailed(int error, String errorString);
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... param) {
			// Working URL
			String URl = "https://dev.api.example/gallevio/get" + "?" + "gallevio_key=" + pref.getOuthKey() + "&"
					+ "device_key=" + GalleVioHelper.getDeviceId(context) + "&" + "uid=" + pref.getUserId() + "&status=" + pref.getLogsClientState();

			JsonParser parsing = new JsonParser();
			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {

					errorCode = parsing.getErorCode(response);

					if (errorCode == 200) {

						list = parsing.getLogsList(response, pref.getUserId());

						DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
						// Any exception raised while removing or saving jumps to the catch below.
						// errorCode then becomes 100 even though it was 200, and some entries may
						// already be stored.
						for (GallevioBean gallevio : list) {
							// status "2" entries are dropped from the local store
							if (gallevio.getCallStatus().equalsIgnoreCase("2")) {
								dbHelper.removeGallevio(gallevio);
								continue;
							}
							if (gallevio.getSenderId() == gallevio.getMyUserId()) {
								gallevio.setGallevioStatus(RedcallConstants.GALLEVIO_STATUS.SENT);
							}
							dbHelper.saveGallevio(gallevio);
						}
						// stored once every entry is saved, so a failed save fetches them again
						pref.setLogsClientState(parsing.getClientStateId(response));
					}

					else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					}

					else if (errorCode == 102) {
						// Code 102 is the only one given a local message, taken from the app's
						// string resources. 400 uses the server message, and 46 is kept without
						// one.
						errorString = context.getString(R.string.internetIssue);

					}

					else if (errorCode == 46);

					else
						errorCode = 100;
				} else
					errorCode = 100;

			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = 101;

			} catch (Exception e) {
				e.printStackTrace();
				errorCode = 100;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Both the context and the fragment must be non-null for either callback to fire.
			if (context != null && fragment != null)
				if (errorCode == 200) {
					// The count is the size of the whole response list, including status "2"
					// entries that were removed rather than saved.
					getLogsListener.onLogsFetchSuccess(list.size());
				}

				else
					getLogsListener.onLogsFetchFailed(errorCode, errorString);

		}

	};

	public void execute() {
		mTask.execute();
	}

}
