/*
 * Supplies the Draw feed ad log tag, the simple class name of DrawExpressManager.
 */
package com.ralvemex.loveplaylet.ad.draw

/**
 * Draw信息流广告日志标签
 */
object DrawExpressLogger {
    private val TAG = DrawExpressManager::class.java.simpleName
    
    /**
     * 获取日志标签
     * @return 固定的日志标签，用于Draw信息流广告的日志输出
     */
    fun getTag(): String {
        return TAG
    }
}
