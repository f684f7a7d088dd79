package com.ralvemex.loveplaylet.ad

import android.app.Activity
import kotlin.LazyThreadSafetyMode
import adsdk.AdManagerProxy

/**
 * 广告管理器，负责广告的展示
 */
class AdManager {
    companion object {
        /**
         * Created on first access; the SYNCHRONIZED lazy gives every thread the same single
         * instance.
         */
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdManager() }

        fun getInstance(): AdManager {
            return lazyInstance
        }
    }

    /**
     * 显示广告
     * @param activity 活动上下文
     * @param isCache 是否使用缓存
     */
    fun show(activity: Activity, isCache: Boolean = false) {
        // isCache is passed to the proxy unchanged and is false when omitted.
        AdManagerProxy.getInstance().show(activity, isCache)
    }

    /**
     * 显示指定类型的广告
     * @param activity 活动上下文
     * @param carrierType 类型
     * @param callback 广告回调
     */
    fun showWithCarrier(activity: Activity, carrierType: String, callback: AdCallback?) {
        // The proxy takes the callback before carrierType, the reverse of this method's order.
        AdManagerProxy.getInstance().showWithCarrier(activity, callback, carrierType)
    }
}
