/*
 * Runs the social panel as a home-screen widget: it hands the inflated view to SocialNetworkView
 * and drives a SocialNetworkCtrl through the widget lifecycle. Lifecycle events arrive as messages
 * on mHandler. A resume is delayed, and then either starts the controller or, if it has already
 * started, rechecks sign-in and posts WHAT_UI_UPDATE to mUiHandler. New data reaches the view
 * through that message or through onUpdate, in both cases only while mResume is set. Destroying
 * the activity or removing the layout uninits the controller.
 */
package com.htc.widget.clockwidget.social;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.htc.home.AbstractWidgetView;
import com.htc.widget.clockwidget.Constants;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.WidgetCombiner;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.social.SocialData;
import com.htc.widget.clockwidget.util.social.SocialNetworkCtrl;
import com.htc.widget.clockwidget.util.social.SocialNetworkUtil;

public class SocialNetworkWidget extends AbstractWidgetView implements
		SocialNetworkCtrl.OnUpdateListener, View.OnClickListener, View.OnLongClickListener {
	private View mLayout;
    private SocialNetworkView mSocialView;
    /**
     * Starts true, so both message handlers drop everything until onLayoutInflated clears it.
     */
    private boolean mBoolAppDestroy = true;
    private boolean mResume = false;
    private Handler mUIHandler = new Handler();
    private SocialNetworkCtrl mCtrl = new SocialNetworkCtrl();
    private boolean mNeedToUpdate = true;
    public static final int WHAT_ON_RESUME_DELAY = 9002;
    public static final int WHAT_ON_INIT = 9001;
    public static final int WHAT_UI_UPDATE = 9101;
    private boolean mIsLoggedIn = false;
	WidgetCombiner mParent;

	public SocialNetworkWidget() {
	}
	
	public SocialNetworkWidget(WidgetCombiner parent) {
		super();
		mParent = parent;
	}
	
    @Override
    public int getLayoutResource() {
        return R.layout.social_view;
    }
    
    public int getSpanX() {
        return 4;
    }

    public int getSpanY() {
        return 2;
    }
    
    public int getNotifyType() {
        return 50;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    public void onActivityDestroy() {
        // The controller is released before the superclass tears down.
        clear();
        super.onActivityDestroy();
    }

    @Override
    public void onLayoutRemoved() {
        clear();
        super.onLayoutRemoved();
    }
    
    private void clear() {
        if (mCtrl != null) {
            mCtrl.uninit();
        }
    }
    
	@Override
	public void onLayoutInflated(View view, int widgetId,
			Intent backIntent) {
		super.onLayoutInflated(view, widgetId, backIntent);
		MyLog.i("SocialNetworkWidget onLayoutInflated~");

		// Cleared before anything is posted, so messages sent from here on are acted on.
		mBoolAppDestroy = false;
		mLayout = view;
		mLayout.setOnClickListener(this);
		mLayout.setOnLongClickListener(this);
        mSocialView = new SocialNetworkView(this.mApplication, mResContext, view);
        mHandler.sendEmptyMessage(WHAT_ON_INIT);
	}

    public void handleMessage(Message msg) {
        if (isWidgetDestroy()) {
            MyLog.e("SocialNetworkWidget handleMessage~ widget destroied msg.what:" + msg.what);
            return;
        }
        
        switch (msg.what) {
            case 2: // on pause
            	MyLog.d("SocialNetworkWidget WHAT_ON_PAUSE");
            	mResume = false;
            	// A resume still waiting out its delay would mark the widget resumed while paused.
            	removeMessage(mHandler, WHAT_ON_RESUME_DELAY);
                break;
            case 1: // on resume
                // Drops any pending MSG_PREPARE_FLIP message on the UI handler before the resume is
                // scheduled.
                mUiHandler.removeMessages(Constants.MSG_PREPARE_FLIP);
                
                int notifyCause = msg.arg1;
                MyLog.d("SocialNetworkWidget WHAT_ON_RESUME~ notifyCause:" + notifyCause);
                
                mResume = true;
                
                // Waits 500 ms by default, or 300 ms when notifyCause is 30. A pause that comes
                // before this delayed message fires cancels it.
                int delay = 500;
                if (notifyCause == 30) {
                    MyLog.i("SocialNetworkWidget WHAT_ON_RESUME~ NOTIFY_CAUSE_ACTIVITY");
                    delay = 300;
                }
                
                sendMessage(mHandler, WHAT_ON_RESUME_DELAY, delay);
                break;
                
            case WHAT_ON_RESUME_DELAY:
            	MyLog.d("SocialNetworkWidget WHAT_ON_RESUME_DELAY");
                mResume = true;
                // The first resume starts the controller, with this widget as listener and both
                // handlers. Later resumes only recheck sign-in and post an immediate UI refresh.
                if (mCtrl.getState() != SocialNetworkCtrl.State.START) {
                    mCtrl.init(this.mResContext, this, mUIHandler, this.mHandler);
                } else {
                    mCtrl.updateIsLoggedIn();
                    sendMessage(mUiHandler, WHAT_UI_UPDATE, 0);
                }
                break;
        }
    }

    public void handleUiMessage(Message msg) {
        if (isWidgetDestroy()) {
            MyLog.e("SocialNetworkWidget handleMessage~ widget destroied msg.what:" + msg.what);
            return;
        }
        
        switch (msg.what) {
            case WHAT_UI_UPDATE:
            {
            	// Refreshes only once the controller has started and while the widget is resumed,
            	// so a refresh that was queued before a pause does nothing.
            	if (mCtrl != null && mCtrl.getState() == SocialNetworkCtrl.State.START && mResume) {
                    final SocialData data = mCtrl.getLastSocialData();
            		boolean isLoggedIn = mCtrl.isLoggedIn();
            		mIsLoggedIn = isLoggedIn;
                    mSocialView.updateUI(isLoggedIn, data);
                    mNeedToUpdate = false;
            	}
            }
                break;
            default:
                break;
        }
    }

    public boolean isWidgetDestroy() {
        return mBoolAppDestroy;
    }
    
    /**
     * Both message helpers ignore a null handler.
     */
    public void removeMessage(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        } 
    }

    public void sendMessage(Handler handler, int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }
    
    public void sendMessage(Handler handler, Message msg, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        }
    }
    
    /**
     * Called by the controller. While paused, the data is not shown and only mNeedToUpdate is set;
     * the next resume's WHAT_UI_UPDATE reads the latest data from the controller instead.
     */
    @Override
    public void onUpdate(SocialData data) {
        if (mResume) {
            boolean isLoggedIn = mCtrl.isLoggedIn();
            mSocialView.updateUI(isLoggedIn, data);
        } else {
            mNeedToUpdate = true;
        }
    }

    @Override
    public void onClick(View v) {
        // When signed out, opens the sign-in page. When signed in with a post, opens that post's
        // page; when signed in without data, opens the main page.
        if (!mCtrl.isLoggedIn()) {
            SocialNetworkUtil.launchLoginPage(mHostActivity);
        } else {
            SocialData data = mCtrl.getLastSocialData();
            if (data != null) {
                data.launchRelativePage(mHostActivity);
            } else {
                SocialNetworkUtil.launchMainPage(mHostActivity);
            }
        }
    }
    
    @Override
    public boolean onLongClick(View v) {
    	MyLog.d("weather clock onLongClick~~~");
    	// Prefers the enclosing combiner. Failing that, the host activity must implement
    	// View.OnLongClickListener, since it is cast to it. With neither present, the long click
    	// is not consumed.
    	return mParent != null ? mParent.handlerLongClick()
    			: mLayout != null && mHostActivity != null ? 
    			((View.OnLongClickListener)mHostActivity).onLongClick(mLayout)
                : false;	
    }

	/**
	 * Both orientation handlers re-read sizes after the superclass has handled the change. Before
	 * inflation mSocialView is null and nothing happens.
	 */
	@Override
	public void onPortrait() {
		super.onPortrait();
		resetLayout();
	}

	@Override
	public void onLandscape() {
		super.onLandscape();
		resetLayout();
	}
	
	private void resetLayout() {
		if (mSocialView != null) {
			mSocialView.resetLayout();
		}
	}
}
