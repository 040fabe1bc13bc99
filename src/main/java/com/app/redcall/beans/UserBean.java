package com.app.redcall.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Stored in the users table, one row per id and owning local user.
 */
@DatabaseTable(tableName="users")
public class UserBean implements Comparable<UserBean>, Serializable {
	
	/**
	 * <p><b>Name:</b>  UserBean
	 * <br><b>Purpose: </b>Data structure for User on Redcalls. </p>
	 **/

	private static final long serialVersionUID = 1L;

	/**
	 * id and myUserId together are unique, so the same user can be saved once for each local
	 * account.
	 */
	@DatabaseField(uniqueCombo=true)
	private long id;
	
	@DatabaseField
	private String firstName;
	
	@DatabaseField
	private String lastName;
	
	@DatabaseField
	private String image;
	
	@DatabaseField
	private String username;
	
	@DatabaseField
	private int categoryId;
	
	@DatabaseField
	private boolean isSpeaker;
	
	@DatabaseField
	private boolean isAudience;
	
	@DatabaseField(uniqueCombo=true)
	private long myUserId;
	
	@DatabaseField
	private String email;
	
	@DatabaseField
	private boolean seenStatus;
	
	@DatabaseField
	private String twitterId;
	
	@DatabaseField
	private String twitterSecret;
	
	@DatabaseField
	private String twitterAccess;

	/**
	 * Stored by position: PUBLIC reads as 0 and PRIVATE as 1.
	 */
	@DatabaseField(dataType=DataType.ENUM_INTEGER)
	private ProfileStatus profileStatus;
	
	/**
	 * gId is the generated primary key; id is not the row key.
	 */
	@DatabaseField(allowGeneratedIdInsert=true, generatedId=true)
	private long gId;
	
	@DatabaseField
	private String password;
	
	@DatabaseField
	private String requestStatus;
	
	/**
	 * This field and those below have no DatabaseField, so they are not stored and hold 0 or null
	 * after a load.
	 */
	private String bio;
	
	private int gallevioCount;
	
	private int speakerCount;
	
	private int audienceCount;
	
	private int selectCount;
	
	private int buttonStatus;
	
	
	
	
	public UserBean()
	{
		
	}
	
	/**
	 * <p>Creates UserBean Instance.</p>
	 * 
	 * @param id        ID of User for communication on Gallevio
	 * @param fName     First Name of User 
	 * @param lName		Last Name of User 
	 * @param iUrl		Image URL of User
	 * @param Uname     Username of User
	 * @param status    true if the profile is private
	 **/
	
	
	
	public UserBean(long id, String fName, String lName, String iUrl,String Uname, boolean status)
	{
		this.id = id;
		this.firstName = fName;
		this.lastName = lName;
		this.image = iUrl;
		this.username = Uname;
		// true means a private profile, false a public one.
		if(status)
		{
			profileStatus = ProfileStatus.PRIVATE;
		}
		else
		{
			profileStatus = ProfileStatus.PUBLIC;
		}
	}

	
	/**
	 * <p>Gets boolean for speaker status on User. </p>
	 * 
	 * @return true if user is a speaker else false
	 * @see		#setSpeaker
	 * **/	

	public boolean isSpeaker() {
		return isSpeaker;
	}

	/**
	 * <p>Sets speaker status of User. </p>
	 * 
	 * @param isSpeaker    boolean to be set for user speaking status
	 * @see		#isSpeaker
	 * **/	
	public void setSpeaker(boolean isSpeaker) {
		this.isSpeaker = isSpeaker;
	}

	
	/**
	 * <p>Gets boolean for audience status on User. </p>
	 * 
	 * @return true if user is a audience else false
	 * @see		#setAudience
	 * **/	

	public boolean isAudience() {
		return isAudience;
	}

	/**
	 * <p>Sets audience status of User. </p>
	 * 
	 * @param isAudience    boolean to be set for user audience status
	 * @see		#isAudience
	 * **/	
	public void setAudience(boolean isAudience) {
		this.isAudience = isAudience;
	}

