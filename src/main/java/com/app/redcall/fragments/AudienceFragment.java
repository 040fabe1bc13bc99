/*
 * Shows the user's audience contacts in a list with a search header. It also lets the user switch
 * to one group's members, create, rename, re-image or delete groups, and add or remove group
 * members. Server tasks report back through the callback methods, which reload users and groups
 * from DatabaseHelper into userList and groupsList. userList is then turned into rowList, whose
 * first row carries the header text for the current mode held in type. Group operations share one
 * popup in the dialog field: the starter records groupWebServiceType, the task callback switches
 * the popup to a result, and closing the popup runs the list refresh picked by that recorded type.
 * Group photos go from camera or gallery into imageFile, through the crop screen, and the cropped
 * path is sent as a group image edit.
 */
package com.app.redcall.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redcall.adapters.AudienceGroupsAdapter.OnItemLongClick;
import com.app.redcall.adapters.AudienceSpeakerAdapter;
import com.app.redcall.adapters.AudienceSpeakerAdapter.OnGroupItemClick;
import com.app.redcall.adapters.AudienceSpeakerAdapter.OnGroupManageClick;
import com.app.redcall.adapters.AudienceSpeakerAdapter.OnUserImageClick;
import com.app.redcall.asynctask.audience.AudienceAsynctask;
import com.app.redcall.asynctask.audience.AudienceAsynctask.GetAudienceListener;
import com.app.redcall.asynctask.audience.GetRequestsCountAsynctask;
import com.app.redcall.asynctask.audience.GetRequestsCountAsynctask.GetRequestsCountListener;
import com.app.redcall.asynctask.group.AddGroupContactAsynctask;
import com.app.redcall.asynctask.group.AddGroupContactAsynctask.AddGroupContactCallBack;
import com.app.redcall.asynctask.group.DeleteGroupAsynctask;
import com.app.redcall.asynctask.group.DeleteGroupAsynctask.GroupDeleteCallBack;
import com.app.redcall.asynctask.group.GetGroupAsynctask;
import com.app.redcall.asynctask.group.GetGroupAsynctask.getGroupsListener;
import com.app.redcall.asynctask.group.GroupAsynctask;
import com.app.redcall.asynctask.group.GroupAsynctask.GroupCallBack;
import com.app.redcall.beans.GroupBean;
import com.app.redcall.beans.GroupDetailBean;
import com.app.redcall.beans.OneRowBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.constants.RedcallConstants.BUTTON_POPUP;
import com.app.redcall.constants.RedcallConstants.OPERATION_TYPE_GROUP;
import com.app.redcall.constants.RedcallConstants.OPERATION_TYPE_USER;
import com.app.redcall.cropper.InternalStorageContentProvider;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.DialogUIHelper;
import com.app.redcall.helper.DialogUIHelper.DialogButtonHandlingListener;
import com.app.redcall.helper.FilteringHelper;
import com.app.redcall.helper.ImageHelper;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.interfaces.ImageInterface;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.app.redcall.utils.Logger;
import com.galleVio.BaseTabActivity;
import com.galleVio.OtherUserProfile;
import com.galleVio.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the listener interfaces of the async tasks, the list adapter, the popup helper and
 * the image chooser, so all of them call back into this one object and share the fields below.
 */
