package com.ralvemex.loveplaylet.utils

object TimeUtils2 {

    /** True when more than [minutes] minutes have passed since [time] (epoch ms); a time of 0 (none recorded) never is. */
    fun isOverTime(time: Long, minutes: Int): Boolean =
        time > 0 && System.currentTimeMillis() - time > minutes * 60_000L
}
