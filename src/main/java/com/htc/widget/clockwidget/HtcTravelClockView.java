/*
 * Travel-clock variant of HtcAnalogClockView: a 2x2 widget that uses the travel_clock layout both
 * when first inflated and when its layout is reset.
 */
package com.htc.widget.clockwidget;

public class HtcTravelClockView extends HtcAnalogClockView {	
    public int getLayoutResource() {
        return R.layout.travel_clock;
    }
    
    public int getSpanX() {
        return 2;
    }

    public int getSpanY() {
        return 2;
    }
    
    @Override
    protected void resetLayout() {
        resetLayout(R.layout.travel_clock);
    }
}
