/*
 * Results from VipPresenter: the plans to offer, and whether a purchase ended with VIP granted
 * (false on any failure).
 */
package contract

import com.ralvemex.loveplaylet.mvp.model.VipBean

interface VipView {
    fun onVipList(list: List<VipBean.ListBean>)
    fun onPayResult(paid: Boolean)
}
