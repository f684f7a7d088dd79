/*
 * Sets the start-up order every screen relies on: parse the extras, set the layout, style the
 * status bar, and only then run initView. Subclasses can therefore read their parsed fields and
 * find views inside initView. The other members are small helpers for toasts and for starting
 * screens.
 */
package com.ralvemex.loveplaylet.ui.activitys.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ralvemex.loveplaylet.R

/**
 * Base of the app's screens: reads the extras, sets the layout, then calls [initView].
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments(intent.extras)
        setContentView(getLayoutId())
        // hasToolbar is checked only when useStatusBar is true, so translucent screens never get
        // the status bar colour.
        if (!useStatusBar()) {
            // Content is drawn under a translucent status bar (player screens).
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasToolbar()) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_bg)
        }
        initView()
    }

    open fun parseArguments(bundle: Bundle?) {}

    abstract fun getLayoutId(): Int

    open fun initView() {}

    /** True when the layout holds its own title bar; the status bar then takes the bar's colour. */
    open fun hasToolbar(): Boolean = false

    /** False lets the content run under a translucent status bar. */
    open fun useStatusBar(): Boolean = true

    open fun onRetry() {}

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        // A null bundle starts the screen with no extras.
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    fun getContext(): Context? = this
}
