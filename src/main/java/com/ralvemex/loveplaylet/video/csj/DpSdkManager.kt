/*
 * Initialises the content SDK with a settings file name and a debug-enabled config, then starts it
 * right away. The start callback stores whether the start succeeded in a flag that isStarted
 * reads, so isStarted returns false until that callback has reported success.
 */
package com.ralvemex.loveplaylet.video.csj

import android.content.Context
import android.util.Log

import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPSdkConfig

/**
 * 内容SDK初始化与启动入口
 */
object DpSdkManager {

    /** SDK启动状态 */
    private var started = false
    
    
    fun init(context: Context) {
        DPSdk.init(
            context,
            "SDK_Setting_YOUR_APP_ID.json",
            DPSdkConfig.Builder()
                .debug(true)
                .build()
        )
        start()
    }

    fun isStarted() : Boolean {
        return started
    }

    /** 启动SDK */
    fun start() {
        DPSdk.start { success, msg ->
            onStartResult(success, msg)
        }
    }

    /** 启动结果回调，记录SDK启动状态 */
    private fun onStartResult(success: Boolean, msg: String?) {
        // 记录SDK是否启动成功
        started = success

        Log.e("DPHolderManager", "start result=$success, msg=$msg")
    }
    
}
