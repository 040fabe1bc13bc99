/*
 * Shows another user's profile from a UserBean passed in the launching intent and fetches fresh
 * counts, bio and relationship status from the server. It also lets the viewer add or remove the
 * contact and block or unblock them. The bean's button status is the shared state: setUI draws the
 * buttons from it, the click listeners pick which request to send from it, and the success
 * callbacks move it to its next value. Each change is kept in returnCode and handed back as the
 * "result" extra when either back path closes the screen.
 */
package com.galleVio;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.redcall.asynctask.BlockAsynctask;
import com.app.redcall.asynctask.ViewUserProfileAsynctask;
import com.app.redcall.asynctask.speaker.AddContactAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.broadcast.LogoutBroadcast;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.imageloader.CircularImageViewWithoutBorder;
import com.app.redcall.imageloader.ImageLoaderCircular;

public class OtherUserProfile extends BaseAuthClass implements
		AddContactAsynctask.AddContactCallBack, BlockAsynctask.BlockCallBack,
		ViewUserProfileAsynctask.ViewProfileListener {

	private Button btnAdd;
	private Button btnBlock;
	private TextView tvBlock;
	private TextView tvBio;
	/**
	 * Read from the "profile" extra in onCreate; the extra must be present, because onCreate and
	 * setInitialData use the bean at once.
	 */
	private UserBean userBean;
	private String errorMessage;
	// result code returned to the caller: 1-> not in contacts, 2-> added to
	// contacts, 3-> blocked, 4-> request pending, 11/12-> add/remove in progress
	private int returnCode = -1;
	/**
	 * Registered for the "finish" action in onCreate and unregistered in onDestroy.
	 */
	private LogoutBroadcast broadcast;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcast);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_profile);

		broadcast = new LogoutBroadcast(this);
		registerReceiver(broadcast, new IntentFilter("finish"));

		btnAdd = (Button) findViewById(R.id.otherUserAddBtn);
		btnBlock = (Button) findViewById(R.id.otherUserBlockBtn);
		tvBlock = (TextView) findViewById(R.id.otherUserBlockTv);
		tvBio = (TextView) findViewById(R.id.otheruserBioTv);

		userBean = (UserBean) getIntent().getSerializableExtra("profile");

		// When offline the profile request is never sent, so the add and block buttons stay
		// disabled: setInitialData turns them off and only onViewProfileSuccess turns them back
		// on.
		if (CheckConnection.isConnection(OtherUserProfile.this)) {
			findViewById(R.id.profileProgress).setVisibility(View.VISIBLE);
			new ViewUserProfileAsynctask(OtherUserProfile.this)
					.execute(userBean.getId());
		} else {
			errorMessage = getString(R.string.internetIssue);
			showError();
		}

		btnAdd.setOnClickListener(onBtnAddClick);
		tvBlock.setOnClickListener(onBlockMenuClick);
		btnBlock.setOnClickListener(onBlockButtonClick);
		setInitialData();
	}

	private void setInitialData() {
		((TextView) findViewById(R.id.profileNameTv)).setText(userBean
				.getFirstName() + " " + userBean.getLastName());

		// A username that is empty, or is the literal text "null" in any letter case, gives a
		// blank field instead of "@null".
		if (userBean.getUsername().length() > 0
				&& !userBean.getUsername().equalsIgnoreCase("null")) {
			((TextView) findViewById(R.id.profileUserNameTv)).setText("@"
					+ userBean.getUsername());
		} else
			((TextView) findViewById(R.id.profileUserNameTv)).setText("");

		// With a null or empty image path the view keeps whatever image its layout gives it.
		// Otherwise the loader gets half of the incomingScreenImage dimension in pixels.
		if (userBean.getImage() != null && userBean.getImage().length() > 0) {
			ImageLoaderCircular imageLoaderCircular = new ImageLoaderCircular(
					OtherUserProfile.this,
					getResources()
							.getDimensionPixelSize(R.dimen.incomingScreenImage) / 2);

			CircularImageViewWithoutBorder ivUserImage = (CircularImageViewWithoutBorder) findViewById(R.id.profileUserImage);
			ivUserImage.setTag("http://dev.app-server.example" + userBean.getImage());
			imageLoaderCircular.DisplayImage("http://dev.app-server.example"
					+ userBean.getImage(), ivUserImage,
					R.drawable.incoming_user_defualt);
		}

		// Both buttons stay off until the profile request succeeds, so no add or block request can
		// go out based only on the status carried by the intent.
		btnAdd.setEnabled(false);
		btnBlock.setEnabled(false);

		// back
		findViewById(R.id.ProfileBackBtn).setOnClickListener(onBackClicked);
	}

	private View.OnClickListener onBackClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			// The result is RESULT_OK only when returnCode has changed; otherwise the caller gets
			// the default canceled result. Example: after adding a public user, returnCode is 2
			// and the caller reads 2 from "result". Leaving while a request is still running
			// returns 11 or 12.
			if (returnCode != -1) {
				intent.putExtra("result", returnCode);
				setResult(RESULT_OK, intent);
			}
			finish();

		}
	};

	/**
	 * button click listener for add contact / remove from contacts
	 * */
	private View.OnClickListener onBtnAddClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both controls are turned off so a second request cannot start while one is running.
			// The add and block callbacks turn them back on; offline nothing starts, so they stay on.
			if (CheckConnection.isConnection(OtherUserProfile.this)) {
				tvBlock.setEnabled(false);
				btnAdd.setEnabled(false);
			}
			// The status is not changed here, because the callback reads it later to learn which
			// action was sent. Status 1 sends "join". Status 2 or 4 sends an empty action, which
			// ends the contact or the pending request. Status 3 has no branch because setUI hides
			// this button in that state.
			if (userBean.getButtonStatus() == 1) {
				if (CheckConnection.isConnection(OtherUserProfile.this)) {
					btnAdd.setText(getString(R.string.addingToContacts));
					returnCode = 11;
					new AddContactAsynctask(OtherUserProfile.this)
							.execute(userBean, "join");
				} else {
					errorMessage = getString(R.string.internetIssue);
					showError();
				}
			} else if (userBean.getButtonStatus() == 2
					|| userBean.getButtonStatus() == 4) {
				if (CheckConnection.isConnection(OtherUserProfile.this)) {
					btnAdd.setText(getString(R.string.removeingFromContacts));
					returnCode = 12;
					new AddContactAsynctask(OtherUserProfile.this).execute(
							userBean, "");
				} else {
					errorMessage = getString(R.string.internetIssue);
					showError();
				}
			}
		}
	};

	/**
	 * button click listener that shows or hides the block/unblock menu
	 * */
	private View.OnClickListener onBlockButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The selected state of btnBlock always follows whether the menu is showing.
			if (tvBlock.getVisibility() == View.VISIBLE) {
				tvBlock.setVisibility(View.GONE);
				btnBlock.setSelected(false);
			} else {
				tvBlock.setVisibility(View.VISIBLE);
				btnBlock.setSelected(true);
			}
		}
	};

	/**
	 * click listener for the block/unblock menu
	 * */
	private View.OnClickListener onBlockMenuClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The menu closes on every tap, even when offline and no request is sent.
			tvBlock.setVisibility(View.GONE);
			btnBlock.setSelected(false);
			if (CheckConnection.isConnection(OtherUserProfile.this)) {
				tvBlock.setEnabled(false);
				btnAdd.setEnabled(false);
			}

			// Statuses 1, 2 and 4 send "block", and 3 sends an empty action, which unblocks.
			if (userBean.getButtonStatus() == 1) {
				if (CheckConnection.isConnection(OtherUserProfile.this)) {
					new BlockAsynctask(OtherUserProfile.this).execute(
							userBean.getId(), "block");
				} else {
					errorMessage = getString(R.string.internetIssue);
					showError();
				}
			} else if (userBean.getButtonStatus() == 2
					|| userBean.getButtonStatus() == 4) {
				if (CheckConnection.isConnection(OtherUserProfile.this)) {
					new BlockAsynctask(OtherUserProfile.this).execute(
							userBean.getId(), "block");
				} else {
					errorMessage = getString(R.string.internetIssue);
					showError();
				}
				// 3 -> blocked, so unblock
			} else if (userBean.getButtonStatus() == 3) {
				if (CheckConnection.isConnection(OtherUserProfile.this)) {
					new BlockAsynctask(OtherUserProfile.this).execute(
							userBean.getId(), "");
				} else {
					errorMessage = getString(R.string.internetIssue);
					showError();
				}
			}
		}
	};

	/** add contact request call back */

	@Override
	public void OnAddContactSuccess(long userId) {
		// Results for any other user id are ignored. The click listener left the status unchanged,
		// so the status from before the request decides the new one. Status 1 becomes 4 (pending)
		// on a private profile and 2 on any other profile; status 2 or 4 becomes 1.
		if (userBean == null || !(userBean.getId() == userId))
			return;
		tvBlock.setEnabled(true);
		btnAdd.setEnabled(true);
		if (userBean.getButtonStatus() == 1) {
			if (userBean.getProfileStatus() == UserBean.ProfileStatus.PRIVATE) {
				userBean.setButtonStatus(4);
				returnCode = 4;
				btnAdd.setText(getString(R.string.pendingCancel));
			} else {
				userBean.setButtonStatus(2);
				returnCode = 2;
				btnAdd.setText(getString(R.string.removeFromContacts));
			}
		} else if (userBean.getButtonStatus() == 2
				|| userBean.getButtonStatus() == 4) {
			returnCode = 1;
			userBean.setButtonStatus(1);
			btnAdd.setText(getString(R.string.addToContacts));
		}
	}

	@Override
	public void OnAddContactFail(int statusCode, String body, long userId) {

		if (userBean == null || !(userBean.getId() == userId))
			return;
		tvBlock.setEnabled(true);
		btnAdd.setEnabled(true);

		// Code 400 shows the server's body text and 100 and 101 show fixed messages. Code 46 hands
		// over to the base class's authenticationFailed, and any other code only re-enables the
		// controls.
		if (statusCode == 400) {
			errorMessage = body;
			showError();
		} else if (statusCode == 100) {
			errorMessage = getString(R.string.serverIssue);
			showError();
		} else if (statusCode == 101) {
			errorMessage = getString(R.string.appIssue);
			showError();
		} else if (statusCode == 46) {
			super.authenticationFailed();
		}
	}

	/**
	 * Nothing is displayed here. Showing the message depends on a receiver registered with
	 * LocalBroadcastManager for "push_handle" that reads the "message" extra.
	 */
	private void showError() {
		Intent intent = new Intent();
		intent.putExtra("message", errorMessage);
		intent.setAction("push_handle");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	@Override
	public void onBlockUnblockSuccess(long UserId) {
		if (userBean == null)
			return;
		tvBlock.setEnabled(true);
		btnAdd.setEnabled(true);
		// user is now blocked
		if (userBean.getButtonStatus() == 1 || userBean.getButtonStatus() == 2
				|| userBean.getButtonStatus() == 4) {
			userBean.setButtonStatus(3);
			returnCode = 3;
			tvBlock.setText(getString(R.string.unblock));
			btnAdd.setVisibility(View.GONE);
			// user is now unblocked, show the add button again
		} else if (userBean.getButtonStatus() == 3) {
			userBean.setButtonStatus(1);
			returnCode = 1;
			tvBlock.setText(getString(R.string.block));
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setText(getString(R.string.addToContacts));
		}
	}

	@Override
	public void onBlockUnblockFail(int statusCode, String body, long UserId) {
		// Same status code handling as OnAddContactFail; the button status is left as it was.
		tvBlock.setEnabled(true);
		btnAdd.setEnabled(true);
		if (statusCode == 400) {
			errorMessage = body;
			showError();
		} else if (statusCode == 100) {
			errorMessage = getString(R.string.serverIssue);
			showError();
		} else if (statusCode == 101) {
			errorMessage = getString(R.string.appIssue);
			showError();
		} else if (statusCode == 46) {
			super.authenticationFailed();
		}
	}

	@Override
	public void onBackPressed() {
		// Gives the system back key the same result handling as the on-screen back button.
		Intent intent = new Intent();
		if (returnCode != -1) {
			intent.putExtra("result", returnCode);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onViewProfileSuccess(UserBean user) {
		// Only the fields below are copied into the intent's bean, so name, username and image
		// stay as passed in. The button status now comes from the server before setUI redraws.
		findViewById(R.id.profileProgress).setVisibility(View.GONE);
		// After setInitialData disables both buttons, this is the only place that enables them.
		btnAdd.setEnabled(true);
		btnBlock.setEnabled(true);

		// set count and other details from server
		userBean.setGallevioCount(user.getGallevioCount());
		userBean.setAudienceCount(user.getAudienceCount());
		userBean.setSpeakerCount(user.getSpeakerCount());
		userBean.setRequestStatus(user.getRequestStatus());
		userBean.setButtonStatus(user.getButtonStatus());
		userBean.setBio(user.getBio());
		setUI();
	}

	private void setUI() {

		if (userBean != null) {
			// Statuses 1, 2 and 4 show the add button with a matching label and offer block. Any
			// other value, including 3, hides the add button and offers unblock.
			if (userBean.getButtonStatus() == 1) {
				btnAdd.setText(getString(R.string.addToContacts));
				tvBlock.setText(getString(R.string.block));
				btnAdd.setVisibility(View.VISIBLE);
				btnBlock.setVisibility(View.VISIBLE);
			} else if (userBean.getButtonStatus() == 2) {
				btnAdd.setText(getString(R.string.removeFromContacts));
				tvBlock.setText(getString(R.string.block));
				btnAdd.setVisibility(View.VISIBLE);
				btnBlock.setVisibility(View.VISIBLE);
			} else if (userBean.getButtonStatus() == 4) {
				btnAdd.setText(getString(R.string.pendingCancel));
				tvBlock.setText(getString(R.string.block));
				btnAdd.setVisibility(View.VISIBLE);
				btnBlock.setVisibility(View.VISIBLE);
			} else {
				tvBlock.setText(getString(R.string.unblock));
				btnAdd.setVisibility(View.GONE);
				btnBlock.setVisibility(View.VISIBLE);
			}
		}

		// An empty bio hides the bio view instead of showing a blank line.
		if (userBean.getBio().length() > 0) {
			tvBio.setVisibility(View.VISIBLE);
			tvBio.setText(userBean.getBio());
		} else {
			tvBio.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.profileGallevioCount)).setText(userBean
				.getGallevioCount() + "");
		((TextView) findViewById(R.id.profileSpeakerCount)).setText(userBean
				.getSpeakerCount() + "");
		((TextView) findViewById(R.id.profileAudienceCount)).setText(userBean
				.getAudienceCount() + "");
	}

	@Override
	public void onViewProfileFail(int statusCode, String body) {
		findViewById(R.id.profileProgress).setVisibility(View.GONE);
		// The buttons are not enabled on this path, so after a failed load neither add nor block
		// can be used from this screen.
		if (statusCode == 400) {
			errorMessage = body;
			showError();
		} else if (statusCode == 100) {
			errorMessage = getString(R.string.serverIssue);
			showError();
		} else if (statusCode == 101) {
			errorMessage = getString(R.string.appIssue);
			showError();
		} else if (statusCode == 46) {
			super.authenticationFailed();
		}
	}
}
