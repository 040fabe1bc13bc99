/*
 * Sends the user's Twitter id, secret and token, plus an optional mode, as a JSON POST. The server
 * answers with a user list, which goes back through UpdateTwitterCallBack. A non-cancelable
 * progress dialog shows while the request runs and is dismissed before the callback fires. Results
 * pass from doInBackground to onPostExecute through the errorCode, errorString and list fields.
 */
package com.app.redcall.asynctask.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterUpdateAsynctask {

	private UpdateTwitterCallBack twitterUpdateListener;
	private Context context;
	private int errorCode;
	private String errorString;
	private ArrayList<UserBean> list = new ArrayList<UserBean>();
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; the user cannot cancel it.
	 */
	private ProgressDialog dialog;

	public interface UpdateTwitterCallBack {
		void onTwUpdateSuccess(ArrayList<UserBean> list);

		void onTwUpdateFail(int errorCode, String errorString);
	}

	public TwitterUpdateAsynctask(Context context) {
		this.context = context;
		// Activity form: the context itself must implement UpdateTwitterCallBack or this cast
		// throws ClassCastException.
		this.twitterUpdateListener = (UpdateTwitterCallBack) context;
	}

	public TwitterUpdateAsynctask(Context context, Fragment frag) {
		this.context = context;
		// Fragment form: the listener comes from the fragment, but the context must still be an
		// Activity because onPreExecute casts it to one.
		this.twitterUpdateListener = (UpdateTwitterCallBack) frag;
	}

	public void execute(String twSecret, String twAccess, String twId, String mode) {
		// Argument order changes here: params[0] is twId, [1] twSecret, [2] twAccess, [3] mode,
		// matching the indexes read in doInBackground.
		mTask.execute(twId,twSecret,twAccess,mode);
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.pleaseWait));
			dialog.setCancelable(false);
			// Showing a dialog on a finishing Activity can fail, so the dialog is created but left
			// hidden in that case.
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String URl = "https://dev.appserver.example/twitter";

			JSONObject json = new JSONObject();
			JsonParser parsing = new JsonParser();
			try {
				json.put("uid",
						GalleVioPreferences.getGalleVioPrefInstance(context)
								.getUserId());
				json.put("twitter_id", params[0]);
				json.put("twitter_secret", params[1]);
				json.put("twitter_token", params[2]);
				// mode must not be null; an empty string leaves the "mode" field out of the
				// request entirely.
				if (params[3].length() > 0) {
					json.put("mode", params[3]);
				}
				json.put("device_key", GalleVioHelper.getDeviceId(context));
				json.put("gallevio_key", GalleVioPreferences
						.getGalleVioPrefInstance(context).getOuthKey());

			} catch (JSONException e) {
				// A failure while building the JSON is only logged; the request is still sent with
				// whatever fields were already added.
				e.printStackTrace();
			}

			try {
				String response = NetworkConnection.networkHit(json, URl);
				if (response != null) {

					errorCode = parsing.getErorCode(response);

					if (errorCode == 200) {
						list = parsing.getTwitterUsers(
								response,
								GalleVioPreferences.getGalleVioPrefInstance(
										context).getUserId());
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 46) {

					} else {
						// Unlike the list task, 500 is not singled out here and becomes 100 along
						// with every other unexpected code. 46 is kept as-is.
						errorCode = 100;
					}
				} else {
					errorCode = 100;
				}

			} catch (JSONException j) {
				j.printStackTrace();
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
			// Dismiss first so the dialog is gone before the listener reacts, for example by
			// changing screens.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (context != null) {
				if (errorCode == 200) {
					twitterUpdateListener.onTwUpdateSuccess(list);
				} else {
					twitterUpdateListener.onTwUpdateFail(errorCode, errorString);
				}
			}
		}
	};
}
