package com.app.redcall.beans;

import com.app.redcall.constants.RedcallConstants;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One gallevio record, unique per id and owning local user.
 */
@DatabaseTable
public class GallevioBean implements Serializable
{
	/** Name:  GallevioBean
	 * <p>Purpose: Data structure for Gallevio info. </p>
	 **/
	
	private static final long serialVersionUID = 1L;

	/**
	 * id and myUserId form a unique combination, so one gallevio id can be stored once for each
	 * local user.
	 */
	@DatabaseField(uniqueCombo=true)
	private long id;
	
	@DatabaseField
	private long senderId;
	
	@DatabaseField
	private String sendersName;
	
	@DatabaseField
	private String sendersImage;
	
	@DatabaseField
	private String gallevioUrl;
	
	@DatabaseField(uniqueCombo=true)
	private long myUserId;
	
	@DatabaseField
	private String gallevioPathSdCard;
	
	@DatabaseField
	private String gallevioDate;
	
	@DatabaseField
	private String gallevioSentTime;

	/**
	 * Stored as the constant's position number, so reordering GALLEVIO_STATUS changes how existing
	 * rows read back.
	 */
	@DatabaseField(dataType=DataType.ENUM_INTEGER)
	private RedcallConstants.GALLEVIO_STATUS gallevioStatus;
	
	/**
	 * Stored by position like gallevioStatus; DOWNLOAD_STATUS order must stay fixed for existing
	 * rows.
	 */
	@DatabaseField(dataType=DataType.ENUM_INTEGER)
	private RedcallConstants.DOWNLOAD_STATUS downloadedStatus;
	
	@DatabaseField
	private long receiverId;

	/**
	 * Not stored; only the gallevioStatus derived from it in setCallStatus reaches the table.
	 */
	private String callStatus;

	/**
	 * Generated row id. allowGeneratedIdInsert lets a caller insert a row with a nonzero gId of
	 * its own.
	 */
	@DatabaseField(allowGeneratedIdInsert=true, generatedId=true)
	private long gId;
	
	
	public GallevioBean()
	{
		
	}
	
	/** 
	 * <p>Creates GallevioBean Instance.</p>
	 * 
	 * @param id                    Id of the gallevio
	 * @param senderId              Sender id of sender of gallevio
	 * @param sendersName           Name of sender of gallevio
	 * @param sendersImage          Image of sender of gallevio
	 * @param gallevioUrl        	Content of audio gallevio
	 * **/
	
	public GallevioBean(long id, long senderId, String sendersName,
			String sendersImage, String gallevioUrl) {
		// myUserId, receiverId, the time fields and both statuses are left at 0 or null here.
		this.id = id;
		this.senderId = senderId;
		this.sendersName = sendersName;
		this.sendersImage = sendersImage;
		this.gallevioUrl = gallevioUrl;
	}

	/** 
	 * <p>Getter Methods of Gallevio bean
	 * <br>Setter Methods of Gallevio bean</p>
	 **/
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

		
	public String getSendersName() {
		return sendersName;
	}

	public void setSendersName(String sendersName) {
		this.sendersName = sendersName;
	}

	public String getSendersImage() {
		return sendersImage;
	}

	public void setSendersImage(String sendersImage) {
		this.sendersImage = sendersImage;
	}

	public String getGallevioUrl() {
		return gallevioUrl;
	}

	public void setGallevioUrl(String gallevioUrl) {
		this.gallevioUrl = gallevioUrl;
	}

	public long getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(long myUserId) {
		this.myUserId = myUserId;
	}

	public String getGallevioPathSdCard() {
		return gallevioPathSdCard;
	}

	public void setGallevioPathSdCard(String gallevioPathSdCard) {
		this.gallevioPathSdCard = gallevioPathSdCard;
	}

	public RedcallConstants.GALLEVIO_STATUS getGallevioStatus() {
		return gallevioStatus;
	}

	public void setGallevioStatus(RedcallConstants.GALLEVIO_STATUS gallevioStatus) {
		this.gallevioStatus = gallevioStatus;
	}

	public RedcallConstants.DOWNLOAD_STATUS getDownloadedStatus() {
		return downloadedStatus;
	}

	public void setDownloadedStatus(RedcallConstants.DOWNLOAD_STATUS downloadedStatus) {
		this.downloadedStatus = downloadedStatus;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public long getgId() {
		return gId;
	}

	public void setgId(long gId) {
		this.gId = gId;
	}

	public String getGallevioSentTime() {
		return gallevioSentTime;
	}

	public void setGallevioSentTime(String gallevioSentTime) {
		this.gallevioSentTime = gallevioSentTime;
	}

	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public String getCallStatus() {
		return callStatus;
	}

	/**
	 * "0" gives RECEIVED, "1" gives MISSED and "sent" gives SENT; other values leave gallevioStatus
	 * unchanged. callStatus must not be null.
	 */
	public void setCallStatus(String callStatus) {
		this.callStatus = callStatus;
		if(callStatus.equals("0"))
		{
			gallevioStatus = RedcallConstants.GALLEVIO_STATUS.RECEIVED;
		}
		else if(callStatus.equals("1"))
		{
			gallevioStatus = RedcallConstants.GALLEVIO_STATUS.MISSED;
		}
		else if(callStatus.equals("sent"))
		{
			gallevioStatus = RedcallConstants.GALLEVIO_STATUS.SENT;
		}
	}

	public String getGallevioDate() {
		return gallevioDate;
	}

	public void setGallevioDate(String gallevioDate) {
		this.gallevioDate = gallevioDate;
	}

}
