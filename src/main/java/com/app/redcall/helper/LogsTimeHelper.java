package com.app.redcall.helper;

import com.app.redcall.beans.GallevioBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 * This Class contains helper methods to show the logs center time
 *
 */
public class LogsTimeHelper {
	
	/**
	 * Used to get the time string from date and time
	 * 
	 * @param timeString
	 * @param dateString
	 * @return
	 */
	public static String getTimeString(String timeString,String dateString)
	{
		String timeText = "";
		
		// Date and time are joined with a space to fit "yyyy-MM-dd hh:mm a". An unparseable value
		// gives an empty string.
		Date date = stringToDate(dateString+" "+timeString);
		if(date!=null)
			timeText = dateDiff(date);

		return timeText;
	}
	
	/**
	 * this method is used to get date from string
	 * 
	 * @param stringDate
	 * @return
	 */
	public static Date stringToDate(String stringDate)
	{

		// hh is a 12-hour clock, so the text needs an AM/PM marker. The marker is parsed in the
		// default locale, and the text is read as GMT. A failed parse prints the trace and returns
		// null.
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
		Date date = null;
		
		inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		try {
			date = inputFormat.parse(stringDate);
			
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return date;

	}
	
	/**
	 * Compares day and year in the default zone. The same day shows the time, yesterday shows
	 * "Yesterday", 2–7 days shows "N days ago", and anything older shows dd/MM/yyyy.
	 */
	@SuppressWarnings("deprecation")	
	/**
	 * Method is used to differentiate the date from another date and format the string
	 * 
	 * @param date
	 * @return
	 */
	public static String dateDiff(Date date)
	{
		//get GalleVio Created date in milis
		long milis = date.getTime();
		
		Calendar gallevioCal = Calendar.getInstance(Locale.getDefault());
		
		//get the listed as milis
		gallevioCal.setTimeInMillis(milis);
		
		//get today date
		Calendar todayCal = Calendar.getInstance(Locale.getDefault());
		  
		//get day of year
		int redcallday = gallevioCal.get(Calendar.DAY_OF_YEAR);
		
		//get today in year
		int today = todayCal.get(Calendar.DAY_OF_YEAR);
		
		//years between the gallevio and today
		int years = todayCal.get(Calendar.YEAR) - gallevioCal.get(Calendar.YEAR);
		
		String msg = "";
		
		//if day of year is today then show time
		if(years==0 && redcallday==today)
		{
			
			DateFormat inputFormat = new SimpleDateFormat("hh:mm aa");
			msg = inputFormat.format(date);

		}
		//if day of year is before  today then show days in words
		else if(years==0 && today>redcallday)
		{
			//if today-one day then show as 'Yeterday'
			if(today-redcallday==1)
				msg = "Yesterday";
			//if today-7 day then show as '7 days ago'
			else if(today-redcallday<=7)
				msg=""+(today-redcallday)+" days ago";
			else
			{
				DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
				msg = inputFormat.format(date);
			}

		}
		//date is in other year we should calculate day of year from gallevio creation 
		else
		{
			//get gallevio creation year if it is lappy (leap) year add n extra day to a year
			int year = gallevioCal.get(Calendar.YEAR);
			// Across the year end the gap is the year length minus the entry day plus today. For
			// example, day 365 of a non-leap year to day 2 gives 365-365+2 = 2, shown as "2 days
			// ago".
			if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
			{
				//today-one day then show as 'Yeterday'
				if(years==1 && 366-redcallday + today ==1)
					msg = "Yesterday";
				//if today-7 day then show as '7 days ago'
				else if(years==1 && 366-redcallday + today <=7)
					msg=""+(366-redcallday + today)+" days ago";
				else
				{
					DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
					msg = inputFormat.format(date);
				}
			}
			else
			{
				//today-one day then show as 'Yeterday'
				if(years==1 && 365- redcallday + today ==1)
					msg = "Yesterday";
				//if today-7 day then show as '7 days ago'
				else if(years==1 && 365- redcallday + today <=7)
					msg=""+(365- redcallday + today)+" days ago";
				else
				{
					DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
					msg = inputFormat.format(date);
				}		}
		}
		return msg;
	}
	
	/**
	 * Checks whether the gallevio log is older than seven days, by its day
	 * in the local zone
	 * 
	 * @param gallevio
	 * @return
	 */
	public static boolean isLogOld(GallevioBean gallevio)
	{
		
		// A date that cannot be parsed counts as not old.
		Date date = stringToDate(gallevio.getGallevioDate()+" "+gallevio.getGallevioSentTime());
		
		if(date!=null)
		{
			//get GalleVio Created date in milis
			long milis = date.getTime();
			
			Calendar gallevioCal = Calendar.getInstance(Locale.getDefault());
			//get the listed as milis
			gallevioCal.setTimeInMillis(milis);
			
			//get today date
			Calendar todayCal = Calendar.getInstance(Locale.getDefault());
			  
			//get day of year
			int redcallday = gallevioCal.get(Calendar.DAY_OF_YEAR);
			
			//get today in year
			int today = todayCal.get(Calendar.DAY_OF_YEAR);
			
			//years between the gallevio and today
			int years = todayCal.get(Calendar.YEAR) - gallevioCal.get(Calendar.YEAR);
			
			//same day is not old
			if(years==0 && redcallday==today)
			{
				return false;
			}
			//if day of year is before  today then check the days passed
			else if(years==0 && today>redcallday)
			{
				//yesterday is not old
				if(today-redcallday==1)
					return false;
				//within 7 days is not old
				else if(today-redcallday<=7)
					return false;
				else
				{
					
					return true;
				}

			}
			//date is in other year we should calculate day of year from gallevio creation 
			else
			{
				//get gallevio creation year if it is lappy (leap) year add n extra day to a year
				int year = gallevioCal.get(Calendar.YEAR);
				// Uses the same year-end arithmetic as dateDiff, with 366 for leap years.
				if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
				{
					//yesterday is not old
					if(years==1 && 366-redcallday + today ==1)
						return false;
					//within 7 days is not old
					else if(years==1 && 366-redcallday + today <=7)
						return false;
					else
					{
						
						return true;
					}
				}
				else
				{
					//yesterday is not old
					if(years==1 && 365- redcallday + today ==1)
						return false;
					//within 7 days is not old
					else if(years==1 && 365- redcallday + today <=7)
						return false;
					else
					{
						
						return true;
					}	
				}
			}
		
		}
		else
			return false;	
		
	}
			
	
}
