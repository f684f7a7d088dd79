/*
 * Wipes the app's WebView data in one call, clearing each store through its own platform API and
 * then deleting the cache folder from disk.
 */
package com.ralvemex.loveplaylet.utils

import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebViewDatabase

import com.ralvemex.loveplaylet.MintsApplication

import java.io.File

object WebCacheCleaner {

    /** Clears web storage, cookies, saved HTTP auth and the WebView disk cache of the app. */
    fun clear() {
        val context = MintsApplication.getContext()
        WebStorage.getInstance().deleteAllData()
        // With a null callback, the cookie removal is not awaited.
        CookieManager.getInstance().removeAllCookies(null)
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword()
        // A missing folder is not an error; the result of deleteRecursively is ignored.
        File(context.cacheDir, "WebView").deleteRecursively()
    }
}
