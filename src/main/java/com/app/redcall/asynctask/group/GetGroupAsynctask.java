/*
 * Fetches the groups that changed since the stored client state and applies them to the local
 * database. It then hands the parsed list to the fragment. The request sends the stored client
 * state as "status". On 200, groups marked ADDED are saved with their details and groups marked
 * REMOVED are deleted. After that, the client state from the response is stored so the next fetch
 * starts there. Results pass to onPostExecute through fields.
 */
package com.app.redcall.asynctask.group;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.GroupBean;
import com.app.redcall.beans.GroupDetailBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import java.util.ArrayList;

import org.json.JSONException;

public class GetGroupAsynctask {
	private Context context;
	private int errorCode;
	private Fragment fragment;
	private getGroupsListener getGroupsListener;
	private String errorString;
	private GalleVioPreferences pref; 
	/**
	 * Starts empty, so the list stays empty when the fetch fails. On success it is replaced by the
	 * parsed list.
	 */
	private ArrayList<GroupBean> list = new ArrayList<GroupBean>(); 

	
	public GetGroupAsynctask(Context context,Fragment fragment){
		this.context = context;
		this.getGroupsListener = (getGroupsListener) fragment;
		this.fragment = fragment;
		pref = GalleVioPreferences.getGalleVioPrefInstance(context);
	}
	
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 
		}

		@Override
		protected String doInBackground(String... params) {
			
			String URl = "https://dev.api-server.example/group/get?" + "gallevio_key="+pref.getOuthKey()+"&device_key="+GalleVioHelper.getDeviceId(context)+"&uid="+pref.getUserId()+"&status="+pref.getGroupClientState();
			JsonParser parsing = new JsonParser();
			
			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						// The whole parsed list goes to the callback, including groups whose
						// status is neither ADDED nor REMOVED. The database skips those.
						list = parsing.getGroupsList(response);
						DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
						for(GroupBean bean:list){
							if(bean.getGroupStatus() ==RedcallConstants.GROUP_STATUS.ADDED){
								// A group without a detail list is saved with an empty list and
								// false as the last argument.
								if(bean.getDataSetList()!=null){
									dbHelper.saveGroupDetailBean(bean,(ArrayList<GroupDetailBean>) bean.getDataSetList(),true);
								}else{
									dbHelper.saveGroupDetailBean(bean,new ArrayList<>(),false);
								}
							}else if(bean.getGroupStatus() ==RedcallConstants.GROUP_STATUS.REMOVED){
								dbHelper.deleteGroup(bean);
							}
						}
						// The new client state is stored only after every group is applied. If a
						// database call throws, the catch sets 100 and the old state is kept, so
						// the next fetch asks for the same changes again.
						pref.setGroupClientState(parsing.getClientStateId(response));
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						// For 102 the message comes from the app's string resources, not from the
						// response.
						errorString = context.getString(R.string.internetIssue);
					} else if (errorCode == 46) {
						// code 46 is passed on unchanged
					} else {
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
			// Both the context and the fragment must be non-null, or no callback is made.
			if(context !=null && fragment!=null){
				if(errorCode==200){
					getGroupsListener.onGroupsFetchSuccess(list);
				}else{
					getGroupsListener.onGroupsFetchFailed(errorCode,errorString);
				}
			}
		}
	};
	
	public void execute() {
		// No arguments are needed, because the URL is built entirely from preferences and the
		// device id.
		mTask.execute();
	}

	public interface getGroupsListener {
		public void onGroupsFetchFailed(int errorCode, String errorString);

		public void onGroupsFetchSuccess(ArrayList<GroupBean> list);
	}
}
