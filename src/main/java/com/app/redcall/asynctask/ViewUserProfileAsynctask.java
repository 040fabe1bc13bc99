/*
 * Fetches one user's profile on a background thread and reports the outcome to the Context that
 * created it, which must implement ViewProfileListener. execute passes the target user id as a
 * string to an inner AsyncTask. doInBackground builds a GET query from the signed-in user's id,
 * auth key and device id, then stores the parsed code, user and message in fields. onPostExecute
 * reads those fields on the main thread to pick the success or failure callback.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;

public class ViewUserProfileAsynctask
{
	private Context context								= null;
	private String errorString							= null;
	private UserBean user								= null;
	private int errorCode;
	private ViewProfileListener viewProfileListener		= null;

	public ViewUserProfileAsynctask(Context context)
	{
		this.context = context;
		// The cast throws ClassCastException at construction if the context does not implement
		// ViewProfileListener.
		this.viewProfileListener = (ViewProfileListener) context;
	}

	public void execute(long userId)
	{
		// An AsyncTask can be executed only once, so each profile fetch needs a new instance of
		// this class.
		mTask.execute(userId + "");
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>()
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String URl = "https://dev.service.example/profile/get?uid="+ GalleVioPreferences.getGalleVioPrefInstance(context).getUserId() +"&guest="+ params[0] +"&gallevio_key="+ GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&device_key=" + GalleVioHelper.getDeviceId(context);
			JsonParser parsing = new JsonParser();

			try
			{
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null)
				{
					errorCode = parsing.getErorCode(response);
					
					if(errorCode == 200)
					{
						user = parsing.getUserProfileData(response);
					}
					
					else if(errorCode == 400)
					{
						errorString = parsing.getErorString(response);
					}
					else if(errorCode != 46)
					{
						errorCode  = 100;
					}
				}
					
				else
				{
					errorCode  = 100;
				}
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				errorCode = 101;
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
				errorCode = 100;
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// With a null context no callback runs at all.
			if (context == null)
				return;
			
			if (errorCode == 200)
			{
				viewProfileListener.onViewProfileSuccess(user);
			}
			
			else
			{
				viewProfileListener.onViewProfileFail(errorCode , errorString);
			}
		}
	};
	
	public interface ViewProfileListener
	{
		public void onViewProfileSuccess(UserBean user);
		public void onViewProfileFail(int errorCode , String errorString);
	}
}
