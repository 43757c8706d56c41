/*
 * Drives a 2x1 home-screen digital clock: the hour and minute digits are ImageViews showing digit
 * drawables, with an AM/PM image, a date line and an optional city label. onLayoutInflated
 * restores the city code and the label flag, either from a settings result (which it saves) or
 * from the host's stored properties. It then binds the views, creates the TimeCtrl and draws once.
 * After that, MyTimeListener redraws on minute, format, time and time-zone changes. mPaused is
 * shared by the pause, resume-message and teardown paths, and it only gates repainting; clear()
 * tears down the TimeCtrl and the listeners.
 */
package com.htc.widget.clockwidget;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.AbstractWidgetView;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MyUtil;
import com.htc.widget.clockwidget.util.location.LocationUtil;
import com.htc.widget.clockwidget.util.time.CurLocationTimeCtrl;
import com.htc.widget.clockwidget.util.time.TimeCtrl;

import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public class HtcDigitalClockView extends AbstractWidgetView implements
		View.OnClickListener {
	/**
	 * Created once by initTimeCtrl and set back to null by clear(); onTimeChanged draws nothing
	 * while it is null.
	 */
	private TimeCtrl mTimeCtrl;
	private TextView mDigital_City;
	private TextView mDigital_Data;
	private ImageView mDigital_Hour_ten;
	private ImageView mDigital_Hour_unit;
	private ImageView mDigital_Minute_ten;
	private ImageView mDigital_Minute_unit;
	private ImageView mDigital_AmPm;
	/**
	 * Displayed hour (0–23 in 24-hour mode, 1–12 otherwise) and minute, kept as floats and cast to
	 * int when picking digit drawables.
	 */
	private float mHour, mMinutes;
	private String mCityCode = null;
	private String mTimeZoneStr = null;
	private boolean mCurrentLoc = false;
	private TimeCtrl.OnTimeListener mTimeListener;
	private View mLauncherView;
	private View mClockView;
	private View.OnClickListener mClickListener;
	private View.OnLongClickListener mLongClickListener;
	/**
	 * Indexed by a decimal digit 0–9 to get its drawable.
	 */
	private int[] mNumber_res = { R.drawable.number_0, R.drawable.number_1,
			R.drawable.number_2, R.drawable.number_3, R.drawable.number_4,
			R.drawable.number_5, R.drawable.number_6, R.drawable.number_7,

			R.drawable.number_8, R.drawable.number_9 };

	/**
	 * Indexed directly by Calendar.AM_PM, which is 0 for AM and 1 for PM.
	 */
	private int[] mAmPm_res = { R.drawable.digital_am, R.drawable.digital_pm };
	protected CharSequence mMonth[];
	protected boolean mBShowCityLabel = true;

	/**
	 * Only suppresses the invalidate at the end of onTimeChanged and the redraw call at the end of
	 * initView; digit images are still updated while paused.
	 */
	private boolean mPaused = false;

	/**
	 * The concrete class is fixed at the first call from mCurrentLoc: CurLocationTimeCtrl when
	 * following the current location, plain TimeCtrl otherwise. Later calls do nothing while
	 * mTimeCtrl exists, so switching city kind needs clear() first.
	 */
	public void initTimeCtrl() {
		if (mTimeCtrl == null) {
			mTimeListener = new MyTimeListener();
			if (mCurrentLoc)
				mTimeCtrl = new CurLocationTimeCtrl();
			else
				mTimeCtrl = new TimeCtrl();
			mTimeCtrl.init(mResContext, mTimeListener, 10, mHandler, mCityCode);
		}
	}

	public int getLayoutResource() {
		return R.layout.digital_clock;
	}

	public int getSpanX() {
		return 2;
	}

	public int getSpanY() {
		return 1;
	}

	/**
	 * Serialises the settings intent as a URI string, carrying the widget type and the current
	 * city-label flag so the settings screen starts from the shown state.
	 */
	public String getSettingIntent() {
		Intent intent = new Intent("OpenSettings");
		intent.setClassName("com.htc.widget.clockwidget",
				"com.htc.widget.clockwidget.HtcClockSetting");
		intent.putExtra("index", Constants.WIDGET_TYPE_DIGITALCLOCK);
		intent.putExtra("show_", mBShowCityLabel);// is show city name

		return intent.toUri(0);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * If the system Resources' locale language differs from the default Locale's language, and
	 * both are non-empty, it pushes the default locale into the system configuration. Strings
	 * loaded afterwards, such as current_location, then follow the device language.
	 */
	private void correctResourcesLocale() {
		Resources res = Resources.getSystem();
		if (res != null) {
			String resISO3Language = res.getConfiguration().locale
					.getISO3Language();
			Configuration config = res.getConfiguration();
			if (config != null) {
				String currentISO3Language = Locale.getDefault()
						.getISO3Language();
				if (!TextUtils.isEmpty(resISO3Language)
						&& !TextUtils.isEmpty(currentISO3Language)
						&& !resISO3Language.equals(currentISO3Language)) {
					config.locale = Locale.getDefault();
					Resources.updateSystemConfiguration(config, null, null);
				}
			}
		}
	}

	@Override
	public void onLayoutInflated(View view, int widgetId, Intent backIntent) {
		super.onLayoutInflated(view, widgetId, backIntent);
		correctResourcesLocale();

		// Defaults used when neither a settings result nor stored properties supply values.
		String cityCode = null;
		boolean bShowCityLabel = true;

		String localCityName = mResContext.getResources().getString(
				R.string.current_location);
		LocationUtil.setDefaultLocName(localCityName);
		// A non-null backIntent is a settings result: its values win and are persisted through
		// mHost.
		if (backIntent != null) {
			cityCode = backIntent.getStringExtra("code_");
			bShowCityLabel = backIntent.getBooleanExtra("show_", true);
			Properties props = new Properties();
			try {
				if (cityCode != null) {
					props.setProperty("code_", cityCode);
				}
				// save show city name
				props.setProperty("show_", Boolean
						.toString(bShowCityLabel));
				mHost.store(props);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without any stored properties the widget falls back to the current-location city.
			Properties props = mHost.load();
			if (props != null) {
				cityCode = props.getProperty("code_");
				String StrIsDisplayCityName = props.getProperty("show_");

				// A missing or empty stored flag means the label is shown.
				if (StrIsDisplayCityName != null
						&& StrIsDisplayCityName.length() > 0)
					bShowCityLabel = Boolean.parseBoolean(StrIsDisplayCityName);
				else
					bShowCityLabel = true;
			} else
				cityCode = "Current City";
		}

		mCityCode = cityCode;
		// True for "Current City" and also when no code was found, e.g. stored properties that
		// lack code_.
		mCurrentLoc = (cityCode != null && "Current City"
				.equals(cityCode)) || (cityCode == null);

		mBShowCityLabel = bShowCityLabel;

		mMonth = mResContext.getResources().getTextArray(R.array.month_of_year);
		mLauncherView = view;

		// initView runs before initTimeCtrl, so its own onTimeChanged call returns early with
		// mTimeCtrl still null; the explicit call below does the first real draw.
		initView();
		initTimeCtrl();
		mPaused = false;
		onTimeChanged();
	}

	public void onLayoutRemoved() {
		clear();
		super.onLayoutRemoved();
	}

	public void onClick(View v) {
	}

	public int getNotifyType() {
		return 20;
	}

	@Override
	public void onNotifyWidgetPause(int ntfCause) {
		super.onNotifyWidgetPause(ntfCause);
		// Drops a pending resume redraw so that a pause arriving within the 500 ms delay is not
		// undone by it.
		mUiHandler.removeMessages(Constants.MSG_ON_RESUME);
		mPaused = true;
	}

	/**
	 * Message 1 schedules UI message MSG_ON_RESUME after 500 ms. That message clears mPaused and
	 * redraws.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// refresh shortly after resume
			mUiHandler.sendEmptyMessageDelayed(Constants.MSG_ON_RESUME, 500);
			break;
		}
	}

	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case Constants.MSG_ON_RESUME:
			mPaused = false;
			onTimeChanged();
			break;
		}
	}

	public void onActivityDestroy() {
		super.onActivityDestroy();
		clear();
	}

	/**
	 * Shared by onLayoutRemoved and onActivityDestroy; afterwards onTimeChanged stops drawing
	 * until initTimeCtrl runs again.
	 */
	private void clear() {
		mPaused = true;
		if (mTimeCtrl != null) {
			mTimeCtrl.uninit();
			mTimeCtrl = null;
		}
		// mClockView is null if initView never ran; the resulting NullPointerException is
		// swallowed.
		try {
			mClockView.setOnClickListener(null);
			mClockView.setOnLongClickListener(null);
		} catch (NullPointerException e) {
			e.getStackTrace();
		}
		mClickListener = null;
		mLongClickListener = null;
	}

	public void onTimeChanged() {
		// The views are not bound yet.
		if (mDigital_Hour_ten == null)
			return;
		if (mTimeCtrl != null) {
			Calendar calendar = mTimeCtrl.getCalendar();

			mMinutes = calendar.get(Calendar.MINUTE);
			// Calendar.HOUR is 0–11. In 24-hour mode 1:05 PM gives HOUR 1, plus 12 = 13; in
			// 12-hour mode HOUR 0 (noon or midnight) becomes 12.
			mHour = calendar.get(Calendar.HOUR);

			if (DateFormat.is24HourFormat(mApplication)) {
				if (calendar.get(Calendar.AM_PM) == Calendar.PM)
					mHour = mHour + 12;

				mDigital_AmPm.setVisibility(View.INVISIBLE);
			} else {
				if (mHour == 0)
					mHour = 12;

				mDigital_AmPm.setVisibility(View.VISIBLE);
				mDigital_AmPm
						.setImageResource(mAmPm_res[calendar.get(Calendar.AM_PM)]);
			}

			// Hours below 10 leave the tens image empty, so 9:30 shows "9 30"; for 13:05 the four
			// digits are 1, 3, 0, 5.
			if ((int) (mHour / 10) < 1) {
				mDigital_Hour_ten.setImageDrawable(null);
			} else {
				mDigital_Hour_ten
						.setImageResource(mNumber_res[(int) (mHour / 10)]);
			}

			mDigital_Hour_unit
					.setImageResource(mNumber_res[(int) (mHour % 10)]);
			mDigital_Minute_ten
					.setImageResource(mNumber_res[(int) (mMinutes / 10)]);
			mDigital_Minute_unit
					.setImageResource(mNumber_res[(int) (mMinutes % 10)]);
			// The label is only written when enabled; otherwise the TextView keeps whatever it
			// held.
			if (mBShowCityLabel && mDigital_City != null && mTimeCtrl != null) {
				mDigital_City.setText(mTimeCtrl.getTimeZoneCity());
			}
			setData(calendar);

			// Only the repaint is skipped while paused; the image updates above still happen.
			if (!mPaused) {
				mClockView.invalidate();
			}
		}
	}

	/**
	 * Writes the date line with the TimeCtrl's pattern, or with "EE, MMM dd" when that pattern is
	 * null or 3 characters or fewer.
	 */
	private void setData(Calendar calendar) {
		String pattern = null;
		if (mTimeCtrl != null) {
			pattern = mTimeCtrl.getDateFormat();
		}
		if (pattern == null || pattern.length() <= 3) {
			pattern = "EE, MMM dd";// default
		}
		mDigital_Data.setText(DateFormat.format(pattern, calendar));
	}

	public void launchWorldClock() {
		MyUtil.launchWorldClockAp(mHostActivity);
	}

	@Override
	protected void onLandscape() {
		resetLayout();
	}

	@Override
	protected void onPortrait() {
		resetLayout();
	}

	/**
	 * On an orientation change the launcher view's children are replaced by a fresh
	 * digital_clockitem inflation, and initView rebinds every view field and reattaches the
	 * existing listeners.
	 */
	private void resetLayout() {
		ViewGroup viewGp = (ViewGroup) mLauncherView;
		viewGp.removeAllViewsInLayout();

		View.inflate(viewGp.getContext(), R.layout.digital_clockitem, viewGp);
		initView();
	}

	private void initView() {
		mDigital_Hour_ten = (ImageView) mLauncherView
				.findViewById(R.id.digital_hour_tens);
		mDigital_Hour_unit = (ImageView) mLauncherView
				.findViewById(R.id.digital_hour_units);
		mDigital_Minute_ten = (ImageView) mLauncherView
				.findViewById(R.id.digital_minute_tens);
		mDigital_Minute_unit = (ImageView) mLauncherView
				.findViewById(R.id.digital_minute_units);
		mDigital_AmPm = (ImageView) mLauncherView
				.findViewById(R.id.digital_am_pm);
		mDigital_City = (TextView) mLauncherView
				.findViewById(R.id.digital_city);
		mDigital_Data = (TextView) mLauncherView
				.findViewById(R.id.digital_data);
		mClockView = mLauncherView.findViewById(R.id.RL_layout);
		// Listeners are created once and reused across re-inflations; only clear() drops them.
		try {
			if (mClickListener == null) {
				MyLog.i("new click");
				mClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						launchWorldClock();
					}
				};
			}
			if (mLongClickListener == null) {
				MyLog.i("new long click");
				mLongClickListener = new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// A long press is handed to the host activity, which must implement
						// View.OnLongClickListener, with the whole launcher view as the target.
						if (mLauncherView != null && mHostActivity != null) {
							return ((View.OnLongClickListener) mHostActivity)
									.onLongClick(mLauncherView);
						}
						return false;
					}
				};
			}
			mClockView.setClickable(true);
			mClockView.setOnClickListener(mClickListener);
			mClockView.setLongClickable(true);
			mClockView.setOnLongClickListener(mLongClickListener);

		} catch (NullPointerException e) {
			e.getStackTrace();
		}

		if (!mPaused)
			onTimeChanged();
	}

	/**
	 * Every callback except onSecond redraws the whole clock; nothing reacts to seconds.
	 */
	private class MyTimeListener implements TimeCtrl.OnTimeListener {

		public void onSecond() {

		}

		public void onMinute() {
			onTimeChanged();
		}

		public void onFormatChanged() {
			onTimeChanged();
		}

		public void onTimeChanged() {
			HtcDigitalClockView.this.onTimeChanged();
		}

		public void onTimeZoneChanged() {
			onTimeChanged();
		}

	}

}
