package com.app.redcall.helper;

import android.content.Context;

import com.app.redcall.beans.CategoryBean;
import com.app.redcall.beans.GroupBean;
import com.app.redcall.beans.GroupDetailBean;
import com.app.redcall.beans.GallevioBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.prefrences.GalleVioPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class contains methods to recieve the data from server request and parse it to the corresponding bean classes to be used on the HOME screen
 *
 */
public class JsonParser {
	
	/**
	 * Used to get the error code from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public int getErorCode(String response) throws Exception{
		// NetworkConnection's failure strings are checked before the parse, as they are not JSON.
		// Otherwise the response must parse as JSON, and the method returns CODE when present and
		// -1 when it is absent.
		if(response.equalsIgnoreCase("UnKnownHostException") || response.equalsIgnoreCase("IOException"))
			return 102;
		JSONObject responseJson = new JSONObject(response);
		
		if( responseJson.has("CODE"))
			return responseJson.getInt("CODE");
		else
			return -1;
	}
	
	/**
	 * Return the error message from the response 
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String getErorString(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		// Throws JSONException if MESSAGE is missing.
		return responseJson.getString("MESSAGE");
	}
	
	/**
	 * To get the loggedin user data
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public UserBean getUserData(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		
		// VALUE must be an object here, not an array.
		JSONObject jObject = responseJson.getJSONObject("VALUE");
		UserBean user = getUserObject(jObject);
		user.setEmail(jObject.getString("gallevio_email"));
		user.setBio(jObject.getString("biography"));
		// A JSON null biography comes back from getString as the text "null", so it is blanked.
		if(user.getBio().equals("null"))
			user.setBio("");
		return user;
	}
	
	/**
	 * Used to get the searched user list from the server response
	 * 
	 * @param response
	 * @param currentUserId
	 * @return
	 * @throws Exception
	 */
	public ArrayList<UserBean> getSearchSpeakerList(String response,long currentUserId) throws Exception{
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		JSONObject json = new JSONObject(response);
		
		// VALUE equal to null gives an empty list. A missing VALUE throws.
		if(json.getString("VALUE").equalsIgnoreCase("null"))
			return list;
		JSONArray jArray = json.getJSONArray("VALUE");
		
		for (int i = 0; i < jArray.length(); i++) {

			JSONObject jsonobject = jArray.getJSONObject(i);
			UserBean user = getUserObject(jsonobject);
			user.setMyUserId(currentUserId);
			user.setRequestStatus(jsonobject.getString("request_status"));

			list.add(user);
			
		}
		return list;
	}
	
