/*
 * Swaps child screens inside recordingContainerFrameLayout through the child fragment manager.
 * Each switch first pops the child back stack immediately, then replaces the container with a new
 * instance under its tag and commits allowing state loss. The child screens drive the flow by
 * casting getParentFragment() to this class and calling its switch methods. mContent is shared by
 * all methods for identity checks against findFragmentByTag.
 */
package com.app.redcall.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galleVio.R;

/**
 * Shows one child screen at a time in recordingContainerFrameLayout. The tags are "recording1" for
 * RecordingFragmentOne, "recording2" for SendGallevioFragment and "recording3" for
 * RecordingFragment. mContent always points to the screen most recently put in.
 */
public class RecordingBaseFragment extends Fragment
{
	private View view;
	/**
	 * Compared by reference with the fragment found under a tag, so it must be the exact instance
	 * that was committed and not just one of the same type.
	 */
	private Fragment mContent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The first screen is queued before any view exists, so the commit relies on the container
		// being inflated by the time the transaction runs.
		mContent = new RecordingFragmentOne();
		getChildFragmentManager().popBackStackImmediate();
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.recordingContainerFrameLayout,
						mContent, "recording1")
				.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_recording_base,
				container, false);

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// If the fragment found under the first tag is not the current
		// content, the first recording fragment is shown again.
		if (fm.findFragmentByTag("recording1") != mContent)
		{
			// Example: after switchToSendGalleVioList, the lookup of "recording1" no longer
			// matches the SendGallevioFragment held in mContent, so recreating the view brings
			// back a new first screen.
			mContent = new RecordingFragmentOne();
			fm.popBackStackImmediate();
			transaction.replace(R.id.recordingContainerFrameLayout,
					mContent, "recording1");
			transaction.commitAllowingStateLoss();
		}

		return view;
	}

	public void switchToSendGalleVioList()
	{
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		mContent = new SendGallevioFragment();
		fm.popBackStackImmediate();
		transaction.replace(R.id.recordingContainerFrameLayout,
				mContent, "recording2");
		transaction.commitAllowingStateLoss();
	}

	public void switchToGallevioRecording(String resourceId, int groupId,
			String mode)
	{
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		getChildFragmentManager().popBackStackImmediate();

		mContent = new RecordingFragment();
		// RecordingFragment reads these three keys in its initVariables; renaming a key here needs
		// the same change there.
		Bundle bundle = new Bundle();
		bundle.putString("resourceId", resourceId);
		bundle.putInt("groupId", groupId);
		bundle.putString("mode", mode);

		mContent.setArguments(bundle);
		transaction.replace(R.id.recordingContainerFrameLayout,
				mContent, "recording3");
		transaction.commitAllowingStateLoss();
	}

	public void switchToRecordingoneFragment()
	{
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		getChildFragmentManager().popBackStackImmediate();
		mContent = new RecordingFragmentOne();
		transaction.replace(R.id.recordingContainerFrameLayout,
				mContent, "recording1");
		transaction.commitAllowingStateLoss();
	}

	public void releaseAudioRecorder()
	{
		// The cast is reached only when the fragment under "recording3" is this very mContent, so
		// any other screen in front makes the call do nothing.
		if (getChildFragmentManager().findFragmentByTag(
				"recording3") == mContent)
		{
			((RecordingFragment) mContent).releaseRecorder();
		}
	}
}
