/*
 * Appends text to one SpannableStringBuilder and remembers where the last piece began, so each
 * style call covers exactly that piece.
 */
package com.ralvemex.loveplaylet.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.annotation.ColorInt

/** Builds styled text piece by piece; styles apply to the last appended piece. */
class SpanUtils {

    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils {
        // After append("ab") then append("cd"), start is 2 and the colour covers positions 2 to 4.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * Returns the builder itself, so later appends change text already handed out.
     */
    fun create(): CharSequence = builder
}
