/*
 * Drives a flip-style digital clock view, either on its own or as a child of a WidgetCombiner. On
 * inflation it sets click listeners on the root layout, finds the clock view, sets its time zone
 * from the back intent, and posts WHAT_ON_INIT so that clock setup runs through handleMessage.
 * Resume and pause arrive in handleMessage on mHandler. That method picks the delays and posts
 * WHAT_UI_* messages to mUiHandler, and handleUiMessage then starts, pauses or prepares the
 * clock's animation. The mBoolAppDestroy flag is set by clear() on layout removal or activity
 * destroy, and from then on both handlers drop every message.
 */
package com.htc.widget.clockwidget.social;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.htc.WeatherClockWidget.HtcDigitalClock42View;
import com.htc.home.AbstractWidgetView;
import com.htc.widget.clockwidget.Constants;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.WidgetCombiner;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MyUtil;

public class FlipClockWidget extends AbstractWidgetView implements View.OnClickListener , View.OnLongClickListener {

    /**
     * Codes in the 9000 range go to mHandler and those in the 9100 range go to mUiHandler; both
     * stay apart from the resume (1) and pause (2) codes handled in the same switch.
     */
    public static final int WHAT_ON_INIT = 9000;
    public static final int WHAT_ON_RESUME_DELAY = 9001;
    
    public static final int WHAT_UI_RESUME = 9101;
    public static final int WHAT_UI_PAUSE = 9102;
    public static final int WHAT_UI_PREPARE_FLIP = 9103;
    
    /**
     * Written by clear and read by initData, both while holding this object's lock, so initData
     * cannot run after teardown has been marked; isWidgetDestroy reads the flag without the lock.
     */
    boolean mBoolAppDestroy;
    
    Intent mBackIntent;
    HtcDigitalClock42View mFlipClock;
    
    WidgetCombiner mParent;
    /**
     * True until the first resume, which posts the UI resume with no delay and without the
     * follow-up WHAT_ON_RESUME_DELAY.
     */
    boolean mFirstTime = true;
    boolean mResume = false;
    /**
     * Set when the last pause had cause 40; a later resume with cause 50 then runs the full resume
     * and does not just prepare the flip.
     */
    boolean mPauseByAddToHome = false;
    
    View  mLayout;
    
    public FlipClockWidget() {
        
    }
    /**
     * With a parent, long presses go through the parent's handlerLongClick and not straight to the
     * host activity.
     */
    public FlipClockWidget(WidgetCombiner p) {
        mParent = p;
    }
    
