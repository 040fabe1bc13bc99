package com.app.redcall.constants;

/**
 * Constants shared by the screens, the adapters and the database.
 */
public class RedcallConstants {

	/** The icon a popup shows: a tick for success, a cross for failure, none while working. */
	public enum BUTTON_POPUP {
		TICK, CANCEL, NONE
	}

	/** What a list of users is showing, or what the user is doing with it. */
	public enum OPERATION_TYPE_USER {
		TYPE_AUDIENCE, TYPE_SPEAKER, TYPE_AUDIENCE_GROUP, TYPE_AUDIENCE_GROUP_ADD, TYPE_AUDIENCE_GROUP_REMOVE, TYPE_SENDREDCALL
	}

	/** The change a group request makes. */
	public enum OPERATION_TYPE_GROUP {
		TYPE_CREATE_GROUP, TYPE_EDIT_GROUP_NAME, TYPE_EDIT_GROUP_IMAGE, TYPE_DELETE_GROUP, TYPE_ADD_MEMBER, TYPE_REMOVE_MEMBER
	}

	/** Stored by position: new values go at the end. */
	public enum GALLEVIO_STATUS {
		SENT, RECEIVED, MISSED
	}

	/** Stored by position: new values go at the end. */
	public enum DOWNLOAD_STATUS {
		DOWNLOADING, DOWNLOADED, CANNOT_DOWNLOAD
	}

	/** Stored by position: new values go at the end. */
	public enum GROUP_STATUS {
		ADDED, REMOVED
	}
}
