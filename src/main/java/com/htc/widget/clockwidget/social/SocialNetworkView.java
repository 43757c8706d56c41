/*
 * Binds a social post, or a sign-in or empty notice, onto views already inflated under a parent
 * view. The constructor looks up each child view once by id and keeps it in a field. updateUI then
 * chooses which of two layouts is visible and fills it, while resetLayout rewrites sizes, margins
 * and text sizes from dimension resources. formatStr builds the message text and uses the inner
 * MessageSpan to bold the poster's name. The icon and the time text are loaded through the
 * application context, while all dimensions come from the resource context.
 */
package com.htc.widget.clockwidget.social;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.social.SocialData;

public class SocialNetworkView {
	private Context mApContext;
	private Context mResContext;
	private View mParent;
	private View mMsgLayout;
	private View mInfoLayout;
	private View mCommentLayout;
	private TextView mInfo;
	private TextView mSubInfo;
	private TextView mMessage;
	private ImageView mIcon;
	private TextView mTime;
	private TextView mLike;
	private TextView mComment;
	
	/**
	 * Any id missing from the parent leaves its field null; resetLayout skips null fields, while
	 * updateUI expects every view it touches to exist.
	 */
	public SocialNetworkView(Context apContext, Context resContext, View parent) {
		mParent = parent;
		mApContext = apContext;
		mResContext = resContext;
		mMsgLayout = parent.findViewById(R.id.data_layout);
		mInfoLayout = parent.findViewById(R.id.info_layout);
		mCommentLayout = parent.findViewById(R.id.comment_layout);
		
		mInfo = (TextView) parent.findViewById(R.id.info);
		mSubInfo = (TextView) parent.findViewById(R.id.sub_info);
		
		mMessage = (TextView) parent.findViewById(R.id.msg);
		mIcon = (ImageView) parent.findViewById(R.id.icon);
		mTime = (TextView) parent.findViewById(R.id.time);
		mLike = (TextView) parent.findViewById(R.id.like);
		mComment = (TextView) parent.findViewById(R.id.comment);
	}
	
	/**
	 * Three states share two layouts. Being signed out and having no data both hide the message
	 * layout and show the info layout with a prompt; only a non-null data object while signed in
	 * shows the post. isLoggedIn is checked first, so data is ignored while signed out.
	 */
	public void updateUI(boolean isLoggedIn, final SocialData data) {
		if (!isLoggedIn) {
			MyLog.i("SocialNetworkView~ updateUI not login");
			mMsgLayout.setVisibility(View.GONE);
			mInfoLayout.setVisibility(View.VISIBLE);
			mInfo.setText(R.string.social_login_now_tap);
		} else if (data != null) {
			MyLog.i("SocialNetworkView~ updateUI normal");
			mMsgLayout.setVisibility(View.VISIBLE);
			mInfoLayout.setVisibility(View.GONE);
			
			CharSequence content = formatStr(data.getName(), data.getMessage());
			mMessage.setText(content, TextView.BufferType.SPANNABLE);
			mIcon.setImageDrawable(data.getIcon(mApContext));
			mTime.setText(data.getPastTimeString(mApContext));
	
			// Both counts are written even when zero, but a count of 0 or less hides its view: 0
			// likes and 3 comments shows only the comment count.
			long like = data.getLikeCnt();
			mLike.setText("" + like);
			if (like > 0) {
				mLike.setVisibility(View.VISIBLE);
			} else {
				mLike.setVisibility(View.GONE);
			}
			
			long comment = data.getCommentCnt();
			mComment.setText("" + comment);
			if (comment > 0) {
				mComment.setVisibility(View.VISIBLE);
			} else {
				mComment.setVisibility(View.GONE);
			}
		} else {
			MyLog.i("SocialNetworkView~ updateUI no data");
			mMsgLayout.setVisibility(View.GONE);
			mInfoLayout.setVisibility(View.VISIBLE);
			mInfo.setText(R.string.social_empty);
			// Only this branch clears the secondary info line.
			mSubInfo.setText("");
		}
	}
	
