/*
 * Creates a group, or edits its name or image, through a multipart POST. The operation type fixed
 * at construction picks the endpoint and the mode field. execute maps the GroupBean to positional
 * params: name, image path, group id. doInBackground builds the parts, attaches the image file
 * when a path is given, posts, and on 200 parses the returned group into groupBean. onPostExecute
 * passes groupBean and the type back, so one callback serves both create and edit.
 */
package com.app.redcall.asynctask.group;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.GroupBean;
import com.app.redcall.constants.RedcallConstants;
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

public class GroupAsynctask {
	private Context context;
	private int errorCode;
	private GroupCallBack createGroupListener;
	private String errorString;
	private GroupBean groupBean;
	/**
	 * Only TYPE_CREATE_GROUP uses the create endpoint and mode "create". Every other type uses the
	 * put endpoint and mode "edit_group".
	 */
	private RedcallConstants.OPERATION_TYPE_GROUP type;

	
	public GroupAsynctask(Context context,Fragment frag,RedcallConstants.OPERATION_TYPE_GROUP type){
		this.context = context;
		this.createGroupListener = (GroupCallBack) frag;
		this.type = type;
	}
	
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			JsonParser parsing = new JsonParser();
			GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);
			try {
				String URl ="";
				if(type==RedcallConstants.OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP){
					URl ="https://dev.api-server.example/group" ;
				}else{
					URl ="https://dev.api-server.example/group/put" ;
				}
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// If any part cannot be built, the method returns at once without setting
				// errorCode. errorCode then keeps its default 0, and the fail callback gets 0 and
				// null.
				try {
					// For an image edit, params[0] is "", so an empty group_name part is still
					// sent.
					ContentBody group_name = new StringBody(params[0]);
					ContentBody user_id = new StringBody(pref.getUserId()+"");
					ContentBody mode; ContentBody gid;

					if(type==RedcallConstants.OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP){
						mode = new StringBody("create");
					}else{
						mode = new StringBody("edit_group");
						// params[2] is read only in the edit branch, since a create passes just
						// two params. The gid part is added only when the id string is non-empty.
						if(params[2]!=null && params[2].length()>0){
							gid = new StringBody(params[2]+"");
							reqEntity.addPart("gid", gid);
						}
					}	
					ContentBody gallevio_key =new StringBody(pref.getOuthKey());
					ContentBody device_key =new StringBody(GalleVioHelper.getDeviceId(context));

					reqEntity.addPart("group_name", group_name);
					reqEntity.addPart("mode", mode);
					reqEntity.addPart("user_id", user_id);
					reqEntity.addPart("gallevio_key", gallevio_key);
					reqEntity.addPart("device_key", device_key);
					// An empty path adds no image part. Name edits pass "", so only creates and
					// image edits can upload a file.
					if(params[1]!=null && params[1].length()>0){
						// The checks look for the extension anywhere in the path. For example,
						// "x.png.bak" is sent as image/png, while "x.jpeg" or "x.Png" fall through
						// to image/jpg.
						if(params[1].contains(".png") || params[1].contains(".PNG")){			
							ContentBody user_pic =new FileBody((new File(params[1])), "image/png");
							reqEntity.addPart("gallevio_image", user_pic);
						}else if(params[1].contains(".jpg") || params[1].contains(".JPG")){			
							ContentBody user_pic =new FileBody((new File(params[1])), "image/jpg");
							reqEntity.addPart("gallevio_image", user_pic);
						}else{		
							ContentBody user_pic =new FileBody((new File(params[1])), "image/jpg");
							reqEntity.addPart("gallevio_image", user_pic);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				// The URL is chosen from the type in the same way as the mode part, so the
				// endpoint and the mode always match.
				String response = NetworkConnection.networkHitByMultiPart(URl,reqEntity);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						// groupBean is set only on 200. On failure it stays null and is not passed
						// on.
						groupBean = parsing.getGroupDetail(response);
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					}else if (errorCode == 46) {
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
			if(context !=null){
				if(errorCode==200){
					// This is called for edits as well. The type argument lets the callback tell
					// create, image edit and name edit apart.
					createGroupListener.onGroupCreatedSuccess(groupBean,type);
				}else{
					createGroupListener.onGroupCreatedFail(errorCode,errorString);
				}
			}
		}
	};
	
	/**
	 * Param layouts by type: create is (name, image), image edit is ("", image, id), and any other
	 * type is (name, "", id). Each object can execute only once.
	 */
	public void execute(GroupBean bean) {
		if(type ==RedcallConstants.OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP){
			mTask.execute(bean.getGroupName(),bean.getGroupImage());
		}else if(type ==RedcallConstants.OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_IMAGE){
			mTask.execute("",bean.getGroupImage(),bean.getGroupId()+"");
		}else{
			mTask.execute(bean.getGroupName(),"",bean.getGroupId()+"");
		}
	}

	public interface GroupCallBack {
		public void onGroupCreatedFail(int errorCode, String errorString);

		public void onGroupCreatedSuccess(GroupBean groupBean,RedcallConstants.OPERATION_TYPE_GROUP type);
	}
}
