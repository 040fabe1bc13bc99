/*
 * Fetches the request list for the signed-in user and delivers it to a Fragment that implements
 * GetRequestsListener. The inner AsyncTask builds a GET query from the stored auth key, device id
 * and user id. It parses the reply in the background into requestList, errorCode and errorString.
 * onPostExecute then passes these to the success or failure callback on the main thread.
 */
package com.app.redcall.asynctask.audience;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import java.util.ArrayList;

import org.json.JSONException;

public class GetRequestsAsynctask
{
	private Context context		  			 		 = null;
	private GetRequestsListener getRequestsListener  = null;
	private String errorString						 = null;
	/**
	 * Assigned only when the response code is 200 and parsing completes; every other path leads to
	 * the failure callback, so the success callback never receives this initial null.
	 */
	private ArrayList<UserBean> requestList			 = null;
	private Fragment fragment						 = null;
	private int errorCode;
	
	public GetRequestsAsynctask(Context context, Fragment fragment)
	{
		this.context = context;
		this.getRequestsListener = (GetRequestsListener)fragment;
		this.fragment = fragment;
	}

	public void execute()
	{
		mTask.execute();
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
			String URl = "https://dev.service.example/membership/get?gallevio_key="+ GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&device_key=" + GalleVioHelper.getDeviceId(context) + "&uid=" + GalleVioPreferences.getGalleVioPrefInstance(context).getUserId();
			JsonParser parsing = new JsonParser();

			try
			{
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null)
				{
					
					errorCode  = parsing.getErorCode(response);
					
					if(errorCode == 200)
					{
						// The current user's id is handed to the parser together with the
						// response.
						requestList = parsing.getRequestsList(response , GalleVioPreferences.getGalleVioPrefInstance(context).getUserId());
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
			
			// Both context and fragment must be non-null for either callback to run.
			if (context == null || fragment == null)
				return;
			
			if (errorCode == 200) 
			{
				getRequestsListener.onRequestsFetchSuccess(requestList);
			}
			
			else
			{
				getRequestsListener.onRequestsFetchFailed(errorCode , errorString);
			}
		}
	};
	
	public interface GetRequestsListener
	{
		public void onRequestsFetchSuccess(ArrayList<UserBean> listRequests);
		public void onRequestsFetchFailed(int errorCode , String errorString);
	}
}
