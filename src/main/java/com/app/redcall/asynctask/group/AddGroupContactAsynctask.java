/*
 * Sends a change to a group's contacts to the server on a background thread and reports the result
 * to the fragment given at construction. execute stores the mode and starts the task with the list
 * string, group id, owner id and mode as strings. doInBackground posts these as JSON along with
 * the device and stored auth keys, and leaves errorCode and errorString in fields. onPostExecute
 * then reads those fields on the UI thread and calls the success or fail method of the callback.
 */
package com.app.redcall.asynctask.group;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.GroupBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupContactAsynctask {
	private Context context;
	private int errorCode;
	private AddGroupContactCallBack addGroupContactListener;
	private String errorString;
	private String mode;

	
	public AddGroupContactAsynctask(Context context,Fragment frag){
		this.context = context;
		// The cast fails with ClassCastException right away if the fragment does not implement
		// AddGroupContactCallBack.
		addGroupContactListener = (AddGroupContactCallBack) frag;
	}
	
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			String URl = "https://dev.api-server.example/grouporgan";

			JSONObject json = new JSONObject();		
			JsonParser parsing = new JsonParser();
			
			 try {
				   json.put("resource_id", params[0]);
				   json.put("gid", params[1]);
				   json.put("group_owner", params[2]);
				   json.put("mode",params[3]);
				   json.put("device_key",GalleVioHelper.getDeviceId(context));
				   json.put("gallevio_key",GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey());

			} catch (JSONException e1) {
				   e1.printStackTrace();
			}
			 try {
			   
			String response = NetworkConnection.networkHit(json,URl);
				
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					
					if (errorCode == 200) {

						// On success the server message is read only for "manage" and "delete", so
						// any other mode reaches the success callback with a null errorString.
						if("manage".equals(mode)||"delete".equals(mode)){
							errorString = parsing.getErorString(response);
						}
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					}else if (errorCode == 46) {
						// code 46 is passed on unchanged
					} else {
						// Any code not handled above becomes 100, so callers only ever see 200,
						// 400, 46, 100 or 101.
						errorCode = 100;
					}
				} else {
					errorCode = 100;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = 101;
			}catch (Exception e) {
				e.printStackTrace();
				errorCode = 100;
			}
			// The return value goes unused, because onPostExecute reads the errorCode and
			// errorString fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(context !=null){
				if(errorCode==200){
					if (context != null)
						addGroupContactListener.OnAddGroupContactSuccess(errorString,mode);
				}else{
					addGroupContactListener.OnAddGroupContactFail(errorCode,errorString);
				}
			}
		}
	};
	
	public void execute(String listString,GroupBean bean ,String mode) {
		this.mode =mode;
		// The +"" turns each value into a string, so a null listString is sent as the text "null".
		// mTask is a single AsyncTask, so a second execute on the same object throws
		// IllegalStateException.
		mTask.execute(listString+"",bean.getGroupId()+"",bean.getUserId()+"",mode);
	}

	public interface AddGroupContactCallBack {
		public void OnAddGroupContactFail(int errorCode, String errorString);

		public void OnAddGroupContactSuccess(String errorString, String mode);
	}
}
