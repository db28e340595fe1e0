package com.welnenia.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Date;

/**
 * The EventNavigator manages navigating to the previous and next event. It
 * also takes events already in progress into account.
 */
public final class EventNavigator {

    /**
     * Both flags are overwritten from the preferences in the constructor.
     */
    private boolean showInProgress = true;
    private boolean scrollPastEvents = false;
    private Context context;
    private SharedPreferences preferences;
    private ContentResolver resolver;

    /**
     * Default constructor.
     * @param context a valid context.
     * @param preferences the app settings.
     */
    public EventNavigator(final Context context, final SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        this.resolver = context.getContentResolver();
        this.showInProgress = preferences.getBoolean(context.getString(R.string.settings_events_in_progress), true);
        this.scrollPastEvents = preferences.getBoolean(context.getString(R.string.settings_scroll_past_events), false);
    }

    /**
     * Finds the filter used to search for any events that begin on or before
     * the specified time.
     * @param time the time criteria.
     * @return the sql clause on the 'begin' column.
     */
    private static String beforeClause(final long time) {
        // The clause is inclusive, so the current event itself matches. Callers skip it with
        // strict comparisons.
        return "begin <= " + time;
    }

    /**
     * Checks whether an event before the given one can still be shown.
     * @param currentEventId the id of the event that is currently shown to the
     * user.
     * @param beginAt the time that the current event starts.
     * @return true if an earlier event can be shown; otherwise false.
     */
    private boolean hasEarlierEvent(final long currentEventId, final long beginAt) {
        // Walks backwards from beginAt, newest first. Returns true at the first earlier event that
        // may be shown: past scrolling is on, it is in the future, or it is still running and
        // in-progress events are shown. Returns false at the first earlier event that does not
        // start today, and also on any error.
        try {
            final Cursor cursor = resolver.query(
                    CalendarEvent.CONTENT_URI,
                    new String[]{
                            "event_id",
                            "title",
                            "begin",
                            "end",
                            "allDay",
                            "eventLocation",
                            "calendar_id",
                            "rrule"
                    },
                    beforeClause(beginAt) + allDayFilter() + calendarFilter(),
                    null,
                    "begin DESC, event_id DESC");
            while (cursor != null && cursor.moveToNext()) {

                final CalendarEvent earlierEvent = new CalendarEvent(
                        resolver,
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(5),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        !cursor.getString(4).equals("0"),
                        cursor.getInt(6),
                        cursor.getString(7));

                if (earlierEvent.getBegin() < beginAt || earlierEvent.getEventId() < currentEventId) {
                    if (scrollPastEvents || earlierEvent.getBegin() > System.currentTimeMillis()
                            || showInProgress && earlierEvent.getEnd() > System.currentTimeMillis()) {
                        cursor.close();
                        return true;
                    }
                    if (!earlierEvent.isStartToday()) {
                        cursor.close();
                        return false;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a filter that limits events to the calendars selected by the
     * user.
     * @return sql filtering criteria on the calendar id.
     */
    private String calendarFilter() {
        final String calendarFilter;
        final String noFilterMatch = "##ALL##";
        // A stored value ending in "##ALL##", or one with no parsed ids, means no calendar
        // restriction.
        final String calendarPrefs = preferences.getString(context.getString(R.string.settings_calendars), noFilterMatch);

        if (calendarPrefs.endsWith(noFilterMatch)) {
            // This fragment has no leading space, so it must follow allDayFilter, whose output
            // ends in a space or ")".
            calendarFilter = "AND (1)"; // matches every event
        } else {
            final String[] calendarArray = ListPreferenceMultiSelect.parseValues(calendarPrefs);
            if (calendarArray == null || calendarArray.length == 0) {
                calendarFilter = "AND (1)";
            } else {
                // The ids go in unquoted. For example, "1" and "3" give "AND calendar_id IN
                // (1,3)".
                String commaList = "";
                for (int i = 0; i < calendarArray.length; i++) {
                    commaList += calendarArray[i] + ",";
                }
                commaList = commaList.substring(0, commaList.length() - 1);
                calendarFilter = "AND calendar_id IN (" + commaList + ")";
            }
        }

        return calendarFilter;
    }

    /**
     * Creates a filter that includes or excludes all-day events depending on
     * the user's setting.
     * @return sql filtering criteria to include or exclude all-day events
     * depending on the user's preferences.
     */
    private String allDayFilter() {
        // When this setting is true, all-day events are excluded.
        if (preferences.getBoolean(context.getString(R.string.settings_all_days), false)) {
            return " AND allDay = 0 ";
        }
        return " AND (1)";
    }

    /**
     * Finds the next event after the last event shown to the user, or after
     * now if none was shown yet.
     * @return the next CalendarEvent; otherwise null.
     */
    public final CalendarEvent getNextEvent() {
        // The stored position is the begin time and the value saved under LAST_EVENT_ID by the
        // last scroll.
        final long lastEventId = preferences.getInt("com.welnenia.calendar.LAST_EVENT_ID", 0);
        final long lastEventStartDate = preferences.getLong("com.welnenia.calendar.LAST_EVENT_BEGIN", 0L);

        final long startFrom;
        // A stored begin of zero is replaced by now, so startFrom is never zero on this path.
        if (lastEventStartDate == 0) {
            startFrom = new Date().getTime();
        } else {
            startFrom = lastEventStartDate;
        }

        return getNextEventAfter(lastEventId, startFrom);
    }

    /**
     * Query the next available event after the given one. A start time of 0
     * looks for events that have not ended yet.
     * @param lastEventId the id of the last shown event to the user.
     * @param startFrom the begin time of the last shown event to the user.
     * @return the next CalenderEvent; otherwise null.
     */
    public final CalendarEvent getNextEventAfter(final long lastEventId, final long startFrom) {
        boolean findNowEvent = false;
        final long eventStartDate;
        // A start of zero matches on end >= now, so events already running are included. Otherwise
        // begin >= start is used, which also returns the last shown event again.
        if (startFrom == 0L) {
            eventStartDate = new Date().getTime();
            findNowEvent = true;
        } else {
            eventStartDate = startFrom;
        }

        try {
            final Cursor cursor = resolver.query(
                    CalendarEvent.CONTENT_URI,
                    new String[]{
                            "event_id",
                            "title",
                            "begin",
                            "end",
                            "allDay",
                            "eventLocation",
                            "calendar_id",
                            "rrule"
                    },
                    (findNowEvent ? "end >= " + eventStartDate : "begin >= " + eventStartDate) + allDayFilter() + calendarFilter(),
                    null,
                    "begin ASC, event_id ASC");
            while (cursor != null && cursor.moveToNext()) {

                final CalendarEvent currentEvent = new CalendarEvent(
                        resolver,
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(5),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        !cursor.getString(4).equals("0"),
                        cursor.getInt(6),
                        cursor.getString(7));

                // If the event is in progress then we only want to show this if the show in progress flag is true.
                if (!currentEvent.isCurrent() || showInProgress) {
                    if (currentEvent.getBegin() > eventStartDate || currentEvent.getEventId() > lastEventId) {
                        // Saves this event as the new position, so the next scroll continues from
                        // it.
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("com.welnenia.calendar.LAST_EVENT_BEGIN", currentEvent.getBegin());
                        editor.putInt("com.welnenia.calendar.LAST_EVENT_ID", currentEvent.getEventId());
                        editor.commit();

                        // Another matching row follows. Advancing the cursor here is harmless
                        // because the method returns right after.
                        currentEvent.setHasNext(cursor.moveToNext());
                        currentEvent.setHasPrevious(hasEarlierEvent(currentEvent.getEventId(), currentEvent.getBegin()));
                        cursor.close();
                        return currentEvent;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Find the previous event. This one doesn't consider events in progress it
     * just looks back in time from the last shown event.
     * @return the previous CalendarEvent to the one provided if found;
     * otherwise null.
     */
    public final CalendarEvent getPreviousEvent() {
        try {
            final long lastEventId = preferences.getInt("com.welnenia.calendar.LAST_EVENT_ID", 0);
            final long lastEventStartDate = preferences.getLong("com.welnenia.calendar.LAST_EVENT_BEGIN", 0L);
            final long startFrom;
            if (lastEventStartDate == 0) {
                startFrom = new Date().getTime();
            } else {
                startFrom = lastEventStartDate;
            }

            // Sorted newest first, so the first row that passes the strict check is the nearest
            // earlier event.
            final Cursor cursor = resolver.query(
                    CalendarEvent.CONTENT_URI,
                    new String[]{
                            "event_id",
                            "title",
                            "begin",
                            "end",
                            "allDay",
                            "eventLocation",
                            "calendar_id",
                            "rrule"
                    },
                    beforeClause(startFrom) + allDayFilter() + calendarFilter(),
                    null,
                    "begin DESC, event_id DESC");
            while (cursor != null && cursor.moveToNext()) {

                final CalendarEvent currentEvent = new CalendarEvent(
                        resolver,
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(5),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        !cursor.getString(4).equals("0"),
                        cursor.getInt(6),
                        cursor.getString(7));

                if (currentEvent.getBegin() < startFrom || currentEvent.getEventId() < lastEventId) {

                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("com.welnenia.calendar.LAST_EVENT_BEGIN", currentEvent.getBegin());
                    editor.putInt("com.welnenia.calendar.LAST_EVENT_ID", currentEvent.getEventId());
                    editor.commit();

                    // An event found by scrolling back always has a next event.
                    currentEvent.setHasNext(true);

                    // look further back to find out whether another earlier event can still be shown
                    while (cursor.moveToNext()) {
                        final CalendarEvent earlierEvent = new CalendarEvent(
                                resolver,
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(5),
                                cursor.getLong(2),
                                cursor.getLong(3),
                                !cursor.getString(4).equals("0"),
                                cursor.getInt(6),
                                cursor.getString(7));

                        if (scrollPastEvents || earlierEvent.getBegin() > System.currentTimeMillis()) {
                            currentEvent.setHasPrevious(true);
                            break;
                        } else if (showInProgress && earlierEvent.getEnd() > System.currentTimeMillis()) {
                            currentEvent.setHasPrevious(true);
                            break;
                        } else if (!earlierEvent.isStartToday()) {

                            currentEvent.setHasPrevious(false);
                            break;
                        }
                    }
                    cursor.close();
                    return currentEvent;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
