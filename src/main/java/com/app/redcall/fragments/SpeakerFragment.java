/*
 * Shows the current user's speakers from the local database, refreshes them through
 * SpeakerAsynctask when a connection exists, and opens a speaker's profile on an image tap. A
 * header row holds a search box that filters userList into rowList, the list the adapter shows;
 * once the adapter exists, rowList is only cleared and refilled, never replaced, before
 * notifyDataSetChanged. Three flags track search state: isSearchFlag picks whether the header
 * button searches or clears, isSearchedDataShown marks a filtered view and freezes header
 * visibility, and canShowSearchError gates the empty-text error. onCreate sets pref and dbHelper,
 * which onCreateView and onResume rely on.
 */
package com.app.redcall.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.app.redcall.adapters.AudienceSpeakerAdapter;
import com.app.redcall.adapters.AudienceSpeakerAdapter.OnUserImageClick;
import com.app.redcall.asynctask.speaker.SpeakerAsynctask;
import com.app.redcall.asynctask.speaker.SpeakerAsynctask.GetSpeakersListener;
import com.app.redcall.beans.OneRowBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.constants.RedcallConstants.OPERATION_TYPE_USER;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.FilteringHelper;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.BaseTabActivity;
import com.galleVio.OtherUserProfile;
import com.galleVio.R;

import java.util.ArrayList;
import java.util.Collections;