    @Override
    public int getLayoutResource() {        
        return R.layout.flip_clock;
    }

    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 2;
    }

    @Override
    public int getNotifyType() {
        return 50;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    @Override
    public void onActivityDestroy() {
        clear();
        super.onActivityDestroy();
    }
    
    @Override
    public void onLayoutRemoved() {      
        clear();                        
        super.onLayoutRemoved();
    }

    
    @Override
    public void onLayoutInflated(View layoutView, int appWidgetId, Intent backIntent) {
        super.onLayoutInflated(layoutView, appWidgetId, backIntent);
        MyLog.i("flip clock onLayoutInflated~");
        mBackIntent = backIntent;
        mBoolAppDestroy = false;
        mLayout = layoutView;
        mLayout.setOnClickListener(this);
        mLayout.setOnLongClickListener(this);
        initView();
        initClock();
        // Posting WHAT_ON_INIT means initData runs only if the destroyed check in handleMessage
        // still passes.
        mHandler.sendEmptyMessage(WHAT_ON_INIT);
    }

    private void initView() {
        mFlipClock = (HtcDigitalClock42View )mLayout.findViewById(R.id.flip_clock);
    }

    /**
     * The zone stays null when there is no back intent or when its "currentLocation" extra is
     * true; otherwise it takes the "timezone_" extra, which is null if that extra is absent.
     */
    private void initClock() {
        String timezone = null;
        if (mBackIntent != null) {
            boolean isCurrentLocation = mBackIntent.getBooleanExtra("currentLocation", false);
            if(!isCurrentLocation) {
                timezone = mBackIntent.getStringExtra("timezone_");
            }
        }
        initClock(timezone);
    }
    


    /**
     * The zone is set before initView and onTimeChanged(false), so the first time shown already
     * uses it.
     */
    private void initClock( String timezone) {
        MyLog.i("flip clock initClock~ timezone:" + timezone);
        if (mFlipClock != null) {
            mFlipClock.setTimeZone(timezone);
            mFlipClock.initView(mLayout);
            mFlipClock.onTimeChanged(false);
        } else {
            MyLog.e("flip clock initClock~ mFlipClock is null");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        
        if (isWidgetDestroy()) {
            MyLog.e("flip clock handleMessage~ widget destroied msg.what:" + msg.what);
            return;
        }
        int notifyCause;
        switch (msg.what) {
        // resume
        case 1:
            // A prepare-flip message still queued on the UI handler under
            // Constants.MSG_PREPARE_FLIP is cancelled before choosing how to resume.
            mUiHandler.removeMessages(Constants.MSG_PREPARE_FLIP);
            notifyCause = msg.arg1;
            
            MyLog.d("flip clock WHAT_ON_RESUME~ notifyCause:" + notifyCause);
            // A cause-50 resume that did not follow a cause-40 pause only prepares the flip (when
            // the clock animates) and skips the full resume; after a cause-40 pause, cause 50
            // falls through.
            if (msg.arg1 == 50 && !mPauseByAddToHome) {
                if (mFlipClock != null) {
                    if (mFlipClock.mUseAnimation) {
                        sendMessage(mUiHandler, WHAT_UI_PREPARE_FLIP, 0);
                    }
                }
                break;
            }
            
            mResume = true;
            
            if (mFlipClock != null) {
                mFlipClock.updateFormat();
            } else {
                MyLog.e("flip clock WHAT_ON_RESUME~ mFlipClock is null");
            }
            
            // Worked delays: 0 ms on the first resume, 300 ms for cause 30, 500 ms for any other
            // cause; the UI resume and WHAT_ON_RESUME_DELAY share the delay, so mResume is set
            // again at the moment the clock restarts.
            int delayTime = 500;
            Message uiMessage = mUiHandler.obtainMessage(WHAT_UI_RESUME , msg.arg1, 0);
            // The first resume posts straight to mUiHandler and posts no WHAT_ON_RESUME_DELAY;
            // mResume is already true from above.
            if (mFirstTime) {
                mFirstTime = false;
                delayTime = 0;
                mUiHandler.sendMessageDelayed(uiMessage, delayTime);
            } else {
                
                if (notifyCause == 30) { 
                    MyLog.i("flip clock WHAT_ON_RESUME~ NOTIFY_CAUSE_ACTIVITY");
                    delayTime = 300;
                }
                sendMessage(mUiHandler, uiMessage, delayTime);
                sendMessage(mHandler, WHAT_ON_RESUME_DELAY, delayTime);
            }
            
            break;
        case WHAT_ON_RESUME_DELAY:
            MyLog.d("flip clock WHAT_ON_RESUME_DELAY");
            mResume = true;
            break;
        // pause
        case 2:
            MyLog.d("flip clock WHAT_ON_PAUSE");
            notifyCause = msg.arg1;
            mResume = false;
            
            if (notifyCause == 40) {
                mPauseByAddToHome = true;
            } else {
                mPauseByAddToHome = false;
            }
            
            // A resume still waiting out its delay is dropped before the pause is posted.
            removeMessage(mUiHandler, WHAT_UI_RESUME);
            removeMessage(mHandler, WHAT_ON_RESUME_DELAY);
            sendMessage(mUiHandler, WHAT_UI_PAUSE, 0);
            break;
        // The deferred setup that onLayoutInflated posts.
        case WHAT_ON_INIT:
            initData();
            break;
        default:
            break;
        }
    }

    /**
     * Runs the view-side actions that handleMessage posts to mUiHandler: resume starts the
     * animation when the clock uses one and otherwise just unpauses it.
     */
    @Override
    public void handleUiMessage(Message msg) {
        if (isWidgetDestroy()) {
            MyLog.e("flip clock handleMessage~ widget destroied msg.what:" + msg.what);
            return;
        }

        switch (msg.what) {
        case WHAT_UI_RESUME:
            if (mFlipClock.mUseAnimation) {
                mFlipClock.startAnimation();
            } else {
                mFlipClock.setPause(false);
            }
            
            break;
        case WHAT_UI_PAUSE:
            mFlipClock.setPause(true);
            break;
        case WHAT_UI_PREPARE_FLIP:
            if (mFlipClock != null) {
                mFlipClock.prepareAnimation();
            }
            break;
        }
    }
    
    /**
     * The message helpers do nothing when the handler is null.
     */
    public void removeMessage(Handler handler, int what){
        if( handler != null)
            handler.removeMessages(what);
    }
    
    public void sendMessage(Handler handler, int what, long delay){
        if( handler != null)
            handler.sendEmptyMessageDelayed(what, delay);
    }
    
    public void sendMessage(Handler handler, Message msg, long delay){
        if( handler != null)
            handler.sendMessageDelayed(msg, delay);
    }
    
    /**
     * Gives mHandler to the clock and refreshes its time format; holding this lock, as clear does,
     * keeps setup from running once the destroyed flag is set.
     */
    public void initData() {
        synchronized (this) {
            if (!mBoolAppDestroy) {
                mFlipClock.init(mHandler);
                mFlipClock.updateFormat();
            }
        }     
    }
    
    /**
     * Only marks the widget destroyed; queued messages remain but are ignored when they arrive.
     */
    public void clear() {
        synchronized (this) {
            mBoolAppDestroy = true;
        }
    }
    public boolean isWidgetDestroy() {
        return mBoolAppDestroy;
       }
    
    @Override
    public void onClick(View v) {
        MyUtil.launchWorldClockAp(mHostActivity);
    }
    
    /**
     * When the clock is a child, the long press goes to the parent; otherwise it goes to the host
     * activity, and the result is false when the layout or the host activity is unset.
     */
    @Override
    public boolean onLongClick(View v) {
        MyLog.d("weather clock onLongClick~~~");
        return (mParent != null) ? mParent.handlerLongClick() : (mLayout != null && mHostActivity != null) ? ((View.OnLongClickListener)mHostActivity).onLongClick(mLayout) : false;
    }
    @Override
    public void onPortrait() {
        // The superclass handles the change first, then the clock lays itself out again.
        super.onPortrait();
        resetLayout();
    }
    
    @Override
    public void onLandscape() {
        super.onLandscape();
        resetLayout();
    }
    private void resetLayout() {
        if (mFlipClock != null) {
            mFlipClock.resetLayout();
        }
    }
    
}
