/*
 * Draws an analog clock from bitmap hands whose images and pivot points come from the host view's
 * layout properties, and plays a click flame before launching World Clock. setAnimationFeedback
 * must supply the host view before setImgRes, setImageBound or the ticker calls, since they all
 * dereference it. A self-reposting ticker on the host's UI handler refreshes mHour, mMinutes and
 * mSeconds through onTicker each whole second and invalidates, and onDraw turns them into rotation
 * angles. startAnimation sweeps the hands into place over two seconds with a cubic ease, driven by
 * delayed KEY_INVALIDATE_NOW redraws, while onTicker skips its updates.
 */
package com.htc.widget.clockwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.htc.widget.clockwidget.util.MyLog;

import java.util.Calendar;
import java.util.TimeZone;

public class HtcAnalogClockAdj extends View {

    /**
     * Length in ms of the startAnimation sweep; onDraw eases over it and, once it has passed, ends
     * the sweep and restarts a stopped ticker.
     */
    private static final int ANIMATION_DURATION = 2000;
    /**
     * Delay in ms between the redraw messages queued while the sweep runs.
     */
    private static final int ANIMATION_INTERVAL = 10;
    public static final int CLICK_FEEDBACK_DURATION = 350;
    public static final int CLICK_FEEDBACK_INTERVAL = 10;
    
    protected BitmapDrawable mAlarmHand;

    protected BitmapDrawable mCoverHand;

    protected BitmapDrawable mDial;

    protected int mDialHeight;

    protected int mDialWidth;

    protected BitmapDrawable mHourHand;

    protected BitmapDrawable mMinuteHand;

    protected BitmapDrawable mSecondHand;

    private boolean mAttached;

    private Runnable mTicker;

    /**
     * True while the sweep runs; onTicker leaves the hand values untouched meanwhile so the sweep
     * keeps its target.
     */
    private boolean mResumeAnimation = false;
    boolean flagAnimation = false;

    /**
     * Hour in the range 0 to 24 including fractions, e.g. 3:30 PM gives 3 + 0.5 + 12 = 15.5, which
     * onDraw multiplies by 30 to get 465 degrees.
     */
    public float mHour;

    /**
     * Wall-clock start of the sweep; -1 means unset, and onDraw fills it in on the next frame.
     */
    protected long mAnimStart = -1;
    // When the last click's feedback started; -1 while no click is waiting for its launch.
    protected long mClickStart = -1;

    public float mMinutes;

    public float mSeconds;
    
    protected HtcAnalogClock44ViewAdj mHtcAnalogClockView;

    private int[] mOldArea = {0,0,0,0};
    private int[] mOldAreaMinute = {0,0,0,0};

    private boolean mResetInvalidate = true;
    private int mCx;
    private int mCy;
    private int mSecondWidth;
    protected boolean mPaused = true;
    
    private boolean enableChangeBySecond = true;
    
    /**
     * Set when paused or detached so a ticker run already queued returns without re-posting.
     */
    private boolean mTickerStopped = false;
    
    /**
     * Milliseconds between the default zone's UTC offset and the chosen zone's, added to the
     * current time before it is set into mTime.
     */
    private long offset = 0;  
    protected String mTimezone = null;
    
    private boolean mBUseSysTimeZone = false;
    // Add Magic BG an API to launch World Clock 
    protected boolean isAnimation;

    protected Drawable mMagicBG;
    protected int mClickFeedbackColor;
    protected Calendar mCalendar;
    protected Time mTime;
    protected CharSequence[] mDaysOfWeek;
    protected CharSequence[] mMonth;
    protected CharSequence[] mAm_Pm;
    
    public HtcAnalogClockAdj(Context context, AttributeSet atrs, int style)
    {
    	// Hand drawables stay null here until setImgRes runs; only the flame background, its
    	// color, a calendar in the default zone and the text arrays are loaded.
    	super(context, atrs, style);
    	Resources r = mContext.getResources();

    	isAnimation = false;
        mAnimStart = -1;
        
    	mMagicBG = r.getDrawable(R.drawable.magic_bg);
    	mClickFeedbackColor = r.getColor(R.color.magic_flame);
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mTime = new Time();
        mDaysOfWeek = r.getTextArray(R.array.days_of_week_capital);
        mMonth = r.getTextArray(R.array.month_of_year);
        mAm_Pm = r.getTextArray(R.array.am_and_pm_capital);
    }
    
