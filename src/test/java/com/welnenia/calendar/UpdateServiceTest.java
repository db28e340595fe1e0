/*
 * Checks how UpdateService schedules imports. Creating it sets one alarm for ImportService at
 * once, and a burst of event changes still leaves one alarm, moved at least four seconds later.
 * Destroying the service removes its observer on the events URI.
 */
package com.welnenia.calendar;

import static com.welnenia.calendar.TestCalendar.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void importsAtOnceThenFourSecondsAfterABurstOfChanges() {
        final TestCalendar host = new TestCalendar();
        final long home = host.addCalendar("Home", 0xFF3366CC);
        final long before = System.currentTimeMillis();
        final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        List<ScheduledAlarm> alarms = shadowOf(host.alarms).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // Within a second of creation counts as at once.
        assertTrue(alarms.get(0).triggerAtTime < before + 1000);
        assertEquals(ImportService.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        for (int i = 0; i < 3; i++) {
            // After three inserts in a row only one alarm remains, so each change replaces the
            // alarm instead of adding another.
            host.addEvent(home, "Event " + i, before + HOUR, before + 2 * HOUR);
        }
        alarms = shadowOf(host.alarms).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).triggerAtTime >= before + 4000);

        final ShadowContentResolver resolver = shadowOf(host.app.getContentResolver());
        service.destroy();
        assertEquals(0, resolver.getContentObservers(CalendarUtils.getEventsUri()).size());
        // A new service registers exactly one observer again, which requires destroy to have
        // removed the old one.
        Robolectric.buildService(UpdateService.class).create();
        assertEquals(1, resolver.getContentObservers(CalendarUtils.getEventsUri()).size());
    }
}
