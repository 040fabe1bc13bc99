/*
 * Lets the user search for other users by text, list the matches, open a profile from the list and
 * track each row's contact-request state. A search from the button or the keyboard's Go action
 * clears the old list and runs SearchSpeakerAsynctask, whose success callback replaces searchList
 * and builds a fresh AddSpeakerAdapter. searchList and selPos are shared by the row click, the
 * profile result and the add-contact callbacks, which change a row's button status in place and
 * refresh the adapter. Errors are not shown here directly; showError sends a local broadcast with
 * action "push_handle" carrying the text under "message".
 */
package com.galleVio;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redcall.adapters.AddSpeakerAdapter;
import com.app.redcall.asynctask.speaker.AddContactAsynctask;
import com.app.redcall.asynctask.speaker.SearchSpeakerAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.broadcast.LogoutBroadcast;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;

import java.util.ArrayList;

public class AddSpeaker extends BaseAuthClass implements SearchSpeakerAsynctask.SearchSpeakerCallBack, AddContactAsynctask.AddContactCallBack, AddSpeakerAdapter.HandleAddSpeakerAdapter {

	private EditText etSearch;
	private ArrayList<UserBean> searchList;
	private AddSpeakerAdapter adapter;
	private ListView listView;
	/**
	 * Index into searchList of the row last opened or reported by the adapter; -1 until then, and
	 * onActivityResult reads it to find the row the profile screen changed.
	 */
	private int selPos=-1;
	/**
	 * Registered for the global "finish" action in onCreate and unregistered in onDestroy, so the
	 * two calls must stay paired.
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
		setContentView(R.layout.activity_add_speaker);
		broadcast=new LogoutBroadcast(this);
		registerReceiver(broadcast, new IntentFilter("finish"));

		etSearch = (EditText) findViewById(R.id.addSpeakerSearchEt);
		listView=(ListView) findViewById(R.id.addSpeakerList);
		findViewById(R.id.addspeakerBackBtn).setOnClickListener(onBackClickListenr);
		findViewById(R.id.addSpeakerSearchBtn).setOnClickListener(onSearchClickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// Stored before launching because the result comes back later in onActivityResult
				// with only request code 103 to tie it to this row.
				selPos=pos;
				Intent i = new Intent(AddSpeaker.this, OtherUserProfile.class);
				i.putExtra("profile", searchList.get(pos));
				startActivityForResult(i, 103);
				
			}
		});

		TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Only the Go action runs a search, but true is returned for every action, so
				// other editor actions are consumed as well.
				if (actionId == EditorInfo.IME_ACTION_GO){
					GalleVioHelper.hidekeyboard(AddSpeaker.this, etSearch);
					searchClicked();
					}
					return true;
				}
		};

		etSearch.setOnEditorActionListener(searchListener);

		GalleVioHelper.setTypeFace(this,(TextView) findViewById(R.id.addSpeakerHeader),-1);
		GalleVioHelper.setTypeFace(this, etSearch, -1);
		((EditText)findViewById(R.id.addSpeakerSearchEt)).requestFocus();
		GalleVioHelper.showKeyboard(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned int "result" replaces the row's button status, and a status of 3 removes
		// the row: with selPos 2 and result 3, the third row is dropped and the rows below move
		// up.
		if(requestCode==103&&resultCode==RESULT_OK){
			if(data.getExtras()!=null){
				searchList.get(selPos).setButtonStatus(data.getExtras().getInt("result"));
			}
			if(searchList.get(selPos).getButtonStatus()==3)
				searchList.remove(selPos);
			adapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener onSearchClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			searchClicked();
		}
	};
	
	/**
	 * Shared by the search button and the keyboard Go action.
	 */
	private void searchClicked() {
		GalleVioHelper.hidekeyboard(this, etSearch);
		// Old results are cleared before the input is checked, so an empty or offline search still
		// leaves the list empty.
		if (searchList != null && searchList.size() > 0) {
			searchList.clear();
			adapter.notifyDataSetChanged();
		}
		// Whitespace-only input trims to an empty string and gets the enterSearchText message.
		String searchText = etSearch.getText().toString().trim();
		if (searchText != null && searchText.length() > 0) {
			if (CheckConnection.isConnection(this)) {
				// The progress view is hidden again in both onSearchSpeakerSuccess and
				// onSearchSpeakerFail.
				findViewById(R.id.addSpeakerProgress).setVisibility(View.VISIBLE);
				new SearchSpeakerAsynctask(this).execute(searchText);
			} else
				showError(getString(R.string.internetIssue));
		} else
			showError(getString(R.string.enterSearchText));
	}
	
