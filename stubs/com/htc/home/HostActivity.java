/*
 * Every long click is reported as handled, with nothing else done.
 */
package com.htc.home;

import android.app.Activity;
import android.view.View;

/**
 * Plain stand-in for the host's home-screen activity (the host is not in this repo). Widgets hand
 * it their long clicks; the host would start dragging the widget, this one only takes the click.
 */
public class HostActivity extends Activity implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
