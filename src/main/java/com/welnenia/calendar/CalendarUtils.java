/*
 * Static helpers around the platform calendar provider and the widget: provider URIs, the calendar
 * list, preference-driven time and date text, and intents for sharing, rating, feedback and web
 * pages. Background work flows through startUpdates, which either starts UpdateService or
 * schedules ImportService through AlarmManager. scheduleImport cancels any pending import alarm
 * before setting a new one, so at most one import alarm from it is pending. The formatting helpers
 * read their patterns from SharedPreferences under keys taken from string resources.
 */
package com.welnenia.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.welnenia.calendar.skin.BlackSkin;
import com.welnenia.calendar.skin.SkinStyle;
import com.welnenia.calendar.skin.TransparentSkin;
import com.welnenia.calendar.skin.WhiteSkin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class CalendarUtils {

	private final static Uri calendarsUri = Uri.parse("content://com.android.calendar/"
			+ "calendars");

	private final static Uri eventsUri = Uri
			.parse("content://com.android.calendar/" + "events");

	/**
	 * Base for instance queries; buildInstancesUri appends the begin and end times as two trailing
	 * path segments.
	 */
	private final static Uri instancesUri = Uri.parse("content://com.android.calendar/"
			+ "instances/when");

	private final static Uri timeUri = Uri
			.parse("content://com.android.calendar/" + "time");

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CalendarUtils() {
	}

	public final static void log(String message) {
	}

	/**
	 * getApplicationInfo throws when the package is absent; that exception, or a null argument,
	 * yields false.
	 */
	private static boolean isPackageInstalled(PackageManager pm,
			String packagename) {
		try {
			if (pm != null && packagename != null) {
				pm.getApplicationInfo(packagename, 0);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public final static Uri getCalendarsUri() {
		return calendarsUri;
	}

	public final static Uri getEventsUri() {
		return eventsUri;
	}

	/**
	 * Appends fromDate and then toDate as numeric path segments, giving
	 * instances/when/<from>/<to>. The order matters because the provider reads the first segment
	 * as the begin time.
	 */
	public final static Uri buildInstancesUri(long fromDate, long toDate) {
		Uri.Builder timeBuilder = instancesUri.buildUpon();

		ContentUris.appendId(timeBuilder, fromDate);
		ContentUris.appendId(timeBuilder, toDate);

		return timeBuilder.build();
	}

	public final static Intent createRefreshIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, CalWidgetProvider.class);
    // The random action makes each intent differ under Intent.filterEquals, so intents built for
    // different calls are not treated as equal.
    intent.setAction("action" + (System.currentTimeMillis() * Math.random()));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The refresh marker is stored as an extra whose key is Intent.ACTION_VIEW, not as the
		// intent's action.
		intent.putExtra(Intent.ACTION_VIEW, "com.welnenia.calendar.ACTION_REFRESH");
		
		return intent;
	}

	/**
	 * "1" selects BlackSkin, "2" WhiteSkin, and any other id TransparentSkin. A null id throws
	 * from equals.
	 */
	public final static SkinStyle createRenderer(
			String id) {
		
		if (id.equals("1")) {
			return new BlackSkin();
		} else if (id.equals("2")) {
			return new WhiteSkin();
		} 
		
		return new TransparentSkin();
	}

	/**
	 * Compares only local day of month, month and year, so any two times on the same local date
	 * match. Null on either side yields false.
	 */
	public final static boolean isSameDay(Date startDate, Date endDate) {
		if (startDate == null || endDate == null) {
			return false;
		}

		return startDate.getDate() == endDate.getDate()
				&& startDate.getMonth() == endDate.getMonth()
				&& startDate.getYear() == endDate.getYear();
	}

	public final static Intent createTimeIntent() {
		Intent timeIntent = new Intent();
		timeIntent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a non-activity context such as a widget or
		// service.
		timeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		timeIntent.setData(timeUri);
		
		return timeIntent;
	}

	public final static Intent createEditEventIntent() {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		
		return intent;
	}

	/**
	 * Returns calendars sorted by display name, with each _id as a string key and the display name
	 * as the paired value. The name column depends on the SDK level. An exception while iterating
	 * leaves the rows added so far.
	 */
	public final static ChoiceList getCalendars(Context context) {
		String nameColumn = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "displayname"
				: "calendar_displayName";

		ChoiceList choiceList = new ChoiceList();
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver
				.query(CalendarUtils.getCalendarsUri(), new String[] { "_id",
						nameColumn }, null, null,
						nameColumn + " ASC");

		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String description = cursor.getString(1);

				choiceList.add(id + "", description);
			}
		} catch (Exception e) {}
		if (cursor != null) {
			cursor.close();
		}
		
		return choiceList;
	}

	/**
	 * Returns the number of rows at CalendarEvent.CONTENT_URI, or 0 if the query or count fails.
	 */
	public final static int countEvents(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor query = resolver.query(CalendarEvent.CONTENT_URI, null,
					null, null, null);
			int count = query.getCount();
			query.close();
			return count;
		} catch (Exception ex) { 
			return 0;
		}
	}

	/**
	 * The branch depends on the stored pattern's length, not its content. With more than 11
	 * characters, 12-hour "h:mm a" is used. With 7 to 11, "H:mm" is used. With 6 or fewer, the
	 * stored text itself formats the begin time. In the first two branches a range is shown only
	 * when begin and end fall on the same date; otherwise only begin is shown. The default "H:mm -
	 * H:mm" has 11 characters, so a 9:30 to 10:45 event gives "9:30 - 10:45".
	 */
	public static String formatTimeRange(Context context, SharedPreferences prefs,
	    Date newBegin, Date newEnd, boolean allDay) {
    String eventTime;
    
    if (!allDay) {
      String timeFormat = prefs.getString(context.getString(R.string.settings_time_format), 
        "H:mm - H:mm");
      
      if (timeFormat.length() > 11) {
        SimpleDateFormat eventTimeFormat = new SimpleDateFormat("h:mm a");
        eventTime = isSameDayByFormat(newBegin, newEnd) 
            ? eventTimeFormat.format(newBegin) + " - " + eventTimeFormat.format(newEnd) 
                :  eventTimeFormat.format(newBegin); 
      } else if (timeFormat.length() > 6) {
        SimpleDateFormat eventTimeFormat = new SimpleDateFormat("H:mm");
        eventTime = isSameDayByFormat(newBegin, newEnd) 
            ? eventTimeFormat.format(newBegin) + " - " + eventTimeFormat.format(newEnd) 
            :  eventTimeFormat.format(newBegin); 
      } else {
        eventTime = new SimpleDateFormat(timeFormat).format(newBegin);
      }
    } else {
      eventTime = context.getString(R.string.all_day);
    }
    
    return eventTime;
  }

  /**
   * Same-date test done by comparing "dd MM yyyy" strings in the default time zone.
   */
  private static boolean isSameDayByFormat(Date newBegin, Date newEnd) {
    SimpleDateFormat eventTimeFormat = new SimpleDateFormat("dd MM yyyy");
    String beginDate = eventTimeFormat.format(newBegin);
    String endDate = eventTimeFormat.format(newEnd);
    
    return beginDate.equals(endDate);
  }

  /**
   * A started event yields the in-progress text. Otherwise the date is formatted with the stored
   * pattern. When inline, the result becomes "today" or "tomorrow" if it equals the formatted now
   * or now plus 24 hours. That match is on formatted strings, so it is only as precise as the
   * pattern.
   */
  public static String formatDate(Context context, SharedPreferences prefs, Date date, 
      boolean inline, boolean started) {
    if (started) {
      return context.getString(R.string.in_progress);
    } else {
      String dateFormat = prefs.getString(context.getString(R.string.settings_date_format), 
          "E, dd MMM yyyy");
      SimpleDateFormat format = new SimpleDateFormat(dateFormat);
      String eventDate = format.format(date);
      
      if (inline) {
        String todayString = format.format(new Date());
        // Tomorrow is taken as now plus one day in milliseconds.
        long tomorrowTimeMillis = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        String tomorrowString = format.format(new Date(tomorrowTimeMillis));
        
        if (eventDate.equals(todayString)) {
          eventDate = context.getString(R.string.today);
        } else if (eventDate.equals(tomorrowString)) {
          eventDate = context.getString(R.string.tomorrow);
        }
      }
      return eventDate;
    }
  }

  public static Intent createShareIntent(Context context) {
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("plain/text");
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
        context.getString(R.string.share_subject));
    intent.putExtra(android.content.Intent.EXTRA_TEXT, 
        context.getString(R.string.share_body));
    
    return intent;
  }

  public static Intent createRateIntent() {
    return new Intent(Intent.ACTION_VIEW, 
        Uri.parse("market://details?id=com.welnenia.calendar"));
  }

  public static void stopUpdates(Context context) {
    context.stopService(new Intent(context, UpdateService.class));
  }

  /**
   * Builds a send intent whose body starts with a run of blank lines, followed by a block with
   * SDK, release, manufacturer, model, language, time zone offset and, if the package lookup
   * succeeds, the version code.
   */
  public static Intent createFeedbackIntent(Context context) {
    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, 
        new String[] { "info@app-support.example" });
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
        context.getString(R.string.feedback_subject));
    
    String string = "\n\n\n\n\n\n\n\n\n\n\n\n";
    string += "----------------------------\n";
    string += "SDK: " + Build.VERSION.SDK + "\n";
    string += "RELEASE: " + Build.VERSION.RELEASE + "\n";
    string += "MANUFACTURER: " + Build.MANUFACTURER + "\n";
    string += "MODEL: " + Build.MODEL + "\n";
    string += "LOCALE: " + Locale.getDefault().getLanguage() + "\n";
    // Offset from UTC in milliseconds at the current instant, so daylight saving is included.
    string += "TIMEZONE: " + TimeZone.getDefault().getOffset(System.currentTimeMillis()) + "\n";
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      string += "APP VERSION: " + info.versionCode + "\n";
    } catch (Exception ex) {
    }
    
    string += "----------------------------\n\n";
    
    emailIntent.putExtra(Intent.EXTRA_TEXT, string);
    
    return emailIntent;
  }

  /**
   * The service setting defaults to true. When it is off, a single import is scheduled with zero
   * delay instead of starting the service.
   */
  public static void startUpdates(Context context,
      SharedPreferences prefs) {
    if (prefs.getBoolean(context.getString(R.string.settings_update_service), true)) {
      Intent intent = new Intent(context, UpdateService.class);
      context.startService(intent);
    } else {
      CalendarUtils.scheduleImport(context, 0);
    }
  }

  public static Intent createFacebookIntent() {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(
        "http://m.facebook.com/pages/example-page/000000000000000"));
  }

  /**
   * Four-second delay. Each call replaces the pending alarm, so bursts of calls, such as
   * UpdateObserver's change notifications, collapse into one import four seconds after the last
   * one.
   */
  public static void scheduleImportDelayed(Context context) {
    scheduleImport(context, 4);
  }

  public static void startUpdatesWithDefaults(Context context) {
    final SharedPreferences sharedPrefs 
        = PreferenceManager.getDefaultSharedPreferences(context);
    startUpdates(context, sharedPrefs);
  }

  /**
   * delay is in seconds, for example 4 gives now + 4000 ms. RTC_WAKEUP fires on wall-clock time
   * and wakes the device. Cancelling the matching PendingIntent first drops any earlier alarm.
   */
  public static void scheduleImport(Context context, int delay) {
    final AlarmManager alarmManager 
        = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    
    final PendingIntent pendingIntent = PendingIntent.getService(context, 0, 
        new Intent(context, ImportService.class), PendingIntent.FLAG_CANCEL_CURRENT);
    
    alarmManager.cancel(pendingIntent);
    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() 
        + (1000L * delay), pendingIntent);
  }

  /**
   * Launches the package named by appawarePackage if it is installed, otherwise opens its market
   * details page.
   */
  public static Intent createAppawareIntent(Context context) {
    String appawarePackage = "org.appaware";
    PackageManager manager = context.getPackageManager();
    
    return isPackageInstalled(manager, appawarePackage) 
        ? manager.getLaunchIntentForPackage(appawarePackage) 
        : new Intent(Intent.ACTION_VIEW, 
            Uri.parse("market://details?id=" + appawarePackage));
  }

  public static Intent createWebsiteIntent() {
    return new Intent(Intent.ACTION_VIEW, 
        Uri.parse("http://www.app-support.example"));
  }
}
