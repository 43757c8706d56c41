/*
 * request reads the matching file into a fresh WSPData. The last now line wins, each day line adds
 * one entry to every forecast list, and the current location takes the first stored location as
 * its place. triggerSyncService calls request once per request and sends one broadcast each, with
 * null data when request gave null. A read error leaves no weather but still stamps the file's
 * time. Auto sync reads false while the setting is unset.
 */
package com.htc.util.weather;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the weather provider's calls (the provider is not in this repo). It serves the
 * weather a run supplies in the data folder (see WeatherUtility): "<location code>.weather" for a
 * city and "current.weather" for where the phone is, whose place is the location service's stored
 * location. Lines starting with '#' are skipped; the others are
 * {@code now|condition id|temperature C|temperature F} and, one a day,
 * {@code day|yyyy-MM-dd|condition id|high C|high F|low C|low F}. The file's modification time is
 * when the weather was fetched. The temperature unit ("c" or "f") and auto sync (1 or 0) are
 * system settings under the provider's names.
 */
public class WSPUtility {
    public static final String SETTING_TEMPERATURE_UNIT =
            "com.htc.sync.provider.weather.setting.temperatureunit";
    public static final String SETTING_AUTO_SYNC = "com.htc.sync.provider.weather.setting.autosync";
    static final String LOCATION_SERVICE = "com.htc.htclocationservice";

    public static WSPRequest generateWSPReqestForCurrentLocation() {
        return new WSPRequest(WSPRequest.TYPE_CURRENT_LOCATION, null);
    }

    public static WSPRequest generateWSPRequestForLocCode(String locCode) {
        return locCode == null ? null : new WSPRequest(WSPRequest.TYPE_LOCATION_CODE, locCode);
    }

    /**
     * The weather the data folder holds for the request. Null for a city without a file and for
     * the current location while the location service has stored none; the current location
     * without a file has its place and no weather.
     */
    public static WSPData request(Context context, WSPRequest req) {
        WSPData data = new WSPData();
        data.mType = req.mType;
        data.mLocCode = req.mLocCode;
        File file = WeatherUtility.dataFile(req.mLocCode + ".weather");
        if (req.mType == WSPRequest.TYPE_CURRENT_LOCATION) {
            WeatherLocation[] here = WeatherUtility.loadLocations(context.getContentResolver(),
                    LOCATION_SERVICE);
            if (here.length == 0) {
                return null;
            }
            WeatherLocation loc = here[0];
            data.mPlace = new String[] { loc.getName(), loc.getState(), loc.getCountry(),
                    loc.getLatitude(), loc.getLongitude(), loc.getTimezoneId() };
            file = WeatherUtility.dataFile("current.weather");
        } else if (!file.isFile()) {
            return null;
        }
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] f = Arrays.copyOf(line.split("\\|", -1), 7);
                    if ("now".equals(f[0])) {
                        data.mCur = Arrays.copyOfRange(f, 1, 4);
                    } else if ("day".equals(f[0])) {
                        data.mDate.add(f[1]);
                        data.mConditionId.add(f[2]);
                        data.mHighTempC.add(f[3]);
                        data.mHighTempF.add(f[4]);
                        data.mLowTempC.add(f[5]);
                        data.mLowTempF.add(f[6]);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            data.mLastUpdate = file.lastModified();
        }
        return data;
    }

    /**
     * Fetches each request again and answers each with the result broadcast, tagged with the
     * category; "status" tells whether there was weather to send.
     */
    public static void triggerSyncService(Context context, String category, WSPRequest[] reqs) {
        for (WSPRequest req : reqs) {
            WSPData data = request(context, req);
            Intent result = new Intent("com.htc.sync.provider.weather.result");
            result.addCategory(category);
            result.putExtra("data", data);
            result.putExtra("status", data != null);
            context.sendBroadcast(result);
        }
    }

    /** "c", "f", or null when never set. */
    public static String getTemperatureUnit(Context context) {
        return Settings.System.getString(context.getContentResolver(), SETTING_TEMPERATURE_UNIT);
    }

    public static boolean isSyncAutomatically(Context context) {
        return Settings.System.getInt(context.getContentResolver(), SETTING_AUTO_SYNC, 0) != 0;
    }
}
