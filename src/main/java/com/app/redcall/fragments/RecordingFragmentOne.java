/*
 * First recording screen, which lets the user choose between sending to everyone and picking
 * recipients. The checkbox starts checked when the stored user profile status is false, and
 * tapping the label flips it. Next either opens recording straight away with an empty resource id,
 * group -1 and mode "all", turning on the white overlay, or opens the recipient list. It must be a
 * child of RecordingBaseFragment, because both paths cast getParentFragment() to that class.
 */
package com.app.redcall.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.BaseTabActivity;
import com.galleVio.R;

public class RecordingFragmentOne extends Fragment
{
	private View view;
	private Button btnNext;
	private CheckBox cbSendToAll;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_recording_first, container,
				false);

		initVariables();

		btnNext.setOnClickListener(onNextClicked);

		return view;
	}

	/**
	 * 
	 * Initializing the variables used in Recording Fragment One
	 * 
	 */
	private void initVariables()
	{
		btnNext = (Button) view.findViewById(R.id.recordingNext);
		cbSendToAll = (CheckBox) view.findViewById(R.id.recordingSendToAllCb);
		// The checkbox is set from the preference each time the view is built, so a choice made
		// before leaving the screen is not kept.
		cbSendToAll.setChecked(!GalleVioPreferences
				.getGalleVioPrefInstance(getActivity()).getUserProfileStatus());
		TextView tvSendToAll = (TextView) view
				.findViewById(R.id.recordingSendToAllTv);
		GalleVioHelper.setTypeFace(getActivity(), btnNext, Typeface.BOLD);
		GalleVioHelper.setTypeFace(getActivity(), tvSendToAll, -1);
		// Lets the label act as part of the checkbox, because tapping it inverts the current
		// state.
		tvSendToAll.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cbSendToAll.setChecked(!cbSendToAll.isChecked());
			}
		});
	}

	/**
	 * Listener on Next button if record to all is checked it will send to all
	 * user and display recording screen else will show send gallevio screen
	 */
	private OnClickListener onNextClicked = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			// Mode "all" makes RecordingFragment skip its check for a selected audience, so the
			// empty resource id is accepted when sending.
			if (cbSendToAll.isChecked())
			{
				((RecordingBaseFragment) getParentFragment())
						.switchToGallevioRecording("", -1, "all");
				( (BaseTabActivity) getActivity() ).toggleWhiteOverlay( true );
			}
			else
			{
				((RecordingBaseFragment) getParentFragment())
						.switchToSendGalleVioList();
			}

		}
	};

}