	/**
	 * Used to get suggestions user list from server response
	 * 
	 * @param response
	 * @param currentuserId
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public ArrayList<CategoryBean> getSuggestionUsers(String response,long currentuserId,Context context) throws Exception{
		ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();
		JSONObject json = new JSONObject(response);

		GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);
		//NOTE: setting the suggestions count from beck response
		pref.setSuggestinBuffer(json.getInt("MAX_BUFFER"));
		pref.setSuggestinMaxCount(json.getInt("MAX_LIMIT"));

		// Unlike the other list parsers, a missing VALUE also gives an empty list.
		if(!json.has("VALUE")||json.getString("VALUE").equalsIgnoreCase("null"))
			return list;

		JSONArray jsonArray = json.getJSONArray("VALUE");
		// Only the first element is read. It holds all the category arrays.
		JSONObject jsonobject = jsonArray.getJSONObject(0);

		for (int i = 0; i < 6; i++) {
			// The key is built as "category 0" plus i+1, giving "category 01" through "category
			// 06". All six keys are required. Past nine the result would be "category 010".
			JSONArray jsonInnerArray = jsonobject.getJSONArray("category 0"+(i+1));
			CategoryBean bean = new CategoryBean();
			ArrayList<UserBean> usersList = new ArrayList<UserBean>();
			for (int j = 0; j < jsonInnerArray.length(); j++) {

				JSONObject jObject = jsonInnerArray.getJSONObject(j);
				// Name and id come from the category's first user. An empty array adds no bean, so
				// the result can hold fewer than six categories.
				if(j==0){
					bean = new CategoryBean(jObject.getString("gallevio_profile_category"),jObject.getInt("gallevio_profile_cat"));

				}
				UserBean user = getUserObject(jObject);
				user.setCategoryId(bean.getCatId());
				user.setMyUserId(currentuserId);

				usersList.add(user);
				// The bean is added once, after its last user.
				if(j==jsonInnerArray.length()-1){
					//NOTE: setting user list to category
					bean.setUsersList(usersList);
					list.add(bean);
				}
			}


		}
		return list;
	}
	
	/**
	 * Used to get the requests list from server response
	 * 
	 * @param response
	 * @param currentUserId
	 * @return
	 * @throws Exception
	 */
	public ArrayList<UserBean> getRequestsList(String response,long currentUserId) throws Exception{
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		JSONObject json = new JSONObject(response);
		if(json.getString("VALUE").equalsIgnoreCase("null"))
			return list;
		JSONArray jArray = json.getJSONArray("VALUE");
		for (int i = 0; i < jArray.length(); i++) {

			JSONObject jsonobject = jArray.getJSONObject(i);
			UserBean user = getUserObject(jsonobject);
			user.setMyUserId(currentUserId);
			user.setButtonStatus(11);
			list.add(user);
			
		}
		return list;
	}
	
	/**
	 * Used to get an audience/speakers list from server response
	 * 
	 * @param response
	 * @param type
	 * @param currentUserId
	 * @return
	 * @throws Exception
	 */
	public ArrayList<UserBean> getAudienceSpeakersList(String response,int type,long currentUserId) throws Exception{
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		// There is no "null" check here, so VALUE must always be an array.
		JSONArray jArray = new JSONObject(response).getJSONArray("VALUE");
		for (int i = 0; i < jArray.length(); i++) {

			JSONObject jsonobject = jArray.getJSONObject(i);
			boolean seenStatus;
			// A view value of 1 means not seen; any other value means seen.
			if(jsonobject.getInt("view")==1)
				seenStatus = false;
			else
				seenStatus = true;
			UserBean user = getUserObject(jsonobject);
			// Type 1 marks the user as audience and 2 as speaker. Any other type sets neither
			// flag.
			if(type== 1)
			{
				user.setAudience(true);
			}else if(type== 2)
			{
				user.setSpeaker(true);
			}
			user.setSeenStatus(seenStatus);
			user.setMyUserId(currentUserId);
			user.setRequestStatus(jsonobject.getString("request_status"));

			list.add(user);
		}
		return list;
	}

