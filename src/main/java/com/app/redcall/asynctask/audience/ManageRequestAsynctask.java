/*
 * Sends an action on one membership request to the server and reports the result to a listener,
 * either the Context or a Fragment depending on the constructor. execute stores the user and mode
 * in fields and passes the user's id and mode as strings to an inner AsyncTask. That task sends
 * them as a JSON body together with the signed-in user's id, auth key and device id. Both
 * callbacks receive the same user back, and the success callback also receives the mode, so the
 * caller knows which request the result belongs to.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ManageRequestAsynctask
{
	private Context context	  						 = null;
	private ManageRequest manageRequestListener 	 = null;
	private UserBean user							 = null;
	private String errorString						 = null;
	/**
	 * mode is kept only to be echoed to onManageRequestSuccess; the request body gets its copy
	 * from params.
	 */
	private int errorCode,mode;
	
	public ManageRequestAsynctask(Context context)
	{
		this.context = context;
		this.manageRequestListener = (ManageRequest)context;
	}
	
	public ManageRequestAsynctask(Context context , Fragment frag)
	{
		this.context = context;
		this.manageRequestListener = (ManageRequest)frag;
	}

	public void execute(UserBean user , int mode)
	{
		// The fields are set before the task starts, so onPostExecute reports the user and mode of
		// this call.
		this.user = user;
		this.mode = mode;
		// user must be non-null, since its id is read before the task starts. The task can run
		// only once, so each action needs a new instance.
		mTask.execute(user.getId() + "" , mode + "");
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
			String URl = "https://dev.service.example/membership/put";
			JSONObject json = new JSONObject();
			JsonParser parsing = new JsonParser();
			
			try 
			{
				// params[1] is the mode and params[0] the user's id, matching the argument order
				// used in execute.
				json.put("mode" , params[1]);
				json.put("user_id" , GalleVioPreferences.getGalleVioPrefInstance(context).getUserId());
				json.put("resource_id" , params[0]);
				json.put("gallevio_key",GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey());
				json.put("device_key" , GalleVioHelper.getDeviceId(context));
			}
			
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				String response = NetworkConnection.networkHit(json, URl);
				if (response != null)
				{
					
					errorCode  = parsing.getErorCode(response);
					
					if(errorCode == 200)
					{
						
					}
					
					else if(errorCode == 400)
					{
						errorString = parsing.getErorString(response);
					}
					
					else if(errorCode == 300)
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
			
			// Only a null context suppresses the callback; the Fragment constructor also stores a
			// context, which is what this check reads.
			if (context == null)
				return;
			
			if (errorCode == 200) 
			{
				manageRequestListener.onManageRequestSuccess(user , mode);
			}
			
			else
			{
				manageRequestListener.onManageRequestFail(errorCode , errorString , user);
			}
		}
	};
	
	public interface ManageRequest
	{
		public void onManageRequestSuccess(UserBean request , int mode);
		public void onManageRequestFail(int errorCode , String errorString , UserBean user);
	}
}