public class SpeakerFragment extends Fragment implements GetSpeakersListener,
		OnUserImageClick {

	private ListView lvSpeaker;
	private View view, headerView;
	private AudienceSpeakerAdapter adapter;
	private ArrayList<OneRowBean> rowList = new ArrayList<OneRowBean>();
	private ArrayList<UserBean> userList = new ArrayList<>();
	private DatabaseHelper dbHelper;
	private GalleVioPreferences pref;
	/**
	 * When true, the header button shows the search icon and runs a search; when false, a filtered
	 * list is shown and the cross icon clears it.
	 */
	private boolean isSearchFlag = true;
	private EditText etSearchText;
	private ImageButton iBtnSearch;
	private RelativeLayout header;
	private boolean searchBarFlag = true;
	/**
	 * While true, manageSearchBarVisibility leaves the header as it is.
	 */
	private boolean isSearchedDataShown = false;
	/**
	 * Set false whenever the text is emptied, so an empty box raises no "enter search text" error.
	 */
	private boolean canShowSearchError = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contacts_speakers, container,
				false);
		lvSpeaker = (ListView) view.findViewById(R.id.contactsSpeakersList);
		// adding footer view
		View footerView = inflater.inflate(R.layout.view_footer, null);
		lvSpeaker.addFooterView(footerView);
		// adding header view
		headerView = inflater.inflate(R.layout.view_header, null);
		header = (RelativeLayout) headerView
				.findViewById(R.id.headerRelativeLayout);
		lvSpeaker.addHeaderView(headerView);
		// The header starts hidden; manageSearchBarVisibility shows it only once layout proves the
		// list is longer than the screen.
		header.setVisibility(View.GONE);
		iBtnSearch = (ImageButton) headerView
				.findViewById(R.id.headerSearchBtn);
		iBtnSearch.setOnClickListener(onSearchClicked);
		etSearchText = (EditText) headerView.findViewById(R.id.headerSearchEt);
		GalleVioHelper.setTypeFace(getActivity(), etSearchText, -1);

		// When the stored speaker client state is "0", no local speakers are loaded and the
		// adapter stays null until a fetch or onResume supplies data.
		if (!pref.getSpeakerClientState().equals(0 + "")) {
			userList = (ArrayList<UserBean>) dbHelper.fetchSpeakerList(pref.getUserId());
		}
		if (userList != null && userList.size() > 0) {
			Collections.sort(userList);
			rowList = GalleVioHelper.getListOfOneRowBean(userList, 2);
			adapter = new AudienceSpeakerAdapter(getActivity(), rowList,
					OPERATION_TYPE_USER.TYPE_SPEAKER, null,
					SpeakerFragment.this);
			lvSpeaker.setAdapter(adapter);
			searchBarFlag = true;
			// Visibility is decided after layout because visible positions are not known before
			// it.
			lvSpeaker.getViewTreeObserver().addOnGlobalLayoutListener(
					onGloballayout);
		}

		OnEditorActionListener listener = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				// Only the GO action searches; returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
					displaySearchedData();
				}
				return true;
			}
		};
		etSearchText.setOnEditorActionListener(listener);

		etSearchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Emptying the box restores the full sorted list and the search icon; any other
				// edit filters again on each change.
				if (s.length() == 0) {
					isSearchedDataShown = false;
					canShowSearchError = false;
					s.delete(0, 0);
					iBtnSearch.setImageResource(R.drawable.search_icon);
					isSearchFlag = true;
					rowList.clear();
					Collections.sort(userList);
					rowList.addAll(GalleVioHelper.getListOfOneRowBean(userList,
							2));
					adapter.notifyDataSetChanged();
					GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
				} else {
					canShowSearchError = true;
					isSearchFlag = true;
					displaySearchedData();
				}
			}
		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = GalleVioPreferences.getGalleVioPrefInstance(getActivity());
		// Without a connection no fetch is made, so only database data is shown.
		if (CheckConnection.isConnection(getActivity())) {
			new SpeakerAsynctask(getActivity(), this).execute();
		}
		dbHelper = DatabaseHelper.getInstance(getActivity());
	}

	/*
	 * method to decide whether to display the search bar or not
	 */
	private void manageSearchBarVisibility() {
		if (!isSearchedDataShown) {
			// Positions count the header as 0, so rowList.size()+1 covers the header plus every
			// row. Example: with 10 rows and positions 0 to 6 visible, visibleSize is 7, under 11,
			// so the header shows; if 0 to 11 are visible, 12 ≥ 11 keeps it hidden.
			int visibleSize = lvSpeaker.getLastVisiblePosition()
					- lvSpeaker.getFirstVisiblePosition() + 1;
			// too few rows or all rows already visible: keep the search bar hidden
			if (lvSpeaker.getLastVisiblePosition() < 2 || visibleSize <= 2 || visibleSize >= rowList.size() + 1) {
				header.setVisibility(View.GONE);
				// setSelection(1) puts the first row at the top, so even a shown header starts
				// scrolled out of view.
				lvSpeaker.setSelection(1);
			} else {
				if (lvSpeaker.getFirstVisiblePosition() == 0) {
					if (visibleSize < rowList.size() + 1) {
						header.setVisibility(View.VISIBLE);
						lvSpeaker.setSelection(1);
					} else {
						header.setVisibility(View.GONE);
						lvSpeaker.setSelection(1);
					}
				} else if (visibleSize < rowList.size()) {
					header.setVisibility(View.VISIBLE);
					lvSpeaker.setSelection(1);
				} else {
					header.setVisibility(View.GONE);
					lvSpeaker.setSelection(1);
				}
			}
		}
	}

	/*
	 * runs once after the list is laid out to set the search bar visibility
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGloballayout = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// searchBarFlag limits the check to once per registration, and the listener removes
			// itself so later layouts don't rescroll the list.
			if (searchBarFlag) {
				manageSearchBarVisibility();
				searchBarFlag = false;
				lvSpeaker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	};

	private OnClickListener onSearchClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			displaySearchedDataClick();
		}
	};

	private void displaySearchedData() {
		isSearchedDataShown = true;
		// The query is trimmed and lowercased; a search with no matches still replaces the rows,
		// leaving the list empty with an error.
		String searchText = etSearchText.getText().toString().trim()
				.toLowerCase();
		if (searchText.length() > 0) {
			ArrayList<UserBean> tempList = FilteringHelper.getFileterdList(
					userList, searchText);
			rowList.clear();
			Collections.sort(tempList);
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(tempList, 2));
			iBtnSearch.setImageResource(R.drawable.cross_icon);
			isSearchFlag = false;
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();

			if (tempList.size() == 0) {
				((BaseTabActivity) getActivity()).showError(getString(R.string.noSearchDataFound));
			}
		} else if (canShowSearchError) {
			((BaseTabActivity) getActivity()).showError(getString(R.string.enterSearchText));
		}
	}

	private void displaySearchedDataClick() {
		GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
		// In search mode this runs the query; in clear mode it restores the full list, and the
		// setText("") below fires afterTextChanged with length 0, which rebuilds the same list
		// again.
		if (isSearchFlag) {
			displaySearchedData();
		} else {
			isSearchedDataShown = false;
			canShowSearchError = false;
			iBtnSearch.setImageResource(R.drawable.search_icon);
			isSearchFlag = true;
			rowList.clear();
			Collections.sort(userList);
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(userList, 2));
			adapter.notifyDataSetChanged();
			etSearchText.setText("");
			manageSearchBarVisibility();
		}
	}

	@Override
	public void onSpeakersFetchSuccess(ArrayList<UserBean> userList) {
		if (isAdded()) {
			// An empty server result leaves the shown list unchanged; otherwise the list is
			// reloaded from the database, not taken from the passed list.
			if (userList.size() > 0) {
				this.userList.clear();
				this.userList.addAll(dbHelper.fetchSpeakerList(pref.getUserId()));
				Collections.sort(this.userList);
				// The adapter is created here only if neither onCreateView nor onResume created
				// one.
				if (adapter == null) {
					rowList = GalleVioHelper.getListOfOneRowBean(this.userList,2);
					adapter = new AudienceSpeakerAdapter(getActivity(), rowList,
							OPERATION_TYPE_USER.TYPE_SPEAKER, null,
							SpeakerFragment.this);
					lvSpeaker.setAdapter(adapter);
					header.setVisibility(View.GONE);
					searchBarFlag = true;
					lvSpeaker.getViewTreeObserver().addOnGlobalLayoutListener(onGloballayout);
				} else {
					rowList.clear();
					rowList.addAll(GalleVioHelper.getListOfOneRowBean(
							this.userList, 2));
					adapter.notifyDataSetChanged();
					manageSearchBarVisibility();
				}
			}
		}
	}

	@Override
	public void onSpeakerFetchFailed(int errorType, String errMsg) {
		if (isAdded()) {
			// Only codes 400, 100, 101 and 46 get a reaction: 400 shows the server's own message
			// and 46 hands over to authenticationFailed. Any other code is ignored.
			if (errorType == 400) {
				((BaseTabActivity) getActivity()).showError(errMsg);
			} else if (errorType == 100) {
				((BaseTabActivity) getActivity()).showError(getString(R.string.serverIssue));
			} else if (errorType == 101) {
				((BaseTabActivity) getActivity()).showError(getString(R.string.appIssue));
			} else if (errorType == 46) {
				((BaseTabActivity) getActivity()).authenticationFailed();
			}
		}
	}

	@Override
	public void handleUserImageClick(OPERATION_TYPE_USER clickedBtnType, UserBean user) {
		if (clickedBtnType == OPERATION_TYPE_USER.TYPE_SPEAKER) {
			viewUserProfile(user);
		}
	}

	public void viewUserProfile(UserBean profile) {
		Intent intent = new Intent(getActivity(), OtherUserProfile.class);
		// Status 2 is set on the passed bean itself before it is attached as the "profile" extra.
		profile.setButtonStatus(2);
		intent.putExtra("profile", profile);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void hideKeypad() {
		GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database on every resume and drops any active search along with its
		// text.
		userList.clear();
		if (isSearchedDataShown) {
			isSearchedDataShown = false;
			canShowSearchError = false;
			etSearchText.setText("");
			iBtnSearch.setImageResource(R.drawable.search_icon);
			isSearchFlag = true;
		}
		if (!pref.getSpeakerClientState().equals(0 + "")) {
			userList.addAll(dbHelper.fetchSpeakerList(pref.getUserId()));
		}
		// With an adapter, rows are refilled in place. Without one, an adapter is created only
		// when speakers exist, and the header check is scheduled again for after layout.
		if (adapter != null) {
			Collections.sort(userList);
			rowList.clear();
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(userList, 2));
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();
		} else if (userList.size() > 0) {
			Collections.sort(userList);
			rowList = GalleVioHelper.getListOfOneRowBean(userList, 2);
			adapter = new AudienceSpeakerAdapter(getActivity(), rowList,
					OPERATION_TYPE_USER.TYPE_SPEAKER, null,
					SpeakerFragment.this);
			lvSpeaker.setAdapter(adapter);
			header.setVisibility(View.GONE);
			searchBarFlag = true;
			lvSpeaker.getViewTreeObserver().addOnGlobalLayoutListener(onGloballayout);
		}
	}
}
