/*
 * Builds the widget's RemoteViews and pushes them to the home screen, one widget instance at a
 * time. Each instance keeps its own SharedPreferences file, named from the package and the widget
 * id. updateWidget asks EventNavigator for an event in a ScrollDirection and fills either the
 * event layout or the empty layout of the chosen skin. The arrow buttons and the refresh button
 * broadcast back to this provider with the widget id and a command string stored under the
 * Intent.ACTION_VIEW extra key. onReceive reads that command and redraws the widget. onEnabled and
 * onUpdate start the periodic updates, and onDisabled stops them.
 */
package com.welnenia.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.welnenia.calendar.skin.SkinStyle;

import java.util.Date;

public class CalWidgetProvider extends AppWidgetProvider {
    /**
     * Shows or hides one configurable button from a string preference and gives it a click action.
     * "1" opens the time intent, "2" opens the new-event editor, and any other value except "-1"
     * broadcasts a refresh for this widget. For example, a stored "3" yields the refresh
     * broadcast.
     */
    private static void bindButton(int id, int prefKey, int appWidgetId, RemoteViews remoteViews, SharedPreferences prefs, Context context) {
        String value = prefs.getString(context.getString(prefKey), "-1");
        // "-1" is also the default when the preference is unset, so a button that was never
        // configured is removed from the layout rather than left inert.
        if (value.equals("-1")) {
            remoteViews.setViewVisibility(id, View.GONE);

        } else {
            remoteViews.setViewVisibility(id, View.VISIBLE);
            PendingIntent pendingBtnIntent = null;
            if (value.equals("1")) {
                pendingBtnIntent = PendingIntent.getActivity(context, 0, CalendarUtils.createTimeIntent(), 0);
            } else if (value.equals("2")) {
                pendingBtnIntent = PendingIntent.getActivity(context, 0, CalendarUtils.createEditEventIntent(), 0);
            } else {
                // The refresh intent carries appWidgetId, so only this instance reloads when the
                // button is pressed.
                pendingBtnIntent = PendingIntent.getBroadcast(context, 0, CalendarUtils.createRefreshIntent(context, appWidgetId), 0);
            }
            if (pendingBtnIntent != null) {
                remoteViews.setOnClickPendingIntent(id, pendingBtnIntent);
            }
        }
    }


