/*
 * Shows a web page whose title and address come from the launch bundle. Links to .apk files are
 * blocked. Some links, such as pgyer links and the WeChat and Alipay payment schemes, are passed
 * to other apps through ACTION_VIEW. All other links load inside the browser layout. The back key
 * and back button step through page history before closing. onDestroy clears the web cache and
 * tears down the WebView.
 */
package com.ralvemex.loveplaylet.ui.activitys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.loveplaylet.utils.WebCacheCleaner

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity(), View.OnClickListener {

    private var url: String? = null
    private var title: String? = null

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        if (null != bundle) {
            // Defaults apply only when the key is missing; with no bundle at all, both fields stay
            // null.
            title = bundle.getString("web_title", "推荐")
            url = bundle.getString("web_url", "")
        }
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {

        //设置进度初始值
        pb_web.progress = 0;

        // Covers a null title (no bundle) as well as an empty one passed explicitly.
        if (TextUtils.isEmpty(title)) {
            tv_activity_title.text = "推荐"
        } else {
            tv_activity_title.text = title
        }

        // Returns at once: nothing is loaded and the two header buttons get no click listener.
        if (!TextUtils.isEmpty(url) && url!!.contains(".apk")) {
            return
        }

        // The page is opened by whatever app handles the address, and this screen closes instead
        // of showing it.
        if (!TextUtils.isEmpty(url) && url!!.contains("pgyer")) {
            val uri = Uri.parse(url)  //指定网址
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            finish()
            return
        }

        if (!TextUtils.isEmpty(url)) {
            browser_layout.getWebView()?.setWebViewClient(object: WebViewClient() {
                override fun shouldOverrideUrlLoading(webView: WebView, link: String): Boolean{
                    // Returning true stops the WebView from loading the link itself, so .apk links
                    // are silently dropped.
                    if (link.contains(".apk")) {
                        return true
                    }
                    if (link.contains("pgyer") || link.contains("weixin://wap/pay") || link.contains("alipays://platformapi/startApp")) {
                        val uri = Uri.parse(link)  //指定网址
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            this@WebActivity.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No app takes the link (e.g. the payment app is not installed): the page stays.
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(webView, link)
                }
            })
            // Only this initial address is loaded directly; later navigations go through the
            // client above.
            browser_layout.loadUrl(url)
        } else {
            showToast("获取URL地址失败")
            // finish() does not stop the method, so the listeners below are still set on this
            // path.
            finish()
        }

        tv_activity_back.setOnClickListener(this)
        iv_activity_quit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.tv_activity_back -> {
                // If there is page history, the back button steps back one page. If there is none,
                // the screen closes.
                var browerLayout = browser_layout
                if (browerLayout != null && browerLayout.canGoBack()) {
                    browerLayout.goBack()
                } else {
                    finish()
                }
            }
            R.id.iv_activity_quit -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache is cleared after super.onDestroy, and only then is the WebView destroyed.
        WebCacheCleaner.clear()
        val webLayout = browser_layout
        if (null != webLayout) {
            webLayout.destroyDrawingCache()
            webLayout.destroyWebView()
        }
    }

    //支持H5返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val browerLayout = browser_layout
            // The back key is consumed only when there is history to go back to; otherwise the
            // default handling closes the activity.
            if (browerLayout.canGoBack()) {
                browerLayout.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }
}