	public void setErrorMessage(String msg) {
		showError(msg);
		
	}

	@Override
	public void onSearchSpeakerSuccess(ArrayList<UserBean> list, String message) {
		findViewById(R.id.addSpeakerProgress).setVisibility(View.GONE);
		// A null or empty result shows the returned message and keeps the list that searchClicked
		// already cleared.
		if (list != null && list.size() != 0) {
			searchList = list;
			// A new adapter is built on each success because searchList is replaced rather than
			// refilled.
			adapter = new AddSpeakerAdapter(this, searchList);
			listView.setAdapter(adapter);
		} else
			showError(message);
		
		
	}

	@Override
	public void onSearchSpeakerFail(int errorCode, String message) {
		findViewById(R.id.addSpeakerProgress).setVisibility(View.GONE);
		// 400 shows the returned message, 100 and 101 show fixed strings, and 46 hands off to
		// authenticationFailed; any other code only hides the progress view.
		if (errorCode == 400)
			showError(message);
		else if (errorCode == 100)
			showError(getString(R.string.serverIssue));
		else if(errorCode==101)
			showError(getString(R.string.appIssue));
		else if(errorCode==46)
			super.authenticationFailed();
	}

	private View.OnClickListener onBackClickListenr=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void OnAddContactSuccess(long userId) {
		// Acts on the first row with a matching id: status 11 becomes 4 for a PRIVATE profile or 2
		// otherwise, 12 becomes 1, and any other status stays as it is while the list is still
		// refreshed.
		for(UserBean user: searchList){
			if(user.getId()==userId){
				if(user.getButtonStatus()==11){
					if(user.getProfileStatus()==UserBean.ProfileStatus.PRIVATE)
						user.setButtonStatus(4);
					else
						user.setButtonStatus(2);
				}
				else if(user.getButtonStatus()==12)
					user.setButtonStatus(1);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void OnAddContactFail(int errorCode, String message, long userId) {
		for(UserBean user: searchList){
			if(user.getId()==userId){
				// The rollback is applied to the row of that user: 11 goes back to 1 and 12 goes
				// back to 2.
				if(user.getButtonStatus()==11)
					user.setButtonStatus(1);
				else if(user.getButtonStatus()==12)
					user.setButtonStatus(2);
				adapter.notifyDataSetChanged();
				// The message is chosen after the rollback, so the row is restored even when code
				// 46 leads to authentication handling.
				if (errorCode == 400){
					showError(message);
				}
				else if (errorCode == 100)
					showError(getString(R.string.serverIssue));
				else if(errorCode==101)
					showError(getString(R.string.appIssue));
				else if(errorCode==46){
						super.authenticationFailed();
				}
				break;
			}
		}	
	}

	/**
	 * Sends the text as a local broadcast instead of showing it here.
	 */
	private void showError(String errorMessage){
		Intent i=new Intent();
		i.putExtra("message", errorMessage);
		i.setAction("push_handle");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}
	
	@Override
	public void handlePositionAndError(int position) {
		// A position of -1 from the adapter is reported as a connection problem; any other value
		// records the row for later result handling.
		if(position==-1)
		showError(getString(R.string.internetIssue));
		else
		selPos=position;
	}
}
