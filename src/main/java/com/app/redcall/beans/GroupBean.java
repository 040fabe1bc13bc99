/*
 * Holds one local user's group as a database row. Its members are GroupDetailBean rows that link
 * back through their group column. Member lists are copied on the way in and out, so editing a
 * returned list does not change the group, while addMember, removeMember and setDataSetList do.
 * Groups sort by name, ignoring case.
 */
package com.app.redcall.beans;

import com.app.redcall.constants.RedcallConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable
public class GroupBean implements Comparable<GroupBean> {
	
	@DatabaseField(uniqueCombo=true)
	private long userId;
	
	/**
	 * groupId alone is the primary key, so one group id can be stored only once even though userId
	 * is also in the unique combination.
	 */
	@DatabaseField(id=true, uniqueCombo=true)
	private int groupId;
	
	@DatabaseField
	private String groupName;
	
	/**
	 * Starts as an empty list so addMember works on a new bean; ORMLite fills it from
	 * GroupDetailBean rows pointing at this group.
	 */
	@ForeignCollectionField
	private Collection<GroupDetailBean> dataSetList = new ArrayList<GroupDetailBean>();
	
	@DatabaseField
	private String groupImage;
	
	@DatabaseField
	private boolean isSelected;
	
	/**
	 * Not stored; set only from a numeric code in setGroupStatus.
	 */
	private RedcallConstants.GROUP_STATUS groupStatus;
	
	public GroupBean() {
		
	}

	/**
	 * The member list is new but holds the same member objects; groupStatus is not copied and
	 * stays null.
	 */
	public GroupBean(GroupBean group) {
		this.groupId = group.getGroupId();
		this.userId = group.getUserId();
		this.groupName = group.getGroupName();
		this.groupImage = group.getGroupImage();
		this.setDataSetList(group.getDataSetList());
		this.isSelected = group.isSelected;
	}

	public GroupBean(int groupId, long userId, String groupName,
			String groupImage) {
		this.groupId = groupId;
		this.userId = userId;
		this.groupName = groupName;
		this.groupImage = groupImage;
		isSelected = false;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<GroupDetailBean> getDataSetList() {
		
		// A new list on each call; a null collection gives an empty list, never null.
		List<GroupDetailBean> newgroupDetailBeanList = new ArrayList<GroupDetailBean>();
		if(dataSetList != null)
		{
			for(GroupDetailBean groupDetailBean:dataSetList) {
				newgroupDetailBeanList.add(groupDetailBean);
			}
			return newgroupDetailBeanList;
		}
		else
		{
			return newgroupDetailBeanList;
		}
	}

	/**
	 * dataSetList must not be null, since the loop reads it directly; later changes to the
	 * argument do not reach the group.
	 */
	public void setDataSetList(List<GroupDetailBean> dataSetList) {
		List<GroupDetailBean> newgroupDetailBeanList = new ArrayList<GroupDetailBean>();
		for(GroupDetailBean groupDetailBean:dataSetList) {
			newgroupDetailBeanList.add(groupDetailBean);
		}
		this.dataSetList = newgroupDetailBeanList;
	}

	public String getGroupImage() {
		return groupImage;
	}

	public void setGroupImage(String groupImage) {
		this.groupImage = groupImage;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public int compareTo(GroupBean another) {
		// A null name on either bean throws.
		return groupName.compareToIgnoreCase(another.getGroupName());
	}

	public RedcallConstants.GROUP_STATUS getGroupStatus() {
		return groupStatus;
	}

	/**
	 * 0 gives ADDED and 1 gives REMOVED; any other code leaves groupStatus as it was.
	 */
	public void setGroupStatus(int groupStatus) {
		if(groupStatus == 0)
		{
			this.groupStatus = RedcallConstants.GROUP_STATUS.ADDED;
		}
		else if(groupStatus == 1)
		{
			this.groupStatus = RedcallConstants.GROUP_STATUS.REMOVED;
		}
	}

	/**
	 * Adds to the held collection itself, with no check for a member already present.
	 */
	public void addMember(GroupDetailBean member) {
		dataSetList.add(member);
	}

	/**
	 * Removes only the first member with this user id; the break leaves the loop, over a copy of
	 * the members, straight after the removal.
	 */
	public void removeMember(long id) {
		for(GroupDetailBean bean:getDataSetList())
		{
			if(bean.getUserId()==id)
			{
				dataSetList.remove(bean);
				break;
			}
		}
	}

}
