/*
 * Holds a header text, a flag marking the row as a user row, and the users shown in it.
 */
package com.app.redcall.beans;

import java.util.ArrayList;

public class OneRowBean {
    private String header;
    private boolean usersRow;
    private ArrayList<UserBean> usersList = new ArrayList<UserBean>();

    public OneRowBean()
    {
    	header = "";
    }

    public OneRowBean(String header)
    {
    	this.header = header;
    	usersRow = false;
    }
    
    public String getHeader() {
        return this.header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isUsersRow() {
        return this.usersRow;
    }

    public void setUsersRow(boolean usersRow) {
        this.usersRow = usersRow;
    }

	/**
	 * Returns a copy, so changing the result leaves the row alone; the result is never null.
	 */
	public ArrayList<UserBean> getUsersList() {
    	
    	ArrayList<UserBean> tempList  = new ArrayList<UserBean>();
    	if(usersList !=null)
    	{
    		tempList.addAll(usersList);
    	}
        return tempList;
    }

    public void setUsersList(ArrayList<UserBean> usersList) {
    	
    	// Clears before copying, so a null argument throws and leaves the row empty.
    	this.usersList.clear();
        this.usersList.addAll(usersList);
    }

	/**
	 * index must lie between 0 and the current size.
	 */
	public void addUser(int index, UserBean user) {
		usersList.add(index, user);
	}
}
