package com.ralvemex.loveplaylet.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /** Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone. */
    fun formatTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(ms))
}
