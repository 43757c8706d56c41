/*
 * Holds one stream row as final fields copied out of a cursor when it is built, so the cursor can
 * be closed right after, as SocialNetworkCtrl.queryNewest does. The other values are worked out on
 * each call. The icon bytes are decoded anew, the age string is recomputed from the current clock,
 * and the link is opened as a view intent.
 */
package com.htc.widget.clockwidget.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateFormat;

import com.htc.widget.clockwidget.R;

import java.util.Date;

/** One post of the social app's stream: who wrote it, what, when, its counts and its page. */
public class SocialData {
    private final long mTime;
    private final String mName;
    private final String mMessage;
    private final byte[] mIcon;
    private final long mLikeCnt;
    private final long mCommentCnt;
    private final String mLink;

    /** Reads the cursor's current row of the stream. */
    SocialData(Cursor c) {
        // Each column is looked up by name with getColumnIndexOrThrow, so a stream without one of
        // these seven columns throws IllegalArgumentException; the cursor must already sit on a
        // row.
        mTime = c.getLong(c.getColumnIndexOrThrow("time"));
        mName = c.getString(c.getColumnIndexOrThrow("name"));
        mMessage = c.getString(c.getColumnIndexOrThrow("message"));
        mIcon = c.getBlob(c.getColumnIndexOrThrow("icon"));
        mLikeCnt = c.getLong(c.getColumnIndexOrThrow("likes"));
        mCommentCnt = c.getLong(c.getColumnIndexOrThrow("comments"));
        mLink = c.getString(c.getColumnIndexOrThrow("link"));
    }

    public String getName() {
        return mName;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getLikeCnt() {
        return mLikeCnt;
    }

    public long getCommentCnt() {
        return mCommentCnt;
    }

    /** The writer's picture, or null when the post has none that decodes. */
    public Drawable getIcon(Context context) {
        // Nothing is cached, so the bytes are decoded on every call; bytes that BitmapFactory
        // cannot decode give a null bitmap and so a null drawable.
        Bitmap bitmap = mIcon == null ? null : BitmapFactory.decodeByteArray(mIcon, 0, mIcon.length);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * How long ago it was posted: minutes under an hour, hours under a day, "yesterday" under two
     * days, and the date after that.
     */
    public String getPastTimeString(Context context) {
        // Age in whole minutes, truncated, and a post time in the future is clamped to 0. Example:
        // 90 minutes gives hour_ago with 1, 1500 minutes (25 hours) gives yesterday_ago, and 3000
        // minutes falls through to the date.
        long minutes = Math.max(0, (System.currentTimeMillis() - mTime) / 60000);
        if (minutes < 60) {
            return context.getString(R.string.min_ago, minutes);
        } else if (minutes < 24 * 60) {
            return context.getString(R.string.hour_ago, minutes / 60);
        } else if (minutes < 2 * 24 * 60) {
            return context.getString(R.string.yesterday_ago);
        }
        // Uses the date format from the user's system settings and locale.
        return DateFormat.getDateFormat(context).format(new Date(mTime));
    }

    /** Opens the post's page. */
    public void launchRelativePage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
        // Adds FLAG_ACTIVITY_NEW_TASK so the post's page opens in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
