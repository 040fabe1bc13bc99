/*
 * Fetches the request count for the signed-in user, caches it in preferences and optionally
 * reports it to a Fragment. The query is the same membership request with a count mode added. On
 * code 200 the parsed count is stored for a signed-in user. The one-argument constructor sets no
 * listener, so that form only updates preferences.
 */
package com.app.redcall.asynctask.audience;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;

public class GetRequestsCountAsynctask
{
	private Context context		  			 		 		 = null;
	private GetRequestsCountListener requestCountListener    = null;
	private int count 									     = 0;
	private int  errorCode									 = 0;
	
	/**
	 * Without a listener onPostExecute never calls back, and the count reaches other code only
	 * through preferences.
	 */
	public GetRequestsCountAsynctask(Context context)
	{
		this.context = context;
	}
	
	public GetRequestsCountAsynctask(Context context, Fragment frag)
	{
		this.context = context;
		requestCountListener = (GetRequestsCountListener) frag;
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
			String URl = "https://dev.service.example/membership/get?gallevio_key="+ GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&device_key=" + GalleVioHelper.getDeviceId(context) + "&uid=" + GalleVioPreferences.getGalleVioPrefInstance(context).getUserId() + "&mode=count";
			JsonParser parsing = new JsonParser();
			GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);

			try
			{
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null)
				{
					errorCode = parsing.getErorCode(response);
						
					if(errorCode == 200)
					{
						count = parsing.getRequestsCount(response);
						
						// A stored user id of 0 skips the cache write, but the count is still
						// passed to the listener.
						if (pref.getUserId() != 0)
							pref.setRequestCount(count);
					}

				}
					
				else
				{
					// A null response sets 100, while other non-200 codes keep the value sent by
					// the server. Exceptions only print their trace and leave errorCode as last
					// assigned.
					errorCode  = 100;
				}
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// A callback runs only for code 200 with a listener present; every other outcome ends
			// without notifying anyone.
			if (errorCode == 200 && requestCountListener != null) 
			{
				requestCountListener.onRequestsCountFetchSuccess(count);
			}
		}
	};
	
	public interface GetRequestsCountListener
	{
		public void onRequestsCountFetchSuccess(int count);
	}
}
