/*
 * Uploads a gallevio to the server as a multipart POST and stores the server's copy locally when
 * the server answers with code 200. execute turns its arguments into four string params in the
 * order path, resource id, group id, mode, and doInBackground reads them by that index.
 * doInBackground records the outcome in the shared errorCode field: 200 from the server, 101 for a
 * JSON parse error, and 100 for no response or any other exception. onPostExecute then reads
 * errorCode to pick onSendSucess or onSendFailure on the fragment's listener.
 */
package com.app.redcall.asynctask.gallevio;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import java.io.File;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

public class SendGalleVioAsynctask {

	private Context context;
	private int errorCode;
	private SendGalleVioListener sendGallevioListener;

	public SendGalleVioAsynctask(Context context, Fragment frag) {
		this.context = context;
		sendGallevioListener = (SendGalleVioListener) frag;
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {

			String URl = "https://dev.backend.example/gallevio";
			JsonParser parsing = new JsonParser();
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);
			try {

				// Optional fields are added only when non-empty; a null argument throws
				// NullPointerException here, which the generic catch turns into errorCode 100.
				if (params[1].length() > 0) {
					ContentBody resourceId = new StringBody(params[1]);
					reqEntity.addPart("resource_id", resourceId);
				}

				if (params[2].length() > 0) {
					ContentBody groupId = new StringBody(params[2]);
					reqEntity.addPart("gid", groupId);
				}

				if (params[3].length() > 0) {
					ContentBody mode = new StringBody(params[3]);
					reqEntity.addPart("mode", mode);
				}

				// Identity fields are always sent, taken from preferences and the device id.
				ContentBody userId = new StringBody(pref.getUserId() + "");
				ContentBody deviceKey = new StringBody(GalleVioHelper.getDeviceId(context));
				ContentBody gallevioKey = new StringBody(pref.getOuthKey());

				reqEntity.addPart("user_id", userId);
				reqEntity.addPart("device_key", deviceKey);
				reqEntity.addPart("gallevio_key", gallevioKey);

				// The file part is attached only when a path was given, so a request can be sent
				// without audio.
				if (params[0] != null && params[0].length() > 0) {
					if (params[0].contains(".mp3") || (params[0].contains(".MP3"))) {
						ContentBody gallevio = new FileBody(new File(params[0]), "audio/mp3");
						reqEntity.addPart("gallevio", gallevio);

					} else {
						ContentBody gallevio = new FileBody(new File(params[0]), "audio/mp3");
						reqEntity.addPart("gallevio", gallevio);
					}
				}
				// Any non-null response is parsed for its code; the bean is parsed and saved only
				// on 200, other codes are kept as they are and lead to onSendFailure.
				String response = NetworkConnection.networkHitByMultiPart(URl, reqEntity);

				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						GallevioBean gallevio = parsing.getSentGallevio(response, context);
						DatabaseHelper.getInstance(context).saveGallevio(gallevio);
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The listener is called only when a context was supplied.
			if (context != null) {
				if (errorCode == 200) {
					sendGallevioListener.onSendSucess();
				} else {
					sendGallevioListener.onSendFailure();
				}
			}
		};
	};

	/**
	 * calling the asynctask for sending data to server
	 */
	public void execute(String galleVioPath, String resourceId, int groupId, String mode) {
		// Group id -1 becomes an empty string so the gid part is left out; for example 7 becomes
		// "7" and is sent as gid.
		String grpId = "" + groupId;
		if (groupId == -1) {
			grpId = "";
		}
		mTask.execute(galleVioPath, resourceId, grpId, mode);
	}

	/**
	 * Interface for performing task after getting the response from server.
	 */
	public interface SendGalleVioListener {
		void onSendSucess();

		void onSendFailure();
	}
}
