/*
 * Re-arms the daily alarm after boot. The alarm sends a broadcast to OnAlarmReceiver, and its
 * on/off flag and time of day come from PrefsStore. An action other than boot-completed is logged
 * as a warning, and the alarm is scheduled anyway.
 */
package com.torveno.dailypodcast.podcast_service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torveno.logging.Logger
import app.prefs.PrefsStore
import java.util.Calendar

class OnBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The !! throws on an intent that has no action.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.action!!, ignoreCase = true)) {
            Logger.warn("OnBootReceiver: Action is " + intent.action!!)
        }
        scheduleAlarm(context)
    }

    companion object {
        /**
         * Does nothing unless the "active" preference is true. Request code 0 and an identical
         * intent yield the same PendingIntent, so each call replaces the earlier alarm instead of
         * adding a second one.
         */
        fun scheduleAlarm(context: Context) {
            val prefs = PrefsStore(context)
            val isActive = prefs.getBoolean("active", false)
            if (isActive) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, OnAlarmReceiver::class.java)
                val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

                // Defaults to 16:00 when no time has been saved.
                val hours = prefs.getInt("SCHEDULE_HOUR", 16)
                val minutes = prefs.getInt("SCHEDULE_MINUTE", 0)
                Logger.log("Scheduling Alarm at hour $hours and minute $minutes")
                // Only the hour and minute are replaced; the current seconds and milliseconds
                // stay.
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = hours
                calendar[Calendar.MINUTE] = minutes
                // For example, at 17:30 with a 16:00 schedule, today's 16:00 has passed, so the
                // first alarm moves to 16:00 tomorrow.
                if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_YEAR, 1)

                // Repeats every 24 hours from the next time the chosen hour and minute come round,
                // today or tomorrow. RTC_WAKEUP wakes the device.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
            }
        }
    }
}
