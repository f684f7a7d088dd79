package com.ralvemex.loveplaylet.utils

object TimeUtils2 {

    /** True when more than [minutes] minutes have passed since [time] (epoch ms); a time of 0 is long past. */
    fun isOverTime(time: Long, minutes: Int): Boolean =
        System.currentTimeMillis() - time > minutes * 60_000L
}