public class AudienceFragment extends 
			Fragment implements 
			GetAudienceListener, 
			GroupCallBack,
			getGroupsListener, 
			GroupDeleteCallBack, 
			AddGroupContactCallBack,
			OnGroupItemClick,OnUserImageClick,OnGroupManageClick,
			OnItemLongClick,
			GetRequestsCountListener,DialogButtonHandlingListener
			,ImageInterface
{
	/**
	 * Kept sorted after each change; handed to the adapter when it is built and afterwards changed
	 * in place with clear, add and remove.
	 */
	private ArrayList<GroupBean> groupsList = new ArrayList<GroupBean>();
	private View view;
	private EditText etSearchText;
	private ListView lvAudience;
	/**
	 * Source set for the visible list: all audience users, one group's members, or the add or
	 * remove candidates, depending on type. Searching filters a copy and leaves this list
	 * untouched, so clearing the search can rebuild from it.
	 */
	private ArrayList<UserBean> userList = new ArrayList<UserBean>();
	private AudienceSpeakerAdapter adapter;
	/**
	 * Rows the adapter draws, rebuilt from userList after every change. Row 0 holds the header
	 * text for the current mode, so each rebuild adds a header-only row when the build gives no
	 * rows.
	 */
	private ArrayList<OneRowBean> rowList = new ArrayList<OneRowBean>();
	/**
	 * One progress and result popup shared by every group operation; each operation replaces it,
	 * and the result callbacks and hideDialog act on whichever popup is current.
	 */
	private Dialog dialog;
	private ImageButton iBtnSearch;
	/**
	 * Current list mode; it picks the header text and decides in handleUserImageClick whether a
	 * tap opens a profile, adds a member or removes one.
	 */
	private OPERATION_TYPE_USER type = OPERATION_TYPE_USER.TYPE_AUDIENCE;
	private DatabaseHelper dbHelper;
	private RelativeLayout header;
	private View headerView;
	private GalleVioPreferences pref;
	/**
	 * Temporary photo written by the camera or the gallery handler and handed to the crop screen
	 * by path.
	 */
	private File imageFile;
	/**
	 * Working copy of the group being shown or edited. Member taps change this copy before the
	 * server sync, and a cancel reloads its data set from the database.
	 */
	private GroupBean selectedGroup;
	/**
	 * Last group operation started; read when the popup closes to choose which refresh to run.
	 */
	private OPERATION_TYPE_GROUP groupWebServiceType;
	/**
	 * Stays -1 until editGroup runs with a group already selected.
	 */
	private int oldGroupId = -1;
	/**
	 * True while the search button acts as search (magnifier icon); false while it acts as clear
	 * (cross icon).
	 */
	private boolean isSearchFlag = true;
	/**
	 * Comma-separated ids tapped in add or remove mode; tapping ids 7 then 12 gives "7,12". It is
	 * sent to the server, then reset to empty after success or cancel.
	 */
	private String tempUserIdsString = "";
	/**
	 * Lets the layout listener run its work once for each time it is registered.
	 */
	private boolean searchBarFlag = true;
	/**
	 * True while filtered results are shown. manageSearchBarVisibility leaves the header alone
	 * then, and onResume clears the search.
	 */
	private boolean isSearchedDataShown = false;
	/**
	 * False right after the text is cleared, so a GO on the empty field shows no "enter search
	 * text" error; set true again by any typed text.
	 */
	private boolean canShowSearchError = true;
	
	/**
	 * Runs the header check after the first layout, when the list's first and last visible
	 * positions hold real values, then unregisters itself so later layouts don't scroll the list
	 * again.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGloballayout = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if(searchBarFlag){
				manageSearchBarVisibility();
				searchBarFlag = false;
				lvAudience.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pref = GalleVioPreferences.getGalleVioPrefInstance(getActivity());

		if (CheckConnection.isConnection(getActivity())) {
			new AudienceAsynctask(getActivity(), this).execute();
			new GetGroupAsynctask(getActivity(), this).execute();
			if(pref.getUserProfileStatus()){
				new GetRequestsCountAsynctask(getActivity(), this).execute();
			}

		}
		dbHelper = DatabaseHelper.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Rebuilds the views and the adapter from the cached database data, so the list shows
		// before the server fetches from onCreate return.
		view = inflater.inflate(R.layout.fragment_contact_audience, container,
				false);
		isSearchFlag = true;
		// Footer and header are added before setAdapter, which older ListView versions require.
		// The header takes position 0, so setSelection(1) later scrolls it out of sight.
		View footerView = inflater.inflate(R.layout.view_footer, null);
		lvAudience = (ListView) view.findViewById(R.id.contactsAudienceList);
		lvAudience.addFooterView(footerView);
		headerView = inflater.inflate(R.layout.view_header, null);
		header = (RelativeLayout) headerView.findViewById(R.id.headerRelativeLayout);
		lvAudience.addHeaderView(headerView);
		// The search header stays hidden until manageSearchBarVisibility finds the list long
		// enough to scroll.
		header.setVisibility(View.GONE);

		// Cached users and groups are read only when their client-state preferences differ from
		// "0"; otherwise the empty lists from the field initializers are kept.
		if (!(pref.getAudienceClientState().equalsIgnoreCase("0"))) {
			userList = (ArrayList<UserBean>) dbHelper.fetchAudienceList(pref
					.getUserId());
		}

		if (!"0".equals(pref.getGroupClientState())) {
			groupsList = (ArrayList<GroupBean>) dbHelper.getGroups((pref
					.getUserId()));
		}
		Collections.sort(groupsList);
		// The adapter is built here only when cached users exist; otherwise onAudienceFetchSuccess
		// builds it after the first fetch.
		if (userList != null) {
			Collections.sort(userList);
			rowList = GalleVioHelper.getListOfOneRowBean(
					userList, 1);
			// A single header row labelled All keeps row 0 present even when there are no users.
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(getString(R.string.all)));
			}
			adapter = new AudienceSpeakerAdapter(getActivity(), rowList,
					OPERATION_TYPE_USER.TYPE_AUDIENCE, groupsList, this);
			lvAudience.setAdapter(adapter);
			// Arms the one-shot layout listener for this adapter.
			searchBarFlag = true;
			lvAudience.getViewTreeObserver().addOnGlobalLayoutListener(onGloballayout);
			
			type = OPERATION_TYPE_USER.TYPE_AUDIENCE;
		}

		etSearchText = (EditText) headerView.findViewById(R.id.headerSearchEt);
		iBtnSearch = (ImageButton) headerView.findViewById(R.id.headerSearchBtn);
		iBtnSearch.setOnClickListener(onSearchClicked);
		GalleVioHelper.setTypeFace(getActivity(), etSearchText, -1);

		// The temp photo goes to external storage when it is mounted, otherwise to the app's
		// private files directory; captureImage makes the same check to pick the camera's output
		// Uri.
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			imageFile = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		} else {
			imageFile = new File(getActivity().getFilesDir(), "temp_photo.jpg");
		}

		// The keyboard's GO action hides the keyboard and runs the search. Every editor action is
		// reported as handled.
		TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
					displaySearchedData();
				}

				return true;
			}
		};
		etSearchText.setOnEditorActionListener(listener);
		etSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field rebuilds the full userList and restores the header for the
				// current mode, as if the search had been cleared.
				if (s.length() == 0 ) {
					isSearchedDataShown = false;
					canShowSearchError = false;
					s.delete(0, 0);
					iBtnSearch.setImageResource(R.drawable.search_icon);
					isSearchFlag = true;
					rowList.clear();
					Collections.sort(userList);
					rowList.addAll(GalleVioHelper
							.getListOfOneRowBean(userList,
									1));
					String headerText = "";
					// Group view shows the group name, add mode prefixes the tap-to-add text,
					// remove mode shows its own text, and all other modes show All.
					if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
						headerText = selectedGroup.getGroupName();

					} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
						headerText = getString(R.string.tapToAddMemeber) + " "
								+ selectedGroup.getGroupName();
					} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
						headerText = getString(R.string.tapToRemoveMemeber);
					} else {
						headerText = getString(R.string.all);
					}
					
					if (rowList == null || rowList.size() == 0) {
						rowList.add(new OneRowBean(headerText));
					}else{
						rowList.get(0).setHeader(headerText);
					}
					adapter.notifyDataSetChanged();
					GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
				} else {
					canShowSearchError = true;
					isSearchFlag=true;
					displaySearchedData();
				}
			}
		});

		return view;
	}

	/**
	 * Filters userList by the trimmed, lower-cased text through FilteringHelper into a separate
	 * list, so userList itself is kept for a later reset. The header row is relabelled for group
	 * modes, the button becomes a clear button, and an error is shown when nothing matches. An
	 * empty query changes nothing and shows an error only when canShowSearchError is true.
	 */
	private void displaySearchedData(){
		isSearchedDataShown = true;
		String searchText = etSearchText.getText().toString().trim()
				.toLowerCase();

		if (searchText.length() > 0) {
			ArrayList<UserBean> tempList = FilteringHelper.getFileterdList(userList, searchText);
			Collections.sort(tempList);
			rowList.clear();
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(tempList,
					1));
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(getString(R.string.all)));
			}
			if (rowList != null && rowList.size() > 0) {
				if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
					rowList.get(0).setHeader(selectedGroup.getGroupName());

				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
					rowList.get(0).setHeader(
							getString(R.string.tapToAddMemeber) + " "
									+ selectedGroup.getGroupName());
				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
					rowList.get(0).setHeader(
							getString(R.string.tapToRemoveMemeber));
				}

			} else {
				if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
					rowList.add(new OneRowBean(selectedGroup.getGroupName()));

				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
					rowList.add(new OneRowBean(getString(R.string.tapToAddMemeber) + " "
									+ selectedGroup.getGroupName()));
				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
					rowList.add(new OneRowBean(getString(R.string.tapToRemoveMemeber)));
				}
			}

			iBtnSearch.setImageResource(R.drawable.cross_icon);
			isSearchFlag = false;
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();
			if (tempList.size() == 0) {
				((BaseTabActivity) getActivity())
						.showError(getString(R.string.noSearchDataFound));
			}
		} else{
			if(canShowSearchError){
				((BaseTabActivity) getActivity())
				.showError(getString(R.string.enterSearchText));
			}
		}
	}
	
	/**
	 * The search button toggles on isSearchFlag: it either searches, or it clears the results and
	 * rebuilds the unfiltered list with the mode's header.
	 */
	private void displaySearchedDataClick(){
		GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
		if (isSearchFlag) {
			displaySearchedData();
		} else {
			isSearchedDataShown = false;
			iBtnSearch.setImageResource(R.drawable.search_icon);
			isSearchFlag = true;
			rowList.clear();
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(userList,
					1));
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(getString(R.string.all)));
			}
			if (rowList != null && rowList.size() > 0) {
				if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
					rowList.get(0).setHeader(selectedGroup.getGroupName());

				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
					rowList.get(0).setHeader(
							getString(R.string.tapToAddMemeber) + " "
									+ selectedGroup.getGroupName());
				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
					rowList.get(0).setHeader(
							getString(R.string.tapToRemoveMemeber));
				}
			} else {
				if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
					rowList.add(new OneRowBean(selectedGroup.getGroupName()));

				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
					rowList.add(new OneRowBean(getString(R.string.tapToAddMemeber) + " "
									+ selectedGroup.getGroupName()));
				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
					rowList.add(new OneRowBean(getString(R.string.tapToRemoveMemeber)));
				}
			}
			
			adapter.notifyDataSetChanged();
			// Emptying the field also fires afterTextChanged, which rebuilds the list once more
			// and hides the keyboard.
			etSearchText.setText("");
			manageSearchBarVisibility();
		}
	}

	private View.OnClickListener onSearchClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			displaySearchedDataClick();
		}
	};

	/**
	 * Error codes map as follows: 400 shows the server's message, 100 and 101 show fixed messages,
	 * and 46 calls authenticationFailed. Other codes show nothing. isAdded skips callbacks that
	 * arrive after the fragment is detached.
	 */
	@Override
	public void onAudienceFetchFailed(int errorCode, String errMsg) {
		if(isAdded()){
		if (errorCode == 400) {
			String errorMessage = errMsg;
			((BaseTabActivity) getActivity()).showError(errorMessage);
		} else if (errorCode == 100) {
			String errorMessage = getString(R.string.serverIssue);
			((BaseTabActivity) getActivity()).showError(errorMessage);
		} else if (errorCode == 101) {
			String errorMessage = getString(R.string.appIssue);
			((BaseTabActivity) getActivity()).showError(errorMessage);
		} else if (errorCode == 46) {
			((BaseTabActivity) getActivity()).authenticationFailed();
		}
		}
	}

	/**
	 * Only the size of the passed list is used; the users themselves are read back from dbHelper.
	 * An empty result changes nothing. Otherwise the search text is cleared, the adapter is built
	 * or refreshed, and the mode returns to the full audience, even if a group was shown.
	 */
	@Override
	public void onAudienceFetchSuccess(ArrayList<UserBean> list) {
		if(isAdded()){
		if (list.size() > 0) {
			etSearchText.setText("");
			userList.clear();
			userList.addAll(dbHelper.fetchAudienceList(pref.getUserId()));
			Collections.sort(userList);
			if (adapter == null) {
				rowList = GalleVioHelper.getListOfOneRowBean(
						userList, 1);
				if (rowList == null || rowList.size() == 0) {
					rowList.add(new OneRowBean(getString(R.string.all)));
				}
				adapter = new AudienceSpeakerAdapter(getActivity(), rowList,
						OPERATION_TYPE_USER.TYPE_AUDIENCE, groupsList, this);
				lvAudience.setAdapter(adapter);
				manageSearchBarVisibility();
				type = OPERATION_TYPE_USER.TYPE_AUDIENCE;
			} else {
				rowList.clear();
				rowList.addAll(GalleVioHelper.getListOfOneRowBean(
						userList, 1));
				if (rowList == null || rowList.size() == 0) {
					rowList.add(new OneRowBean(getString(R.string.all)));
				}
				adapter.notifyDataSetChanged();
				type = OPERATION_TYPE_USER.TYPE_AUDIENCE;
				manageSearchBarVisibility();
			}
		}
		}
	}

	@Override
	public void addGroup() {
		// A null bean and true open the shared name dialog in create mode.
		openGroupDialog(true, null);
	}

	/**
	 * Keeps the id of the group shown so far in oldGroupId. onGroupCreatedSuccess reloads the
	 * visible members only when the edited group is that one, still shown. The dialogs work on a new GroupBean
	 * built from the tapped one.
	 */
	@Override
	public void editGroup(GroupBean groupbean) {
		if (selectedGroup != null) {
			oldGroupId = selectedGroup.getGroupId();
		}
		selectedGroup = new GroupBean(groupbean);
		openEditGroupDialog();
	}

	/**
	 * With showAllFlag, the bean is ignored: all groups are deselected and the full audience is
	 * reloaded. Otherwise it acts only when the tapped group is not already selected. It marks
	 * that group as the only selected one, copies it into selectedGroup and lists its members from
	 * the database. Callers that need a reload of the same group set selected to false first.
	 */
	@Override
	public void showGroup(GroupBean bean, boolean showAllFlag) {

		if (showAllFlag) {
			for (GroupBean group : groupsList) {
				group.setSelected(false);
			}
			etSearchText.setText("");
			userList.clear();
			userList.addAll(dbHelper.fetchAudienceList(pref
					.getUserId()));
			Collections.sort(userList);
			rowList.clear();
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(
					userList, 1));
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(getString(R.string.all)));
			}
			adapter.setType(OPERATION_TYPE_USER.TYPE_AUDIENCE);
			type = OPERATION_TYPE_USER.TYPE_AUDIENCE;
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();
			return;
		}

		if (!bean.isSelected()) {
			for (GroupBean group : groupsList) {
				if (group.getGroupId() == bean.getGroupId()) {
					group.setSelected(true);

				} else {
					group.setSelected(false);
				}
			}
			if (etSearchText.getText().length() > 0) {
				etSearchText.setText("");
			}
			selectedGroup = new GroupBean(bean);
			rowList.clear();
			userList.clear();
			userList.addAll(dbHelper.getGroupUser(bean));
			Collections.sort(userList);
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(
					userList, 1));
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(bean.getGroupName()));
			}else{
				rowList.get(0).setHeader(bean.getGroupName());
			}
			adapter.setType(OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP);
			type = OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP;
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();
		}
	}

	/**
	 * The parameter shadows the type field, hence this.type below. From group view it enters add
	 * mode and lists users outside selectedGroup; addMemberToGroup calls it again after each tap
	 * to rebuild that list from the changed copy. From add or remove mode it sends the collected
	 * ids, as "manage" or "delete".
	 */
	@Override
	public void addMemberSetUI(OPERATION_TYPE_USER type) {
		etSearchText.setText("");
		if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
			rowList.clear();
			userList.clear();
			userList.addAll(dbHelper.getAllExceptGroupUser(selectedGroup));
			Collections.sort(userList);
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(
					userList, 1));
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(getString(R.string.tapToAddMemeber)
						+ " " + selectedGroup.getGroupName()));
			}else{
				rowList.get(0).setHeader(getString(R.string.tapToAddMemeber)
						+ " " + selectedGroup.getGroupName());
			}
			adapter.setType(OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD);
			this.type = OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD;
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();

		} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
			syncMembersOnServer("manage");

		} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
			syncMembersOnServer("delete");
		}
	}

	/**
	 * From group view it enters remove mode and lists the group's members. From add or remove mode
	 * it cancels: the group's data set is reloaded from the database, which discards local member
	 * edits, the tapped ids are dropped and the group view is shown again.
	 */
	@Override
	public void removeMemberSetUI(OPERATION_TYPE_USER type) {
		etSearchText.setText("");

		if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
			rowList.clear();
			userList.clear();
			userList.addAll(dbHelper.getMembersInGroup(selectedGroup));
			Collections.sort(userList);
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(
					userList, 1));
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(getString(R.string.tapToRemoveMemeber)));
			}else{
				rowList.get(0).setHeader(getString(R.string.tapToRemoveMemeber));
			}
			adapter.setType(OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE);
			this.type = OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE;
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();

		} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD
				|| type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
			selectedGroup.setDataSetList(dbHelper
					.getGroupDataSetlist(selectedGroup));
			tempUserIdsString = "";
			selectedGroup.setSelected(false);
			showGroup(selectedGroup, false);
		}
	}
	

	/**
	 * Adds a newly accepted user to the shown list, rebuilds rows with the All fallback and stores
	 * the user locally as audience.
	 */
	public void requestAccepted(UserBean bean) {
			userList.add(bean);
			Collections.sort(userList);
			rowList.clear();
			rowList.addAll(GalleVioHelper.getListOfOneRowBean(userList,
					1));
			if (rowList == null || rowList.size() == 0) {
				rowList.add(new OneRowBean(getString(R.string.all)));
			}
			adapter.notifyDataSetChanged();
			manageSearchBarVisibility();
			bean.setAudience(true);
			dbHelper.saveUser(bean,1);
			
		
	}

	/**
	 * One name dialog serves create (addGroupFlag true) and rename, which is prefilled from
	 * selectedGroup. It turns the activity overlay on while open, and each way out turns it off.
	 */
	private void openGroupDialog(final boolean addGroupFlag,
			final GroupBean groupBean) {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_forgot_password);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.show();
		((BaseTabActivity) getActivity()).toggleOverlay(true);

		final EditText etGroupName = (EditText) dialog
				.findViewById(R.id.dialogForgotEmailEt);
		etGroupName.setHint(getString(R.string.groupName));
		etGroupName.setTextColor(getResources().getColor(R.color.black));
		etGroupName.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		TextView tvHeader = (TextView) dialog
				.findViewById(R.id.dialogForgotTextTv);
		if (addGroupFlag) {
			tvHeader.setText(getString(R.string.createNewGroup));
		} else {
			tvHeader.setText(getString(R.string.groupChangeName));
			etGroupName.setText(selectedGroup.getGroupName());
			etGroupName.setSelection(etGroupName.getText().length());
		}

		etGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!addGroupFlag && hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		Button okBtn, cancelBtn;
		okBtn = (Button) dialog.findViewById(R.id.dialogForgotOkBtn);
		cancelBtn = (Button) dialog.findViewById(R.id.dialogForgotCancelBtn);

		okBtn.setText(getString(R.string.submit));
		// Group names are capped at 25 characters.
		etGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				25) });
		GalleVioHelper.setTypeFace(getActivity(), tvHeader, -1);
		GalleVioHelper.setTypeFace(getActivity(), etGroupName, -1);
		GalleVioHelper.setTypeFace(getActivity(), okBtn, -1);
		GalleVioHelper.setTypeFace(getActivity(), cancelBtn, -1);

		// Keyboard and focus are requested in a posted Runnable so they apply after the dialog is
		// on screen.
		new Handler().post(new Runnable() {

			@Override
			public void run() {

				GalleVioHelper
						.showKeyboardOnEditBox(getActivity(), etGroupName);
				etGroupName.requestFocus();

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleVioHelper.hidekeyboard(getActivity(), etGroupName);
				String groupName = etGroupName.getText().toString().trim();
				// The name is trimmed first, so a name of only spaces counts as empty and gives
				// the invalid-name error.
				if (groupName != null
						&& groupName.length() > 0) {
					dialog.dismiss();
					((BaseTabActivity) getActivity()).toggleOverlay(false);
					if (addGroupFlag) {
						GroupBean bean = new GroupBean();
						bean.setGroupName(groupName);
						groupWebServiceType = OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP;
						
						// The progress popup must be stored in the dialog field before
						// addEditGroupBean, which shows that field.
						AudienceFragment.this.dialog = DialogUIHelper
								.showDialog(getActivity(),
										getString(R.string.creatingGroup),
										BUTTON_POPUP.NONE,
										AudienceFragment.this,false);
						addEditGroupBean(bean,
								OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP);

					} else {
						// groupBean is selectedGroup, a copy made in editGroup. An unchanged name
						// only shows an error, and the rename edits the copy rather than the entry
						// in groupsList.
						if (groupName.equals(groupBean.getGroupName())) {
							((BaseTabActivity) getActivity())
									.showError(getString(R.string.groupNameNotChanged));
						} else {
							groupBean.setGroupName(groupName);
							
							AudienceFragment.this.dialog = DialogUIHelper.showDialog(
									getActivity(),
									getString(R.string.editingGroup),
									BUTTON_POPUP.NONE,
									AudienceFragment.this,false);
							groupWebServiceType = OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_NAME;
							addEditGroupBean(groupBean,
									OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_NAME);
						}
					}
				} else {
					dialog.dismiss();
					((BaseTabActivity) getActivity()).toggleOverlay(false);
					((BaseTabActivity) getActivity())
							.showError(getString(R.string.groupNameInvalid));
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleVioHelper.hidekeyboard(getActivity(), etGroupName);
				((BaseTabActivity) getActivity()).toggleOverlay(false);
				dialog.dismiss();
			}
		});

		// Back closes the dialog and its overlay; returning false leaves the key to default
		// handling as well.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					
					dialog.dismiss();
					((BaseTabActivity) getActivity()).toggleOverlay(false);
				}
				return false;
			}
		});

	}

	/**
	 * Menu for the group in selectedGroup, with delete, rename and new picture. Picking a picture
	 * opens the ImageHelper chooser, which reports back through captureImage or pickFromGallery.
	 * The key listener returns true, so it consumes every key.
	 */
	private void openEditGroupDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialg_edit_group);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.show();
		((BaseTabActivity) getActivity()).toggleOverlay(true);

		Button btnDelete, btnName, btnImage;
		btnDelete = (Button) dialog.findViewById(R.id.dialogEditGroupDeleteBtn);
		btnName = (Button) dialog.findViewById(R.id.dialogEditGroupNameBtn);
		btnImage = (Button) dialog.findViewById(R.id.dialogEditGroupPictureBtn);

		GalleVioHelper.setTypeFace(getActivity(), btnDelete, -1);
		GalleVioHelper.setTypeFace(getActivity(), btnName, -1);
		GalleVioHelper.setTypeFace(getActivity(), btnImage, -1);

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseTabActivity) getActivity()).toggleOverlay(false);
				dialog.dismiss();
				groupDeleted(selectedGroup);
			}

		});

		btnName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseTabActivity) getActivity()).toggleOverlay(false);
				dialog.dismiss();
				openGroupDialog(false, selectedGroup);
			}

		});

		btnImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseTabActivity) getActivity()).toggleOverlay(false);
				dialog.dismiss();
				ImageHelper
						.takeImage(getActivity(), AudienceFragment.this,false)
						.show();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					
					dialog.dismiss();
					((BaseTabActivity) getActivity()).toggleOverlay(false);
				}
				return true;
			}
		});

	}

	/**
	 * Expects the caller to have put a popup in the dialog field. When offline, the popup is not
	 * shown and only an error appears.
	 */
	private void addEditGroupBean(GroupBean bean, OPERATION_TYPE_GROUP type) {
		if (CheckConnection.isConnection(getActivity())) {
			((BaseTabActivity) getActivity()).toggleOverlay(true);
			dialog.show();
			new GroupAsynctask(getActivity(), this, type).execute(bean);
		} else {
			((BaseTabActivity) getActivity())
					.showError(getString(R.string.groupInternetIssue));
		}
	}

	/**
	 * Creates and shows its own progress popup, records the delete operation and sends the group
	 * to DeleteGroupAsynctask.
	 */
	private void groupDeleted(GroupBean bean) {
		if (CheckConnection.isConnection(getActivity())) {
			((BaseTabActivity) getActivity()).toggleOverlay(true);
			dialog = DialogUIHelper.showDialog(getActivity(),
					getString(R.string.deletingGroup), BUTTON_POPUP.NONE, this,false);
			dialog.show();
			groupWebServiceType = OPERATION_TYPE_GROUP.TYPE_DELETE_GROUP;
			new DeleteGroupAsynctask(getActivity(), this).execute(bean);
		} else {
			((BaseTabActivity) getActivity())
					.showError(getString(R.string.internetIssue));
		}
	}

	/**
	 * For edits, the matching groupsList entry takes name and image from the server's group and
	 * its data set from selectedGroup. It is written to the database when the server sent a detail
	 * list, put back at the same index and re-sorted. For creates, the new group is saved with an
	 * empty detail list and appended. The adapter is notified only when the popup closes.
	 */
	@Override
	public void onGroupCreatedSuccess(GroupBean group, OPERATION_TYPE_GROUP type) {
		if(isAdded()){
		if (type != OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP) {
			
			for (int i = 0; i < groupsList.size(); i++) {
				GroupBean bean = groupsList.get(i);
				if (bean.getGroupId() == group.getGroupId()) {
					bean.setGroupImage(group.getGroupImage());
					bean.setGroupName(group.getGroupName());
					bean.setDataSetList(selectedGroup.getDataSetList());
					if(group.getDataSetList()!=null){
						dbHelper.saveGroupDetailBean(bean,(ArrayList<GroupDetailBean>)group.getDataSetList(),false);
					}
					groupsList.remove(i);
					groupsList.add(i, bean);
					Collections.sort(groupsList);
					
					// Only rowList is refreshed here, and only while that group is shown.
					// notifyDataSetChanged waits until the popup closes.
					if(oldGroupId == bean.getGroupId() && this.type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP){
						rowList.clear();
						userList.clear();
						userList.addAll(dbHelper.getGroupUser(bean));
						Collections.sort(userList);
						rowList.addAll(GalleVioHelper.getListOfOneRowBean(
								userList, 1));
						if (rowList == null || rowList.size() == 0) {
							rowList.add(new OneRowBean(bean.getGroupName()));
						}else{
							rowList.get(0).setHeader(bean.getGroupName());
						}
					}
					
					// Switches the progress popup to the success state; the refresh runs when
					// onImageButtonClicked or hideDialog handles the close.
					DialogUIHelper.changeDialogContent(getActivity(),
							dialog, getString(R.string.editedGroup), BUTTON_POPUP.TICK, this,200,true);

					break;
				}
			}

		} else {
			dbHelper.saveGroupDetailBean(group, new ArrayList<GroupDetailBean>(), false);
			groupsList.add(group);
			Collections.sort(groupsList);
			DialogUIHelper.changeDialogContent(getActivity(), dialog,
					getString(R.string.createdGroup), BUTTON_POPUP.TICK, this,200,true);
		}
	}
	}
	
	/**
	 * Deferred refresh for create and edit results, run from the popup close path so the list
	 * redraws after the popup is gone.
	 */
	private void onGroupCreatedEditedSuccessfully() {
		adapter.notifyDataSetChanged();
		manageSearchBarVisibility();
	}

	/**
	 * Same code mapping as the fetch errors, except 46 also gets the fixed app message; other
	 * codes give an empty message. The code is passed to the popup, so startPopupTimer can call
	 * authenticationFailed for 46.
	 */
	@Override
	public void onGroupCreatedFail(int errorCode,String msg) {
		String errorMsg = "";
		if(isAdded()){
		if (errorCode == 400) {
			errorMsg = msg;

		} else if (errorCode == 100) {
			errorMsg = getString(R.string.serverIssue);
		} else if (errorCode == 101) {
			errorMsg = getString(R.string.appIssue);
		} else if (errorCode == 46) {
			errorMsg = getString(R.string.appIssue);
		}
		DialogUIHelper.changeDialogContent(getActivity(), dialog, errorMsg,BUTTON_POPUP.CANCEL, this,errorCode,false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bm;
		switch (requestCode) {
		case 100:
							
						// The crop screen returns the cropped file path under "image-path"; that
						// path becomes the group image and is sent as an image edit with a fresh
						// progress popup.
						String path = data.getStringExtra("image-path");

						if (path != null) {
							selectedGroup.setGroupImage(path);
							groupWebServiceType = OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_IMAGE;
							
							dialog = DialogUIHelper.showDialog(getActivity(),
									getString(R.string.editingGroup), BUTTON_POPUP.NONE, this,false);
							
							addEditGroupBean(selectedGroup,
									OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_IMAGE);
						}
						break;

			case 101:
				
				try {
					// Without a data Uri, the "data" bitmap extra is written to imageFile as JPEG
					// at quality 100; with one, the picked content is copied byte for byte. Either
					// way the crop screen then reads imageFile. Any exception is only logged, and
					// no crop starts.
					if (data.getData() == null) {
						bm = (Bitmap) data.getExtras().getParcelable("data");
						bm = Bitmap.createScaledBitmap(bm, bm.getWidth(),
								bm.getHeight(), true);
						FileOutputStream scaledImage = new FileOutputStream(imageFile);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, scaledImage);
						scaledImage.close();
					} else {
						InputStream inputStream = getActivity()
								.getContentResolver().openInputStream(
										data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								imageFile);
						ImageHelper.copyStream(inputStream, fileOutputStream);
						fileOutputStream.close();
						inputStream.close();
					}
					startCropImage(); // After we get image from gallery, let's crop
										// it.

				} catch (Exception e) {
					Logger.error("error in gallery on act resut");
				}
				break;

			// The camera already wrote the photo to the EXTRA_OUTPUT location, so cropping starts
			// directly.
			case 102:
				startCropImage();
				break;

			// Returning from a profile, the list is reloaded for the full audience or group view,
			// since the profile may have changed the relation; add and remove modes are left as
			// they are.
			case 103:
				if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE) {
					userList.clear();
					userList.addAll(dbHelper.fetchAudienceList(pref
							.getUserId()));
					Collections.sort(userList);
					rowList.clear();
					rowList.addAll(GalleVioHelper.getListOfOneRowBean(
							userList, 1));
					if (rowList == null || rowList.size() == 0) {
						rowList.add(new OneRowBean(getString(R.string.all)));
					}
					adapter.notifyDataSetChanged();
					manageSearchBarVisibility();
				} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
					rowList.clear();
					userList.clear();
					userList.addAll(dbHelper.getGroupUser(selectedGroup));
					Collections.sort(userList);
					rowList.addAll(GalleVioHelper.getListOfOneRowBean(
							userList, 1));
					if (rowList == null || rowList.size() == 0) {
						rowList.add(new OneRowBean(selectedGroup.getGroupName()));
					}else{
						rowList.get(0).setHeader(selectedGroup.getGroupName());
					}
					adapter.notifyDataSetChanged();
					manageSearchBarVisibility();
				}
				break;
		}
	}

	/**
	 * Only a non-empty result triggers a reload, and the groups come from dbHelper rather than
	 * from the passed list. The adapter may still be null if no users loaded yet.
	 */
	@Override
	public void onGroupsFetchSuccess(ArrayList<GroupBean> list) {
		if(isAdded()){
		if (list != null && list.size() > 0) {
			groupsList.clear();
			groupsList.addAll(dbHelper.getGroups(pref.getUserId()));
			Collections.sort(groupsList);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			manageSearchBarVisibility();
		}
		}
	}

	@Override
	public void onGroupsFetchFailed(int errorCode, String errMsg) {
		if(isAdded()){
		if (errorCode == 400) {
			String errorMessage = errMsg;
			((BaseTabActivity) getActivity()).showError(errorMessage);
		} else if (errorCode == 100) {
			String errorMessage = getString(R.string.serverIssue);
			((BaseTabActivity) getActivity()).showError(errorMessage);
		} else if (errorCode == 101) {
			String errorMessage = getString(R.string.appIssue);
			((BaseTabActivity) getActivity()).showError(errorMessage);
		} else if (errorCode == 46) {
			((BaseTabActivity) getActivity()).authenticationFailed();
		}
		}
	}

	/**
	 * Only switches the popup to success; the local delete waits for the popup to close.
	 */
	@Override
	public void onGroupDeletedSuccess() {
		if(isAdded()){
		DialogUIHelper.changeDialogContent(getActivity(), dialog, getString(R.string.deletedGroup),BUTTON_POPUP.TICK, this,200,true);
		}
	}

	/**
	 * Removes the group from the database and the list. The break right after remove keeps the
	 * for-each from continuing over the changed list. showGroup with true then returns to the full
	 * audience; its empty bean is ignored.
	 */
	private void onGroupDeletedSucessfully() {
		dbHelper.deleteGroup(selectedGroup);
		for (GroupBean group : groupsList) {
			if (group.getGroupId() == selectedGroup.getGroupId()) {
				groupsList.remove(group);
				break;
			}
		}
		Collections.sort(groupsList);
		showGroup(new GroupBean(), true);
		adapter.notifyDataSetChanged();
		manageSearchBarVisibility();
	}

	@Override
	public void onGroupDeletedFail(int errorCode,String msg) {
		if(isAdded()){
		String errorMessage = "";
		if (errorCode == 400) {
			errorMessage =msg;

		} else if (errorCode == 100) {
			errorMessage = getString(R.string.serverIssue);
		} else if (errorCode == 101) {
			errorMessage = getString(R.string.appIssue);
		} else if (errorCode == 46) {
			errorMessage = getString(R.string.appIssue);
		}

		DialogUIHelper.changeDialogContent(getActivity(), dialog, errorMessage,BUTTON_POPUP.CANCEL, this,errorCode,false);
		}

	}

	/**
	 * Appends the id, comma-separated after the first: an empty string plus id 5 gives "5", then
	 * id 9 gives "5,9". The member is also added to the selectedGroup copy, and the add list is
	 * rebuilt.
	 */
	public void addMemberToGroup(UserBean bean) {
		tempUserIdsString += (tempUserIdsString.length() > 0) ? ("," + bean
				.getId()) : bean.getId();
		selectedGroup.addMember(new GroupDetailBean(bean.getId(), selectedGroup));
		addMemberSetUI(OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP);
	}

	/**
	 * Uses the same id string as adding; it is later sent with mode "delete". The member is also
	 * dropped from the selectedGroup copy.
	 */
	public void removememberFromGroup(UserBean bean) {
		tempUserIdsString += (tempUserIdsString.length() > 0) ? ("," + bean
				.getId()) : bean.getId();
		selectedGroup.removeMember(bean.getId());
		removeMemberSetUI(OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP);
	}

	/**
	 * Sets button status 2 for speakers and 1 otherwise before passing the user. Request code 103
	 * makes onActivityResult reload the list on return.
	 */
	public void viewUserProfile(UserBean user) {
		Intent intent = new Intent(getActivity(), OtherUserProfile.class);
		if(user.isSpeaker()){
			user.setButtonStatus(2);
		}else{
			user.setButtonStatus(1);
		}
		intent.putExtra("profile", user);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivityForResult(intent,
				103);
	}

	/**
	 * On success, the mode returns to group view and the groupsList entry for the group is
	 * replaced by selectedGroup and saved with its member data. The copy is marked unselected so
	 * the showGroup that runs when the popup closes passes its guard and reloads the members. Both
	 * modes use the same success text.
	 */
	@Override
	public void OnAddGroupContactSuccess(String msg,String mode) {
		if(isAdded()){
		type = OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP;
		adapter.setType(OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP);
		if (mode.equalsIgnoreCase("manage")) {
			tempUserIdsString = "";

			for (GroupBean group : groupsList) {
				if (group.getGroupId() == selectedGroup.getGroupId()) {
					groupsList.remove(group);
					groupsList.add(selectedGroup);
					dbHelper.saveGroupDetailBean(selectedGroup, (ArrayList<GroupDetailBean>) selectedGroup.getDataSetList(), true);
					Collections.sort(groupsList);
					selectedGroup.setSelected(false);
					break;
				}
			}

		} else if (mode.equalsIgnoreCase("delete")) {
			tempUserIdsString = "";
			for (GroupBean group : groupsList) {
				if (group.getGroupId() == selectedGroup.getGroupId()) {
					groupsList.remove(group);
					groupsList.add(selectedGroup);
					Collections.sort(groupsList);
					dbHelper.saveGroupDetailBean(selectedGroup, (ArrayList<GroupDetailBean>) selectedGroup.getDataSetList(), true);
					selectedGroup.setSelected(false);
					break;
				}
			}

		}		
			DialogUIHelper.changeDialogContent(getActivity(), dialog,getString(R.string.addedGroupMembers),BUTTON_POPUP.TICK, this,200,true);

		}
	}

	/**
	 * Reloads the edited group's members; this relies on selectedGroup having been marked
	 * unselected.
	 */
	private void onAddRemoveMemberSuccess(){
		showGroup(selectedGroup, false);
	}
	@Override
	public void OnAddGroupContactFail(int errorCode,String msg) {
		if(isAdded()){
		String errorMsg = "";
		if (errorCode == 400) {
			errorMsg = msg;

		} else if (errorCode == 100) {
			errorMsg = getString(R.string.serverIssue);
		} else if (errorCode == 101) {
			errorMsg = getString(R.string.appIssue);
		} else if (errorCode == 46) {
			errorMsg =getString(R.string.appIssue);
		}
		
		DialogUIHelper.changeDialogContent(getActivity(), dialog, errorMsg,BUTTON_POPUP.CANCEL, this,errorCode,false);
		}
	}

	/**
	 * Sends imageFile's path to CropImage with scaling and a 1:1 aspect, so the result is square;
	 * the result comes back as request 100.
	 */
	private void startCropImage() {
		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra("image-path", imageFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		getActivity().startActivityForResult(intent,
				100);
	}

	@Override
	public void removeImage() {
	}

	@Override
	public void captureImage() {

		// With external storage mounted, the camera writes to imageFile; otherwise to the internal
		// content provider's Uri. If no camera activity exists, the exception is caught and
		// nothing starts.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(imageFile);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);

			getActivity().startActivityForResult(intent,
					102);
		} catch (ActivityNotFoundException e) {
		}

	}

	@Override
	public void pickFromGallery() {
		// Any image type may be picked; the result comes back as request 101.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		getActivity().startActivityForResult(photoPickerIntent,
				101);
	}

	public void hideKeypad(){
		GalleVioHelper.hidekeyboard(getActivity(), etSearchText);
	}

	/**
	 * The adapter passes its own mode. Full and group views open the profile, while add and remove
	 * modes change the pending member set.
	 */
	@Override
	public void handleUserImageClick(OPERATION_TYPE_USER type, UserBean user) {
		if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE
				|| type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP) {
			viewUserProfile(user);
		} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
			addMemberToGroup(user);
		} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
			removememberFromGroup(user);
		}
	}

	/**
	 * "manage" shows the adding popup and records an add; any other mode shows the removing popup
	 * and records a remove. With no tapped ids, nothing is sent: the group view returns and an
	 * error is shown. When offline, the list stays in add or remove mode with the collected ids.
	 */
	private void syncMembersOnServer(String mode) {
		if (CheckConnection.isConnection(getActivity())) {
			if (tempUserIdsString.length() > 0) {
				((BaseTabActivity) getActivity()).toggleOverlay(true);
				if (mode == "manage") {
					dialog = DialogUIHelper.showDialog(getActivity(),
						getString(R.string.addingGroupMember),
						BUTTON_POPUP.NONE, this,false);
					groupWebServiceType = OPERATION_TYPE_GROUP.TYPE_ADD_MEMBER;
				} else {
					dialog = DialogUIHelper.showDialog(getActivity(),
							getString(R.string.removingGroupMember),
							BUTTON_POPUP.NONE, this,false);
					groupWebServiceType = OPERATION_TYPE_GROUP.TYPE_REMOVE_MEMBER;					
				}
				
				dialog.show();
				new AddGroupContactAsynctask(getActivity(), this).execute(
						tempUserIdsString, selectedGroup, mode);
			} else {
				adapter.setType(OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP);
				type = OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP;
				tempUserIdsString = "";
				selectedGroup.setSelected(false);
				showGroup(selectedGroup, false);
				((BaseTabActivity) getActivity())
						.showError(getString(R.string.noMemberSelected));
			}
		} else {
			((BaseTabActivity) getActivity())
					.showError(getString(R.string.internetIssue));
		}
	}
	
	/**
	 * Forwards the pending requests count to the parent fragment, cast as ContactsFragment, when
	 * this fragment is nested.
	 */
	@Override
	public void onRequestsCountFetchSuccess(int count) {
		if(isAdded()){
		if(getParentFragment()!=null){
		((ContactsFragment) getParentFragment()).showNotificationCount(count);
		}
		}
	}
	
	/**
	 * The list positions include the search header at 0 and the footer, hence the +2. With 10 rows
	 * shown at positions 0 to 6, visibleSize is 7: 6 > 3, 7 > 3, 7 < 12 and 7 < 11, so the header
	 * is made visible. With 5 rows and 7 visible, 7 < 7 fails and the header is hidden.
	 * setSelection(1) then scrolls past the header either way.
	 */
	private void manageSearchBarVisibility() {
		if (!isSearchedDataShown) {
			int visibleSize = (lvAudience.getLastVisiblePosition() - lvAudience.getFirstVisiblePosition() + 1);
			if (lvAudience.getLastVisiblePosition() > 3
					&& visibleSize > 3
					&& visibleSize < (rowList.size() + 2)) {
				if (lvAudience.getFirstVisiblePosition() == 0) {
					if (visibleSize < (rowList.size() + 1)) {
						header.setVisibility(View.VISIBLE);
						lvAudience.setSelection(1);
					} else {
						header.setVisibility(View.GONE);
						lvAudience.setSelection(1);
					}
				} else {
					if (visibleSize <= rowList.size()) {
						header.setVisibility(View.VISIBLE);
						lvAudience.setSelection(1);
					} else {
						header.setVisibility(View.GONE);
						lvAudience.setSelection(1);
					}
				}
			} else {
				header.setVisibility(View.GONE);
				lvAudience.setSelection(1);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Filtered results are not kept across a pause: forcing isSearchFlag false makes the click
		// handler clear the search and rebuild the full list.
		if(isSearchedDataShown){
			isSearchFlag = false; displaySearchedDataClick();
		}
		manageSearchBarVisibility();
	}

	@Override
	public void onImageButtonClicked(BUTTON_POPUP status) {
		// A tick runs the deferred refresh for the recorded operation; any status then dismisses
		// the popup and turns off the overlay.
		if(status == BUTTON_POPUP.TICK){
			if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP){
				onGroupCreatedEditedSuccessfully();
			}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_DELETE_GROUP){
				onGroupDeletedSucessfully();
			}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_IMAGE){
				onGroupCreatedEditedSuccessfully();
			}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_NAME){
				onGroupCreatedEditedSuccessfully();
			}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_ADD_MEMBER){
				onAddRemoveMemberSuccess();
			}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_REMOVE_MEMBER){
				onAddRemoveMemberSuccess();
			}
		}
		dialog.dismiss();
		((BaseTabActivity) getActivity()).toggleOverlay(false);
	}

	@Override
	public void startPopupTimer(final boolean isSuccess,boolean hideImmediate) {
		// hideImmediate hides the popup at once; otherwise it is hidden after 2000 ms. Either way
		// it is hidden only if the fragment is still attached.
		if(hideImmediate){
			if(isAdded()){
				hideDialog(isSuccess);
			}
		}else{
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isAdded()){
					hideDialog(isSuccess);
				}
			}
		}, 2000);
		}
	}

	@Override
	public void startPopupTimer(final boolean isSuccess, final int errorCode,boolean hideImmediate) {
		// Same as the other overload, but an error code of 46 also calls authenticationFailed
		// after the popup is hidden.
		if(hideImmediate){
			if(isAdded()){
				hideDialog(isSuccess);
				if (errorCode == 46) {
					((BaseTabActivity) getActivity()).authenticationFailed();
				}
			}
		}else{
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(isAdded()){
					hideDialog(isSuccess);
						if (errorCode == 46) {
							((BaseTabActivity) getActivity()).authenticationFailed();
						}
					}
				}
			}, 2000);
		}
	}
	
	private void hideDialog(boolean isSuccess){
		// Acts only while the popup is still showing, so a popup already closed through
		// onImageButtonClicked does not run the same refresh twice.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			if(isSuccess){//true only in case of success
				if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_CREATE_GROUP){
					onGroupCreatedEditedSuccessfully();
				}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_DELETE_GROUP){
					onGroupDeletedSucessfully();
				}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_IMAGE){
					onGroupCreatedEditedSuccessfully();
				}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_EDIT_GROUP_NAME){
					onGroupCreatedEditedSuccessfully();
				}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_ADD_MEMBER){
					onAddRemoveMemberSuccess();
				}else if(groupWebServiceType == OPERATION_TYPE_GROUP.TYPE_REMOVE_MEMBER){
					onAddRemoveMemberSuccess();
				}
			}
			((BaseTabActivity) getActivity()).toggleOverlay(false);
		}
	}
}
