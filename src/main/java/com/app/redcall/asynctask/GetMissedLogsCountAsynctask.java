/*
 * Asks the server how many missed calls arrived since the stored logs client state and passes that
 * count to a listener. Depending on the constructor, the listener is either the Context or a
 * Fragment, and it must implement GetLogsCountListener. Only a 200 result reaches the listener;
 * every failure ends without a callback.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;

public class GetMissedLogsCountAsynctask {

	private GetLogsCountListener logsCountListener = null;
	private Context context;
	private int errorCode;
	private int count;

	public GetMissedLogsCountAsynctask(Context context) {
		this.context = context;
		logsCountListener = (GetLogsCountListener) context;
	}

	/**
	 * Here the fragment, not the context, is cast to the listener, and the context is still used
	 * for preferences and the device id.
	 */
	public GetMissedLogsCountAsynctask(Context context, Fragment frag) {
		this.context = context;
		logsCountListener = (GetLogsCountListener) frag;

	}

	public interface GetLogsCountListener {
		public void onLogsCountFetchSuccess(int count);
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			// Working URL
			String URl = "https://dev.api.example/gallevio/get" + "?" + "gallevio_key=" + GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&"
					+ "device_key=" + GalleVioHelper.getDeviceId(context) + "&" + "uid=" + GalleVioPreferences.getGalleVioPrefInstance(context).getUserId() + "&"
					+ "mode=missed" + "&" + "start_time=" + GalleVioPreferences.getGalleVioPrefInstance(context).getLogsClientState();

			// start_time is the same client state value that LogsAsynctask stores after a full
			// sync, so the count covers logs after that point.
			JsonParser parsing = new JsonParser();
			GalleVioPreferences.getGalleVioPrefInstance(context);
			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {
					// Non-200 codes from the server are kept as they are. Only a null response
					// maps to 100, and a JSONException maps to 101.
					errorCode = parsing.getErorCode(response);

					if (errorCode == 200) {

						count = parsing.getMissedCallCount(response);
					}

				} else {
					errorCode = 100;

				}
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
			// There is no failure callback, so errors leave the listener untouched. The null check
			// covers a listener built from a null fragment.
			if (errorCode == 200) {
				if (logsCountListener != null)

					logsCountListener.onLogsCountFetchSuccess(count);
			}

		}

	};

	public void execute() {
		mTask.execute();
	}
}
