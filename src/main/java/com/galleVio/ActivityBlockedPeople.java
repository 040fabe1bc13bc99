/*
 * Lists blocked users page by page, loading the first page in onCreate and further pages when the
 * adapter calls fetchMoreBlockedPeople. Each fetched page is appended to one list shared with
 * BlockedPeopleAdapter, so the adapter is created on the first result and only notified after
 * that. Two flags guard paging: fetchMoreFlag stays true only while the last page came back full,
 * and fetchingFlag blocks a second request while one is in flight. Block callbacks remove or
 * redraw a single row matched by user id, and errors go out as a local "push_handle" broadcast.
 */
package com.galleVio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redcall.adapters.BlockedPeopleAdapter;
import com.app.redcall.asynctask.BlockAsynctask;
import com.app.redcall.asynctask.GetBlockedListAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.broadcast.LogoutBroadcast;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityBlockedPeople extends BaseAuthClass implements BlockAsynctask.BlockCallBack,
		BlockedPeopleAdapter.HandleBlockedPeopleAdapter, GetBlockedListAsynctask.GetBlockedListener {

	private ListView listViewBlockedPeople;
	/**
	 * Shared by reference with the adapter, so additions and removals here appear after
	 * notifyDataSetChanged.
	 */
	private List<UserBean> listBlockedPeople = new ArrayList<UserBean>();
	private BlockedPeopleAdapter adapter;
	/**
	 * Number of the last page requested; the first load asks for page 1.
	 */
	private int pagenum = 1;
	private LogoutBroadcast broadcast;
	private View view;
	private boolean fetchMoreFlag = false;
	private boolean fetchingFlag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate of the receiver for the "finish" action.
		unregisterReceiver(broadcast);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked_people);
		broadcast = new LogoutBroadcast(this);
		registerReceiver(broadcast, new IntentFilter("finish"));
		initVariables();
		// Without a connection no page is requested and only the error message is broadcast.
		if (CheckConnection.isConnection(this)) {
			findViewById(R.id.blockProgress).setVisibility(View.VISIBLE);
			new GetBlockedListAsynctask(ActivityBlockedPeople.this).execute(pagenum);
		} else
			showError(getString(R.string.internetIssue));
	}

	private TextView tvNoContacts;

	private void initVariables() {
		listViewBlockedPeople = (ListView) findViewById(R.id.BlockList);
		tvNoContacts = (TextView) findViewById(R.id.blockedPeopleNoContacts);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; it becomes the list footer and is shown only while a further
		// page loads.
		view = inflater.inflate(R.layout.view_footer_progressbar, null);

		// Added here, before any adapter is set in onBlockedFetchSuccess.
		listViewBlockedPeople.addFooterView(view);
		view.setVisibility(View.GONE);
		listViewBlockedPeople.setFooterDividersEnabled(false);

		findViewById(R.id.BlockBackBtn).setOnClickListener(onBackClicked);
		GalleVioHelper.setTypeFace(this, (TextView) findViewById(R.id.BlockHeader), Typeface.BOLD);
	}

	private View.OnClickListener onBackClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void showError(String errorMessage) {
		// Nothing is shown directly; the message reaches whichever local receiver handles the
		// "push_handle" action.
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("message", errorMessage);
		broadcastIntent.setAction("push_handle");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
	}

	@Override
	public void onBlockUnblockSuccess(long userID) {
		findViewById(R.id.blockProgress).setVisibility(View.GONE);
		// Removes the first entry whose id matches; the break right after the remove stops the
		// for-each loop from going on over the changed list, and the empty-text view is only
		// updated when a match is found.
		if (listBlockedPeople.size() > 0) {
			for (UserBean user : listBlockedPeople) {
				if (user.getId() == userID) {
					listBlockedPeople.remove(user);
					adapter.notifyDataSetChanged();
					if (listBlockedPeople.size() == 0) {
						tvNoContacts.setVisibility(View.VISIBLE);
					} else {
						tvNoContacts.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onBlockUnblockFail(int errorCode, String message, long userID) {
		// The row stays in the list; its button status is set to 3 and the adapter redraws it.
		for (UserBean user : listBlockedPeople) {
			if (user.getId() == userID) {
				user.setButtonStatus(3);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		// Codes map as: 400 shows the server's message, 100 and 101 show fixed strings, 46 hands
		// over to the base class authenticationFailed; any other code shows nothing.
		if (errorCode == 400) {
			showError(message);
		} else if (errorCode == 100) {
			showError(getString(R.string.serverIssue));
		} else if (errorCode == 101) {
			showError(getString(R.string.appIssue));
		} else if (errorCode == 46) {
			super.authenticationFailed();
		}
	}

	@Override
	public void handlePositionAndError(int position) {
		// Only -1 is treated as an error, reported as a connection problem.
		if (position == -1) {
			showError(getString(R.string.internetIssue));
		}
	}

	@Override
	public void onBlockedFetchSuccess(List<UserBean> listBlockedPeoples) {
		view.setVisibility(View.GONE);
		fetchingFlag = false;
		// a full page means more entries may follow
		if (listBlockedPeoples.size() == 36) {
			// Example: a page of 36 entries keeps paging on, while a page of 20 stops it, so later
			// scroll calls only hide the footer.
			fetchMoreFlag = true;
		} else {
			fetchMoreFlag = false;
		}
		findViewById(R.id.blockProgress).setVisibility(View.GONE);
		listBlockedPeople.addAll(listBlockedPeoples);
		// The adapter is built once over the shared list; the empty-text check runs only for this
		// first page.
		if (adapter == null) {
			adapter = new BlockedPeopleAdapter(ActivityBlockedPeople.this, listBlockedPeople);
			listViewBlockedPeople.setAdapter(adapter);
			if (listBlockedPeople.size() == 0) {
				tvNoContacts.setVisibility(View.VISIBLE);
			} else {
				tvNoContacts.setVisibility(View.GONE);
			}
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onBlockedFetchFailed(int errorCode, String message) {
		// Clearing fetchingFlag and stepping pagenum back lets the next fetchMoreBlockedPeople
		// call retry; e.g. a failed page 3 leaves pagenum at 2, so the retry requests 3 again.
		fetchingFlag = false;
		// the next scroll asks for the failed page again
		pagenum -= 1;
		view.setVisibility(View.GONE);
		findViewById(R.id.blockProgress).setVisibility(View.GONE);

		if (errorCode == 400) {
			showError(message);
		} else if (errorCode == 100) {
			showError(getString(R.string.serverIssue));
		} else if (errorCode == 101) {
			showError(getString(R.string.appIssue));
		} else if (errorCode == 46) {
			super.authenticationFailed();
		}

	}

	@Override
	public void fetchMoreBlockedPeople() {
		// Hides the footer when the last page was short or a request is already running; otherwise
		// marks a request in flight and asks for the next page.
		if (fetchMoreFlag == false || fetchingFlag == true) {
			view.setVisibility(View.GONE);
		} else {
			fetchingFlag = true;
			view.setVisibility(View.VISIBLE);
			pagenum += 1;
			new GetBlockedListAsynctask(ActivityBlockedPeople.this).execute(pagenum);
		}
	}

}
