/*
 * Without the property, files live in weather-data under java.io.tmpdir. loadLocations rereads the
 * file on each call and returns an empty array when the file is missing. saveLocations creates the
 * folder, overwrites the file and writes null fields as empty, so a load after a save gives empty
 * strings for them. Both ignore the ContentResolver.
 */
package com.htc.util.weather;

import android.content.ContentResolver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the weather provider's location store (the provider is not in this repo). Each
 * app key keeps its locations in the file "<app key>.locations" of the folder named by the system
 * property "weather.data.dir", one location a line:
 * {@code code|name|state|country|latitude|longitude|timezone id}. Lines starting with '#' and
 * blank lines are skipped; missing fields read as empty. A run supplies its own cities there.
 */
public class WeatherUtility {
    public static final String DATA_DIR_PROPERTY = "weather.data.dir";

    /** A file of the data folder. */
    public static File dataFile(String name) {
        String dir = System.getProperty(DATA_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "weather-data").getPath());
        return new File(dir, name);
    }

    private static File locationsFile(String app) {
        return dataFile(app + ".locations");
    }

    public static WeatherLocation[] loadLocations(ContentResolver cr, String app) {
        List<WeatherLocation> locs = new ArrayList<WeatherLocation>();
        File file = locationsFile(app);
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = Arrays.copyOf(line.split("\\|", -1), 7);
                    WeatherLocation loc = new WeatherLocation();
                    loc.setCode(f[0]);
                    loc.setName(f[1]);
                    loc.setState(f[2]);
                    loc.setCountry(f[3]);
                    loc.setLatitude(f[4]);
                    loc.setLongitude(f[5]);
                    loc.setTimezoneId(f[6]);
                    locs.add(loc);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return locs.toArray(new WeatherLocation[0]);
    }

    /** Replaces the app's stored locations with the given ones. */
    public static void saveLocations(ContentResolver cr, String app, WeatherLocation[] locs) {
        StringBuilder out = new StringBuilder();
        for (WeatherLocation loc : locs) {
            String[] f = { loc.getCode(), loc.getName(), loc.getState(), loc.getCountry(),
                    loc.getLatitude(), loc.getLongitude(), loc.getTimezoneId() };
            for (int i = 0; i < f.length; i++) {
                out.append(i > 0 ? "|" : "").append(f[i] == null ? "" : f[i]);
            }
            out.append('\n');
        }
        File file = locationsFile(app);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
