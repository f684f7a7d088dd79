/*
 * Helpers for unit conversion, screen size and moving a view to a new parent. dp2px reads the
 * system display metrics rather than an app context.
 */
package com.ralvemex.loveplaylet.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

object DensityUtils {

    /**
     * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
     */
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** Detaches [view] from its parent, if it has one. */
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** Detaches [layout] and makes it fill its next parent. */
    fun adjustLayout(layout: FrameLayout) {
        removeFromParent(layout)
        // The new params drop any margins or sizes set for the old parent.
        layout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
