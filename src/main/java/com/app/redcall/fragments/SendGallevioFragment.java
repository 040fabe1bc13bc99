/*
 * Builds a selectable list of the current user's audience and groups, then turns the picks into a
 * comma-separated id string for the parent recording fragment. The adapter reports taps through
 * three callbacks: a single user, a group or the "all" row. All three edit the same shared state
 * (buttonStatus and selectCount on each UserBean in userList, the selected flag on each GroupBean,
 * and allSelected) and then refresh the adapter. onGalleVioAudienceSelected reads only
 * buttonStatus, so whatever the toggles leave there decides who is sent to.
 */
package com.app.redcall.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.redcall.adapters.AudienceSpeakerAdapter;
import com.app.redcall.adapters.AudienceSpeakerAdapter.OnGroupItemClick;
import com.app.redcall.adapters.AudienceSpeakerAdapter.OnGallevioAudienceSelectionDone;
import com.app.redcall.adapters.AudienceSpeakerAdapter.OnUserImageClick;
import com.app.redcall.beans.GroupBean;
import com.app.redcall.beans.GroupDetailBean;
import com.app.redcall.beans.OneRowBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.constants.RedcallConstants.OPERATION_TYPE_USER;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.BaseTabActivity;
import com.galleVio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick Gallevio recipients from their audience, one at a time, by group or all at
 * once. buttonStatus 11 means selected and 12 means not selected. selectCount counts how many
 * selections currently include a user, such as groups or the "all" row.
 */
public class SendGallevioFragment extends Fragment implements OnGroupItemClick,OnGallevioAudienceSelectionDone, OnUserImageClick{

