/*
 * Hosts three child tabs (audience, speaker and suggestions) in one container. It keeps the tab
 * buttons, a multi-purpose bell button and a pending-request badge in step with whichever child is
 * showing. The int selected (1, 2 or 3) and the child reference mContent together record the
 * current tab, and a click on a different tab swaps the child through the child fragment manager
 * and updates both. In the audience tab the bell button toggles a request panel filled by
 * GetRequestsAsynctask, whose results arrive in onRequestsFetchSuccess or onRequestsFetchFailed,
 * and the ManageRequest callbacks handle the outcome for each row. The pending count is stored in
 * GalleVioPreferences, so the badge can be rebuilt whenever the view is recreated.
 */
package com.app.redcall.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redcall.adapters.RequestAdapter;
import com.app.redcall.asynctask.audience.GetRequestsAsynctask;
import com.app.redcall.asynctask.audience.ManageRequestAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.AddSpeaker;
import com.galleVio.BaseTabActivity;
import com.galleVio.R;

import java.util.ArrayList;

/**
 * The Class ContactsFragment is Fragment class which shows the View of Contacts.
 */
public class ContactsFragment extends Fragment implements GetRequestsAsynctask.GetRequestsListener,
		ManageRequestAsynctask.ManageRequest {

	/** The tab and notification buttons. */
	private Button btnAudience, btnSpeaker, btnSuggestion, btnNotificationAddSpeaker;

	/** The tv notification count. */
	private TextView tvNotificationCount;

	/** The selected. */
	private int selected = 1;

	/** The progress bar. */
	private ProgressBar progressBar;

	/** The adapter. */
	private RequestAdapter adapter;

	/** The view. */
	private View view;

	/** The request list. */
	private ArrayList<UserBean> requestList = new ArrayList<UserBean>();

	/** The fragment. */
	private Fragment mContent;

	/** The pref. */
	private GalleVioPreferences pref;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences supply the profile status and the stored pending-request count that drive
		// the badge here, in initiVariables and in the click handlers.
		pref = GalleVioPreferences.getGalleVioPrefInstance(getActivity());

		// On a new instance no child has been chosen yet, so the audience tab is the default.
		if (mContent == null) {
			mContent = new AudienceFragment();
		}

		// Each branch attaches mContent under a tag matching its type and sets selected to match.
		// The click handlers later look children up by these same tags, so the pairs must stay
		// aligned: audience 1, speaker 2, suggestions 3.
		if (mContent instanceof SpeakerFragment) {
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.contactsContainerLayout, mContent,
							"speaker").commit();
			selected = 2;
		} else if (mContent instanceof SuggestionsFragment) {
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.contactsContainerLayout, mContent,
							"suggestions").commitAllowingStateLoss();
			selected = 3;
		} else {
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.contactsContainerLayout, mContent,
							"audience").commitAllowingStateLoss();
			selected = 1;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is kept in a field because the click handlers and async callbacks look up the
		// request panel and list inside it long after this method returns.
		view = inflater.inflate(R.layout.fragment_contacts_base, container, false);
		// This must run before the listeners below are attached, since it assigns the button
		// fields they are set on.
		initiVariables();
		btnAudience.setOnClickListener(onAudienceBtnClick);
		btnSpeaker.setOnClickListener(onSpeakerBtnClick);
		btnSuggestion.setOnClickListener(onSuggetsionBtnClick);
		btnNotificationAddSpeaker.setOnClickListener(onNotificationBtnClick);
		return view;
	}

	/**
	 * Initi variables.
	 */
	private void initiVariables() {

		btnAudience = (Button) view.findViewById(R.id.contactAudienceBtn);
		btnSpeaker = (Button) view.findViewById(R.id.contactSpeakerBtn);
		btnSuggestion = (Button) view.findViewById(R.id.contactSuggestionBtn);
		btnNotificationAddSpeaker = (Button) view.findViewById(R.id.contactNotificationBtn);
		progressBar = (ProgressBar) view.findViewById(R.id.requestProgress);
		tvNotificationCount = (TextView) view.findViewById(R.id.contactRequestCount);
		GalleVioHelper.setTypeFace(getActivity(), tvNotificationCount,
				-1);
		// Restores the tab highlight and the bell button's icon from selected, so a rebuilt view
		// matches the child already in the container.
		if (selected == 1) {
			btnAudience.setSelected(true);
			btnSpeaker.setSelected(false);
			btnSuggestion.setSelected(false);
			btnNotificationAddSpeaker
					.setBackgroundResource(R.drawable.notification_bell);
			// The badge shows only when the profile status is true and the stored count is above
			// zero; a count of 3 shows "3", and a count of 0 hides it.
			if (pref.getUserProfileStatus() && pref.getRequestCount() > 0) {
				tvNotificationCount.setVisibility(View.VISIBLE);
				tvNotificationCount.setText(pref.getRequestCount() + "");
			} else
				tvNotificationCount.setVisibility(View.GONE);
		} else if (selected == 2) {
			btnAudience.setSelected(false);
			btnSpeaker.setSelected(true);
			// In the speaker and suggestions tabs the same button carries a different icon and
			// opens AddSpeaker rather than the request panel, so the badge is hidden.
			btnNotificationAddSpeaker.setBackgroundResource(R.drawable.add_speaker);
			btnSuggestion.setSelected(false);
			tvNotificationCount.setVisibility(View.GONE);
		} else {
			btnAudience.setSelected(false);
			btnSpeaker.setSelected(false);
			btnSuggestion.setSelected(true);
			btnNotificationAddSpeaker
					.setBackgroundResource(R.drawable.search_suggestion);
			tvNotificationCount.setVisibility(View.GONE);
		}
		GalleVioHelper.setTypeFace(getActivity(), btnAudience,
				Typeface.BOLD);
		GalleVioHelper.setTypeFace(getActivity(), btnSpeaker,
				Typeface.BOLD);
		GalleVioHelper.setTypeFace(getActivity(), btnSuggestion,
				Typeface.BOLD);
	}

	/** The on audience btn. */
	private View.OnClickListener onAudienceBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any tab click hides the request container just below, so the flag is reset to match
			// it.
			if (isRequestPanelOpen)
				isRequestPanelOpen = false;
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			FragmentManager fm = getChildFragmentManager();
			view.findViewById(R.id.contactsRequestContainerLayout).setVisibility(
					View.GONE);
			// Compares the child registered under the audience tag with the current one. When they
			// are the same object, the audience tab is already showing and the click does nothing.
			if (fm.findFragmentByTag("audience") != mContent) {
				// The keyboard is dismissed before the outgoing child is replaced.
				if (mContent instanceof SpeakerFragment)
					((SpeakerFragment) mContent).hideKeypad();
				// popBackStackImmediate runs synchronously, so the pop is finished before the
				// replace is committed.
				fm.popBackStackImmediate();
				mContent = new AudienceFragment();
				transaction
						.replace(R.id.contactsContainerLayout, mContent,
								"audience");
				// commitAllowingStateLoss lets the swap proceed even after the fragment's state
				// has been saved; in that case the change is not kept on restore.
				transaction.commitAllowingStateLoss();
				btnAudience.setSelected(true);
				btnSpeaker.setSelected(false);
				btnSuggestion.setSelected(false);
				btnNotificationAddSpeaker
						.setBackgroundResource(R.drawable.notification_bell);
				selected = 1;
				// This applies the same badge rule as initiVariables, and it is needed again
				// because returning to audience restores the bell button.
				if (pref.getUserProfileStatus()
						&& pref.getRequestCount() > 0) {
					tvNotificationCount.setVisibility(View.VISIBLE);
					tvNotificationCount.setText(pref.getRequestCount()
							+ "");
				} else
					tvNotificationCount.setVisibility(View.GONE);
			}

		}
	};

	/** The on speaker btn. */
	private View.OnClickListener onSpeakerBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isRequestPanelOpen)
				isRequestPanelOpen = false;
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

			FragmentManager fm = getChildFragmentManager();
			view.findViewById(R.id.contactsRequestContainerLayout).setVisibility(
					View.GONE);

			// Uses the same identity test as the audience handler, with the speaker tag.
			if (fm.findFragmentByTag("speaker") != mContent) {
				if (mContent instanceof AudienceFragment)
					((AudienceFragment) mContent).hideKeypad();
				mContent = new SpeakerFragment();
				fm.popBackStackImmediate();
				transaction
						.replace(R.id.contactsContainerLayout, mContent,
								"speaker");
				transaction.commitAllowingStateLoss();
				btnAudience.setSelected(false);
				btnSpeaker.setSelected(true);
				btnSuggestion.setSelected(false);
				btnNotificationAddSpeaker.setBackgroundResource(R.drawable.add_speaker);
				tvNotificationCount.setVisibility(View.GONE);
				selected = 2;
			}
		}
	};

	/** The on suggetsion btn. */
	private View.OnClickListener onSuggetsionBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isRequestPanelOpen)
				isRequestPanelOpen = false;
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			FragmentManager fm = getChildFragmentManager();
			view.findViewById(R.id.contactsRequestContainerLayout).setVisibility(
					View.GONE);
			if (fm.findFragmentByTag("suggestions") != mContent) {
				// Either of the other two children may have the keyboard open, so both types are
				// checked.
				if (mContent instanceof AudienceFragment)
					((AudienceFragment) mContent).hideKeypad();
				else if (mContent instanceof SpeakerFragment)
					((SpeakerFragment) mContent).hideKeypad();
				fm.popBackStackImmediate();
				mContent = new SuggestionsFragment();
				transaction.replace(R.id.contactsContainerLayout,
						mContent, "suggestions");
				transaction.commitAllowingStateLoss();
				btnAudience.setSelected(false);
				btnSpeaker.setSelected(false);
				btnSuggestion.setSelected(true);
				btnNotificationAddSpeaker
						.setBackgroundResource(R.drawable.search_suggestion);
				tvNotificationCount.setVisibility(View.GONE);
				selected = 3;
			}
		}
	};

	/** Whether the request panel is open. */
	private boolean isRequestPanelOpen = false;

	/** The on notification btn click. */
	private View.OnClickListener onNotificationBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The bell button's action depends on the tab: in audience (1) it toggles the request
			// panel, and in speaker or suggestions (2, 3) it launches AddSpeaker.
			if (selected == 1) {
				RelativeLayout layRequestContatiner = (RelativeLayout) view
						.findViewById(R.id.contactsRequestContainerLayout);
				layRequestContatiner.setVisibility(View.VISIBLE);
				// The first tap opens the panel. With a profile status of true it shows the
				// spinner, hides the list and starts the fetch; otherwise the container is hidden
				// again at once.
				if (!isRequestPanelOpen) {
					if (pref.getUserProfileStatus()) {
						progressBar.setVisibility(View.VISIBLE);
						view.findViewById(R.id.requestList).setVisibility(View.GONE);
						new GetRequestsAsynctask(getActivity(), ContactsFragment.this)
								.execute();
					} else {
						layRequestContatiner.setVisibility(View.GONE);
					}
					// The flag is set in both cases, so the next tap takes the closing branch.
					isRequestPanelOpen = true;
				} else {
					// Closing discards the fetched rows and the adapter, so the next opening
					// fetches the list again.
					isRequestPanelOpen = false;
					requestList.clear();
					adapter = null;
					layRequestContatiner.setVisibility(View.GONE);
				}
			} else if (selected == 2 || selected == 3) {
				Intent intent = new Intent(getActivity(), AddSpeaker.class);
				startActivity(intent);
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.app.redcall.asynctask.audience.GetRequestsAsynctask.
	 * GetRequestsListener
	 * #onRequestsFetchSuccess(java.util.ArrayList)
	 */
	@Override
	public void onRequestsFetchSuccess(ArrayList<UserBean> requestUserBeans) {
		// isAdded guards against the task finishing after the fragment has been detached, when
		// getActivity can be null.
		if (isAdded()) {
			// The field now refers to the list passed in, and the adapter below is built from that
			// same reference.
			requestList = requestUserBeans;
			progressBar.setVisibility(View.GONE);
			adapter = new RequestAdapter(getActivity(), requestList,
					ContactsFragment.this);
			ListView requestListView = (ListView) view.findViewById(R.id.requestList);
			// An alpha of 204 out of 255 makes the list background about 80% opaque (204 / 255 =
			// 0.8).
			requestListView.getBackground().setAlpha(204);
			// A non-empty result shows the list and writes its size both to the badge and to
			// preferences, so 4 rows give a badge of "4". An empty result closes the panel, shows
			// a no-pending message and stores 0.
			if (requestUserBeans.size() > 0) {
				requestListView.setVisibility(View.VISIBLE);
				tvNotificationCount.setText(requestUserBeans.size() + "");
				tvNotificationCount.setVisibility(View.VISIBLE);
				pref.setRequestCount(requestUserBeans.size());
			} else {
				isRequestPanelOpen = false;
				requestListView.setVisibility(View.GONE);
				view.findViewById(R.id.contactsRequestContainerLayout)
						.setVisibility(View.GONE);
				((BaseTabActivity) getActivity())
						.showError(getActivity().getString(
								R.string.noPendingRequest));
				pref.setRequestCount(requestUserBeans.size());
				tvNotificationCount.setVisibility(View.GONE);
			}
			// The adapter is attached even when the result is empty and the list is hidden.
			requestListView.setAdapter(adapter);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.app.redcall.asynctask.audience.GetRequestsAsynctask.
	 * GetRequestsListener#onRequestsFetchFailed(int, java.lang.String)
	 */
	@Override
	public void onRequestsFetchFailed(int errorCode, String errorMessage) {
		if (isAdded()) {
			// Any failure closes the panel and resets the flag, so the next bell tap retries the
			// fetch.
			isRequestPanelOpen = false;
			view.findViewById(R.id.contactsRequestContainerLayout).setVisibility(
					View.GONE);
			progressBar.setVisibility(View.GONE);
			// A 400 error shows the server's own message, and 100 and 101 replace it with local
			// strings. A 46 error hands over to authenticationFailed, and any other code closes
			// the panel without a message.
			if (errorCode == 400) {
				((BaseTabActivity) getActivity()).showError(errorMessage);
			} else if (errorCode == 100) {
				errorMessage = getString(R.string.serverIssue);
				((BaseTabActivity) getActivity()).showError(errorMessage);
			} else if (errorCode == 101) {
				errorMessage = getString(R.string.appIssue);
				((BaseTabActivity) getActivity()).showError(errorMessage);
			} else if (errorCode == 46) {
				((BaseTabActivity) getActivity()).authenticationFailed();
			}
		}
	}

	/**
	 * On activity result.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 * @param activityResultFor
	 *            the activity result for
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			int activityResultFor) {
		// This is not an override: the caller supplies activityResultFor. The result is forwarded
		// to the current child only when selected and the type of mContent agree.
		if (isAdded()) {
			// A value of 3 is routed only to the audience child. A value of -1 goes to the
			// audience child, or in tab 3 to the suggestions child, whose handler takes no
			// resultCode. Other values are ignored.
			if (activityResultFor == 3) {
				if (selected == 1 && mContent instanceof AudienceFragment)
					((AudienceFragment) mContent).onActivityResult(requestCode,
							resultCode, data);
			} else if (activityResultFor == -1) {
				if (selected == 1 && mContent instanceof AudienceFragment)
					((AudienceFragment) mContent).onActivityResult(requestCode,
							resultCode, data);
				else if (selected == 3 && mContent instanceof SuggestionsFragment)
					((SuggestionsFragment) mContent).onActivityResult(requestCode, data);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.app.redcall.asynctask.audience.ManageRequestAsynctask.
	 * ManageRequest
	 * #onManageRequestSuccess(com.app.redcall.beans.UserBean, int)
	 */
	@Override
	public void onManageRequestSuccess(UserBean user, int mode) {
		// List.remove matches the row by equals. When the last row is removed, the panel is hidden
		// and the adapter is dropped.
		requestList.remove(user);
		if (requestList.size() > 0) {
			adapter.notifyDataSetChanged();
		} else {
			view.findViewById(R.id.contactsRequestContainerLayout).setVisibility(
					View.GONE);
			adapter = null;
		}
		if (isAdded() && mContent instanceof AudienceFragment) {
			if (pref.getUserProfileStatus()) {
				// The stored count drops by one for each handled request: 2 becomes 1 and the
				// badge shows "1", while reaching 0 hides the badge.
				pref.setRequestCount(pref.getRequestCount() - 1);
				if (pref.getRequestCount() > 0) {
					tvNotificationCount.setVisibility(View.VISIBLE);
					tvNotificationCount.setText(pref.getRequestCount() + "");
				} else
					tvNotificationCount.setVisibility(View.GONE);
			} else
				tvNotificationCount.setVisibility(View.GONE);
			// Mode 0 passes the user to the audience child through requestAccepted, and mode 1
			// only shows a rejected message. Other modes do neither.
			if (mode == 0) {
				((AudienceFragment) mContent).requestAccepted(user);
			} else if (mode == 1) {
				((BaseTabActivity) getActivity())
						.showError(getString(R.string.requestRejected));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.app.redcall.asynctask.audience.ManageRequestAsynctask.
	 * ManageRequest#onManageRequestFail(int, java.lang.String,
	 * com.app.redcall.beans.UserBean)
	 */
	@Override
	public void onManageRequestFail(int errorCode, String errorString, UserBean user) {
		if (isAdded()) {
			// The failed row is found by id rather than by equals. Its button status is set to 11
			// and the list is redrawn, and the loop stops at the first match.
			for (UserBean userBean : requestList) {
				if (user.getId() == userBean.getId()) {
					userBean.setButtonStatus(11);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			// Error codes map as in onRequestsFetchFailed, with 300 added.
			if (errorCode == 400) {
				((BaseTabActivity) getActivity()).showError(errorString);
			} else if (errorCode == 100) {
				errorString = getString(R.string.serverIssue);
				((BaseTabActivity) getActivity()).showError(errorString);
			} else if (errorCode == 101) {
				errorString = getString(R.string.appIssue);
				((BaseTabActivity) getActivity()).showError(errorString);
			} else if (errorCode == 300) {
				((BaseTabActivity) getActivity()).showError(errorString);
				// Code 300 shows the message and then drops the request from the list and the
				// stored count, as a success would.
				requestList.remove(user);
				// This decrement runs without the profile-status check used in
				// onManageRequestSuccess. The badge is touched only when the last row is gone, and
				// then it is hidden.
				pref.setRequestCount(pref.getRequestCount() - 1);
				if (requestList.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					view.findViewById(R.id.contactsRequestContainerLayout)
							.setVisibility(View.GONE);
					tvNotificationCount.setVisibility(View.GONE);
					adapter = null;
				}

			}
			else if (errorCode == 46) {
				((BaseTabActivity) getActivity()).authenticationFailed();
			}

		}
	}

	/**
	 * Show notification count.
	 * 
	 * @param count
	 *            the count
	 */
	public void showNotificationCount(int count) {
		// The count argument only decides visibility; the text comes from the stored preference
		// count.
		if (count > 0) {
			// tvNotificationCount is assigned only in initiVariables, so until onCreateView has
			// run it is null and the call is ignored.
			if (tvNotificationCount != null) {
				tvNotificationCount.setVisibility(View.VISIBLE);
				tvNotificationCount.setText(pref.getRequestCount() + "");
			}
		} else {
			if (tvNotificationCount != null)
				tvNotificationCount.setVisibility(View.GONE);
		}
	}

}
