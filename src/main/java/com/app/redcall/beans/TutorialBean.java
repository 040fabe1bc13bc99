/*
 * Holds one image resource id, set through the constructor or the setter.
 */
package com.app.redcall.beans;

public class TutorialBean {

	private int imageId;

	public int getImageId() {
		return imageId;
	}
	
	public TutorialBean()
	{
		
	}
	
	public TutorialBean(int imageId)
	{
		this.imageId=imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	
}
