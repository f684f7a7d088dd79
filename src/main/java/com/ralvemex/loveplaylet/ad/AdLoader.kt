/*
 * Wraps the possibly null AdCallback in a non-null forwarding callback and asks AdSdkLoader's
 * shared instance to load the ad with the activity and carrier type. Close, reward-verify and show
 * events are relayed to the caller's callback only when one was given.
 */
package com.ralvemex.loveplaylet.ad

import android.app.Activity
import java.util.HashMap
import adsdk.AdSdkLoader

/**
 * 广告加载器
 */
object AdLoader {
    private val TAG = AdLoader::class.java.simpleName
    
    /**
     * 加载广告
     * @param activity 活动上下文
     * @param carrierType 类型
     * @param callback 广告回调
     */
    fun loadAd(activity: Activity, carrierType: String, callback: AdCallback?) {
        // 创建一个新的回调对象，将原有的回调对象包装起来
        val proxyCallback = object : AdCallback {
            override fun onAdClosed() {
                callback?.onAdClosed()
            }

            override fun onRewardVerify(data: HashMap<String, Any>?) {
                callback?.onRewardVerify(data)
            }

            override fun onAdShown() {
                callback?.onAdShown()
            }
        }
        
        // 使用新的回调对象加载广告
        AdSdkLoader.getInstance().loadAd(activity, proxyCallback, carrierType)
    }
}
