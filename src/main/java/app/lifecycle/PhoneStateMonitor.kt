/*
 * Turns the phone's call state into start and stop calls on registered StartStopListeners. A
 * ringing or off-hook state counts as an active call and calls start; idle calls stop. The
 * callActive flag means a ringing-then-off-hook sequence gives one start and one later stop. The
 * TelephonyManager listener is registered only if READ_PHONE_STATE is granted when the monitor is
 * built; otherwise no listener is ever called.
 */
package app.lifecycle

import android.Manifest
import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.permission.PermissionHelper

class PhoneStateMonitor(context: Context) : PhoneStateListener() {
    private val telephonyManager: TelephonyManager
    private val phoneListeners = ArrayList<StartStopListener>()
    /**
     * Starts false, so an initial IDLE callback stops nothing.
     */
    @Volatile
    private var callActive: Boolean = false

    init {
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (PermissionHelper.instance.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    private fun onCallStarted() {
        if (callActive)
            return
        callActive = true
        phoneListeners.forEach { it.start() }
    }

    private fun onCallEnded() {
        if (!callActive)
            return
        callActive = false
        phoneListeners.forEach { it.stop() }
    }

    fun addPhoneListener(phoneListener: StartStopListener) {
        // Duplicates are ignored, so each listener gets one start or stop per transition.
        if (!phoneListeners.contains(phoneListener))
            phoneListeners.add(phoneListener)
    }

    fun removePhoneListener(phoneListener: StartStopListener) {
        if (phoneListeners.contains(phoneListener))
            phoneListeners.remove(phoneListener)
    }

    override fun onCallStateChanged(state: Int, incomingNumber: String?) { // null without READ_CALL_LOG
        super.onCallStateChanged(state, incomingNumber)
        // Any other state value leaves callActive and the listeners untouched.
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                onCallEnded()
            }

            TelephonyManager.CALL_STATE_OFFHOOK,
            TelephonyManager.CALL_STATE_RINGING -> {
                onCallStarted()
            }
        }
    }

    companion object
}
