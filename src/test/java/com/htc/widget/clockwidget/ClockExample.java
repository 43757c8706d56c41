/*
 * Runs the clock widgets as a Robolectric example and supplies the placing and reading helpers the
 * clock tests import. place keeps a fixed order: create the view, add a cell of its span, inflate,
 * set host and activity, hand over the back intent, resume, then settle. The reading helpers turn
 * a cell's views into one line of text. The run test sets the data folder, imports an SD-card
 * skin, answers each clock's settings screen with picks, places it and writes a PNG and a line per
 * widget, while SkinFolders records the folders it made so the finally block removes them.
 */
package com.htc.widget.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.WeatherClockWidget.WeatherClockWidgetItem;
import com.htc.WeatherClockWidget.WeatherClockWidgetView;
import com.htc.gl.Instance;
import com.htc.home.HostActivity;
import com.htc.home.HostInterface;
import com.htc.home.Scene;
import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetViewInterface;
import com.htc.socialnetwork.SocialProvider;
import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.IntFunction;
import java.util.stream.Stream;

/**
 * Does the home-screen host's part for each widget: creates the view, inflates its layout into a
 * cell of its span, hands it the host objects, gives it the settings' back intent (or none),
 * resumes it, then saves it as target/example/NAME.png and prints what it shows. Cities come
 * from the weather.data.dir folder (example/data unless given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ClockExample.PlatformActivityManager.class)
public class ClockExample {
    /** A home-screen cell, in pixels at the default density. */
    static final int CELL = 80;
    /** Resume cause: the widget was added to the home screen. */
    static final int RESUME_ADDED = 40;

    /** The host's store of one widget's settings; it has no 3D scene to render into. */
    public static class Host implements HostInterface {
        /**
         * Null until the widget first stores; load and store both clone, so edits to a Properties
         * object the widget or a test holds never reach the kept copy.
         */
        Properties mProps;

        public Properties load() {
            return mProps == null ? null : (Properties) mProps.clone();
        }

        public boolean store(Properties props) {
            mProps = (Properties) props.clone();
            return true;
        }

        public void attach3DObject(Instance obj) {
        }

        public void detach3DObject(Instance obj) {
        }

        public Scene getCurrentScene() {
            // No scene: the widgets run here without 3D rendering, and the other 3D requests are
            // ignored.
            return null;
        }

        public void requestPlayAnimation(String id, int loop) {
        }

        public void requestRender() {
        }

        public boolean requestShowWeatherWallpaper(int threadID, int pkgID, int obj3D,
                int texture, int effect) {
            // Returns false; a test that needs the arguments overrides it, as the weather clock
            // test does.
            return false;
        }

        public void requestStopRender() {
        }
    }

    /**
     * The platform's answer to the configuration query of a skin clock's preview (Robolectric's
     * activity manager answers every call with null).
     */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class PlatformActivityManager {
        @Implementation
        protected static IActivityManager getDefault() {
            // The proxy answers getConfiguration with the application's current configuration and
            // every other call with null.
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] { IActivityManager.class },
                    (proxy, method, args) -> "getConfiguration".equals(method.getName())
                            ? RuntimeEnvironment.getApplication().getResources().getConfiguration()
                            : null);
        }
    }

    /**
     * The skin folders at the code's own absolute paths: the SD card's and the app's. Those that
     * did not exist are made, and remove() deletes them again.
     */
    public static class SkinFolders {
        public static final File SDCARD = new File("/sdcard/clockwidget");
        public static final File DATA = new File("/data/data/com.htc.widget.clockwidget/clockwidget");
        /**
         * Holds only the topmost folder each make() created, so remove() deletes what this
         * instance added and nothing that was there before.
         */
        private final List<File> mMade = new ArrayList<File>();

        public SkinFolders() {
            make(SDCARD);
            make(DATA);
        }

        private void make(File dir) {
            File top = dir;
            // Climbs to the highest missing ancestor: with /sdcard present top stays
            // /sdcard/clockwidget, with /sdcard missing top becomes /sdcard.
            while (!top.getParentFile().exists()) {
                top = top.getParentFile();
            }
            // Recorded only when dir was missing, so an existing folder is never queued for
            // deletion.
            if (!dir.exists()) {
                mMade.add(top);
            }
            dir.mkdirs();
        }

        /** Copies a skin folder (or any tree) to the given place. */
        public static void copy(File from, File to) throws IOException {
            try (Stream<Path> paths = Files.walk(from.toPath())) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    // relativize maps each walked path to its place under to; the walk visits a
                    // folder before its contents, so each directory exists before its files are
                    // copied.
                    Path target = to.toPath().resolve(from.toPath().relativize(path));
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(target);
                    } else {
                        // REPLACE_EXISTING lets a repeated copy overwrite the files of an earlier
                        // one.
                        Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }

        public void remove() throws IOException {
            for (File top : mMade) {
                try (Stream<Path> paths = Files.walk(top.toPath())) {
                    // Reverse order sorts a folder's entries before the folder itself, so each
                    // folder is empty when its turn comes.
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
    }

    /**
     * Mounts the SD card: the broadcast reaches SDMountListener, and the service it starts runs
     * until its CUSTOMIZE_FINISHED broadcast. Returns the intent the listener started it with.
     */
    public static Intent mountSdCard(HostActivity activity) throws InterruptedException {
        // The one-slot array lets the receiver set the flag the loop below polls.
        final boolean[] finished = { false };
        BroadcastReceiver done = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = true;
            }
        };
        activity.registerReceiver(done, new IntentFilter(Constants.ACTION_CUSTOMIZE_FINISHED));
        // Robolectric keeps only the actions of a manifest receiver's filter, so the broadcast
        // goes without the card's file: URI the manifest also names.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        // Idling delivers the broadcast to the manifest receiver, whose service start is then read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // No started service means the mount did nothing, and null is returned without waiting.
        if (started == null) {
            return null;
        }
        // Builds the service with the intent the listener used, creates it and delivers one start
        // command with flags 0 and start id 1.
        ServiceController<CustomizeClockDetectService> service = Robolectric.buildService(
                CustomizeClockDetectService.class, started).create().startCommand(0, 1);
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, idling the main looper
        // each round so the finished broadcast can be delivered; on timeout it goes on without
        // failing.
        for (int i = 0; i < 1000 && !finished[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The service is destroyed and the receiver dropped whether or not the finish arrived.
        service.destroy();
        activity.unregisterReceiver(done);
        return started;
    }

    /** The back intent of a skin clock: the settings pass its folder on. */
    public static Intent skinBack(String code, String folder) {
        Intent intent = back(code, true);
        intent.putExtra(Constants.KEY_PARENTFOLDERID, 2);
        intent.putExtra(Constants.KEY_FOLDER, folder);
        return intent;
    }

    /** One widget on the home screen. */
    public static class Placed {
        public WidgetViewInterface view;
        /**
         * The FrameLayout the widget's layout is inflated into; tests look views up by id from it.
         */
        public FrameLayout cell;
        public Host host;
    }

    public static HostActivity startHost() {
        // setup() takes the activity through create, start and resume; the empty FrameLayout gives
        // place() a content parent to add cells to.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    /** Places the item's widget as the host does, resumed and laid out. */
    public static Placed place(HostActivity activity, WidgetItemInterface item, Intent back) {
        return place(activity, item, back, new Host());
    }

    public static Placed place(HostActivity activity, WidgetItemInterface item, Intent back,
            Host host) {
        Placed p = new Placed();
        p.host = host;
        p.view = item.createWidgetView();
        // The cell is span times CELL pixels each way, e.g. a 4 by 2 widget gets 320 by 160.
        int w = p.view.getSpanX() * CELL;
        int h = p.view.getSpanY() * CELL;
        p.cell = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(p.cell,
                new FrameLayout.LayoutParams(w, h));
        // Passing the cell as root attaches the inflated views to it directly.
        View.inflate(activity, p.view.getLayoutResource(), p.cell);
        // Host and activity are handed over before onLayoutInflated, which receives the cell and
        // the back intent, null when the clock has no settings screen.
        p.view.setHost(p.host);
        p.view.setHostActivity(activity);
        p.view.onLayoutInflated(p.cell, 1, back);
        // Resumes with the added cause, then settle runs the work resume delays.
        p.view.fireOnResume(RESUME_ADDED);
        settle();
        return p;
    }

    /** Lets the widget's pending messages (resume waits a second) run. */
    public static void settle() {
        // idleFor moves the looper clock forward three seconds and runs everything due by then; a
        // message delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    public static Intent back(String code, boolean show) {
        // The two extras a settings screen returns: the city code and whether its name shows.
        Intent intent = new Intent();
        intent.putExtra(Constants.KEY_SELECT_CITY_CODE, code);
        intent.putExtra(Constants.KEY_DISPLAY_CITY_NAME, show);
        return intent;
    }

    static String label(View root, int id) {
        TextView t = (TextView) root.findViewById(id);
        // A label that is not visible reads "(hidden)", so the printed line tells it apart from
        // empty text.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "(hidden)";
    }

    static String analog(View root) {
        HtcAnalogClock clock = (HtcAnalogClock) root.findViewById(R.id.analog_clock);
        // mWeek and mDay are the clock's own date fields, read directly.
        return "city=" + label(root, R.id.city_name) + " zone=" + clock.getTimeZoneId()
                + " date=" + clock.mWeek + " " + clock.mDay;
    }

    /** The digit an image shows, from the number_N or flip_N drawable it was given. */
    static String digit(View root, int id) {
        ImageView v = (ImageView) root.findViewById(id);
        // An image without a drawable reads as a single space, keeping the time's width in the
        // printed line.
        if (v.getDrawable() == null) {
            return " ";
        }
        // Works from the resource id the drawable came from: AM and PM ids first, otherwise the
        // offset from flip_0 when the id lies between flip_0 and flip_9, else from number_0; e.g.
        // number_0 + 7 reads "7". Each digit family's ids must be consecutive for this to hold.
        int res = shadowOf(v.getDrawable()).getCreatedFromResId();
        return res == R.drawable.digital_am || res == R.drawable.flip_am ? "AM"
                : res == R.drawable.digital_pm || res == R.drawable.flip_pm ? "PM"
                : String.valueOf(res - (res >= R.drawable.flip_0 && res <= R.drawable.flip_9
                        ? R.drawable.flip_0 : R.drawable.number_0));
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The flip clock's time: one centred hour digit, or two. */
    static String flip(View root) {
        // The centred hour image is read when visible, else the tens and units images; the AM/PM
        // image is added only when visible.
        String hour = shown(root, R.id.digital_hour_center) ? digit(root, R.id.digital_hour_center)
                : digit(root, R.id.digital_hour_tens) + digit(root, R.id.digital_hour_units);
        return hour + ":" + digit(root, R.id.digital_minute_tens)
                + digit(root, R.id.digital_minute_units)
                + (shown(root, R.id.digital_am_pm) ? " " + digit(root, R.id.digital_am_pm) : "");
    }

    static String weather(View root) {
        // Temperatures and the prompt appear only when their layouts are visible, so a hidden part
        // leaves no key in the line.
        String temps = shown(root, R.id.temp_value_view) ? " now=" + label(root, R.id.temparature)
                + " high=" + label(root, R.id.high_temparature) + " low="
                + label(root, R.id.low_temparature) : "";
        String prompt = shown(root, R.id.city_reset_layout) ? " prompt="
                + label(root, R.id.city_reset) : "";
        return "time=" + flip(root) + " date=" + label(root, R.id.week_day) + " city="
                + label(root, R.id.cityname) + " condition=" + label(root, R.id.cross_text)
                + temps + prompt;
    }

    static String skin(View root) {
        ImageView dial = (ImageView) root.findViewById(R.id.clock_dial);
        // The dial is reported by its drawable's intrinsic width in pixels.
        return "city=" + label(root, R.id.city_name) + " week day=" + label(root, R.id.week_day)
                + " date=" + label(root, R.id.date) + " dial="
                + dial.getDrawable().getIntrinsicWidth() + "px";
    }

    static String social(View root) {
        // A visible info layout means only its prompt is given; otherwise the post's text, time,
        // comment and like labels.
        String shows = shown(root, R.id.info_layout) ? " prompt=" + label(root, R.id.info)
                : " post=\"" + label(root, R.id.msg) + "\" posted=" + label(root, R.id.time)
                        + " comments=" + label(root, R.id.comment) + " likes=" + label(root, R.id.like);
        return "time=" + flip(root) + " date=" + label(root, R.id.week_day) + shows;
    }

    static String digital(View root) {
        // Unlike flip, the hour always comes from the tens and units images, and the date text is
        // read even when hidden.
        String ampm = root.findViewById(R.id.digital_am_pm).getVisibility() == View.VISIBLE
                ? " " + digit(root, R.id.digital_am_pm) : "";
        return "time=" + digit(root, R.id.digital_hour_tens) + digit(root, R.id.digital_hour_units)
                + ":" + digit(root, R.id.digital_minute_tens) + digit(root, R.id.digital_minute_units)
                + ampm + " city=" + label(root, R.id.digital_city) + " date="
                + ((TextView) root.findViewById(R.id.digital_data)).getText();
    }

    static void save(Placed p, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(p.cell.getWidth(), p.cell.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Fills the bitmap with an opaque colour first so transparent parts of the widget do not
        // come out see-through in the PNG.
        bmp.eraseColor(0xff8a9ba8);
        p.cell.draw(new Canvas(bmp));
        // Relative to the working directory; mkdirs leaves an existing folder alone.
        File dir = new File("target/example");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void show(Placed p, String name, String what) throws Exception {
        // idle runs messages already due, without moving the clock, so the picture and the printed
        // line show the same state.
        shadowOf(Looper.getMainLooper()).idle();
        save(p, name);
        System.out.println(name + ": " + what + "  -> target/example/" + name + ".png");
    }

    /**
     * Answers the settings screen the host last opened (request 1099): picks the cities shown
     * under these names in turn, and returns the screen's result, the widget's back intent.
     */
    public static Intent answerSettings(HostActivity activity, String... names) {
        // Taking the next started-for-result activity consumes it, so each call answers the screen
        // opened after the previous one.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // Any other request code means the last opened screen was not the clock settings, and the
        // example stops there.
        if (opened.requestCode != 1099) {
            throw new IllegalStateException("request " + opened.requestCode);
        }
        HtcClockSetting setting = Robolectric.buildActivity(HtcClockSetting.class, opened.intent)
                .setup().get();
        ListView list = (ListView) setting.findViewById(R.id.list_cities);
        for (String name : names) {
            int i = 0;
            // Scans from position 0 for an item equal to the name string.
            while (!name.equals(list.getItemAtPosition(i))) {
                i++;
            }
            // Clicks with no view, position and id both i, in the order the names were given, e.g.
            // Home city then a World Clock city for the dual clock.
            list.performItemClick(null, i, i);
        }
        // Any result other than RESULT_OK yields null, which place() then passes on as no back
        // intent.
        return shadowOf(setting).getResultCode() == Activity.RESULT_OK
                ? shadowOf(setting).getResultIntent() : null;
    }

    /**
     * The cities the example picks on each clock's settings screen: the current location, the
     * home city, or a World Clock city of the data folder by its stored position (1 is the first;
     * the positions wrap round when the folder has fewer cities).
     */
    static Map<Class<?>, String[]> picks(Context context) {
        WeatherLocation[] cities = WeatherUtility.loadLocations(context.getContentResolver(),
                Constants.APP_WORLD_CLOCK);
        // Positions wrap by modulo: with two stored cities, position 3 gives (3 - 1) % 2 = 0, the
        // first city.
        IntFunction<String> city = position -> cities[(position - 1) % cities.length].getName();
        return Map.of(
                HtcAnalogClock44Item.class, new String[] { city.apply(2) },
                HtcAnalogClockItem.class, new String[] { "Current location" },
                WeatherClockWidgetItem.class, new String[] { city.apply(1) },
                HtcDualAnalogClockItem.class, new String[] { "Home city", city.apply(1) },
                HtcDigitalClockItem.class, new String[] { city.apply(3) },
                HtcAnalogClockItemA.class, new String[] { city.apply(2) });
    }

    /** What a placed widget shows. */
    static String shows(Placed p) {
        // The dual clock is read half by half, each through its own sub-root.
        if (p.view instanceof HtcDualAnalogClockView) {
            return "left " + analog(p.cell.findViewById(R.id.widget_1)) + " | right "
                    + analog(p.cell.findViewById(R.id.widget_2));
        }
        // The first matching type decides, and a view matching none is read as the social clock.
        return p.view instanceof HtcAnalogClock44ViewAdj ? skin(p.cell)
                : p.view instanceof HtcAnalogClockView ? analog(p.cell)
                : p.view instanceof HtcDigitalClockView ? digital(p.cell)
                : p.view instanceof WeatherClockWidgetView ? weather(p.cell) : social(p.cell);
    }

    /**
     * One host pass: the catalogue of both groups, and for each clock its settings screen (where
     * it has one) answered by picking cities, then the widget placed with that result.
     */
    @Test
    public void run() throws Exception {
        // The example data folder is used only when the property was not set already, e.g. with -D
        // on the command line.
        if (System.getProperty(WeatherUtility.DATA_DIR_PROPERTY) == null) {
            System.setProperty(WeatherUtility.DATA_DIR_PROPERTY, "example/data");
        }
        System.out.println("cities from " + System.getProperty(WeatherUtility.DATA_DIR_PROPERTY));
        HostActivity activity = startHost();
        // The social app (its stand-in) serves the stream from the data folder.
        Robolectric.buildContentProvider(SocialProvider.class).create(SocialProvider.AUTHORITY);

        // A skin on the SD card is imported when it is mounted, so the catalogue lists it.
        SkinFolders folders = new SkinFolders();
        try {
            // The skin is copied onto the card before mounting so the mount's import finds it.
            SkinFolders.copy(new File("example/skin/sunrise"), new File(SkinFolders.SDCARD, "sunrise"));
            mountSdCard(activity);
            Map<Class<?>, String[]> picks = picks(activity);
            // n numbers the pictures across both groups and %02d pads it, giving names such as
            // 03_NAME that sort in placement order.
            int n = 0;
            for (WidgetGroupItemInterface group : new WidgetGroupItemInterface[] {
                    new HtcClockGroup(), new HtcTravelClockGroup() }) {
                WidgetItemInterface[] items = group.listSubItems();
                System.out.println(activity.getString(group.getTextResource()) + ": "
                        + items.length + " clocks");
                for (int i = 0; i < items.length; i++) {
                    String[] picked = picks.get(items[i].getClass());
                    // When onSelectedAt returns true the group opened a settings screen, which
                    // answerSettings answers with this clock's picks; false places it with no back
                    // intent.
                    Intent back = group.onSelectedAt(i, activity)
                            ? answerSettings(activity, picked) : null;
                    Placed p = place(activity, items[i], back);
                    String what = (back == null ? "no settings" : "picked "
                            + String.join(" and ", picked)) + ": " + shows(p);
                    // Only this item's line also gets its preview drawable's width.
                    if (items[i] instanceof HtcAnalogClockItemA) {
                        what += " preview=" + items[i].getExtraProperties().getDrawable(0)
                                .getIntrinsicWidth() + "px";
                    }
                    show(p, String.format("%02d_%s", ++n, items[i].getName()), what);
                }
            }
        } finally {
            // The finally removes the made skin folders even when a placement fails, so the
            // absolute /sdcard and /data paths are not left behind.
            folders.remove();
        }
    }
}
