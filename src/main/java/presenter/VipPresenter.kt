/*
 * Lists VIP plans and runs a purchase as one background task: order, payment, then activation with
 * the receipt. After that, UserManager holds the new flags.
 */
package presenter

import android.app.Activity
import com.google.gson.JsonObject
import com.ralvemex.loveplaylet.mvp.model.VipBean
import contract.VipView
import manager.UserManager
import pay.PayService

class VipPresenter : BasePresenter<VipView>() {

    fun loadVipList() = request("vip/plans", emptyMap(), VipBean::class.java) { onVipList(it.list) }

    /** Orders [plan], asks the billing service to pay it; only a paid answer makes the server grant VIP. */
    fun buy(activity: Activity, plan: VipBean.ListBean) = Api.async({
        val orderId = Api.call("vip/order", mapOf("planId" to plan.id), JsonObject::class.java)!!.get("orderId").asString
        // A null receipt ends the task with false, before any activation.
        val receipt = PayService.pay(activity, orderId) ?: return@async false
        UserManager.getInstance().update(
            Api.call("vip/activate", mapOf("orderId" to orderId, "receipt" to receipt), UserManager.Info::class.java)
        )
        // Reached only after activation. An exception in any step arrives as null, which paid ==
        // true turns into false.
        true
    }) { paid -> view?.onPayResult(paid == true) }
}
