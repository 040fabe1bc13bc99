package com.galleVio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.broadcast.CustomPhoneStateListener;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.DownloadHelper;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <PRE>
 * Description:
 * 
 *   This class is used to show GCM Notification for the GalleVio App.
 * 
 * If a GCMMessage is received from the server, then the payload is extracted from it to prepare a GalleVioBean bean and then
 * the gallevio is downloaded, saved in the local database and either the incoming screen or a notification is shown.
 * </PRE>
 */
public class GCMIntentService extends GCMBaseIntentService{

	/** Constant variable TAG for the GCMInent Service class. */
	public static String TAG = "GCMIntentService";

	/**
	 * 
	 * Constructor for GCMInetntService class.
	 */
	public GCMIntentService() {
		// Android creates services through the no-argument constructor, so the sender id is fixed
		// here. It must match the id that LoginActivity registers with.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * GCMIntentService class parametrized constructor
	 * @param senderId
	 */
	public GCMIntentService(String senderId) {
		super(senderId);
	}

	/***
	 * Called when the device is registered to the GCM. No action is taken on the device.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	/**
	 * Called when the device is un-registered from the GCM. No action is taken on the device.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	/***
	 * If there is any error in transmitting message from one device to the other server, then one can trap the error
	 * in this function. 
	 */
	@Override
	protected void onError(Context context, String errorId) {

	}

	/**
	 * MethodName : onMessage
	 * Description : Once the message from the server reaches the device via GCM service, its payload is passed on
	 * 				 to {@link #showNotification(Context, String, Bundle)}.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		// getExtras() returns null when the intent carries no extras. This method has no try
		// block, so a null bundle throws here rather than inside showNotification.
		Bundle bundle = intent.getExtras();

		// A missing "payload" extra is passed on as null. Parsing then happens inside the try in
		// showNotification, so a failure there is only logged.
		showNotification(getApplicationContext(), bundle.getString("payload"), bundle);
	}

	/**
	 * 
	 * Description : Once the notification is received from the GCM, the below method will be invoked.
	 * 
	 * 1. The below method parses the payload content and converts it into a Redcallbean and updates the local Database with the same 
	 * 	   bean.
	 * 2. Performs download operation of the Gallevio before saving it.
	 * 3. If the phone is on a call, or the app is in foreground with a recording or the incoming screen on top, then a
	 *    notification is shown on the status bar.
	 * 4. Otherwise the Incoming activity is launched, where the user will be prompted to play or skip the gallevio sound.
	 * 		
	 * @param context
	 * @param msg
	 * @param bundle
	 */
	public void showNotification (Context context, String msg, Bundle bundle){
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notificationTitle;

		JsonParser parser = new JsonParser();

		//Try : The attempt for this activity is to get the data(gallevio information) from the notification payload and save data
		// in the local database.
		try{
			// Only notification type 1 is handled. Every other type is dropped without a
			// notification or a database write.
			int notificationType = parser.getNotificationType(msg);

			GallevioBean gallevio;
			
			if(notificationType == 1){

				// The parser receives the stored user id along with the payload.
				gallevio = parser.getGallevio(msg, GalleVioPreferences.getGalleVioPrefInstance(getApplicationContext()).getUserId());

				Calendar cal = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so the +1 is needed: month index 2 is written as
				// "03". The date comes from local time before the shift below, so near midnight it
				// can name a different day than the shifted time.
				gallevio.setGallevioDate( cal.get(Calendar.YEAR) + "-" + pad(cal.get(Calendar.MONTH)+1) + "-" + pad(cal.get(Calendar.DATE)));

				TimeZone tz = cal.getTimeZone();

				// The raw offset is in milliseconds and excludes daylight saving. For example,
				// +5:30 gives 19,800,000.
				int timeZoneDifferece = tz.getRawOffset();

				//If the device is in day light saving time zone then add extra DSTSavings Time to the time difference.
				if(tz.inDaylightTime(new Date())){

					// Daylight saving is added only when it is in effect at the moment the message
					// arrives.
					timeZoneDifferece += tz.getDSTSavings();
				}
				//Shift the local time back by the zone offset.
				int timeDifferenceHour = timeZoneDifferece / 1000 / 60 / 60;
				// Worked example: 19,800,000 ms gives 5 hours and 30 minutes. For -3:30
				// (-12,600,000 ms), Java's remainder keeps the sign and gives -3 and -30, so the
				// shift below moves the clock forward.
				int timeDifferenceMin  = (timeZoneDifferece / 1000 / 60) % 60;

				// Subtracting the offset turns local wall-clock time into UTC. For example, 14:00
				// at +5:30 becomes 08:30.
				cal.add(Calendar.HOUR_OF_DAY,  -(timeDifferenceHour));
				cal.add(Calendar.MINUTE,-(timeDifferenceMin));

				// Calendar.HOUR runs 0 to 11, and its 0 is written as 12, so 12:15 PM is "12:15 PM"
				// as the server writes it.
				int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
				if(cal.get(Calendar.AM_PM) == Calendar.PM){
					gallevio.setGallevioSentTime(pad(hour) + ":" + pad(cal.get(Calendar.MINUTE)) + " " + "PM");
				}else{
					gallevio.setGallevioSentTime(pad(hour) + ":" + pad(cal.get(Calendar.MINUTE)) + " " + "AM");
				}
					
				// The notification is built before the download, so its timestamp is the arrival
				// time (when), not the time the download finished.
				Notification notification = new Notification(icon, gallevio.getSendersName() + " " + getString(R.string.redcallreceived), when);

				// The status is set before the download call. The bean that is saved is the one
				// DownloadFile returns.
				gallevio.setDownloadedStatus(RedcallConstants.DOWNLOAD_STATUS.DOWNLOADING);
				
				// GCMBaseIntentService is an IntentService, so this blocking download runs on its
				// worker thread rather than the UI thread.
				gallevio = DownloadHelper.DownloadFile(context, gallevio);

				DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                 
				// Saving happens before any screen or notification is shown, so both of them can
				// read the stored gallevio.
				db.saveGallevio(gallevio);

				//If the Gallevio app is currently running in forground and the user not recording images or selfie, then popup a dailog for the incomming gallevio.
				if (GalleVioHelper.isForeGround(getApplicationContext()) ){
					// If a recording or the incoming screen is already on top, only a notification
					// is posted so that screen is not replaced.
					if (GalleVioHelper.isRecordingOnTop(getApplicationContext()) || GalleVioHelper.isActivityOnTop(getApplicationContext(), "ActivityIncoming")) {

						Intent notificationIntent = new Intent(context, BaseTabActivity.class);
						notificationIntent.putExtra("from", true);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// setFlags overwrites the flags set on the line above, so only
						// FLAG_ACTIVITY_NEW_TASK remains. NEW_TASK is required when starting an
						// activity from a service context.
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Request code 0 with an equal intent returns the same PendingIntent each
						// time.
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
						notificationTitle = getString(R.string.missedGallevio);
						notification.setLatestEventInfo(context, notificationTitle, gallevio.getSendersName() + " ", contentIntent);
						notification.flags |=Notification.FLAG_AUTO_CANCEL;
						// Posting with an id that is already showing replaces that notification.
						notificationManager.notify(GalleVioPreferences.getGalleVioPrefInstance(getApplicationContext()).getNotificationId(), notification);
					}else{
						
						// During a phone call the incoming screen is not launched; a
						// missed-gallevio notification is posted instead.
						if (CustomPhoneStateListener.getCustomPhoneStateListenerInstance(context).isPhoneOnCall()) {
							Intent notificationIntent = new Intent(context, BaseTabActivity.class);
							notificationIntent.putExtra("from", true);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
							notificationTitle = getString(R.string.missedGallevio);
							notification.setLatestEventInfo(context, notificationTitle, gallevio.getSendersName() + " ", contentIntent);
							notification.flags |=Notification.FLAG_AUTO_CANCEL;
							notificationManager.notify(GalleVioPreferences.getGalleVioPrefInstance(getApplicationContext()).getNotificationId(), notification);
						} else {
							Intent intent = new Intent(context, ActivityIncoming.class);
							// The whole bean travels as an extra, so GallevioBean must remain
							// Serializable or Parcelable.
							intent.putExtra("gallevio", gallevio);
							intent.putExtra("from", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							// NEW_TASK joins the flags above; a service needs it in order to call
							// startActivity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}

					//Else the incoming screen is shown, unless the phone is on a call.
				}else{
					// With the app in the background the same rule applies: notify during a call,
					// otherwise open the incoming screen.
					if (CustomPhoneStateListener.getCustomPhoneStateListenerInstance(context).isPhoneOnCall()) {
						Intent notificationIntent = new Intent(context, BaseTabActivity.class);
						notificationIntent.putExtra("from", true);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
						notificationTitle = getString(R.string.missedGallevio);
						notification.setLatestEventInfo(context, notificationTitle, gallevio.getSendersName() + " ", contentIntent);
						notification.flags |=Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(GalleVioPreferences.getGalleVioPrefInstance(getApplicationContext()).getNotificationId(), notification);
					} else {
						Intent intent = new Intent(context, ActivityIncoming.class);
						intent.putExtra("gallevio", gallevio);
						intent.putExtra("from", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
		}catch(Exception e){
			// Parse, download, database or UI failures are only logged. In that case nothing is
			// shown to the user.
			e.printStackTrace();
		}
		
	}
	/**
	 * Pads to two digits: 5 becomes "05", and 12 stays "12".
	 */
	private String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
}
