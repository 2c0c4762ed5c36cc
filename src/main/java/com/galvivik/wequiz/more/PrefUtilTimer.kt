/*
 * Reads and writes the timed game's timer values in the default shared preferences through static
 * companion functions, so they outlive the activity being recreated or sent to the background.
 * Each value sits under its own fixed key, getters fall back to a default when the key was never
 * written, and setters commit with apply, which writes to disk in the background.
 */
package com.galvivik.wequiz.more

import android.content.Context
import android.preference.PreferenceManager

import com.galvivik.wequiz.GameTimedActivity

class PrefUtilTimer {
    companion object {
        /**
         * These key strings must stay unchanged, or values saved by earlier runs are no longer
         * found.
         */
        private const val ALARM_SET_TIME_ID = "com.galvivik.backgrounded_time"
        private const val TIMER_STATE_ID = "com.galvivik.timer_state"
        private const val SECONDS_REMAINING_ID = "com.galvivik.seconds_remaining"
        private const val TIMER_LENGTH_ID = "com.galvivik.timer_length"
        private const val PREVIOUS_TIMER_LENGTH_SECONDS_ID = "com.galvivik.previous_timer_length_seconds"


        fun getTimerLength(context: Context): Int {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(TIMER_LENGTH_ID, 30000)
        }

        fun getPreviousTimerLengthSeconds(context: Context): Long{
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREVIOUS_TIMER_LENGTH_SECONDS_ID, 0)
        }

        fun setPreviousTimerLengthSeconds(seconds: Long, context: Context){
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putLong(PREVIOUS_TIMER_LENGTH_SECONDS_ID, seconds)
            editor.apply()
        }

        /**
         * The state is kept as its enum ordinal, so an unset key gives 0 and thus the first
         * constant; reordering or removing TimerState constants changes what stored numbers mean,
         * and a stored ordinal past the end throws.
         */
        fun getTimerState(context: Context): GameTimedActivity.TimerState {
            val ordinal = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(TIMER_STATE_ID, 0)
            return GameTimedActivity.TimerState.values()[ordinal]
        }

        fun setTimerState(state: GameTimedActivity.TimerState, context: Context) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            val ordinal = state.ordinal
            editor.putInt(TIMER_STATE_ID, ordinal)
            editor.apply()
        }

        /**
         * Seconds remaining, the previous length and the alarm time all read back as 0 until first
         * set.
         */
        fun getSecondsRemaining(context: Context): Long {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(SECONDS_REMAINING_ID, 0)
        }

        fun setSecondsRemaining(seconds: Long, context: Context) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putLong(SECONDS_REMAINING_ID, seconds)
            editor.apply()
        }

        fun getAlarmSetTime(context: Context): Long {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(ALARM_SET_TIME_ID, 0)
        }

        fun setAlarmSetTime(time: Long, context: Context) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putLong(ALARM_SET_TIME_ID, time)
            editor.apply()
        }
    }
}
