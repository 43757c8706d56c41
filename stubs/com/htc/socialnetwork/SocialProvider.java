/*
 * Each query rereads the whole file, so a rewrite shows at the next query. The last account line
 * wins. A post's time is the file's modification time minus its age, so 5 minutes means 300000 ms
 * earlier. Insert, delete, update and getType do nothing. A non-numeric age, like count or comment
 * count throws NumberFormatException out of query.
 */
package com.htc.socialnetwork;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.htc.util.weather.WeatherUtility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the social app's content provider (the app is a sign-in service and is not in this
 * repo). It serves what a run supplies in the file "social.stream" of the data folder (the
 * weather stand-in's "weather.data.dir"), one entry a line:
 * <ul>
 * <li>{@code account|name}: the signed-in account; with no such line (or no file) nobody is
 * signed in,</li>
 * <li>{@code post|minutes old when fetched|name|message|likes|comments|link|icon file}: a post;
 * the file's modification time is when the stream was fetched, and the icon file is a picture in
 * the data folder.</li>
 * </ul>
 * {@code content://com.htc.socialnetwork/account} gives one row (name) while signed in;
 * {@code .../stream} gives the posts, newest first (time, name, message, icon, likes, comments,
 * link), and nothing while signed out. Whoever rewrites the file calls notifyChange, as the app
 * does after a sync. Lines starting with '#' and blank lines are skipped.
 */
public class SocialProvider extends ContentProvider {
    public static final String AUTHORITY = "com.htc.socialnetwork";
    public static final String FILE = "social.stream";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file = WeatherUtility.dataFile(FILE);
        List<String[]> lines = new ArrayList<String[]>();
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        lines.add(Arrays.copyOf(line.split("\\|", -1), 8));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String[] account = null;
        for (String[] f : lines) {
            if ("account".equals(f[0])) {
                account = f;
            }
        }
        if ("account".equals(uri.getLastPathSegment())) {
            MatrixCursor c = new MatrixCursor(new String[] { "name" });
            if (account != null) {
                c.addRow(new Object[] { account[1] });
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(
                new String[] { "time", "name", "message", "icon", "likes", "comments", "link" });
        if (account == null) {
            return c;
        }
        List<Object[]> posts = new ArrayList<Object[]>();
        for (String[] f : lines) {
            if ("post".equals(f[0])) {
                long time = file.lastModified() - Long.parseLong(f[1].trim()) * 60000;
                posts.add(new Object[] { time, f[2], f[3], icon(f[7]), Long.parseLong(f[4].trim()),
                        Long.parseLong(f[5].trim()), f[6] });
            }
        }
        posts.sort(Comparator.comparingLong((Object[] row) -> (Long) row[0]).reversed());
        for (Object[] row : posts) {
            c.addRow(row);
        }
        return c;
    }

    private static byte[] icon(String name) {
        File file = WeatherUtility.dataFile(name == null ? "" : name);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
