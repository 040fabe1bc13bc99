/*
 * Deletes one group on the server with a GET request and reports the result to the fragment's
 * GroupDeleteCallBack. The group id comes from the bean. The user id and keys come from the stored
 * preferences. The background step leaves errorCode and errorString in fields, which onPostExecute
 * reads to pick the callback.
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

public class DeleteGroupAsynctask {
	private Context context;
	private int errorCode;
	private GroupDeleteCallBack deleteGroupListener;
	private String errorString;

	
	public DeleteGroupAsynctask(Context context,Fragment frag){
		this.context = context;
		// The cast fails at construction if the fragment does not implement GroupDeleteCallBack.
		deleteGroupListener = (GroupDeleteCallBack) frag;
	}
	
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			JsonParser parsing = new JsonParser();
			 try {
				// The uid comes from the preferences, not from the bean. Only params[0], the group
				// id, comes from execute.
				String URl ="https://dev.api-server.example/group/delete?"+ "gallevio_key="+GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey()+"&device_key="+GalleVioHelper.getDeviceId(context)+"&uid="+GalleVioPreferences.getGalleVioPrefInstance(context).getUserId()+"&gid="+params[0];
				   String response = NetworkConnection.networkHitForGet(URl);

			if (response != null) {
				errorCode = parsing.getErorCode(response);
					// A message is read only for 400. For 200 and 46, errorString stays null.
					if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 46) {
						// code 46 is passed on unchanged
					} else if (errorCode == 200) {
						// success, nothing more to read
					} else {
						// Unexpected codes and a null response both become 100. JSON errors become
						// 101.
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
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(context !=null){
				if(errorCode==200){
					// The success callback carries no data. The caller must do its own local
					// cleanup.
					deleteGroupListener.onGroupDeletedSuccess();
				}else{
					deleteGroupListener.onGroupDeletedFail(errorCode,errorString);
				}
			}
		}
	};
	
	public void execute(GroupBean bean) {
		// Each object can run only once, since mTask is a single AsyncTask.
		mTask.execute(bean.getGroupId()+"");
	}

	public interface GroupDeleteCallBack {
		public void onGroupDeletedFail(int errorCode, String errorString);

		public void onGroupDeletedSuccess();
	}
}