	// seen status
	
	/**
	 * <p>Gets boolean for Seen Status. </p>
	 * 
	 * @return true if seen else false
	 * @see		#setSeenStatus
	 * **/	
	

	public boolean isSeenStatus() {
		return seenStatus;
	}

	/**
	 * <p>Sets seen status of User. </p>
	 * 
	 * @param seenStatus    boolean to be set for seen status
	 * @see		#isSeenStatus
	 * **/	
	public void setSeenStatus(boolean seenStatus) {
		this.seenStatus = seenStatus;
	}
	
	/**
	 * <p>Gets categoryId. </p>
	 * 
	 * @return categoryId of user.
	 * @see		#setCategoryId
	 * **/	
	public int getCategoryId() {
		return categoryId;
	}

	/**
	 * <p> Sets categoryId. </p>
	 * 
	 * @param categoryId  categoryId of user
	 * @see		#getCategoryId
	 * **/	
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	
	public String getRequestStatus() {
		return requestStatus;
	}

	/**
	 * null, empty or "2" gives buttonStatus 1, "1" gives 4, and any other value gives 2. Each call
	 * overwrites buttonStatus.
	 */
	public void setRequestStatus(String requestStatus) {
		this.requestStatus = requestStatus;
		
		// derive the button state from the request status
		if(requestStatus==null||requestStatus.length()==0||requestStatus.equals("2"))
		{
			buttonStatus = 1;
		}
		else if(requestStatus.equals("1"))
		{
			buttonStatus = 4;
		}
		else
		{
			buttonStatus = 2;
		}
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String fName) {
		this.firstName = fName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lName) {
		this.lastName = lName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Constants are stored by position, so new ones must go at the end to keep existing rows
	 * readable.
	 */
	public enum ProfileStatus
	{
		PUBLIC,
		PRIVATE
	}

	public ProfileStatus getProfileStatus() {
		return profileStatus;
	}

	public void setProfileStatus(ProfileStatus profileStatus) {
		this.profileStatus = profileStatus;
	}


	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Orders by first name ignoring case; firstName must be non-null on both users.
	 */
	@Override
	public int compareTo(UserBean another) {
		return firstName.compareToIgnoreCase(another.getFirstName());
	}

	public String getTwitterId() {
		return twitterId;
	}

	public void setTwitterId(String tId) {
		this.twitterId = tId;
	}

	public String getTwitterSecret() {
		return twitterSecret;
	}

	public void setTwitterSecret(String tSecret) {
		this.twitterSecret = tSecret;
	}

	public String getTwitterAccess() {
		return twitterAccess;
	}

	public void setTwitterAccess(String twitterAccess) {
		this.twitterAccess = twitterAccess;
	}

	/**
	 * Two users are equal whenever their ids match, whatever myUserId or any other field holds.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof UserBean)
		{
			UserBean user = (UserBean)o;
			if(user.getId()==this.id)
			{
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(long myUserId) {
		this.myUserId = myUserId;
	}

	public long getgId() {
		return gId;
	}

	public void setgId(long gId) {
		this.gId = gId;
	}

	public int getButtonStatus() {
		return buttonStatus;
	}

	/**
	 * Overrides the value derived in setRequestStatus until that method runs again.
	 */
	public void setButtonStatus(int status) {
		this.buttonStatus = status;
	}

	public int getSelectCount() {
		return selectCount;
	}

	public void setSelectCount(int selectCount) {
		this.selectCount = selectCount;
	}
	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public int getGallevioCount() {
		return gallevioCount;
	}

	public void setGallevioCount(int gallevioCount) {
		this.gallevioCount = gallevioCount;
	}

	public int getSpeakerCount() {
		return speakerCount;
	}

	public void setSpeakerCount(int speakerCount) {
		this.speakerCount = speakerCount;
	}

	public int getAudienceCount() {
		return audienceCount;
	}

	public void setAudienceCount(int audienceCount) {
		this.audienceCount = audienceCount;
	}

}
