/*
 * Stores the Application instance at startup so getContext can serve it anywhere, then calls
 * ActivityUtils.register and DpSdkManager.init. Calling getContext before onCreate throws, since
 * instance is lateinit.
 */
package com.ralvemex.loveplaylet

import android.app.Application
import android.content.Context
import com.ralvemex.loveplaylet.utils.ActivityUtils
import com.ralvemex.loveplaylet.video.csj.DpSdkManager

class MintsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        ActivityUtils.register(this)
        DpSdkManager.init(this)
    }

    companion object {
        private lateinit var instance: MintsApplication

        @JvmStatic
        fun getContext(): Context = instance
    }
}
