/*
 * Inflates crossinfo_view into itself and keeps a text view and its shadow copy showing the same
 * string, next to a sync icon. Both setCrossText and setNoWeatherData resize the pair before
 * setting text: a condition string is capped at cityname_shadow_max_width, while the no-data
 * message fills the parent width. Every constructor runs initView, so the child views are bound
 * before any setter is called.
 */
package com.htc.WeatherClockWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.clockwidget.R;

public class CrossView extends RelativeLayout {
    private Context mContext;
    /**
     * Static, so all instances share one inflater, and each inflateLayout call replaces it with
     * the service from its own context.
     */
    private static LayoutInflater mInflater;
    private TextView mCrossText_Shadow;
    private TextView mCrossText;
    private ImageView mSyncIcon;
    private void inflateLayout(int resLayout) {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated children are attached to this layout, which is what lets initView find them
        // with findViewById.
        mInflater.inflate(resLayout, this, true);
    }

    private void initView(Context context) {
        mContext = context;
        inflateLayout(R.layout.crossinfo_view);
        mCrossText_Shadow = (TextView) findViewById(R.id.cross_text_shadow);
        mCrossText = (TextView) findViewById(R.id.cross_text);
        mSyncIcon = (ImageView) findViewById(R.id.sync);
    }

    public CrossView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CrossView(Context context) {
        super(context);
        initView(context);
    }

    public void setCrossText(String src) {
        updateTextWidth(mCrossText_Shadow, false);
        updateTextWidth(mCrossText, false);
        mCrossText_Shadow.setText(src);
        mCrossText.setText(src);
    }

    public void setNoWeatherData() {
        String src = getResources().getString(R.string.data_error);
        updateTextWidth(mCrossText_Shadow, true);
        updateTextWidth(mCrossText, true);
        mCrossText_Shadow.setText(src);
        mCrossText.setText(src);
    }

    /**
     * Only the width changes, and the same params object is written back so the view lays out
     * again. For example, setNoWeatherData passes true and gets FILL_PARENT, while setCrossText
     * passes false and gets the dimension cast to whole pixels.
     */
    private void updateTextWidth(View view, boolean isNoWeatherData) {
        if(isNoWeatherData){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            view.setLayoutParams(lp);
        }
        else{
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int iMaxWidth = (int)getResources().getDimension(R.dimen.cityname_shadow_max_width);
            lp.width = iMaxWidth;
            view.setLayoutParams(lp);
        }
    }
    
    public void showSync(boolean bShow){
        if(mSyncIcon != null){
            mSyncIcon.setVisibility((bShow) ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * The size is read as raw pixels, the same unit as the dimension uiResetLayout passes in.
     * Nothing happens unless both text views were found.
     */
    public void setTextSize(float fTextSize){
    	if(mCrossText_Shadow != null && mCrossText != null){
    		mCrossText_Shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
    		mCrossText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
    	}
    }
}
