/*
 * Checks that HtcTravelClockGroup lists exactly one sub item, whose view is an
 * HtcDualAnalogClockView, and that picking it returns false, so the host handles the pick.
 */
package com.htc.widget.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.home.WidgetItemInterface;

import org.junit.Test;

public class TravelClockGroupTest extends ClockTestBase {

    @Test
    public void listsTheDualClockAndLeavesThePickToTheHost() {
        HtcTravelClockGroup group = new HtcTravelClockGroup();
        WidgetItemInterface[] items = group.listSubItems();

        assertEquals(1, items.length);
        assertTrue(items[0].createWidgetView() instanceof HtcDualAnalogClockView);
        assertFalse(group.onSelectedAt(0, activity));
    }
}
