/*
 * Creates one WebView with JavaScript on when the layout is built, and passes page loads and back
 * navigation to it. destroyWebView detaches and destroys the view and drops the reference. After
 * that every method does nothing, and getWebView returns null.
 */
package com.ralvemex.loveplaylet.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.FrameLayout

/** Web container of activity_web: holds one JavaScript-enabled WebView until [destroyWebView]. */
class BrowserLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var web: WebView? = WebView(context).apply { settings.javaScriptEnabled = true }

    init {
        // FrameLayout's default layout params fill the container.
        addView(web)
    }

    fun getWebView(): WebView? = web

    fun loadUrl(url: String?) {
        // Null or empty URLs are ignored.
        if (!url.isNullOrEmpty()) web?.loadUrl(url)
    }

    fun canGoBack(): Boolean = web?.canGoBack() == true

    fun goBack() {
        web?.goBack()
    }

    fun destroyWebView() {
        web?.let {
            removeView(it)
            it.destroy()
        }
        web = null
    }
}
