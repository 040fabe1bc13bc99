/*
 * Stores one group member as its own row: a user id plus a link to the GroupBean that gathers
 * these rows as its members.
 */
package com.app.redcall.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class GroupDetailBean {

	/**
	 * Saved as the group's id in the groupId column; foreignAutoRefresh loads the whole GroupBean
	 * when this row is read.
	 */
	@DatabaseField(columnName = "groupId", foreign = true,foreignAutoRefresh=true)
	private GroupBean groupBean;
	
	@DatabaseField(allowGeneratedIdInsert=true, generatedId=true)
	private int gid;
	
	@DatabaseField
	private long userId;
	
	public GroupDetailBean() {
		// for ormlite
	}
	
	public GroupDetailBean(long userId,GroupBean groupBean)
	{
		this.userId = userId;
		this.groupBean = groupBean;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public GroupBean getGroupBean() {
		return groupBean;
	}

	public void setGroupBean(GroupBean groupBean) {
		this.groupBean = groupBean;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

}
