/*
 * Sorts a timestamp's age into hour buckets and builds a matching "last updated" string, keeping
 * its state in static fields. getUpdateStatus and getUpdateString each reread the 12/24-hour
 * preference into mBoolAMPM, then call calculate, which stores the bucket in interval_ and the
 * text in timeString_; each method returns one of the two. getTimeStringHM and getTimeString
 * format with whatever mBoolAMPM was last set to, including by the constructor.
 */
package com.htc.WeatherClockWidget.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.htc.widget.clockwidget.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshUtil {
	
	public static enum DataFreshInterval {
    WITH_1HR,
    WITH_1_24HR,
    WITH_24_48HR,
    WITH_48_72HR,
    WITH_72_96HR,
    WITH_96_120HR,
    OVER_120HR
	};

	  private static DataFreshInterval interval_;
	  private static final String HOURS_12 = "12";
	  private static final String HOURS_24 = "24";
	  private static String timeString_;
	  private static boolean mBoolAMPM;

	  @SuppressWarnings("static-access")
	public RefreshUtil(Context context) {
		  interval_ = DataFreshInterval.WITH_1HR;
      mBoolAMPM = getTimeFormat(context);
  }
  
  	/** getUpdateStatus(Context c, long time) */
  	public static DataFreshInterval getUpdateStatus(Context context, long dateTime) {
      
  		mBoolAMPM = getTimeFormat(context);
  		calculate(context, dateTime);
      return interval_;
  	}

  	/** getUpdateString(Context c, long time) */
  	public static String getUpdateString(Context context, long dateTime) {
      
  		mBoolAMPM = getTimeFormat(context);
  		calculate(context, dateTime);
      return timeString_;
  	}

  	/** 0: 24F, 1: 12F */
  	public static boolean getTimeFormat(Context context) {
  		// A null context yields true, which means 12-hour format.
  		return (context != null ? !DateFormat.is24HourFormat(context) : true);
  	}
  
  /** get format (MM/dd/yy) time string */
  	private static String getTimeString(long time) {
      SimpleDateFormat mDateFormat = new SimpleDateFormat();
      if (mBoolAMPM) {
          mDateFormat.applyPattern("MM/dd/yy h:mm a");
      } else {
          mDateFormat.applyPattern("MM/dd/yy HH:mm");
      }
      return mDateFormat.format(new Date(time));
  	}
  
  /** get format (h:mm) time string */
  	public static String getTimeStringHM(long time) {
      SimpleDateFormat mDateFormat = new SimpleDateFormat();
      if (mBoolAMPM) {
          mDateFormat.applyPattern("h:mm a");
      } else {
          mDateFormat.applyPattern("HH:mm");
      }
      return mDateFormat.format(new Date(time));
  	}

  	/** needAutoUpdate */
  	public static boolean needAutoUpdate(long dateTime) {
  		// quotient is the whole number of hours elapsed, truncated toward zero: 2 h 59 min gives 2
  		// and false, while 3 h gives true. A future dateTime gives zero or less and false.
  		long current_time = System.currentTimeMillis(), diff_time = current_time - dateTime, reminder = 0;
  		long quotient = (long) (diff_time / (float) (3600 * 1000));

  		reminder = diff_time % (3600 * 1000);
		return quotient >= 3;
  	}

  	/** time left until the 3 hour refresh, or the full 3 hours */
  	public static long getReminderTime(long dateTime) {
  		long current_time = System.currentTimeMillis(), diff_time = current_time - dateTime;

		// For example, data that is 1 h old leaves 2 h (7200000 ms). A future timestamp, or one
		// older than 3 h, gets the full 3 h.
		if (diff_time<=3*3600 * 1000 && diff_time>0)
			return 3*3600 * 1000 - diff_time;
		else 
			return 3*3600 * 1000;
  	}

  /** calculate the time information for refresh */
  	private static void calculate(Context context, long dateTime) {
      long current_time = System.currentTimeMillis(), diff_time = current_time - dateTime, reminder = 0;
      // Buckets by whole hours: 25 h 30 min gives 25, which selects WITH_24_48HR and the yesterday
      // string plus h:mm.
      long quotient = (long) (diff_time / (float) (3600 * 1000));

      reminder = diff_time % (3600 * 1000);

      if (quotient >= 1 && quotient < 24) {
          interval_ = DataFreshInterval.WITH_1_24HR;
          timeString_ = getTimeStringHM(dateTime);
          return;
      }

      if (quotient >= 24 && quotient < 48) {
          interval_ = DataFreshInterval.WITH_24_48HR;
          timeString_ = context.getString(R.string.yesterday_ago) + " " + getTimeStringHM(dateTime);
          return;
      }

      if (quotient >= 48 && quotient < 72) {
          interval_ = DataFreshInterval.WITH_48_72HR;
          timeString_ = getTimeString(dateTime);
          return;
      }
      
      if (quotient >= 72 && quotient < 96) {
          interval_ = DataFreshInterval.WITH_72_96HR;
          timeString_ = getTimeString(dateTime);
          return;
      }
      
      if (quotient >= 96 && quotient < 120) {
          interval_ = DataFreshInterval.WITH_96_120HR;
          timeString_ = getTimeString(dateTime);
          return;
      }

      if (quotient >= 120) {
          interval_ = DataFreshInterval.OVER_120HR;
          timeString_ = getTimeString(dateTime);
          return;
      }

		// This point is reached when quotient is 0 or negative, meaning data under one hour old or
		// a future timestamp.
		interval_ = DataFreshInterval.WITH_1HR;
		// The cast truncates toward zero, so reminder only tests below 0 at -60000 ms or less. A
		// dateTime 90 s ahead gives -1 and the full date string; one 30 s ahead gives 0 and h:mm.
		if ((long) (reminder / (float) (60 * 1000)) < 0) {
          timeString_ = getTimeString(dateTime);
	    } else {
	        timeString_ = getTimeStringHM(dateTime);
	      }
  	}
}
