/*
 * One shared Gson instance turns objects into JSON and back; on the read side, bad input gives
 * null instead of an exception.
 */
package com.ralvemex.loveplaylet.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

object JsonUtils {
    private val gson = Gson()

    /**
     * A null object gives null rather than a JSON text.
     */
    fun toJson(obj: Any?): String? = obj?.let { gson.toJson(it) }

    /** Null for null, empty or malformed JSON. */
    fun <T> fromJson(json: String?, cls: Class<T>): T? =
        if (json.isNullOrEmpty()) null else try {
            gson.fromJson(json, cls)
        } catch (e: JsonParseException) {
            null
        }
}