	/**
	 * Used to get the client stateid from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String getClientStateId(String response) throws Exception{
		return new JSONObject(response).getString("SERVER_HIT");
	}
	
	/**
	 * Used to get the group details from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public GroupBean getGroupDetail(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		
		JSONArray jArray = responseJson.getJSONArray("VALUE");
		
		// Only the last element is used. An empty array makes the index -1 and throws.
		JSONObject jObject = jArray.getJSONObject(jArray.length()-1);
		return new GroupBean( jObject.getInt("id"),  jObject.getLong("user_id"),  jObject.getString("group_name"),  jObject.getString("group_image"));
	}
	
	/**
	 * Used to get the groups list from the server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ArrayList<GroupBean> getGroupsList(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		
		JSONArray jArray = responseJson.getJSONArray("VALUE");
		
		ArrayList<GroupBean> list = new ArrayList<GroupBean>();
		
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject = jArray.getJSONObject(i);
			GroupBean group = new GroupBean( jObject.getInt("id"),  jObject.getLong("user_id"),  jObject.getString("group_name"),  jObject.getString("group_image"));
			group.setGroupStatus(jObject.getInt("group_status"));
			
			JSONArray jsonArray = jObject.getJSONArray("group_members");
			
			ArrayList<GroupDetailBean> membersList = new ArrayList<GroupDetailBean>();
			
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jObjectMembers = jsonArray.getJSONObject(j);
				// Each member keeps a reference back to its group bean.
				GroupDetailBean groupMember = new GroupDetailBean( jObjectMembers.getInt("resource_id"), group);
				membersList.add(groupMember);
			}
			group.setDataSetList(membersList);
			
			list.add(group);
		}
		return list;
	}
	
	/**
	 * Used to get the single oauth key from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String getOuthKey(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		return responseJson.getString("GALLEVIO_KEY");
	}
	
	/**
	 * Used to get the twitter users list in share activity from server response
	 * 
	 * @param response
	 * @param currentuserId
	 * @return
	 * @throws Exception
	 */
	public ArrayList<UserBean> getTwitterUsers(String response,long currentuserId) throws Exception{
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		JSONObject responseJson = new JSONObject(response);
		
		JSONArray jArray = responseJson.getJSONArray("VALUE");
		
		for (int i = 0; i < jArray.length(); i++) {
			
			JSONObject jObject = jArray.getJSONObject(i);
			
			UserBean user = getUserObject(jObject);
			user.setMyUserId(currentuserId);
			user.setRequestStatus(jObject.getString("request_status"));
			list.add(user);
		}
		
		return list;
	}
	
	/**
	 * Requires id, both names, image, username and profile status; a missing key throws. Status 1
	 * marks the profile private.
	 */
	private UserBean getUserObject(JSONObject jObject) throws Exception{
		boolean profilePrivateStatus;
		if(jObject.getInt("gallevio_profile_status")==1)
			profilePrivateStatus = true;
		else
			profilePrivateStatus = false;

		return new UserBean(jObject.getLong("id"), jObject.getString("gallevio_fname"), jObject.getString("gallevio_lname"), jObject.getString("gallevio_image"), jObject.getString("gallevio_username"),profilePrivateStatus);
	}
	
	/**
	 * Used to get the requests user count from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public int getRequestsCount(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		return responseJson.getInt("VALUE");
	}
	
	/**
	 * Used to get the missed call counts from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public int getMissedCallCount(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		return responseJson.getInt("VALUE");
	}
	
	/**
	 * Used to get the notification type from pushnotification received
	 *  
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public int getNotificationType(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		JSONObject aps = responseJson.getJSONObject("aps");
		String msgType = aps.getString("type");
		 // Compared ignoring case: "msg" gives 1, "flo" gives 2, anything else gives 0.
		 if(msgType.equalsIgnoreCase("msg"))
			 return 1;
		 else if(msgType.equalsIgnoreCase("flo"))
			 return 2;
		 else
			 return 0;
	}
	
	/**
	 * Used to get the gallevio data from the push notification received
	 * 
	 * @param response
	 * @param myuserId
	 * @return
	 * @throws Exception
	 */
	public GallevioBean getGallevio(String response,long myuserId) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		JSONObject aps = responseJson.getJSONObject("aps");
		
