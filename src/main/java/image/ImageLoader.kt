/*
 * Loads a URL or a drawable resource into an ImageView through Glide. The load is skipped when the
 * context is an Activity that is already destroyed, because Glide refuses to start a load for one.
 */
package image

import android.app.Activity
import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

/** Loads images through Glide; a destroyed activity context loads nothing. */
object ImageLoader {

    fun load(context: Context, url: String?, view: ImageView) {
        if (isGone(context)) return
        Glide.with(context).load(url).into(view)
    }

    fun load(context: Context, resId: Int, view: ImageView) {
        if (isGone(context)) return
        Glide.with(context).load(resId).into(view)
    }

    /**
     * Any context that is not an Activity is always treated as alive.
     */
    private fun isGone(context: Context) = (context as? Activity)?.isDestroyed == true
}