	private ArrayList<UserBean> userList = new ArrayList<UserBean>();
	private ListView sendGalleVioListView;
	private AudienceSpeakerAdapter adapter;
	private View view;
	private DatabaseHelper dbhelper;
	private ArrayList<OneRowBean> oneRowBeanList = new ArrayList<OneRowBean>();
	private ArrayList<GroupBean> groupsList = new ArrayList<GroupBean>();
	/**
	 * Mirrors whether the "all" row is on; each change is also pushed to the adapter through
	 * setAllFlag so the two stay in step.
	 */
	private boolean allSelected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbhelper = DatabaseHelper.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_send_gallevio, container, false);
		sendGalleVioListView = (ListView) view.findViewById(R.id.sendGallevioList);
		groupsList = (ArrayList<GroupBean>) dbhelper.getGroups(GalleVioPreferences.getGalleVioPrefInstance(getActivity()).getUserId());
		userList = (ArrayList<UserBean>) dbhelper.fetchAudienceList(GalleVioPreferences.getGalleVioPrefInstance(getActivity()).getUserId());
		View footerView = inflater.inflate(R.layout.view_footer, null);
		sendGalleVioListView.addFooterView(footerView);
		// button status 12: not selected, 11: selected
		for (UserBean user : userList) {
			// Status flags loaded from the database are overwritten, so every user and group
			// starts unselected each time the view is built.
			user.setButtonStatus(12);
		}
		for(GroupBean group : groupsList){
			group.setSelected(false);
		}
		Collections.sort(groupsList);
		Collections.sort(userList);
		oneRowBeanList = GalleVioHelper.getListOfOneRowBean(userList, 1);
		// An empty row list still gets one row built from the "all" string.
		if(oneRowBeanList == null || oneRowBeanList.size() == 0){
			oneRowBeanList.add(new OneRowBean(getString(R.string.all)));
		}
		adapter = new AudienceSpeakerAdapter(getActivity(), oneRowBeanList, OPERATION_TYPE_USER.TYPE_SENDREDCALL, groupsList, SendGallevioFragment.this);
		sendGalleVioListView.setAdapter(adapter);
		return view;
	}

	@Override
	public void handleUserImageClick(OPERATION_TYPE_USER clickedBtnType, UserBean user) {
		for (UserBean tempUser : userList) {
			if (tempUser.getId() == user.getId()) {
				// The user is matched by id; the status flips between 11 and 12, and selectCount
				// is reset to 1 or 0, dropping any counts from groups or the "all" row.
				tempUser.setButtonStatus(tempUser.getButtonStatus() == 12 ? 11 : 12);
				tempUser.setSelectCount(tempUser.getButtonStatus() == 12 ? 0 : 1);
				if(allSelected){
					allSelected = !allSelected;
					adapter.setAllFlag(allSelected);
				}
				// Every checked group containing this user is unchecked, whichever way the user
				// was toggled; other members keep their status and counts.
				for(GroupBean group : groupsList){
					if(group.isSelected()){
						List<GroupDetailBean> members = group.getDataSetList();
						for(GroupDetailBean groupUser : members){
							if(groupUser.getUserId() == tempUser.getId()){
								group.setSelected(false);
							}
						}
					}
				}
				break;
			}
		}
		// Recomputes "all" from scratch: it is on only when no user is left at 12, so selecting
		// the last user by hand turns it on. An empty userList also counts as all picked.
		boolean allPicked = true;
		for (UserBean tempUser : userList) {
			if(tempUser.getButtonStatus() == 12){
				allPicked = false;
				break;
			}
		}
		adapter.setAllFlag(allPicked);
		allSelected = allPicked;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGalleVioAudienceSelected() {
		// Joins selected ids with no trailing comma; for example, users 4 and 7 give "4,7". An
		// empty result shows an error instead of starting a recording.
		String userIds = "";
		for (UserBean user : userList) {
			if(user.getButtonStatus() == 11){
				userIds += userIds.length()>0?","+user.getId():user.getId()+"";
			}
		}
		if(userIds.length()==0){
			((BaseTabActivity)getActivity()).showError(getString(R.string.noAudienceSelected));
		}else{
			((RecordingBaseFragment) getParentFragment()).switchToGallevioRecording(userIds,-1,"");
			((BaseTabActivity) getActivity()).toggleWhiteOverlay(true);
		}
	}
	
	@Override
	public void showGroup(GroupBean group, boolean isAllGroups) {
		// The "all" row adds or removes one count on every user, layered over group counts.
		// Example: a user in one checked group has count 1; turning "all" on makes it 2, and
		// turning it off drops it back to 1, so the user stays selected.
		if(isAllGroups){
			if(allSelected ){
				boolean anyGroupSelected = false;
				for(GroupBean groupBean : groupsList){
					if(groupBean.isSelected()){
						anyGroupSelected = true;
						break;
					}
				}
				for (UserBean user : userList) {
					if(anyGroupSelected){
						user.setSelectCount(user.getSelectCount() - 1);
						user.setButtonStatus(user.getSelectCount()>0?11 : 12);
					}else{
						// With no group checked, counts are zeroed rather than decremented, which
						// also clears counts left from single-user taps.
						user.setSelectCount(0);
						user.setButtonStatus(12);
					}
				}
				allSelected = false;
				adapter.setAllFlag(false);
			}else{
				for (UserBean user : userList) {
					user.setSelectCount(user.getSelectCount()+1);
					user.setButtonStatus(11);
				}
				allSelected = true;
				adapter.setAllFlag(true);
			}
			adapter.notifyDataSetChanged();
		}else{
			// The flag is flipped first because manageSelectedUsers reads the new value.
			group.setSelected(!group.isSelected());
			manageSelectedUsers(group,group.isSelected());
		}
	}

	/**
	 * Members are found in userList through indexOf, so through UserBean equality; group members
	 * not in the audience are skipped.
	 */
	private void manageSelectedUsers(GroupBean bean, boolean isSelected) {
		List<UserBean> tempList = dbhelper.getGroupUser(bean);
		// Checked after the toggle, so a group being unchecked is not counted; the "all" row is
		// not considered.
		boolean anyGroupSelected = false;
		for(GroupBean groupBean : groupsList){
			if(groupBean.isSelected()){
				anyGroupSelected = true;
				break;
			}
		}
		for (UserBean tempUser : tempList) {
			int pos  = userList.indexOf(tempUser);
			if(pos!=-1){
				UserBean user = userList.get(pos);
					if(isSelected){
						user.setSelectCount(user.getSelectCount() + 1);
						user.setButtonStatus(11);
					}else{
						// Example: a user in checked groups A and B has count 2; unchecking A
						// leaves B checked, so the count drops to 1 and the status stays 11. With
						// no group left checked the count is forced to 0.
						if(anyGroupSelected){
							user.setSelectCount(user.getSelectCount()-1);
						}else{
							user.setSelectCount(0);
						}
						if(user.getSelectCount() == 0){
							user.setButtonStatus(12);
						}
					}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void addGroup() {
	}
}
