/*
 * Runs two queries on each load: the account URI to decide sign-in, then the stream URI only when
 * an account is signed in. The results are kept in volatile fields, so the UI thread reads
 * isLoggedIn and getLastSocialData without querying. The state is checked before querying and
 * again on the UI handler before the listener runs, so a load that ends after uninit is dropped.
 * The query methods use the context stored by init, so init must come first.
 */
package com.htc.widget.clockwidget.util.social;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.htc.widget.clockwidget.util.MyLog;

/**
 * Follows the social app through its content provider: whether an account is signed in, and the
 * newest post of the account's stream. init starts it; each change the provider reports is read
 * again on the work handler and handed to the listener on the UI handler. uninit stops it.
 */
public class SocialNetworkCtrl {

    public enum State {
        STOP, START
    }

    public interface OnUpdateListener {
        /** The newest post, or null when there is none or no account is signed in. */
        void onUpdate(SocialData data);
    }

    /**
     * The observer watches this root together with its descendants, so a change under the account
     * or stream path starts a reload.
     */
    static final Uri CONTENT_URI = Uri.parse("content://" + SocialNetworkUtil.APP_SOCIAL);
    /** One row, the account's name, while an account is signed in. */
    static final Uri ACCOUNT_URI = Uri.withAppendedPath(CONTENT_URI, "account");
    /** The account's posts, newest first. */
    static final Uri STREAM_URI = Uri.withAppendedPath(CONTENT_URI, "stream");

    /**
     * Volatile because init and uninit write it on the caller's thread, load reads it on the work
     * thread and the posted runnables read it on the UI thread.
     */
    private volatile State mState = State.STOP;
    private Context mContext;
    private OnUpdateListener mListener;
    private Handler mUiHandler;
    private Handler mWorkHandler;
    private ContentObserver mObserver;
    private volatile boolean mIsLoggedIn = false;
    private volatile SocialData mLastData;

    /**
     * Kept as a single instance so uninit can drop a still-pending first load with
     * removeCallbacks.
     */
    private final Runnable mLoad = new Runnable() {
        public void run() {
            load();
        }
    };

    public void init(Context context, OnUpdateListener listener, Handler uiHandler,
            Handler workHandler) {
        mContext = context;
        mListener = listener;
        mUiHandler = uiHandler;
        mWorkHandler = workHandler;
        mState = State.START;
        // The observer is bound to the work handler, so onChange, and with it the provider
        // queries, run on the work thread.
        mObserver = new ContentObserver(workHandler) {
            @Override
            public void onChange(boolean selfChange) {
                load();
            }
        };
        context.getContentResolver().registerContentObserver(CONTENT_URI, true, mObserver);
        // The first load is posted rather than run inline, keeping the provider queries off the
        // caller's thread.
        workHandler.post(mLoad);
    }

    public void uninit() {
        mState = State.STOP;
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            // Only mLoad is removed; a UI runnable that load has already posted still runs, finds
            // the state STOP and skips the listener.
            mWorkHandler.removeCallbacks(mLoad);
            mObserver = null;
        }
    }

    public State getState() {
        return mState;
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    public SocialData getLastSocialData() {
        return mLastData;
    }

    /** Reads the sign-in state again; the app may have signed out while the widget was away. */
    public void updateIsLoggedIn() {
        // Queries on the calling thread and updates only the flag, leaving mLastData as it was.
        mIsLoggedIn = queryLoggedIn();
    }

    private void load() {
        if (mState != State.START) {
            return;
        }
        mIsLoggedIn = queryLoggedIn();
        // The stream is queried only while signed in; a signed-out result sets the kept post to
        // null.
        final SocialData data = mIsLoggedIn ? queryNewest() : null;
        mLastData = data;
        MyLog.i("SocialNetworkCtrl load~ loggedIn:" + mIsLoggedIn + " data:" + (data != null));
        // The post is captured in a final local, so the listener gets this load's result even if a
        // later load has already replaced mLastData.
        mUiHandler.post(new Runnable() {
            public void run() {
                if (mState == State.START) {
                    mListener.onUpdate(data);
                }
            }
        });
    }

    /** No provider (the app is not installed) reads as signed out. */
    private boolean queryLoggedIn() {
        Cursor c = mContext.getContentResolver().query(ACCOUNT_URI, null, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            // Any row means signed in; the row's contents are not read.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private SocialData queryNewest() {
        Cursor c = mContext.getContentResolver().query(STREAM_URI, null, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            // Only the first row, the newest, becomes a SocialData, and finally closes the cursor
            // whether the constructor returns or throws.
            return c.moveToFirst() ? new SocialData(c) : null;
        } finally {
            c.close();
        }
    }
}
