/*
 * Draws an analog clock view with a day or night dial, an AM/PM badge, week and date text, three
 * rotating hands, a centre cap and a fading flame after a click. A once-per-second ticker, posted
 * on the host widget view's UI handler, reads the calendar in onTicker. It then invalidates either
 * the whole view or only the boxes swept by the second and minute hands. startAnimation sweeps the
 * hands from twelve to the time two seconds ahead along an ease-in-out curve, and onDraw asks for
 * a redraw every 10 ms until the sweep ends and the ticker resumes. The ticker, the click handling
 * and the redraw requests all go through the widget view that setAnimationFeedback supplies, so
 * that call has to come first.
 */
package com.htc.widget.clockwidget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MyTimeUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class HtcAnalogClock extends View {

	protected Drawable mDial, mNightDial, mAlarmHand, mHourHand, mMinuteHand, mSecondHand, mCoverHand;
	/**
	 * Indexed by mHour / 6, giving night AM, day AM, day PM and night PM for the quarters 0–6,
	 * 6–12, 12–18 and 18–24.
	 */
	protected Drawable[] mAmPm;
	protected Paint mPaintDay, mPaintNight;

	/**
	 * Intrinsic size of the day dial. It sets the measured size, the centre and the bounds of
	 * every layer, whatever the view's actual size.
	 */
	protected int mDialWidth;
	protected int mDialHeight;

	private boolean mAttached;
	protected Calendar mCalendar;
	protected Time mTime;
	protected String mWeek = "Fri", mDay = "Mar13";
	protected CharSequence[] mDaysOfWeek, mMonth, mAm_Pm;

	/**
	 * Dial centre, half of the dial's intrinsic width and height, set in onSizeChanged.
	 */
	private int mCx;
	private int mCy;
	/**
	 * Hour from 0 up to just under 24, with the minutes as a fraction; mMinutes likewise carries
	 * the seconds as a fraction.
	 */
	public float mHour;
	public float mMinutes;
	public float mSeconds;
	protected int mRadius;
	protected int mTextHeight;
	protected int mTextWidth;
	/**
	 * Half the second hand's width, used as padding on every side of both dirty boxes in onTicker.
	 */
	private int mSecondWidth;
	protected int mClockStyle = 0;
	private boolean mResumeAnimation = false;
	private Runnable mTicker;
	/**
	 * True until the view is attached; while it is true, onTicker still updates the hand values
	 * but asks for no redraw.
	 */
	private boolean mPaused = true;
	private boolean enableChangeBySecond = true;
	/**
	 * Set when the ticker chain must end; the runnable checks it before doing any work or
	 * re-posting itself.
	 */
	private boolean mTickerStopped = false;
	/**
	 * Milliseconds set by setTimeZone, the default zone's offset minus the chosen zone's; only
	 * startAnimation reads it.
	 */
	private long offset = 0L;
	private String mTimezone = null;
	/**
	 * Left, right, top and bottom of the previous tick's second-hand box (mOldAreaMinute does the
	 * same for the minute hand), merged into the next box so the old image gets repainted. Both
	 * start at zeros, so the first partial redraw stretches to the dial's corner.
	 */
	private int[] mOldArea = { 0, 0, 0, 0 };
	private int[] mOldAreaMinute = { 0, 0, 0, 0 };
	/**
	 * Forces the next tick to invalidate the whole view rather than just the hand boxes.
	 */
	private boolean mResetInvalidate = true;
	private boolean mListenSysTimeZone = false;

	private static final int ANIMATION_DURATION = 2000;
	private static final int ANIMATION_INTERVAL = 10;
	public static final int CLICK_FEEDBACK_DURATION = 350;
	public static final int CLICK_FEEDBACK_INTERVAL = 10;
	
	protected HtcAnalogClockView mHtcAnalogClockView; 
	
	protected boolean isAnimation ;
	protected long mAnimStart ;
	// When the last click's feedback started; -1 while no click is waiting for its launch.
	protected long mClickStart = -1L;
	/**
	 * Set by onDraw when the click flame ends; the same onDraw clears it and launches the world
	 * clock.
	 */
	boolean flagAnimation = false;
	protected Drawable mMagicBG;
	protected int mClickFeedbackColor;

	public HtcAnalogClock(Context context) {
		this(context, null);
	}

	public HtcAnalogClock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the radius, text size, style and drawables from the HtcAnalogClock attributes, and
	 * falls back to built-in drawables for any the attributes leave null. Both paints share the
	 * text size and round caps: day text is dark grey with a light shadow, night text is white
	 * with a dark shadow.
	 */
	public HtcAnalogClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources r = mContext.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.HtcAnalogClock, defStyle, 0);

		mRadius = a.getDimensionPixelSize(R.styleable.HtcAnalogClock_ac_radius, 32);
		mTextHeight = a.getDimensionPixelSize(R.styleable.HtcAnalogClock_ac_text_size, 8);
		mTextWidth = a.getDimensionPixelSize(R.styleable.HtcAnalogClock_ac_data_width, 24);
		mClockStyle = a.getInt(R.styleable.HtcAnalogClock_ac_style, 0);

		mDial = a.getDrawable(R.styleable.HtcAnalogClock_ac_dial);
		if (mDial == null) {
			mDial = r.getDrawable(R.drawable.clock_day_clock);
		}

		mNightDial = a.getDrawable(R.styleable.HtcAnalogClock_ac_night_dial);
		if (mNightDial == null) {
			mNightDial = r.getDrawable(R.drawable.clock_night_clock);
		}

		mAmPm = new Drawable[4];
		mAmPm[0] = a.getDrawable(R.styleable.HtcAnalogClock_ac_night_am);
		if (mAmPm[0] == null) {
			mAmPm[0] = r.getDrawable(R.drawable.clock_night_am);
		}

		mAmPm[1] = a.getDrawable(R.styleable.HtcAnalogClock_ac_am);
		if (mAmPm[1] == null) {
			mAmPm[1] = r.getDrawable(R.drawable.clock_day_am);
		}

		mAmPm[2] = a.getDrawable(R.styleable.HtcAnalogClock_ac_pm);
		if (mAmPm[2] == null) {
			mAmPm[2] = r.getDrawable(R.drawable.clock_day_pm);
		}

		mAmPm[3] = a.getDrawable(R.styleable.HtcAnalogClock_ac_night_pm);
		if (mAmPm[3] == null) {
			mAmPm[3] = r.getDrawable(R.drawable.clock_night_pm);
		}

		mAlarmHand = a.getDrawable(R.styleable.HtcAnalogClock_ac_hand_alarm);
		if (mAlarmHand == null) {
			mAlarmHand = r.getDrawable(R.drawable.clock_alarm);
		}

		mHourHand = a.getDrawable(R.styleable.HtcAnalogClock_ac_hand_hour);
		if (mHourHand == null) {
			mHourHand = r.getDrawable(R.drawable.clock_hour);
		}

		mMinuteHand = a.getDrawable(R.styleable.HtcAnalogClock_ac_hand_minute);
		if (mMinuteHand == null) {
			mMinuteHand = r.getDrawable(R.drawable.clock_minute);
		}

		mSecondHand = a.getDrawable(R.styleable.HtcAnalogClock_ac_hand_second);
		if (mSecondHand == null) {
			mSecondHand = r.getDrawable(R.drawable.clock_second);
		}

		mCoverHand = a.getDrawable(R.styleable.HtcAnalogClock_ac_hand_cover);
		if (mCoverHand == null) {
			mCoverHand = r.getDrawable(R.drawable.clock_center_dot);
		}

		mPaintDay = new Paint();
		mPaintDay.setColor(0xff585858);
		mPaintDay.setTextSize(mTextHeight);
		mPaintDay.setShadowLayer(1.0f, 0.5f, 0.5f, 0xffdcdcdc);
		mPaintDay.setAntiAlias(true);
		mPaintDay.setStrokeCap(Paint.Cap.ROUND);

		mPaintNight = new Paint();
		mPaintNight.setColor(0xffffffff);
		mPaintNight.setTextSize(mTextHeight);
		mPaintNight.setShadowLayer(1.0f, 0.5f, 0.5f, 0xff232323);
		mPaintNight.setAntiAlias(true);
		mPaintNight.setStrokeCap(Paint.Cap.ROUND);

		// The night dial is laid out and scaled with the day dial's size.
		mDialWidth = mDial.getIntrinsicWidth();
		mDialHeight = mDial.getIntrinsicHeight();
		isAnimation = false ;
		mAnimStart = -1L;

		mMagicBG = r.getDrawable(R.drawable.magic_bg) ;
		mClickFeedbackColor = r.getColor(R.color.magic_flame) ;

		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		mTime = new Time();
		mDaysOfWeek = r.getTextArray(R.array.days_of_week_capital);
		mMonth = r.getTextArray(R.array.month_of_year);
		mAm_Pm = r.getTextArray(R.array.am_and_pm_capital);

		setDrawingCacheEnabled(true);
	}

	/**
	 * Stores whether clicks get the flame and which widget view's UI handler carries the ticker
	 * and the redraw messages, then starts the ticker. Its first run happens at once, on the
	 * calling thread, so the current time shows immediately.
	 */
	public void setAnimationFeedback(boolean ani, HtcAnalogClockView widgetView) {
		isAnimation = ani;
		mHtcAnalogClockView = widgetView;
		// enable tick by seconds
		if (enableChangeBySecond) {
			mTickerStopped = false;
			mTicker = new Runnable() {
				@Override
				public void run() {
					// The ticker re-posts itself on every run until mTickerStopped is set. Pausing
					// and clear() also drop the run already queued, so a restart keeps one chain.
					if (!mTickerStopped) {
						mCalendar.setTimeInMillis(System.currentTimeMillis());
						onTicker();
						long now = SystemClock.uptimeMillis();
						// Rounds up to the next whole second of uptime: 12,345 gives 13,000, and
						// exactly 13,000 gives 14,000, so a run never re-posts for the same
						// instant.
						long next = now + (1000 - now % 1000);
						mHtcAnalogClockView.getUiHandler().postAtTime(mTicker, next);
					}
				}
			};
			mTicker.run();		
		}
	}

	/**
	 * With feedback on, this records the click time and redraws, and onDraw launches the world
	 * clock once the 350 ms flame ends; otherwise it launches straight away. Both paths need the
	 * widget view from setAnimationFeedback.
	 */
	public void animateClickFeedback(){
		if(isAnimation) {
			mClickStart = SystemClock.uptimeMillis();
			invalidate();
		}else{
			mHtcAnalogClockView.launchWorldClock();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Refreshes the hands at once, then marks the view attached and unpaused; the attach flag
		// makes clear do its teardown once per attachment.
		onTimeChanged();

		if (!mAttached) {
			mAttached = true;
			mPaused = false;
		}
	}

	public void clear() {
		// Acts only while attached: it pauses, stops the ticker and removes its queued run, so no
		// tick lands after detaching.
		if (mAttached) {
			mPaused = true;
            if (enableChangeBySecond) {
                mTickerStopped = true;
            }
            if (mTicker != null) {
                mHtcAnalogClockView.getUiHandler().removeCallbacks(mTicker);
            }
			mAttached = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shrinks the dial's intrinsic size to fit any width or height limit, using one scale for
		// both axes so the shape is kept, and never enlarges it. A 200×150 dial under a 100 px
		// width limit gets scales 0.5 and 1, so it asks for 100×75.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final float initialWidth = mDialWidth;
		final float initialheight = mDialHeight;

		float widthScale = 1.0f;
		float heightScale = 1.0f;

		if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < initialWidth) {

			widthScale = (float) widthSize / initialWidth;
		}

		if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < initialheight) {

			heightScale = (float) heightSize / initialheight;
		}

		float scale = Math.min(widthScale, heightScale);

		int measuredWidth = (int) (scale * initialWidth);
		int measuredHeight = (int) (scale * initialheight);
		setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Bounds are in dial coordinates, centred on the intrinsic dial centre and not on the
		// view; onDraw scales the canvas when the view is smaller than the dial.
		mDial.setBounds(0, 0, mDialWidth, mDialHeight);
		mNightDial.setBounds(0, 0, mDialWidth, mDialHeight);

		int cenX = mDialWidth / 2;
		int cenY = mDialHeight / 2;

		mCx = cenX;
		mCy = cenY;

		for (int i = 0; i < mAmPm.length; i++) {
			int width = mAmPm[i].getIntrinsicWidth();
			int height = mAmPm[i].getIntrinsicHeight();
			// Puts each AM/PM badge below the centre, two thirds of the way along the gap between
			// the radius and its height: mRadius 32 and a height of 8 give a top 16 px below
			// centre.
			int y = cenY + (mRadius - height) * 2 / 3;
			mAmPm[i].setBounds(cenX - width / 2, y, cenX + width / 2, y + height);
		}

		int width = mAlarmHand.getIntrinsicWidth();
		int height = mAlarmHand.getIntrinsicHeight();
		mAlarmHand.setBounds(cenX - width / 2, cenY - height / 2, cenX + width / 2, cenY + height / 2);

		width = mHourHand.getIntrinsicWidth();
		height = mHourHand.getIntrinsicHeight();
		mHourHand.setBounds(cenX - width / 2, cenY - height / 2, cenX + width / 2, cenY + height / 2);

		width = mMinuteHand.getIntrinsicWidth();
		height = mMinuteHand.getIntrinsicHeight();
		mMinuteHand.setBounds(cenX - width / 2, cenY - height / 2, cenX + width / 2, cenY + height / 2);

		width = mSecondHand.getIntrinsicWidth();
		height = mSecondHand.getIntrinsicHeight();
		mSecondWidth = width / 2;
		mSecondHand.setBounds(cenX - width / 2, cenY - height / 2, cenX + width / 2, cenY + height / 2);

		width = mCoverHand.getIntrinsicWidth();
		height = mCoverHand.getIntrinsicHeight();
		mCoverHand.setBounds(cenX - width / 2, cenY - height / 2, cenX + width / 2, cenY + height / 2);
		
		width = mMagicBG.getIntrinsicWidth();
		height = mMagicBG.getIntrinsicHeight() ;
		mMagicBG.setBounds(cenX - width / 2, cenY - height / 2,cenX + width / 2 ,cenY + height /2  ) ;
	}

	public void setPause(boolean value) {
		// Pausing ends any sweep, stops the ticker and drops its queued run. Resuming restarts the
		// ticker only if one exists and was stopped, and it makes the first tick redraw the whole
		// view, because the hands may have moved well past the saved boxes.
		synchronized (this) {
			mPaused = value;
			if (mPaused) {
				mResumeAnimation = false;
				mTickerStopped = true;
				if (mTicker != null) {
					mHtcAnalogClockView.getUiHandler().removeCallbacks(mTicker);
				}
			} else if (mTicker != null && mTickerStopped) {
				mTickerStopped = false;
				mResetInvalidate = true;
				mTicker.run();
			}
		}
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void startAnimation() {
		// Starts a two-second sweep unless one is already running. The target is the time two
		// seconds from now, so the hands land on the true time as the sweep ends. Seconds come
		// from mTime shifted by offset, minutes and hours from mCalendar. A stopped ticker stays
		// stopped here; onDraw restarts it once the sweep is over.
		if (!mResumeAnimation) {
			mResumeAnimation = true;
			mPaused = false;
			mAnimStart = System.currentTimeMillis();
			mCalendar.setTimeInMillis(System.currentTimeMillis() + ANIMATION_DURATION);
			long current = System.currentTimeMillis() + offset + ANIMATION_DURATION;
			mTime.set(current);
			mSeconds = mTime.second;
			mMinutes = mCalendar.get(Calendar.MINUTE);
			mMinutes = mMinutes + (mSeconds / 60.f);

			mHour = mCalendar.get(Calendar.HOUR);
			mHour = mHour + (mMinutes / 60.f);
			mHour = mHour + (mCalendar.get(Calendar.AM_PM) * 12);

			setData();
			invalidate();
		}
	}

	//
	// t : current time
	// b : begInnIng value
	// c : change In value
	// d : duration
	//
	private float easyInOutCubic(final float t, final float b, final float c, final float d) {
		// Cubic ease-in over the first half of d and ease-out over the second, giving b at t = 0,
		// b + c/2 at d/2 and b + c at d. With c = 90 and d = 2000, t = 500 gives 45 × 0.125 =
		// 5.625. onDraw only calls it with t below d.
		float tmp;
		if ((tmp = t / (d / 2)) < 1)
			return c / 2 * tmp * tmp * tmp + b;
		return c / 2 * ((tmp -= 2) * tmp * tmp + 2) + b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Starts the animation clock on the first draw and restarts it if the wall clock has moved
		// back past it, so when is never negative.
		if(mAnimStart == -1L)
			mAnimStart = System.currentTimeMillis();
		long when = System.currentTimeMillis() - mAnimStart;
		
		if(when < 0) {
			mAnimStart = System.currentTimeMillis();
			when = System.currentTimeMillis() - mAnimStart;
		}
		
		// The sweep is over: end it and, unless paused, restart a stopped ticker, with a full
		// redraw on its first tick.
		if (when >= ANIMATION_DURATION) {
			mResumeAnimation = false;
			if (!mPaused && mTicker != null && mTickerStopped) {
				mTickerStopped = false;
				mResetInvalidate = true;
				mTicker.run();
			}
		}

		final int availableWidth = mRight - mLeft;
		final int availableHeight = mBottom - mTop;
		boolean scaled = false;

		Drawable dial;
		Paint paint;
		// Hours 6 up to 18 use the day dial and dark text; the rest use the night dial and white
		// text.
		if (((int) mHour) >= 6 && ((int) mHour) < 18) {
			dial = mDial;
			paint = mPaintDay;
		} else {
			dial = mNightDial;
			paint = mPaintNight;
		}

		if (availableWidth < mDialWidth || availableHeight < mDialHeight) {
			scaled = true;
			final float scale = Math.min((float) availableWidth / mDialWidth, (float) availableHeight / mDialHeight);
			canvas.save();
			// Scales about the view's corner, where the dial's bounds start, so the whole dial fits.
			canvas.scale(scale, scale);
		}
		dial.draw(canvas);

		// Styles 0 and 1 show the AM/PM badge for the hour's quarter: 14.5 gives index 2, day PM.
		if (mClockStyle <= 1) {
			int idx = (int) (mHour / 6);
			Drawable ampm = mAmPm[idx];
			ampm.draw(canvas);
		}

		// Style 0 also shows the week and the date, each centred in a band mRadius wide, the week
		// to the left of centre and the date to the right. With mRadius 32 and a 20 px week, the
		// week spans mCx − 26 to mCx − 6.
		if (mClockStyle == 0) {
			float[] width = new float[1];

			width[0] = 0.0f;
			paint.breakText(mWeek, true, mRadius, width);
			float w = (mRadius + width[0]) / 2;
			canvas.drawText(mWeek, mCx - w, mCy + mTextHeight / 2, paint);

			paint.breakText(mDay, true, mRadius, width);
			w = (mRadius - width[0]) / 2;
			canvas.drawText(mDay, mCx + w, mCy + mTextHeight / 2, paint);
		}

		float degree[] = { 0.f, 0.f, 0.f };

		// During a sweep the hour degrees are folded into 0–360 (14.5 h gives 435, then 75), the
		// minute hand starts from 360 (the twelve position) and the second hand from 0, and each
		// is eased over the two seconds.
		if (mResumeAnimation) {
			float hour = mHour * 30.f;
			if (hour > 360.f) {
				hour = hour - 360.f;
			}
			if (hour < 0.f) {
				hour = hour + 360.f;
			}
			degree[0] = easyInOutCubic(when, 0.f, hour, ANIMATION_DURATION);

			float minutes = mMinutes * 6.f;
			degree[1] = easyInOutCubic(when, 360.f, minutes, ANIMATION_DURATION);

			float seconds = mSeconds * 6.f;
			if (seconds < 0.f) {
				seconds = seconds + 360.f;
			}
			degree[2] = easyInOutCubic(when, 0.f, seconds, ANIMATION_DURATION);

		} else {
			// Outside a sweep the degrees are used unfolded; 435° draws the same as 75°.
			degree[0] = mHour * 30.f;
			degree[1] = mMinutes * 6.f;
			degree[2] = mSeconds * 6.f;
		}

		// draw rotate hand
		for (int i = 0; i < 3; ++i) {
			final Drawable hand[] = { mHourHand, mMinuteHand, mSecondHand };

			// Each hand rotates about the dial centre inside its own saved canvas state, so the
			// rotations don't add up.
			canvas.save();
			canvas.rotate(degree[i], mCx, mCy);
			hand[i].draw(canvas);
			canvas.restore();
		}

		mCoverHand.draw(canvas);

		if (scaled) {
			canvas.restore();
		}
		
		// The plain flame layer is drawn first. Under 350 ms a tinted, rotated copy follows and a
		// redraw is asked for in 10 ms; at 350 ms the tint is cleared and the launch is flagged.
		// This comes after the scale is undone, so the flame isn't shrunk with the dial.
		if(isAnimation && mClickStart != -1L){
			long clickWhen = SystemClock.uptimeMillis() - mClickStart;
			mMagicBG.draw(canvas) ;
			if(clickWhen >= CLICK_FEEDBACK_DURATION) {
				mMagicBG.clearColorFilter() ;
				mClickStart = -1L;
				flagAnimation = true;				
			} else {
				drawMagicFlame((int) clickWhen, canvas);				
				// Removing any pending redraw message first keeps at most one queued.
				mHtcAnalogClockView.getUiHandler().removeMessages(Constants.KEY_INVALIDATE_NOW);
				mHtcAnalogClockView.getUiHandler().sendEmptyMessageDelayed(Constants.KEY_INVALIDATE_NOW,
						CLICK_FEEDBACK_INTERVAL);
			}
		}

	
		if (flagAnimation) {
			flagAnimation = false;
			onLaunchWorldClock();
		}
		

		// While sweeping, the next frame is requested in 10 ms, with the same remove-then-send
		// step.
		if (mResumeAnimation) {
			//do not sleep in onDraw
			mHtcAnalogClockView.getUiHandler().removeMessages(Constants.KEY_INVALIDATE_NOW);
			mHtcAnalogClockView.getUiHandler().sendEmptyMessageDelayed(Constants.KEY_INVALIDATE_NOW,
					ANIMATION_INTERVAL);
		}
	}

	protected void onLaunchWorldClock() {
		mHtcAnalogClockView.launchWorldClock();
	}

	// Draws the fading, rotating click feedback flame
	public void drawMagicFlame(int when, Canvas canvas) {
		// Alpha falls linearly from 255 to 0 over 350 ms while the flame turns up to 250 degrees:
		// at 175 ms the alpha is 128 and the turn is 125 degrees.
		int alpha = 255 - when * 255 / CLICK_FEEDBACK_DURATION;
		int color = alpha << 24 | mClickFeedbackColor;
		// SRC_IN paints the flame's shape in the feedback colour at that alpha.
		mMagicBG.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		int pX = getWidth() / 2;
		int pY = getHeight() / 2;
		float degree = 250f * when / CLICK_FEEDBACK_DURATION;
		canvas.rotate(degree, pX, pY);
		mMagicBG.draw(canvas);
		// Turning back undoes the rotation for whatever onDraw draws next.
		canvas.rotate(-degree, pX, pY);
	}

	protected void onTimeChanged() {
		// Runs onTicker on the host activity's UI thread; without a widget view it does nothing.
		if (mHtcAnalogClockView != null) {//only run in activity
			mHtcAnalogClockView.getHostActivity().runOnUiThread(new Runnable() {
				public void run() {
					onTicker();
				}
			});
		}
	}

	protected void onTicker() {
		float oldHour = 0;
		// Skipped during a sweep, so the tick doesn't overwrite the sweep's target values.
		// Otherwise it reads the calendar into the hand values and the week and date strings, then
		// redraws. The whole view is redrawn when a full redraw is forced, when the whole hour
		// changes (dial, badge) or when the view is smaller than the dial; in any other case only
		// the boxes around the old and new second- and minute-hand positions are redrawn.
		if (!mResumeAnimation) {
			mCalendar.setTimeInMillis(System.currentTimeMillis());

			oldHour = (int) mHour;
			// calculate clock hand while time changed by second
			mSeconds = mCalendar.get(Calendar.SECOND);
			mMinutes = mCalendar.get(Calendar.MINUTE);
			mMinutes = mMinutes + (mSeconds / 60.f);

			// HOUR runs 0–11, so AM_PM adds 12 for PM: 14:30:30 gives 2 + 30.5/60 + 12 ≈ 14.508.
			mHour = mCalendar.get(Calendar.HOUR);
			mHour = mHour + (mMinutes / 60.f);
			mHour = mHour + (mCalendar.get(Calendar.AM_PM) * 12);
			setData();
			if (oldHour != (int) mHour) {
				mResetInvalidate = true;
			}

			if (!mPaused) {
                // A dial scaled down to the view no longer matches the dial coordinates of the
                // dirty boxes below, so it is redrawn whole.
                if (mResetInvalidate || getWidth() < mDialWidth || getHeight() < mDialHeight) {
                    mResetInvalidate = false;
                    invalidate();
                } else {
                    // Dirty box for the second hand, from the centre to its tip, with mCy as the
                    // length, in dial coordinates.
                    int secondX0 = (int) (mCx + mCy * Math.sin(mSeconds * 6 * Constants.PI / 180));
                    int secondY0 = (int) (mCy - mCy * Math.cos(mSeconds * 6 * Constants.PI / 180));

                    int newSecondLeft = Math.min(mCx, secondX0);
                    int newSecondRight = Math.max(mCx, secondX0);
                    int newSecondTop = Math.min(mCy, secondY0);
                    int newSecondBottom = Math.max(mCy, secondY0);

                    // Merging with the previous box covers where the hand was, so its old image is
                    // repainted too.
                    int mergeSecondLeft = Math.min(newSecondLeft, mOldArea[0]);
                    int mergeSecondRight = Math.max(newSecondRight, mOldArea[1]);
                    int mergeSecondTop = Math.min(newSecondTop, mOldArea[2]);
                    int mergeSecondBottom = Math.max(newSecondBottom, mOldArea[3]);

                    mOldArea[0] = newSecondLeft;
                    mOldArea[1] = newSecondRight;
                    mOldArea[2] = newSecondTop;
                    mOldArea[3] = newSecondBottom;

                    int minuteX0 = (int) (mCx + mCy * Math.sin(mMinutes * 6 * Constants.PI / 180));
                    int minuteY0 = (int) (mCy - mCy * Math.cos(mMinutes * 6 * Constants.PI / 180));

                    int newMinuteLeft = Math.min(mCx, minuteX0);
                    int newMinuteRight = Math.max(mCx, minuteX0);
                    int newMinuteTop = Math.min(mCy, minuteY0);
                    int newMinuteBottom = Math.max(mCy, minuteY0);

                    int mergeMinuteLeft = Math.min(newMinuteLeft, mOldAreaMinute[0]);
                    int mergeMinuteRight = Math.max(newMinuteRight, mOldAreaMinute[1]);
                    int mergeMinuteTop = Math.min(newMinuteTop, mOldAreaMinute[2]);
                    int mergeMinuteBottom = Math.max(newMinuteBottom, mOldAreaMinute[3]);

                    mOldAreaMinute[0] = newMinuteLeft;
                    mOldAreaMinute[1] = newMinuteRight;
                    mOldAreaMinute[2] = newMinuteTop;
                    mOldAreaMinute[3] = newMinuteBottom;

                    invalidate(mergeSecondLeft - mSecondWidth, mergeSecondTop - mSecondWidth, mergeSecondRight + mSecondWidth,
                            mergeSecondBottom + mSecondWidth);
                    invalidate(mergeMinuteLeft - mSecondWidth, mergeMinuteTop - mSecondWidth, mergeMinuteRight + mSecondWidth,
                            mergeMinuteBottom + mSecondWidth);
                }
			}
		}
	}

	// Builds the week and date strings, e.g. Thu and Sep15
	private void setData() {
		int day = mCalendar.get(Calendar.DAY_OF_WEEK);
		int month = mCalendar.get(Calendar.MONTH);
		int date = mCalendar.get(Calendar.DATE);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 and is used directly as the index, so mDaysOfWeek
		// needs eight entries and slot 0 is never read.
		mWeek = mDaysOfWeek[day].toString();
		mDay = MyTimeUtil.getDateString(mMonth, mCalendar);
	}

	public void setTimeZone(String timezone) {
		MyLog.i("setTimeZone~ timezone:" + timezone);
		TimeZone tz = null;
		// A null or empty id means the default zone; TimeZone.getTimeZone returns GMT for an id it
		// doesn't know.
		if (timezone != null && timezone.length() > 0) {
			tz = TimeZone.getTimeZone(timezone);
		} else {
			tz = TimeZone.getDefault();
		}
		long time = System.currentTimeMillis();

		// The default zone's offset minus the chosen zone's at this moment: default UTC+8 and
		// chosen UTC+1 give 25,200,000 ms.
		offset = TimeZone.getDefault().getOffset(time) - tz.getOffset(time);
		// Replacing the calendar makes later ticks read the fields in the chosen zone.
		mCalendar = Calendar.getInstance(tz);
		mTimezone = timezone;
	}

	public void setListenSysTimeZone(boolean bListen) {
		MyLog.i("setListenSysTimeZone~ bListen:" + bListen);
		mListenSysTimeZone = bListen;
	}

	public String getTimeZoneId() {
		String timezone = "";
		// Returns an empty string when there is no calendar.
		if (mCalendar != null) {
			timezone = mCalendar.getTimeZone().getID();
		}
		return timezone;
	}

}
