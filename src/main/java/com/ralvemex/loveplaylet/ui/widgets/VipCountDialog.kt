/*
 * Fills a simple dialog from the drama and optional tips, closes it with the OK button, and
 * reports every dismissal to the listener set with setOnDialogDismiss.
 */
package com.ralvemex.loveplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean

/** The VIP hint shown while watching the free episodes: the server's tips (or the unlocked count) and an OK button. */
class VipCountDialog(context: Context, vedio: VedioBean, tips: ArrayList<String>?) : Dialog(context) {
    interface OnDialogDismiss {
        fun onDialogDismiss()
    }

    private var onDismiss: OnDialogDismiss? = null

    init {
        setContentView(R.layout.dialog_vip_count)
        findViewById<TextView>(R.id.vip_count_title).text = vedio.title
        findViewById<TextView>(R.id.vip_count_tips).text = if (tips.isNullOrEmpty())
            // Server tips are shown one per line. Without any, unlockIndex 5 and vedioTotal 20
            // give 已解锁5/20集 followed by the fixed text.
            String.format("已解锁%d/%d集，开通会员全集畅看", vedio.unlockIndex, vedio.vedioTotal) else tips.joinToString("\n")
        findViewById<View>(R.id.vip_count_ok).setOnClickListener { dismiss() }
        // The listener is read at dismiss time, so one set after construction is still called.
        setOnDismissListener { onDismiss?.onDialogDismiss() }
    }

    fun setOnDialogDismiss(listener: OnDialogDismiss) {
        onDismiss = listener
    }
}
