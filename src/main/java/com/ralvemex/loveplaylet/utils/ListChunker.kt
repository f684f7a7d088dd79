/*
 * size must be positive, because Kotlin's chunked throws otherwise.
 */
package com.ralvemex.loveplaylet.utils

object ListChunker {

    /** Splits [list] into consecutive pieces of [size] items (the last may be shorter). */
    fun <T> chunk(size: Int, list: List<T>): List<List<T>> = list.chunked(size)
}
