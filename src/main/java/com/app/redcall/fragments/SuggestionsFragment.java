package com.app.redcall.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.redcall.adapters.SuggestionAdapter;
import com.app.redcall.asynctask.SuggestionAsynctask;
import com.app.redcall.beans.CategoryBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.CheckConnection;
import com.galleVio.BaseTabActivity;
import com.galleVio.OtherUserProfile;
import com.galleVio.R;

import java.util.ArrayList;

/**
 * The suggestions tab of the contacts screen: the server's categories of users to follow, each a
 * horizontal strip. Tapping a user opens the profile (request 103); what was done there comes
 * back through onActivityResult.
 */
public class SuggestionsFragment extends Fragment implements SuggestionAsynctask.SuggestionsCallBack,
		SuggestionAdapter.HandleSuggestedUserClick {

	private ListView listView;
	private ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
	private SuggestionAdapter adapter;
	private int selectedRow = -1;
	private int selectedUser = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		adapter = new SuggestionAdapter(getActivity(), categories, this);
		listView.setAdapter(adapter);
		if (CheckConnection.isConnection(getActivity())) {
			new SuggestionAsynctask(getActivity(), this).execute();
		} else {
			((BaseTabActivity) getActivity()).showError(getString(R.string.internetIssue));
		}
		return listView;
	}

	@Override
	public void onSuggestionSuccess(ArrayList<CategoryBean> list) {
		if (isAdded()) {
			categories.clear();
			categories.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSuggestionFail(int error, String errorString) {
		if (isAdded()) {
			if (error == 400) {
				((BaseTabActivity) getActivity()).showError(errorString);
			} else if (error == 100) {
				((BaseTabActivity) getActivity()).showError(getString(R.string.serverIssue));
			} else if (error == 101) {
				((BaseTabActivity) getActivity()).showError(getString(R.string.appIssue));
			} else if (error == 46) {
				((BaseTabActivity) getActivity()).authenticationFailed();
			}
		}
	}

	@Override
	public void onSuggestedUserClick(UserBean suggestedUser, int rowPosition, int userPosition) {
		selectedRow = rowPosition;
		selectedUser = userPosition;
		// A suggested user is one this user does not follow yet.
		suggestedUser.setButtonStatus(1);
		Intent intent = new Intent(getActivity(), OtherUserProfile.class);
		intent.putExtra("profile", suggestedUser);
		getActivity().startActivityForResult(intent, 103);
	}

	/**
	 * Applies the profile screen's result to the user that was opened: a user now followed,
	 * requested or blocked is no longer a suggestion.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if (requestCode != 103 || data == null || selectedRow < 0 || selectedRow >= categories.size()) {
			return;
		}
		ArrayList<UserBean> users = categories.get(selectedRow).getUsersList();
		if (selectedUser < 0 || selectedUser >= users.size()) {
			return;
		}
		int result = data.getIntExtra("result", -1);
		users.get(selectedUser).setButtonStatus(result);
		if (result == 2 || result == 3 || result == 4) {
			users.remove(selectedUser);
			if (users.size() == 0) {
				categories.remove(selectedRow);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
