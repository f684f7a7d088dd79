/*
 * Formats timestamps for display and checks whether a stored time is older than a number of
 * minutes.
 */
package com.ralvemex.loveplaylet.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /** Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone. */
    fun formatTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(ms))

    /** True when more than [minutes] minutes have passed since [time] (epoch ms); a time of 0 (none recorded) never is. */
    fun isOverTime(time: Long, minutes: Int): Boolean =
        time > 0 && System.currentTimeMillis() - time > minutes * 60_000L
}
