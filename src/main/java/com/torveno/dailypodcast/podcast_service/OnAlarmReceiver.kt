/*
 * Receives the daily alarm broadcast that OnBootReceiver.scheduleAlarm targets.
 */
package com.torveno.dailypodcast.podcast_service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class OnAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
