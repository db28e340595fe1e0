package com.welnenia.calendar;

import android.database.ContentObserver;

/**
 * Watches for changes in the calendar events. If they change, schedule an import. 
 */
final class UpdateObserver extends ContentObserver {
  /**
   * Each change re-arms the same delayed import, so a burst of changes collapses into one import.
   */
  private UpdateService service;

  public UpdateObserver(UpdateService service) {
    // A null handler means onChange runs on whichever thread delivers the notification.
    super(null);
    
    this.service = service;
  }

  @Override
  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);

    CalendarUtils.log("Events changed...");

    CalendarUtils.scheduleImportDelayed(service);
  }
}
