package com.htc.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Stand-in for the weather app's condition resources (the app is not in this repo): the name of
 * each of the 44 standard condition ids, and a plain placeholder icon, one coloured disc per
 * condition group (sun, cloud, fog, rain, storm, snow and ice, heat, wind, clear night).
 */
public class StateResources {
    private static final String[] NAMES = { "Sunny", "Mostly Sunny", "Partly Sunny",
            "Intermittent Clouds", "Hazy Sunshine", "Mostly Cloudy", "Cloudy", "Dreary", "Cloudy",
            "Cloudy", "Fog", "Showers", "Mostly Cloudy with Showers", "Partly Sunny with Showers",
            "Thunderstorms", "Mostly Cloudy with Thunderstorms",
            "Partly Sunny with Thunderstorms", "Rain", "Flurries", "Mostly Cloudy with Flurries",
            "Partly Sunny with Flurries", "Snow", "Mostly Cloudy with Snow", "Ice", "Sleet",
            "Freezing Rain", "Cloudy", "Cloudy", "Rain and Snow", "Hot", "Cold", "Windy", "Clear",
            "Mostly Clear", "Partly Cloudy", "Intermittent Clouds", "Hazy Moonlight",
            "Mostly Cloudy", "Partly Cloudy with Showers", "Mostly Cloudy with Showers",
            "Partly Cloudy with Thunderstorms", "Mostly Cloudy with Thunderstorms",
            "Mostly Cloudy with Flurries", "Mostly Cloudy with Snow" };
    /** The group of each condition id, from 1. */
    private static final String GROUPS = "SSSCSCCCCCFRRRTTTRWWWWWWWWCCWHWDNNCCNCRRTTWW";
    private static final String GROUP_NAMES = "SCFRTWHDN";
    private static final int[] GROUP_COLORS = { 0xffffc107, 0xff90a4ae, 0xffcfd8dc, 0xff1e88e5,
            0xff7b1fa2, 0xffe1f5fe, 0xffff5722, 0xff26a69a, 0xff3949ab };

    private float mDensity = 1f;

    public void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /** The condition's name; empty for an id outside 1..44. */
    public String getConditionText(int conditionId) {
        return conditionId >= 1 && conditionId <= NAMES.length ? NAMES[conditionId - 1] : "";
    }

    /** Null for an id outside 1..44. */
    public Drawable getConditionIcon(int conditionId) {
        if (conditionId < 1 || conditionId > NAMES.length) {
            return null;
        }
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        icon.getPaint().setColor(
                GROUP_COLORS[GROUP_NAMES.indexOf(GROUPS.charAt(conditionId - 1))]);
        int size = Math.round(40 * mDensity);
        icon.setIntrinsicWidth(size);
        icon.setIntrinsicHeight(size);
        return icon;
    }
}