    /**
     * Redraws a single widget instance. It loads that instance's prefs and skin, picks an event by
     * direction, and builds either the event layout or the empty layout. The result replaces the
     * whole widget view through updateAppWidget.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ScrollDirection direction) {
        // get prefs
        String prefsName = context.getPackageName() + "_prefs_" + appWidgetId;
        // For widget id 7 the file is "<package>_prefs_7". DialogEventActivity builds the same
        // name, so both read the same per-widget settings.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The skin defaults to "0" when unset. The renderer supplies the event and empty layouts
        // and the on and off arrow drawables used below.
        SkinStyle renderer = CalendarUtils.createRenderer(prefs.getString(context.getString(R.string.settings_skin), "0"));
        boolean strike = prefs.getBoolean(context.getString(R.string.settings_strike_past_events), true);
        EventNavigator navigator = new EventNavigator(context, prefs);
        CalendarEvent event = null;
        // FIRST starts a fresh lookup, while NEXT and PREV step from the navigator's stored
        // position. Any other direction leaves event null, which produces the empty layout.
        if (direction == ScrollDirection.FIRST) {
            event = navigator.getNextEventAfter(0L, 0L);
        } else if (direction == ScrollDirection.NEXT) {
            event = navigator.getNextEvent();
        } else if (direction == ScrollDirection.PREV) {
            event = navigator.getPreviousEvent();
        }
        RemoteViews remoteViews;
        // A null event means nothing can be shown, so the else branch switches to the empty
        // layout.
        if (event != null) {
            // ------------------LAYOUT WITH EVENTS------------------
            remoteViews = new RemoteViews(context.getPackageName(), renderer.getEventLayout());

            // open dialog when calendar info area is clicked
            Intent dialogIntent = new Intent(context, DialogEventActivity.class);

            // specify the appwidget instance that updates
            dialogIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // pass info from event that is shown in dialog
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_ID", event.getEventId());
            // The dialog gets every field it displays as extras, so it never needs to query the
            // event again.
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_ADDRESS", event.getLocation());
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_TITLE", event.getTitle());
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_BEGIN", event.getBegin());
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_END", event.getEnd());
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_COLOR", event.getColor());
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_ALL_DAY", event.isAllDay());
            dialogIntent.putExtra("com.welnenia.calendar.EXTRA_IN_PROGRESS", event.isCurrent());

            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The time-based action makes each intent distinct. PendingIntent.getActivity with
            // request code 0 and flags 0 would otherwise return an earlier matching PendingIntent
            // that still holds the old event's extras.
            dialogIntent.setAction("action" + System.currentTimeMillis());
            PendingIntent pendingDialogIntent = PendingIntent.getActivity(context, 0, dialogIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.LinearLayoutCalInfo, pendingDialogIntent);

            remoteViews.setTextViewText(R.id.EventTitle, event.getTitle());
            remoteViews.setInt(R.id.EventColorBar, "setBackgroundColor", event.getColor());
            Date begin = new Date(event.getBegin());
            boolean todayTomorrow = prefs.getBoolean(context.getString(R.string.settings_today_tomorrow), true); // true by default
            // The line reads "<date> @ <time range>". The in-progress flag and the today/tomorrow
            // setting are passed through to the date formatting.
            remoteViews.setTextViewText(R.id.EventDayHour, CalendarUtils.formatDate(context, prefs, begin, todayTomorrow, event.isCurrent()) + " @ " +
                    CalendarUtils.formatTimeRange(context, prefs, begin, new Date(event.getEnd()), event.isAllDay()));

            // strike past events if enabled
            if (event.isPast() && strike) {
                // setPaintFlags replaces all flags, so both branches keep ANTI_ALIAS_FLAG. The
                // else branch also clears a strike-through left over from an earlier render.
                remoteViews.setInt(R.id.EventDayHour, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                remoteViews.setInt(R.id.EventDayHour, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
            }

            remoteViews.setTextViewText(R.id.EventLocation, event.getLocation());
            // The text is set even when the location is null. The view is then hidden when the
            // location is null or only whitespace, so it takes up no space.
            if (event.getLocation() != null && !event.getLocation().trim().equals("")) {
                remoteViews.setViewVisibility(R.id.EventLocation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.EventLocation, View.GONE);
            }
            if (event.isRecurring()) {
                remoteViews.setViewVisibility(R.id.EventRepeating, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.EventRepeating, View.GONE);
            }

            // Both configurable buttons receive the widget id, so a refresh button targets this
            // instance.
            bindButton(R.id.Button_Top, R.string.settings_button_top,appWidgetId, remoteViews, prefs, context);
            bindButton(R.id.Button_Bottom, R.string.settings_button_bottom,appWidgetId, remoteViews, prefs, context);

            // ------------------PREVIOUS BUTTON------------------
            Intent emptyIntent = new Intent(context, CalWidgetProvider.class);
            // This intent carries no extras, so onReceive finds no command and does nothing. It
            // serves as the click target of a disabled arrow.
            emptyIntent.setAction("action" + System.currentTimeMillis() * Math.random());
            PendingIntent emptyPendingIntent = PendingIntent.getBroadcast(context, 0, emptyIntent, 0);
            // Previous is enabled only when an earlier event can still be shown.
            if (event.hasPrevious()) {
                Intent clientIntent = new Intent(context, CalWidgetProvider.class);
                clientIntent.setAction("action" + System.currentTimeMillis() * Math.random());
                // prepare message so that it will be accepted by widget later
                clientIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                clientIntent.putExtra(Intent.ACTION_VIEW, "com.welnenia.calendar.ACTION_SHOW_PREV_EVENT");
                // The command travels as a string extra under the Intent.ACTION_VIEW key, which is
                // the key onReceive reads. The randomized action keeps this PendingIntent separate
                // from the next-button one.
                PendingIntent pendingClientIntent = PendingIntent.getBroadcast(context, 0, clientIntent, 0);
                if (pendingClientIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.Button_Previous, pendingClientIntent);
                } else {
                    remoteViews.setImageViewResource(R.id.Button_Previous, renderer.getLeftOffDrawable());
                    remoteViews.setOnClickPendingIntent(R.id.Button_Previous, emptyPendingIntent);
                }
                remoteViews.setImageViewResource(R.id.Button_Previous, renderer.getLeftOnDrawable());
            } else {
                remoteViews.setOnClickPendingIntent(R.id.Button_Previous, emptyPendingIntent);
                remoteViews.setImageViewResource(R.id.Button_Previous, renderer.getLeftOffDrawable());

            }

            // ------------------NEXT BUTTON------------------
            if (event.hasNext()) {
                Intent clientIntent = new Intent(context, CalWidgetProvider.class);
                clientIntent.setAction("action" + System.currentTimeMillis() * Math.random());
                // prepare message so that it will be accepted by widget later
                clientIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                clientIntent.putExtra(Intent.ACTION_VIEW, "com.welnenia.calendar.ACTION_SHOW_NEXT_EVENT");
                PendingIntent pendingClientIntent = PendingIntent.getBroadcast(context, 0, clientIntent, 0);
                if (pendingClientIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.Button_Next, pendingClientIntent);
                } else {
                    remoteViews.setImageViewResource(R.id.Button_Next, renderer.getRightOffDrawable());
                    remoteViews.setOnClickPendingIntent(R.id.Button_Next, emptyPendingIntent);
                }
                remoteViews.setImageViewResource(R.id.Button_Next, renderer.getRightOnDrawable());
            } else {
                remoteViews.setOnClickPendingIntent(R.id.Button_Next, emptyPendingIntent);
                remoteViews.setImageViewResource(R.id.Button_Next, renderer.getRightOffDrawable());
            }
        } else {
            // ------------------LAYOUT WITHOUT EVENTS------------------
            CalendarUtils.log("Not valid event");
            // The empty layout still reuses the EventTitle id to show the "no events" text.
            remoteViews = new RemoteViews(context.getPackageName(), renderer.getEmptyLayout());
            remoteViews.setTextViewText(R.id.EventTitle, context.getString(R.string.no_events));

            // shows empty dialog when clicked
            Intent dialogIntent = new Intent(context, DialogEmptyActivity.class);
            dialogIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // setFlags replaces any existing flags rather than adding to them. The empty dialog
            // gets only FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, unlike the event dialog, which also
            // clears the top.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            dialogIntent.setAction("action" + System.currentTimeMillis());
            PendingIntent pendingDialogIntent = PendingIntent.getActivity(context, 0, dialogIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.LinearLayoutCalInfo, pendingDialogIntent);
        }
        // sending it all
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        CalendarUtils.log("onDisabled");
        // AppWidgetProvider calls onDisabled when the last instance is removed, so the updates
        // stop once no widget remains.
        CalendarUtils.stopUpdates(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        CalendarUtils.log("onEnabled");
        // onEnabled runs when the first instance is placed, so the updates start before any
        // refresh is needed.
        CalendarUtils.startUpdatesWithDefaults(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled. The custom commands below are only checked afterwards.
        super.onReceive(context, intent);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // An intent without extras, such as the enabled and disabled broadcasts or a tap on a
        // disabled arrow, carries no command.
        String action = null;
        // The id stays 0 when there are no extras. If extras exist but lack the id, it becomes
        // INVALID_APPWIDGET_ID.
        int appWidgetId = 0;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            action = extras.getString(Intent.ACTION_VIEW);
        }
        CalendarUtils.log("onReceive: " + action);
        // TextUtils.equals accepts null, so a null action matches no branch and nothing is
        // redrawn.
        if (TextUtils.equals("com.welnenia.calendar.ACTION_SHOW_NEXT_EVENT", action)) {
            CalWidgetProvider.updateWidget(context, manager, appWidgetId, ScrollDirection.NEXT);
        } else if (TextUtils.equals("com.welnenia.calendar.ACTION_SHOW_PREV_EVENT", action)) {
            CalWidgetProvider.updateWidget(context, manager, appWidgetId, ScrollDirection.PREV);
        } else if (TextUtils.equals("com.welnenia.calendar.ACTION_REFRESH", action)) {
            // check if there are events in database
            if (CalendarUtils.countEvents(context) > 0) {
                // If stored events exist, the widget restarts from the first event. Otherwise an
                // import is scheduled with a 0 argument instead of showing the empty layout right
                // away.
                updateWidget(context, manager, appWidgetId, ScrollDirection.FIRST);
            } else {
                // if not - import
                CalendarUtils.scheduleImport(context, 0);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        CalendarUtils.log("onUpdate");
        // Updates are restarted on every onUpdate, not only on onEnabled.
        CalendarUtils.startUpdatesWithDefaults(context);
        // lets update all existing widgets
        for (int i = 0; i < appWidgetIds.length; ++i) {
            // Each listed instance is reset to its first event, which discards any position
            // reached with the arrows.
            updateWidget(context, appWidgetManager, appWidgetIds[i], ScrollDirection.FIRST);
        }
    }
}
