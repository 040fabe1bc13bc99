/*
 * Sends a block or unblock request for one user to the server as a JSON POST on a background
 * thread, then reports the outcome to the Context that created it. The constructor casts that
 * Context to BlockCallBack, so the Context must implement it. execute records the target user and
 * mode, and doInBackground fills errorCode and errorString. onPostExecute then reads those fields
 * on the main thread to choose the success or failure callback. Only a successful "block" also
 * writes the block to the local database.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockAsynctask {

	private BlockCallBack blockListener;
	private Context context;
	private int errorCode;
	private String errorString;
	private long userId;
	private long myUserId;
	private String mode;

	public BlockAsynctask(Context context) {
		this.context = context;
		blockListener = (BlockCallBack) context;
	}

	public interface BlockCallBack {
		public void onBlockUnblockSuccess(long userId);

		public void onBlockUnblockFail(int error, String errorString, long userId);
	}

	/**
	 * Each instance can run only once, because an AsyncTask throws IllegalStateException when it
	 * is executed a second time. resId is sent as a decimal string, so 42 becomes "42".
	 */
	public void execute(long resId, String mode) {
		this.userId = resId;
		this.myUserId = GalleVioPreferences.getGalleVioPrefInstance(context).getUserId();
		this.mode = mode;
		mTask.execute(resId + "", mode);
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			// Working URL
			String URl = "https://dev.api.example/segment";

			// JSON Format

			JSONObject json = new JSONObject();
			JsonParser parsing = new JsonParser();

			try {

				json.put("user_id", GalleVioPreferences.getGalleVioPrefInstance(context).getUserId() + "");
				json.put("resource_id", param[0]);
				json.put("mode", param[1]);
				json.put("gallevio_key", GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey());
				json.put("device_key", GalleVioHelper.getDeviceId(context));
			} catch (JSONException e) {

				e.printStackTrace();

			}
			try {
				String response = NetworkConnection.networkHit(json, URl);
				if (response != null) {

					// Result codes: 200 and 400 pass through, and 400 also fetches the server
					// message. 46 is kept unchanged by the empty branch. Any other code, or a null
					// response, becomes 100, and a JSONException becomes 101.
					errorCode = parsing.getErorCode(response);

					// The mode field, not param[1], decides the local write, and both hold the
					// same value. A successful "unblock" changes nothing locally.
					if (errorCode == 200) {
						DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
						if ("block".equals(mode)) {
							dbHelper.blockUser(userId, myUserId);
						}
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
			// errorString stays null for every failure except 400.
			if (context != null) {
				if (errorCode == 200)
					blockListener.onBlockUnblockSuccess(userId);
				else
					blockListener.onBlockUnblockFail(errorCode, errorString, userId);
			}
		}

	};

}
