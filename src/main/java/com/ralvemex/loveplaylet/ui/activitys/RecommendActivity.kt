/*
 * Reads a drama as JSON from the RECOMMEND_BEAN extra, shows its title and cover, and passes the
 * same JSON to NewTxVideoActivity when play is tapped. BaseActivity runs parseArguments before
 * initView, so bean is set before the views are bound.
 */
package com.ralvemex.loveplaylet.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.loveplaylet.video.tx.newrecommend.NewTxVideoActivity

import image.ImageLoader

import com.ralvemex.loveplaylet.utils.JsonUtils

/** Recommend pop-up: the drama from RECOMMEND_BEAN (VedioBean JSON); play opens the recommend player. */
class RecommendActivity : BaseActivity() {

    private var json: String? = null
    private var bean: VedioBean? = null

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        // The raw string is kept because the player receives it unchanged under VEDIO_BEAN.
        json = bundle?.getString("RECOMMEND_BEAN")
        bean = JsonUtils.fromJson(json, VedioBean::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_recommend

    override fun initView() {
        findViewById<View>(R.id.iv_recommend_close).setOnClickListener { finish() }
        // A missing or malformed extra leaves bean null, and the screen finishes without binding
        // anything.
        val vedio = bean ?: return finish()
        findViewById<TextView>(R.id.tv_recommend_title).text = vedio.title
        ImageLoader.load(this, vedio.coverImage, findViewById<ImageView>(R.id.iv_recommend_cover))
        findViewById<View>(R.id.tv_recommend_play).setOnClickListener {
            openActivity(NewTxVideoActivity::class.java, Bundle().apply { putString("VEDIO_BEAN", json) })
            // Finishing removes the pop-up, so back from the player does not return to it.
            finish()
        }
    }
}
