package com.ralvemex.loveplaylet.ad

import java.util.HashMap

/**
 * 广告回调接口
 */
interface AdCallback {
    /**
     * 广告关闭时的回调
     */
    fun onAdClosed()
    
    /**
     * 广告奖励验证的回调
     * @param data 回调数据
     */
    fun onRewardVerify(data: HashMap<String, Any>?)
    
    /**
     * 广告展示时的回调
     */
    fun onAdShown()
}
