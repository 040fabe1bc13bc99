package com.app.redcall.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.constants.RedcallConstants.BUTTON_POPUP;
import com.galleVio.R;

/**
 * 
 * This class contains methods to show and change the UI of dialogs mainly 
 */
public class DialogUIHelper {
	/**
	 * Used to create dialog with the given resource and UI to show
	 * 
	 * @param context 
	 * @param dialogText
	 * @param status
	 * @param buttonInterface
	 * @param removeTimer
	 * @return
	 */
	public static Dialog showDialog(Context context,String dialogText,final BUTTON_POPUP status,final DialogButtonHandlingListener buttonInterface,boolean removeTimer)
	{
		// Only builds the dialog; the caller must call show() on the returned dialog.
		final Dialog dialog = new Dialog(context,R.style.Theme_Dialog_Translucent);
		//setting custom layout to dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialg_sending_gallevio);
		// The layout is set after setContentView so the window fills the width and its height
		// wraps the content.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Back press and outside touches do not close it, so the code must dismiss it.
		dialog.setCancelable(false);
		ImageView iv = (ImageView) dialog.findViewById(R.id.recordingSendPopupIv);
		TextView tv = (TextView) dialog.findViewById(R.id.recordingSendPopupTv);
		GalleVioHelper.setTypeFace(context, tv, -1);
		if(status==BUTTON_POPUP.TICK)
		{
			// With removeTimer set, the icon and text keep their layout defaults and only the
			// timer callback runs.
			if(!removeTimer)
			{
				iv.setBackgroundResource(R.drawable.sent_tick_icon);
				iv.setVisibility(View.VISIBLE);
				tv.setText(dialogText);
			}
			// The timer callback runs inside showDialog, before the caller has shown the dialog.
			buttonInterface.startPopupTimer(true, removeTimer);

		}
		else if(status==BUTTON_POPUP.CANCEL)
		{
			if(!removeTimer)
			{
				iv.setBackgroundResource(R.drawable.sent_failed_icon);
				iv.setVisibility(View.VISIBLE);
				tv.setText(dialogText);	
			}
			buttonInterface.startPopupTimer(false, removeTimer);

		}
		else
		{
			// Any other status hides the icon and starts no timer.
			iv.setVisibility(View.GONE);
			tv.setText(dialogText);
		}

		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the status captured when this listener was set.
				buttonInterface.onImageButtonClicked(status);

			}
		});

		return dialog;
	}

	/**
	 * Method changes the UI of dialog which is created and showing currently
	 * 
	 * @param context
	 * @param dialog
	 * @param dialogText
	 * @param status
	 * @param buttonInterface
	 * @param error
	 * @param removeTimer
	 */
	public static void changeDialogContent(Context context,Dialog dialog,String dialogText,final BUTTON_POPUP status,final DialogButtonHandlingListener buttonInterface,int error,boolean removeTimer)
	{
		// The dialog must use the layout from showDialog; otherwise these lookups return null and
		// the calls below throw.
		ImageView iv = (ImageView) dialog.findViewById(R.id.recordingSendPopupIv);
		TextView tv = (TextView) dialog.findViewById(R.id.recordingSendPopupTv);

		GalleVioHelper.setTypeFace(context, tv, -1);
		if(status==BUTTON_POPUP.TICK)
		{
			if(!removeTimer)
			{
				iv.setBackgroundResource(R.drawable.sent_tick_icon);
				iv.setVisibility(View.VISIBLE);
				tv.setText(dialogText);
			}
			buttonInterface.startPopupTimer(true, removeTimer);


		}
		else if(status==BUTTON_POPUP.CANCEL)
		{
			if(!removeTimer)
			{
				iv.setBackgroundResource(R.drawable.sent_failed_icon);
				iv.setVisibility(View.VISIBLE);
				tv.setText(dialogText);	
			}
			// Only the CANCEL path passes the error code to the listener.
			buttonInterface.startPopupTimer(false, error, removeTimer);

		}
		else
		{
			iv.setVisibility(View.GONE);
			tv.setText(dialogText);
		}

		// Replaces the earlier listener so clicks report the new status.
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonInterface.onImageButtonClicked(status);

			}
		});

	}

	/**
	 * Interface with methods on applying the dialgo to particular event
	 * 
	 */
	public interface DialogButtonHandlingListener{

		public void startPopupTimer(boolean status,boolean removeTimer);

		public void startPopupTimer(boolean status,int error,boolean removeTimer);

		public void onImageButtonClicked(BUTTON_POPUP status);
	}
}
