/*
 * Holds one calendar event's fields and answers time-based questions about it. The constructor
 * stores the given values and then queries the calendars provider through the supplied
 * ContentResolver for the owning calendar's color, so every construction costs one provider query.
 * The next/previous flags are only stored here and must be set by callers. isCurrent, isStartToday
 * and isPast read the clock on every call, so their answers change as time passes.
 */
package com.welnenia.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CalendarEvent {
  /**
   * Provider URI that CalendarUtils.countEvents queries to count rows.
   */
  public final static Uri CONTENT_URI = Uri.parse("content://com.welnenia.calendar/events");

  /**
   * Used only by queryColor, which runs inside the constructor.
   */
  private ContentResolver resolver;

  private String title = null;

  private String location = null;

  private long begin;

  private int eventId;

  private long end;

  private boolean allDay;

  private boolean hasNext = false;

  private boolean hasPrevious = false;

  private boolean recurring = false;

  private int color;

  /**
   * calendarId is not kept; it only selects the color row. recurrenceRule is reduced to the
   * recurring flag.
   */
  public CalendarEvent(ContentResolver resolver, int eventId, String title, String location, 
      long begin, long end, boolean allDay, int calendarId, String recurrenceRule) {
    this.resolver = resolver;
    this.eventId = eventId;
    this.title = title;
    this.location = location;
    this.begin = begin;
    this.end = end;
    this.allDay = allDay;
    this.color = queryColor(calendarId);
    
    // Null or empty means not recurring; any other text, even whitespace, marks the event as
    // recurring.
    if (recurrenceRule != null && !recurrenceRule.equals("")) {
      recurring = true;
    }
  }
  
  /**
   * Reads the first row's color column for the calendar whose _id matches. Before Ice Cream
   * Sandwich the column is "color", later "calendar_color". With no row, or on any exception
   * (including a null cursor), the preset fallback value is returned.
   */
  private int queryColor(int calendarId) {
    int calendarColor = 0xFF8A8A8A;
    try {
      String colorColumn = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "color" : "calendar_color";
      Cursor cursor = resolver.query(CalendarUtils.getCalendarsUri(), 
          new String[] { colorColumn }, "_id=" + calendarId, null, null);
      if (cursor.moveToNext()) {
        calendarColor = cursor.getInt(0);
      }
      cursor.close();
    } catch (Exception ex) {
    }
    return calendarColor;
  }

  public final void setHasNext(boolean hasNext) {
    this.hasNext = hasNext;
  }

  public final boolean hasNext() {
    return hasNext;
  }

  public final void setHasPrevious(boolean hasPrevious) {
    this.hasPrevious = hasPrevious;
  }

  public final boolean hasPrevious() {
    return hasPrevious;
  }

  public final long getBegin() {
    return begin;
  }

  public final int getEventId() {
    return eventId;
  }

  /**
   * Never returns null: a missing title becomes "" and surrounding whitespace is trimmed.
   * getLocation, by contrast, can return null.
   */
  public final String getTitle() {
    return title == null ? "" : title.trim();
  }

  public final String getLocation() {
    return location;
  }

  public final int getColor() {
    return color;
  }

  public final long getEnd() {
    return end;
  }

  public final boolean isAllDay() {
    return allDay;
  }

  /**
   * True when now lies within begin..end, both ends inclusive, or when an all-day event starts on
   * today's local date, whatever its end.
   */
  public final boolean isCurrent() {
    final long currentTime = new Date().getTime();
    return currentTime >= begin && currentTime <= end 
        || allDay && isStartToday();
  }

  public final boolean isStartToday() {
    return CalendarUtils.isSameDay(new Date(begin), new Date());
  }

  public final boolean isRecurring() {
    return recurring;
  }

  /**
   * Strict comparison: an event whose end equals the current millisecond is not yet past.
   */
  public final boolean isPast() {
    return end < System.currentTimeMillis();
  }

  @Override
  public final String toString() {
    // Produces "id; trimmed title; begin; end", with both times in the default locale and time
    // zone.
    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy H:mm:ss");

    return new StringBuilder(String.valueOf(eventId))
      .append("; ")
      .append(getTitle())
      .append("; ")
      .append(format.format(new Date(begin)))
      .append("; ")
      .append(format.format(new Date(end))).toString();
  }
}
