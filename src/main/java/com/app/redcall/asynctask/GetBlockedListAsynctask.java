/*
 * Fetches one page of the current user's blocked users with a GET request and hands the list or
 * the failure to the Context that created it, which must implement GetBlockedListener. execute
 * stores the page number, which doInBackground turns into an offset. The background step sets
 * errorCode, blockedList and errorString, and onPostExecute picks the callback from errorCode on
 * the main thread.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import java.util.List;

import org.json.JSONException;

public class GetBlockedListAsynctask {

	private GetBlockedListener getBlockedListener;
	private Context context;
	private int errorCode;
	private String errorString;
	private List<UserBean> blockedList;
	private int pagenum;

	public GetBlockedListAsynctask(Context context) {
		this.context = context;
		getBlockedListener = (GetBlockedListener) context;
	}

	public interface GetBlockedListener {
		public void onBlockedFetchSuccess(List<UserBean> blockedList);

		public void onBlockedFetchFailed(int error, String errorString);
	}

	/**
	 * pagenum is 1-based: page 1 gives offset 0, and page 3 gives (3 - 1) * 36 = 72. A single
	 * instance can run only once.
	 */
	public void execute(int pagenum) {
		this.pagenum = pagenum;
		mTask.execute();
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			// Working URL; pages hold 36 entries each
			String URl = "https://dev.api.example/segment/get" + "?" + "uid=" + GalleVioPreferences.getGalleVioPrefInstance(context).getUserId() + "&"
					+ "device_key=" + GalleVioHelper.getDeviceId(context) + "&" + "gallevio_key="
					+ GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&offset=" + (pagenum - 1) * 36;

			JsonParser parsing = new JsonParser();

			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {

					// Codes follow the same mapping as the other tasks here: 200 parses the list
					// and 400 reads the server message. 46 is left as it is. Anything else, or a
					// null response, becomes 100, and a JSONException becomes 101.
					errorCode = parsing.getErorCode(response);

					if (errorCode == 200) {
						blockedList = parsing.getBlockedList(response);
					}

					else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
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
			if (context != null) {
				// On failure blockedList stays null, and errorString is null unless the code was
				// 400.
				if (errorCode == 200)
					getBlockedListener.onBlockedFetchSuccess(blockedList);
				else
					getBlockedListener.onBlockedFetchFailed(errorCode, errorString);
			}
		}

	};

}