		// The display name is first and last name joined by one space.
		GallevioBean gallevio = new GallevioBean(aps.getLong("m_id"), aps.getLong("id"),
				aps.getString("f_nm")+" "+aps.getString("l_nm"),
				aps.getString("img"), aps.getString("url"));
		// A pushed gallevio is received by this user, so receiver and owner are both myuserId.
		gallevio.setReceiverId(myuserId);
		gallevio.setMyUserId(myuserId);
		return gallevio;
	}
	
	/**
	 * Used to get the user profile data from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public UserBean getUserProfileData(String response) throws Exception{
		JSONObject responseJson = new JSONObject(response);
		
		JSONObject jObject = responseJson.getJSONObject("VALUE");
		UserBean user = getUserObject(jObject);
		user.setBio(jObject.getString("biography"));
		if(user.getBio().equals("null"))
			user.setBio("");
		user.setGallevioCount(jObject.getInt("message"));
		user.setAudienceCount(jObject.getInt("audience"));
		user.setSpeakerCount(jObject.getInt("speaker"));
		user.setRequestStatus(jObject.getString("request_status"));
		return user;
	}
	
	/**
	 * Used to get the blocked people list from server response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public List<UserBean> getBlockedList(String response) throws Exception{
		List<UserBean> blockedList = new ArrayList<UserBean>();
		JSONObject json = new JSONObject(response);
		if(json.getString("VALUE").equalsIgnoreCase("null"))
			return blockedList;
		JSONArray jArray = json.getJSONArray("VALUE");
		for (int i = 0; i < jArray.length(); i++) {

			JSONObject jsonobject = jArray.getJSONObject(i);
			boolean profilePrivateStatus;
			if(jsonobject.getInt("gallevio_profile_status")==1)
				profilePrivateStatus = true;
			else
				profilePrivateStatus = false;
			// Blocked rows use resource_id as the user id and user_id as the owner. getUserObject
			// reads id instead.
			UserBean user = new UserBean(jsonobject.getLong("resource_id"), jsonobject.getString("gallevio_fname"), jsonobject.getString("gallevio_lname"), jsonobject.getString("gallevio_image"), jsonobject.getString("gallevio_username"),profilePrivateStatus);
			user.setMyUserId(jsonobject.getLong("user_id"));
			// Every blocked row gets button status 3.
			user.setButtonStatus(3);
			blockedList.add(user);
		}
		return blockedList;
	}
	
	/**
	 * Used to get the logs data from the server response
	 * 
	 * @param response
	 * @param currentuserid
	 * @return
	 * @throws Exception
	 */
	public List<GallevioBean> getLogsList(String response,long currentuserid) throws Exception{
		List<GallevioBean> list = new ArrayList<GallevioBean>();
		JSONObject json = new JSONObject(response);
		if(json.getString("VALUE").equalsIgnoreCase("null"))
			return list;
		JSONArray jArray = json.getJSONArray("VALUE");
		for (int i = 0; i < jArray.length(); i++) {

			JSONObject jsonobject = jArray.getJSONObject(i);

			GallevioBean gallevio = new GallevioBean(jsonobject.getLong("gallevio_id"), jsonobject.getLong("sender_id"), jsonobject.getString("sender_fname")+" "+jsonobject.getString("sender_lname"), jsonobject.getString("sender_image"), jsonobject.getString("gallevio_url"));
			gallevio.setReceiverId(jsonobject.getLong("receiver_id"));
			gallevio.setMyUserId(currentuserid);
			gallevio.setGallevioSentTime(jsonobject.getString("sent_time"));
			gallevio.setCallStatus(jsonobject.getString("call_status"));
			gallevio.setGallevioDate(jsonobject.getString("creation_date"));
			list.add(gallevio);
		}
		return list;
	}
	
	public String getEditedImage(String response) throws Exception{
		JSONObject jResponse = new JSONObject(response);
		return jResponse.getString("USER_IMAGE");
	}
	
	public GallevioBean getSentGallevio(String response,Context context)throws Exception{
		JSONObject json = new JSONObject(response);
		
		JSONObject jsonobject = json.getJSONObject("VALUE");
		
		GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);
		
		// Sender data comes from the stored profile of the logged-in user. The URL is empty and
		// the status is fixed as "sent".
		GallevioBean gallevio = new GallevioBean(jsonobject.getLong("gallevio"), pref.getUserId(),pref.getUserFname()+" "+pref.getUserLname() ,pref.getUserImage() , "");
		gallevio.setMyUserId(pref.getUserId());
		gallevio.setGallevioSentTime(jsonobject.getString("sent_time"));
		gallevio.setCallStatus("sent");
		gallevio.setGallevioDate(jsonobject.getString("creation_date"));
		
		return gallevio;
		
	}
}
