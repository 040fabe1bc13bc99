/*
 * Shows the user's call log in a list whose rows are read from the local database for the current
 * user id. Creating the view cancels the app's notifications and starts LogsAsynctask when a
 * connection exists. Depending on a client-state preference, it then either shows stored rows at
 * once or shows a spinner. The task reports through onLogsFetchSuccess or onLogsFetchFailed.
 * Success, onResume and a return from ActivityIncoming all refill the same list from the database
 * and notify the adapter, and tapping a missed-call row opens ActivityIncoming for it.
 */
package com.app.redcall.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.redcall.adapters.LogsAdapter;
import com.app.redcall.asynctask.LogsAsynctask;
import com.app.redcall.beans.GallevioBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.ActivityIncoming;
import com.galleVio.ActivitySettings;
import com.galleVio.BaseTabActivity;
import com.galleVio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs will be shown on this Fragment.
 */
public class LogsFragment extends Fragment implements LogsAsynctask.GetLogsListener {

	/** The lv logs. */
	private ListView lvLogs;

	/** The view. */
	private View view;

	/** The adapter. */
	private LogsAdapter adapter;

	/** The logs list. */
	private List<GallevioBean> logsList = new ArrayList<GallevioBean>();

	/** The dbhelper. */
	private DatabaseHelper dbhelper;

	/** The progress bar. */
	private ProgressBar progressBar;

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
		// The database helper and preferences are fetched once here and reused by every reload
		// below.
		dbhelper = DatabaseHelper.getInstance(getActivity());
		pref = GalleVioPreferences.getGalleVioPrefInstance(getActivity());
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

		view = inflater.inflate(R.layout.fragment_logs, container, false);
		lvLogs = (ListView) view.findViewById(R.id.contactsLogsList);

		// The footer adds one row after the data rows, so list positions run one past the end of
		// logsList; the click handler skips that position.
		View footerView = inflater.inflate(R.layout.view_footer, null);
		lvLogs.addFooterView(footerView);
		progressBar = (ProgressBar) view.findViewById(R.id.logsProgress);

		NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll clears every notification this app has posted, each time the view is created.
		nMgr.cancelAll();
		// Without a connection no fetch starts, and the list shows only what the database already
		// holds.
		if (CheckConnection.isConnection(getActivity()))
			new LogsAsynctask(getActivity(), LogsFragment.this).execute();

		view.findViewById(R.id.contactSettings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivitySettings.class);
				startActivity(intent);
			}
		});

		// A client state other than "0" means local rows can be shown now: they are loaded at
		// once, the activity is told the log count is 0, and the spinner is hidden. With "0" the
		// spinner stays visible until a fetch callback hides it.
		if (!"0".equals(pref.getLogsClientState())) {
			logsList = dbhelper.getRedcalls(pref.getUserId());
			((BaseTabActivity) getActivity()).onLogsCountFetchSuccess(0);
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		// Later reloads refill logsList in place rather than reassigning it, so the object the
		// fragment gave the adapter is the one that changes.
		adapter = new LogsAdapter(getActivity(), logsList);
		lvLogs.setAdapter(adapter);
		GalleVioHelper.setTypeFace(getActivity(),
				(TextView) view.findViewById(R.id.logsHeader),
				Typeface.BOLD);
		lvLogs.setOnItemClickListener(onItemClicked);
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.app.redcall.asynctask.LogsAsynctask.GetLogsListener#
	 * onLogsFetchSuccess(int)
	 */
	@Override
	public void onLogsFetchSuccess(int listSize) {
		if (isAdded()) {
			progressBar.setVisibility(View.GONE);
			// listSize only decides whether to reload, because the rows themselves are read back
			// from the database. A size of 0 leaves the current list untouched.
			if (listSize > 0) {
				logsList.clear();
				logsList.addAll(dbhelper.getRedcalls(pref.getUserId()));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.app.redcall.asynctask.LogsAsynctask.GetLogsListener#
	 * onLogsFetchFailed(int, java.lang.String)
	 */
	@Override
	public void onLogsFetchFailed(int errorCode, String errMsg) {
		if (isAdded()) {
			progressBar.setVisibility(View.GONE);
			// A 400 error shows the given message, and 100 and 101 use local strings. A 46 error
			// calls authenticationFailed, and other codes only hide the spinner.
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

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// When local data is in use, the list is reloaded on every resume, so it matches the
		// database after other screens were in front.
		if (!"0".equals(pref.getLogsClientState())) {
			progressBar.setVisibility(View.GONE);
			logsList.clear();
			logsList.addAll(dbhelper.getRedcalls(pref.getUserId()));
			adapter.notifyDataSetChanged();
		}
	}

	/** The on item clicked. */
	private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> list, View convertView, int position, long id) {

			// Positions at or beyond logsList.size() belong to the footer and are ignored.
			if (position < logsList.size()) {
				// Only missed calls open ActivityIncoming. The bean goes along as the "gallevio"
				// extra with "from" set to false, and 104 tags the request.
				if (logsList.get(position).getGallevioStatus() == RedcallConstants.GALLEVIO_STATUS.MISSED) {
					Intent intent = new Intent(getActivity(),
							ActivityIncoming.class);
					intent.putExtra("gallevio", logsList.get(position));
					intent.putExtra("from", false);
					startActivityForResult(intent, 104);
				}
			}
		}
	};

	/**
	 * On activity result.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request and result codes are not checked. Any returning activity triggers a full
		// reload, so the list matches the database afterwards.
		logsList.clear();
		logsList.addAll(dbhelper.getRedcalls(pref.getUserId()));
		adapter.notifyDataSetChanged();
	}
}