    public HtcAnalogClockAdj(Context context) {
        this(context, null);
    }

    public HtcAnalogClockAdj(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    /**
     * Each hand is wrapped from the host's layout bitmaps; the hour pivot becomes mCx/mCy, the
     * center for every hand rotation and for scaling, and the dial's intrinsic size drives
     * onMeasure and onDraw's fit-to-size.
     */
    public void setImgRes(){
    	Resources res = mHtcAnalogClockView.getContext().getResources();
    	
    	mDial = new BitmapDrawable(res,mHtcAnalogClockView.getLayoutProps().clockDay());
    	mAlarmHand = new BitmapDrawable(res,mHtcAnalogClockView.getLayoutProps().getAlarmHand());
    	mHourHand = new BitmapDrawable(res,mHtcAnalogClockView.getLayoutProps().getHourHand());
    	mMinuteHand = new BitmapDrawable(res,mHtcAnalogClockView.getLayoutProps().getMinuteHand());
    	mSecondHand = new BitmapDrawable(res,mHtcAnalogClockView.getLayoutProps().getSecondHand());
    	mCoverHand = new BitmapDrawable(res,mHtcAnalogClockView.getLayoutProps().getDot());

    	mCx = mHtcAnalogClockView.getLayoutProps().getHourCx();
    	mCy = mHtcAnalogClockView.getLayoutProps().getHourCy();
    	
    	mDialWidth = mDial.getIntrinsicWidth();
        mDialHeight = mDial.getIntrinsicHeight();
        
        setImageBound();
    }
    
    /**
     * Stores the host view that nearly every other method dereferences, so this must run first.
     */
    public void setAnimationFeedback(boolean ani, HtcAnalogClock44ViewAdj widgetView) {
		isAnimation = ani;
		mHtcAnalogClockView = widgetView;
	}
    
    /**
     * With feedback enabled, setting mClickStart makes onDraw play the 350 ms flame, which then
     * launches World Clock. Otherwise World Clock launches at once.
     */
    public void animateClickFeedback() {
		if(isAnimation){
			mClickStart = SystemClock.uptimeMillis();
			invalidate();
		}else{
			
			mHtcAnalogClockView.launchWorldClock();
		}
	}
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MyLog.i("onAttachedToWindow");
        // onTimeChanged only queues onTicker on the host activity's UI thread; startTick returns
        // at once if no host has been set.
        onTimeChanged();
        startTick();
    }
    
