/*
 * Creating the object is what triggers the work: the constructor checks the opt-out flag and
 * whether a pick already happened today, and only then starts a pick with a history rebuilt from
 * the stored stats. The picker answers through onPicked, which writes the updated history and
 * counters back before posting the notification, or through onException, which passes the error to
 * analytics.
 */
package com.funeasylearn.base.global;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.funeasylearn.base.GameActivity;

import java.util.Calendar;

import unnamed.AnalyticsTracker;
import unnamed.AppGlobal;
import unnamed.R;
import unnamed.UserSettings;
import unnamed.WordEntry;
import unnamed.WordPicker;

/**
 * The daily word: once a day, unless the user opted out, picks a word with WordPicker (the words
 * of the Notifications table at the user's level, the least shown first) and shows it as a
 * notification that opens the app. The pick history, count and times are kept in UserSettings.
 */
public class Notifications implements WordPicker.PickListener {
    /**
     * Used only on Android O and later, where a notification must belong to a channel.
     */
    static final String CHANNEL_ID = "daily_word";
    /**
     * A fixed ID means a new day's notification replaces any earlier one still shown.
     */
    static final int NOTIFICATION_ID = 1;

    private final Context context;
    /**
     * Set only when a pick is started; onPicked serializes it, so it relies on the constructor
     * having created it.
     */
    private WordPicker.WeightedHistory history;

    public Notifications(Context context) {
        this.context = context.getApplicationContext();
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // A stored time of 0 (never notified) falls in 1970, so isToday is false and a pick
        // starts.
        if (!settings.isNotificationOptout() && !isToday(settings.getLastNotificationUpdate())) {
            history = new WordPicker.WeightedHistory(settings.getNotificationStats());
            WordPicker.pickWord(this, history);
        }
    }

    /**
     * Compares year and day of year in the default time zone, e.g. 23:59 yesterday and 00:01 today
     * differ in DAY_OF_YEAR and give false.
     */
    private static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onException(Exception e) {
        AnalyticsTracker.logException(e, false);
    }

    /**
     * entry.word is the course-language word and entry.reading its translation.
     */
    @Override
    public void onPicked(WordEntry entry, int level) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // One timestamp is used for both stored times, so the next construction's isToday check
        // sees exactly the moment of this pick.
        long now = System.currentTimeMillis();
        settings.setNotificationStats(history.serialize());
        settings.incrementNotificationCount();
        settings.setLastNotificationTime(now);
        settings.setLastNotificationUpdate(now);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, GameActivity.class);
        // FLAG_IMMUTABLE exists only from API 23, hence the version check; FLAG_UPDATE_CURRENT
        // reuses the pending intent with request code 0.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(entry.word)
                .setContentText(entry.reading)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
