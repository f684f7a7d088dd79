/*
 * A single eagerly created instance reads and writes one private preferences file through the
 * application context. Reads return the given default when a key is absent.
 */
package com.ralvemex.loveplaylet.utils

import android.content.Context
import android.content.SharedPreferences
import com.ralvemex.loveplaylet.MintsApplication

/** The app's key-value store (SharedPreferences "app_sp"). */
class SpStore private constructor() {
    /**
     * Looked up on every access rather than held, so the application context only has to be ready
     * at first use.
     */
    private val sp: SharedPreferences
        get() = MintsApplication.getContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)
    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getString(key: String, def: String?): String? = sp.getString(key, def)
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    companion object {
        private val INSTANCE = SpStore()

        @JvmStatic
        fun store(): SpStore = INSTANCE
    }
}