    public void startTick(){
    	if (null==mHtcAnalogClockView){
    		return;
    	}
		
    	// mAttached keeps a second call from starting another self-reposting chain.
    	if(mAttached == false){

    		mAttached = true;
    		mPaused = false;
            
    		if(enableChangeBySecond){   
    			mTickerStopped = false;
    			// Re-posts itself on the next full second until stopped
    			mTicker = new Runnable() {
    				public void run() {
    					// A stopped ticker returns without re-posting. Pausing and detaching also
    					// drop the pending post, so a restart keeps one chain.
    					if (mTickerStopped) return;
    					mCalendar.setTimeInMillis(System.currentTimeMillis());
    					onTicker();
    					long now = SystemClock.uptimeMillis();
    					// Aligns to the next whole uptime second, e.g. now = 12345 gives 12345 %
    					// 1000 = 345 and next = 13000; at exactly 13000 it waits a full second to
    					// 14000.
    					long next = now + (1000 - now % 1000);
    					mHtcAnalogClockView.getUiHandler().postAtTime(mTicker, next);
    				}
    			};
    			mTicker.run();
    		}
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// The ticker object is kept after removal, so setPause(false) can run it again later.
    	if(mAttached){
    		mPaused = true;
    		if(enableChangeBySecond){
    			mTickerStopped = true;
    			mHtcAnalogClockView.getUiHandler().removeCallbacks(mTicker);
    		}
    		mAttached = false;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		float widthScale = 1.0f;
		float heightScale = 1.0f;

		// Shrinks only when the spec bounds the size below the dial, e.g. a 300x300 dial with
		// width AT_MOST 150 and height EXACTLY 400 gives scales 0.5 and 1.0, so 0.5 and a wanted
		// 150x150; resolveSize still returns 400 for the exact height.
		if ((widthMode != View.MeasureSpec.UNSPECIFIED) && (widthSize < mDialWidth)) {
		    widthScale = (float)widthSize / mDialWidth;
		}

		if ((heightMode != View.MeasureSpec.UNSPECIFIED) && (heightSize < mDialHeight)) {
		    heightScale = (float)heightSize / mDialHeight;
		}

		float scale = Math.min(widthScale, heightScale);
		setMeasuredDimension(resolveSize((int)(mDialWidth * scale), widthMeasureSpec),
		        resolveSize((int)(mDialHeight * scale), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Centers each drawable's intrinsic box on its own pivot from the layout properties; integer
     * halving trims odd sizes, e.g. width 41 gives x - 20 to x + 20.
     */
    public void setImageBound(){
    	
    	int w;
        int h;
        int x;
        int y;
    	
    	if(mAlarmHand!=null){
    		w=mAlarmHand.getIntrinsicWidth();
    		h= mAlarmHand.getIntrinsicHeight();
    		x=mHtcAnalogClockView.getLayoutProps().getAlarmCx();
        	y=mHtcAnalogClockView.getLayoutProps().getAlarmCy();
    		mAlarmHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    	}
    	
    	if(mHourHand!=null){
    		w=mHourHand.getIntrinsicWidth();
    		h= mHourHand.getIntrinsicHeight();
    		x=mCx;
        	y=mCy;
    		mHourHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    	}
    	
    	if(mMinuteHand!=null){
    		x=mHtcAnalogClockView.getLayoutProps().getMinuteCx();
    		y=mHtcAnalogClockView.getLayoutProps().getMinuteCy();
    		w=mMinuteHand.getIntrinsicWidth();
    		h=mMinuteHand.getIntrinsicHeight();
    		mMinuteHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    	}
    	
    	if(mSecondHand!=null){
    		x=mHtcAnalogClockView.getLayoutProps().getSecondCx();
    		y=mHtcAnalogClockView.getLayoutProps().getSecondCy();
    		w=mSecondHand.getIntrinsicWidth();
    		h=mSecondHand.getIntrinsicHeight();
    		mSecondWidth = w ;
    		mSecondHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    	}
    	
    	if(mCoverHand!=null){
    		x=mHtcAnalogClockView.getLayoutProps().getDotCx();
    		y=mHtcAnalogClockView.getLayoutProps().getDotCy();
    		w=mCoverHand.getIntrinsicWidth();
    		h=mCoverHand.getIntrinsicHeight();
    		mCoverHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    	}
   
    	// Add Magic BG an API to launch World Clock 		
    	if(mMagicBG!=null){
    		x=mHtcAnalogClockView.getLayoutProps().getDotCx();
    		y=mHtcAnalogClockView.getLayoutProps().getDotCy();
    		w=mMagicBG.getIntrinsicWidth();
    		h=mMagicBG.getIntrinsicHeight();
    		mMagicBG.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    	}
   
    }
    
    public void setPause(boolean value){
    	mPaused = value;
		// Pausing also ends any sweep, so onDraw switches to the plain angles; resuming runs the
		// ticker at once only if it was stopped.
		if(mPaused){
			mResumeAnimation = false;
			mTickerStopped = true;
			if(mTicker != null){
				mHtcAnalogClockView.getUiHandler().removeCallbacks(mTicker);
			}
		}else{
			if(mTicker != null&&mTickerStopped){
				mTickerStopped = false;
				mResetInvalidate = true;
				mTicker.run();
			}
		}
    }
    
    public boolean isPaused(){
      return mPaused;
    }
    
    /**
     * Ignored while a sweep is already running.
     */
    public void startAnimation(){

    	if(mResumeAnimation == false){
    		
    		mResumeAnimation = true;
    		mPaused = false;
    		mAnimStart = System.currentTimeMillis();
			
			// Targets the time two seconds ahead, so the hands land on the real time as the sweep
			// ends; seconds come from mTime shifted by offset, minutes and hours from mCalendar.
			mCalendar.setTimeInMillis(System.currentTimeMillis() + ANIMATION_DURATION);
			long animateTimeInMillis = System.currentTimeMillis()+offset + ANIMATION_DURATION;
			mTime.set(animateTimeInMillis);
			
			mSeconds = mTime.second;
			mMinutes = mCalendar.get(Calendar.MINUTE);
			mMinutes += mSeconds / 60.0f;
			mHour = mCalendar.get(Calendar.HOUR);
			mHour = mHour + mMinutes / 60.0f;
			mHour = mHour + mCalendar.get(Calendar.AM_PM) * 12;

    		mHtcAnalogClockView.setData();

    		invalidate();
    	}
	
    }

	/**
	 * Cubic ease-in-out: t elapsed, b start, c change, d duration. With d = 2000, t = 500 gives c
	 * * 0.0625 + b, t = 1000 gives c / 2 + b and t = 2000 gives c + b.
	 */
	private float easyInOutCubic(float t, float b, float c, float d) {  
	    t /= d/2;  
	    if (t < 1) return c/2*t*t*t + b;  
	    t -= 2;  
	    return c/2*(t*t*t + 2) + b;  
	}

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	

    	if (mAnimStart == -1) {
    		mAnimStart = System.currentTimeMillis();
    	}
    	long duration = System.currentTimeMillis() - mAnimStart;
    	// A negative span means the wall clock moved back; restarting the timer gives duration 0.
    	if(duration < 0){
    		mAnimStart = System.currentTimeMillis();
    		duration = System.currentTimeMillis() - mAnimStart;
    	}
    	if (duration >= ANIMATION_DURATION) {
    		mResumeAnimation = false;
    		if(mPaused==false&&mTickerStopped){
    			mTickerStopped = false;
    			mResetInvalidate = true;
    			mTicker.run();
    		}
    	}

    	// Uses View's own edge fields to get the laid-out size.
    	int availableWidth = mRight - mLeft;
    	int availableHeight = mBottom - mTop;

        boolean scaled = false;

        if (availableWidth < mDialWidth || availableHeight < mDialHeight) {
            scaled = true;
        	float scale = Math.min((float) availableWidth / mDialWidth,(float) availableHeight / mDialHeight);
            canvas.save();
            // Scales about the hour pivot so the hands stay centered on it.
            canvas.scale(scale, scale, mCx, mCy);
        }



        float hour;
        float minute;
        float second;

        if(mResumeAnimation){
	        // Folds afternoon hours back into one turn, e.g. 15.5 * 30 = 465 becomes 105 degrees
	        // before easing.
	        if(mHour * 30.0f > 360){
	 			hour = mHour * 30.0f-360;
	 		}else{
	 			hour = mHour * 30.0f;
	 		}
	 		if(hour < 0){
	 			hour +=360;
	 		}
	 		hour = easyInOutCubic( duration, 0, hour, ANIMATION_DURATION);
	 		
	
	 		minute = mMinutes * 6.0f;
	 		// The minute hand starts from 360, one full turn, and eases to 360 plus its target
	 		// angle.
	 		minute = easyInOutCubic( duration, 360, minute, ANIMATION_DURATION);
	 		
	 		second = mSeconds * 6.0f;
	 		if(second < 0){
	 			second +=360;
	 		}
	 		second = easyInOutCubic( duration, 0, second, ANIMATION_DURATION);
        }else{
        	// Angles above 360 here still draw correctly because rotation wraps.
        	hour = mHour * 30.0f;
        	minute = mMinutes * 6.0f;
        	second = mSeconds * 6.0f;
        }
 		
        canvas.save();
        // All three hands turn about the hour pivot even though setImageBound centered each on its
        // own pivot.
        canvas.rotate(hour, mCx, mCy);
        mHourHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(minute, mCx, mCy);
        mMinuteHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(second, mCx, mCy);
        mSecondHand.draw(canvas);
        canvas.restore();
        // The cover dot is drawn unrotated, above the hands.
        mCoverHand.draw(canvas);
        if (scaled) {
        	canvas.restore();
        }
        
		// Add Magic BG an API to launch World Clock 
        if(isAnimation && mClickStart != -1){
			// Drawn after the scale is restored, so the flame is never scaled with the dial.
			long clickDuration = SystemClock.uptimeMillis() - mClickStart;
			mMagicBG.draw(canvas);
        	
			// After 350 ms the tint is cleared and the launch is deferred until after this frame
			// is drawn. Before that, one pending KEY_INVALIDATE_NOW redraw is kept at a 10 ms interval.
			if(clickDuration >= CLICK_FEEDBACK_DURATION){
				mMagicBG.clearColorFilter();
				mClickStart =-1;
				flagAnimation= true;
			}else{
				drawMagicFlame((int)clickDuration, canvas);
				// KEY_INVALIDATE_NOW: click animation message handled by the host's UI handler
				mHtcAnalogClockView.getUiHandler().removeMessages(Constants.KEY_INVALIDATE_NOW);
				mHtcAnalogClockView.getUiHandler().sendEmptyMessageDelayed(Constants.KEY_INVALIDATE_NOW, CLICK_FEEDBACK_INTERVAL);
			}
        	
        	
		}
        if(flagAnimation){
        	flagAnimation = false;
        	onLaunchWorldClock();
        }
        
    	// The frame that ends the sweep cleared mResumeAnimation above, so no further sweep redraw
    	// is queued.
    	if(mResumeAnimation){

    		mHtcAnalogClockView.getUiHandler().removeMessages(Constants.KEY_INVALIDATE_NOW);
    		mHtcAnalogClockView.getUiHandler().sendEmptyMessageDelayed(Constants.KEY_INVALIDATE_NOW, ANIMATION_INTERVAL);
    	}
    }

    protected void onLaunchWorldClock() {
    	
    	mHtcAnalogClockView.launchWorldClock();
    	
    }
    
    public void drawMagicFlame(int timeMilli, Canvas canvas) {
    	
    	// Alpha fades linearly from 255 to 0 over 350 ms, e.g. 175 ms gives 255 - 44625 / 350 =
    	// 255 - 127 = 128, then moves to the top byte and is ORed into the feedback color.
    	int alpha = 255 - 255* timeMilli / CLICK_FEEDBACK_DURATION ;
    	alpha <<= 24;// alpha
    	int flameColor = mClickFeedbackColor | alpha;
    	mMagicBG.setColorFilter(flameColor, PorterDuff.Mode.SRC_IN);

    	int cx = (getWidth())/2 ;
    	int cy = (getHeight())/2;
    	// The flame turns 250 degrees over the feedback, e.g. 125 degrees at 175 ms, around the
    	// view center; the reverse rotation below leaves the canvas as it was.
    	float angle = 250.0f * timeMilli / CLICK_FEEDBACK_DURATION;
    	canvas.rotate(angle, cx, cy);
    	mMagicBG.draw(canvas);
    	canvas.rotate(-angle, cx, cy);
    }    
    
    protected void onTimeChanged() {
    	if(null!=mHtcAnalogClockView){
    		// Does nothing until a host view is set; otherwise onTicker runs on the host
    		// activity's UI thread.
    		mHtcAnalogClockView.getHostActivity().runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				onTicker();
    			}
    		});
    	}
    }
    
    protected void onTicker(){
    	
    	if (!mResumeAnimation) {
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			long animateTimeInMillis = System.currentTimeMillis()+offset;
			mTime.set(animateTimeInMillis);
			
			
			// Reads fields in mCalendar's zone, e.g. 3:30:45 PM gives seconds 45, minutes 30.75
			// and hour 3 + 0.5125 + 12 = 15.5125.
			mSeconds = mCalendar.get(Calendar.SECOND);
			mMinutes = mCalendar.get(Calendar.MINUTE);
			mMinutes += mSeconds / 60.0f;
			mHour = mCalendar.get(Calendar.HOUR);
			mHour = mHour + mMinutes / 60.0f;
			mHour = mHour + mCalendar.get(Calendar.AM_PM) * 12;

			if(null != mHtcAnalogClockView){
				mHtcAnalogClockView.setData();
			}
			if(!mPaused){
				if (mResetInvalidate) {
					mResetInvalidate = false;
					invalidate();
				} else {
					invalidate();
				}
			}

    	}
    	
    }

	public void setTimeZone(String timezone) {
		
		TimeZone target;
		// A null id means the device default zone, giving an offset of 0.
		if(null == timezone){
			target = TimeZone.getDefault();
		}else{
			target = TimeZone.getTimeZone(timezone);
		}
		
		// E.g. a default of UTC+8 and a target of UTC+1 give 28,800,000 - 3,600,000 = 25,200,000
		// ms.
		offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) - target.getOffset(System.currentTimeMillis());

		// Replacing the calendar makes later onTicker and startAnimation reads use the target
		// zone.
		mCalendar = Calendar.getInstance(target);
		mTimezone = timezone;
	}
	
	public void setListenSysTimeZone(boolean bListen){
		mBUseSysTimeZone = bListen;

	}
	
}