	/**
	 * Joins name and message with one space and bolds only the name. For example, name "Ann" and
	 * message "hi" give "Ann hi" with the span over offsets 0 to 3, so the space and the message
	 * keep the normal face. The result is taken with subSequence over the whole builder.
	 */
	private CharSequence formatStr(String name, String message) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		MessageSpan userSpan = new MessageSpan("");
		builder.append(name + " ").setSpan(userSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(message);
		return builder.subSequence(0, builder.length());
	}
	
	/**
	 * Re-reads every size from the resource context so that new values reach views that are
	 * already inflated. getDimension returns pixels as a float. The value is truncated for layout
	 * params and passed as pixels to setTextSize, so it is not scaled a second time. Each cast
	 * requires that view's parent to be the matching RelativeLayout or LinearLayout, since the
	 * params carry that class.
	 */
	public void resetLayout() {
		MyLog.i("SocialNetworkView~ resetLayout");
		Resources res = mResContext.getResources();
		if (mInfoLayout != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mInfoLayout.getLayoutParams();
			lp.height = (int) res.getDimension(R.dimen.social_info_layout_height);
			mInfoLayout.setLayoutParams(lp);
		}
		if (mInfo != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mInfo.getLayoutParams();
			lp.topMargin = (int) res.getDimension(R.dimen.social_info_margin_top);
			mInfo.setLayoutParams(lp);
			
			float textSize = res.getDimension(R.dimen.social_info_text_size);
			mInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (mSubInfo != null) {
			float textSize = res.getDimension(R.dimen.social_sub_info_text_size);
			mSubInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (mMsgLayout != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMsgLayout.getLayoutParams();
			lp.width = (int) res.getDimension(R.dimen.social_data_layout_width);
			lp.height = (int) res.getDimension(R.dimen.social_data_layout_height);
			lp.leftMargin = (int) res.getDimension(R.dimen.social_data_layout_margin_left);
			mMsgLayout.setLayoutParams(lp);
		}
		if (mIcon != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIcon.getLayoutParams();
			lp.width = (int) res.getDimension(R.dimen.social_icon_width);
			lp.height = (int) res.getDimension(R.dimen.social_icon_height);
			lp.rightMargin = (int) res.getDimension(R.dimen.social_icon_margin_right);
			lp.topMargin = (int) res.getDimension(R.dimen.social_icon_margin_top);
			mIcon.setLayoutParams(lp);
		}
		if (mMessage != null) {
			float textSize = res.getDimension(R.dimen.social_msg_text_size);
			mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		} 
		if (mTime != null) {
			float textSize = res.getDimension(R.dimen.social_time_text_size);
			mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (mCommentLayout != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCommentLayout.getLayoutParams();
			lp.rightMargin = (int) res.getDimension(R.dimen.social_comment_layout_margin_right);
			mCommentLayout.setLayoutParams(lp);
		}
		// The reply and like icons are set here as left compound drawables at their intrinsic
		// size, with padding between each icon and its count.
		if (mComment != null) {
			int padding = (int) res.getDimension(R.dimen.social_comment_drawable_padding);
			mComment.setCompoundDrawablePadding(padding);
			mComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_replies_white, 0, 0, 0);

			float textSize = res.getDimension(R.dimen.social_comment_text_size);
			mComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (mLike != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLike.getLayoutParams();
			lp.leftMargin = (int) res.getDimension(R.dimen.social_like_margin_left);
			mLike.setLayoutParams(lp);
			
			int padding = (int) res.getDimension(R.dimen.social_like_drawable_padding);
			mLike.setCompoundDrawablePadding(padding);
			mLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_indicator_likes_white, 0, 0, 0);
			
			float textSize = res.getDimension(R.dimen.social_like_text_size);
			mLike.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	/**
	 * Bolds by typeface alone, in both draw and measure state, so the measured width matches what
	 * is drawn. The constructor sets mBold, so every instance is bold. Neither override calls
	 * super, so the family passed to the superclass is not applied.
	 */
	public class MessageSpan extends TypefaceSpan {
		private boolean mBold = false;
		public MessageSpan(String family) {
			super(family);
			mBold = true;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			if (mBold) {
				ds.setTypeface(Typeface.DEFAULT_BOLD);
			}
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			if (mBold) {
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			}
		}
		
	}
}
