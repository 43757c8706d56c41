/*
 * Checks the clock group's list of widget items and what selecting one does. The group lists six
 * built-in clocks in a fixed order, then one skin clock per folder under SkinFolders.DATA.
 * Selecting a skin clock starts the settings activity for a result, and the result handed back
 * names that clock's folder. The skin folders are shared state, so the first test removes them in
 * a finally block, while the second test relies on there being none.
 */
package com.htc.widget.clockwidget;

import static com.htc.widget.clockwidget.ClockExample.answerSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.htc.WeatherClockWidget.WeatherClockWidgetItem;
import com.htc.home.WidgetItemInterface;
import com.htc.widget.clockwidget.ClockExample.SkinFolders;
import com.htc.widget.clockwidget.social.SocialClockItem;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

public class ClockGroupTest extends ClockTestBase {

    @Test
    public void listsTheBuiltInClocksThenOneSkinClockPerFolder() throws Exception {
        SkinFolders folders = new SkinFolders();
        try {
            // The folders are made b before a, with a plain file beside them. The listing must
            // skip the file and sort the folders by name, so index 6 is "a" and index 7 is "b".
            new File(SkinFolders.DATA, "b").mkdir();
            new File(SkinFolders.DATA, "a").mkdir();
            new File(SkinFolders.DATA, "notes.txt").createNewFile();
            HtcClockGroup group = new HtcClockGroup();
            WidgetItemInterface[] items = group.listSubItems();

            assertEquals(Arrays.asList(HtcAnalogClock44Item.class, HtcAnalogClockItem.class,
                    WeatherClockWidgetItem.class, HtcDualAnalogClockItem.class,
                    HtcDigitalClockItem.class, SocialClockItem.class, HtcAnalogClockItemA.class,
                    HtcAnalogClockItemA.class),
                    Arrays.stream(items).map(Object::getClass).collect(Collectors.toList()));
            assertEquals("a", ((HtcAnalogClockItemA) items[6]).getFolder());
            assertEquals("b", ((HtcAnalogClockItemA) items[7]).getFolder());

            assertTrue(group.onSelectedAt(7, activity));
            Intent opened = shadowOf(activity).peekNextStartedActivityForResult().intent;
            assertEquals(Constants.SETTING_CLASS, opened.getComponent().getClassName());
            assertEquals(Constants.WIDGET_TYPE_ANALOGCLOCKADJ,
                    opened.getIntExtra(Constants.WIDGET_TYPE, -1));
            // The parent folder id sent out as 2 comes back unchanged in the result, beside the
            // folder of the selected item.
            assertEquals(2, opened.getIntExtra(Constants.KEY_PARENTFOLDERID, -1));
            assertTrue(opened.getBooleanExtra(Constants.KEY_ISCUSTOMER, false));
            Intent result = answerSettings(activity, "Tokyo");
            assertEquals("b", result.getStringExtra(Constants.KEY_FOLDER));
            assertEquals(2, result.getIntExtra(Constants.KEY_PARENTFOLDERID, -1));
        } finally {
            folders.remove();
        }
    }

    @Test
    public void anIndexPastTheEndAndTheSocialClockOpenNoSettings() {
        HtcClockGroup group = new HtcClockGroup();
        // With no skin folders the list ends at index 5, so 6 is past the end. Index 5 is the
        // social clock, which opens no settings screen, and neither call starts an activity.
        assertFalse(group.onSelectedAt(6, activity));
        assertFalse(group.onSelectedAt(5, activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
