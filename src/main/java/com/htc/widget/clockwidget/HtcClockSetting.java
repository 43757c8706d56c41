/*
 * Lists the cities that can be picked and returns the picked code in a RESULT_OK intent, with the
 * show-name checkbox as a flag. mCodes runs parallel to the adapter's names, so a tap's position
 * indexes the code. On the travel clock the first tap only stores a code and changes the title;
 * the second tap finishes.
 */
package com.htc.widget.clockwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;
import com.htc.widget.clockwidget.util.MyProjectSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The clock settings screen: the city a clock shows (the current location, the home city or a
 * city the World Clock app stores) and whether it shows the city's name. The travel clock picks
 * two cities, the first and the second. Picking the (last) city returns the back intent the
 * widget reads, with the extras it was opened with (a skin clock's folder) passed on. Back
 * cancels.
 */
public class HtcClockSetting extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Codes in list order: the current location when enabled, the home city, then each stored
     * location.
     */
    private final List<String> mCodes = new ArrayList<String>();
    private String mFirstCode = null;
    private CheckBox mShowCityName;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(isTravelClock() ? R.string.select_city_first : R.string.select_city);
        mShowCityName = (CheckBox) findViewById(R.id.show_city_name);
        // Starts from the flag the widget passed, or true when it passed none.
        mShowCityName.setChecked(getIntent().getBooleanExtra(Constants.KEY_DISPLAY_CITY_NAME, true));

        List<String> names = new ArrayList<String>();
        if (MyProjectSetting.hasCurrentLocation()) {
            mCodes.add(Constants.CURRENT_CITY);
            names.add(getString(R.string.current_location));
        }
        mCodes.add(Constants.HOME_CITY);
        names.add(getString(R.string.home));
        for (WeatherLocation loc : WeatherUtility.loadLocations(getContentResolver(),
                Constants.APP_WORLD_CLOCK)) {
            mCodes.add(loc.getCode());
            names.add(loc.getName());
        }
        ListView list = (ListView) findViewById(R.id.list_cities);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    private boolean isTravelClock() {
        return getIntent().getIntExtra(Constants.WIDGET_TYPE, -1) == Constants.WIDGET_TYPE_TRAVELCLOCK;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String code = mCodes.get(position);
        // On the travel clock a second tap skips this branch because mFirstCode is set; other
        // widgets always finish on the first tap.
        if (isTravelClock() && mFirstCode == null) {
            mFirstCode = code;
            mTitle.setText(R.string.select_city_second);
            return;
        }
        // Copying the opening intent's extras keeps the widget type and any others; the city and
        // name flag put below replace copies under the same keys.
        Intent result = new Intent().putExtras(getIntent());
        if (mFirstCode != null) {
            result.putExtra(Constants.KEY_SELECT_CITY_CODE, mFirstCode);
            result.putExtra(Constants.KEY_SELECT_CITY_CODE2, code);
        } else {
            result.putExtra(Constants.KEY_SELECT_CITY_CODE, code);
        }
        result.putExtra(Constants.KEY_DISPLAY_CITY_NAME, mShowCityName.isChecked());
        setResult(RESULT_OK, result);
        finish();
    }
}
