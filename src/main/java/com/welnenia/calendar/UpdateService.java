package com.welnenia.calendar;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * The UpdateService registers a content observer on the calendar events while
 * the update service setting is enabled, so changes to the calendar are picked
 * up without waiting for the scheduled update.
 */
public class UpdateService extends Service {

    /**
     * Static, so the process holds one observer at a time. It is released when the service is
     * destroyed.
     */
    private static UpdateObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The import is scheduled before the setting is checked, so it runs even when the observer
        // is off.
        CalendarUtils.scheduleImport(this, 0); // trigger an immediate import
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(getString(R.string.settings_update_service), true)) {
            if (observer == null) {
                observer = new UpdateObserver(this);
            }
            final ContentResolver resolver = getContentResolver();
            resolver.registerContentObserver(CalendarUtils.getEventsUri(), true, observer);
        } else {
            // With the setting off, the service only triggers the import and ends.
            this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

}
