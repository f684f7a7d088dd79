/*
 * Defines the callbacks through which the express ad managers hand a ready FrameLayout to a
 * waiting screen or report failure.
 */
package com.ralvemex.loveplaylet.ad.express

import android.widget.FrameLayout

/** Answers of the express feed-ad managers; each request gets exactly one of the three. */
interface ExpressAdListener {
    /** A layout cached earlier is handed over at request time; the draw managers also hand a waiting request its rendered layout here. */
    fun loadSuccess(layout: FrameLayout?)

    /** A layout rendered for a request that was waiting; the result is not used by the managers. */
    fun renderSuccess(layout: FrameLayout?): Boolean

    /**
     * Called when the load or render for a waiting request fails; no layout follows.
     */
    fun loadFail()
}
