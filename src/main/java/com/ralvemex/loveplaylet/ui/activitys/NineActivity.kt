/*
 * Requests the lucky progress through VideoPresenter when the screen opens and writes the result
 * into two text views. The other VideoView callbacks stay empty because this screen asks only for
 * the lucky info. The presenter is detached when the screen is destroyed.
 */
package com.ralvemex.loveplaylet.ui.activitys

import android.view.View
import android.widget.TextView

import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity

import contract.VideoView
import presenter.VideoPresenter

/** Lucky page: shows the lucky progress from the server, "complete/need" or 可领取 once reached. */
class NineActivity : BaseActivity(), VideoView {

    companion object {
        const val EXTRA_KEY = "EXTRA_KEY"
    }

    private val presenter by lazy { VideoPresenter() }

    override fun getLayoutId(): Int = R.layout.activity_nine

    override fun initView() {
        findViewById<View>(R.id.iv_nine_back).setOnClickListener { finish() }
        presenter.attachView(this)
        presenter.loadNineShow()
    }

    /**
     * Progress at or past the target shows the claim text, otherwise a fraction: complete 12 with
     * need 30 gives 12/30, and complete 30 gives the claim text.
     */
    override fun onLuckyInfo(data: NineShowBean) {
        findViewById<TextView>(R.id.tv_nine_progress).text =
            if (data.complete >= data.need) "可领取" else "${data.complete}/${data.need}"
        findViewById<TextView>(R.id.tv_nine_tip).text = "观看满${data.need}集即可领取奖励"
    }

    override fun onIndexLoaded(index: IndexList) {
    }

    override fun onMoreEpisodesLoaded(index: IndexList) {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
