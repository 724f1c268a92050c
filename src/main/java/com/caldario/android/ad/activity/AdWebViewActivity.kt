/*
 * Shows an ad landing page in a full-screen WebView with a back button, a close button and a title
 * bar. Callers start it through launch, which passes the page address as an Intent extra that
 * onCreate reads back. onCreate binds the views first, then sets up the buttons and the WebView
 * clients, and only then loads the page. The WebView clients intercept link loading, cancel pages
 * with certificate errors and copy page titles into the title bar. onDestroy tears the WebView
 * down.
 */
package com.caldario.android.ad.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.caldario.android.ad.core.R
import com.caldario.android.ad.utils.StatusBarHelper

/**
 * 广告 WebView 页面。
 * 用于承载广告落地页，并处理 H5 页面的基础交互、标题同步和证书错误。
 */
class AdWebViewActivity : Activity() {

    companion object{
        /**
         * The Intent extra key, shared by launch when it writes the address and by onCreate when
         * it reads it back.
         */
        private const val ExtraUrl = "url"
        /**
         * 启动广告网页页面。
         * @param context 业务调用方传入的 Context。
         */
        fun launch(context: Context, url: String){
            val intent = Intent(context, AdWebViewActivity::class.java)
            intent.putExtra(ExtraUrl, url)
            context.startActivity(intent)
        }
    }

    private var url: String? = null
    private lateinit var webView: WebView
    private lateinit var backButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var iconClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)

        setContentView(R.layout.layout_webview_ad)
        // This is null when the Intent has no such extra; the load at the end of onCreate is then
        // skipped and the page stays blank.
        url = intent.getStringExtra(ExtraUrl)

        // All four lateinit views must be bound before initView and initWebSetting run, because
        // both read them at once.
        backButton = findViewById(R.id.iv_sgad_back)
        webView = findViewById(R.id.fixedWebView)
        titleView = findViewById(R.id.tv_sgad_title)
        iconClose = findViewById(R.id.iv_web_close)

        initView()
        initWebSetting()

        //加载广告网页地址
        url?.apply {
            webView.loadUrl(this)
        }
    }

    /**
     * The close icon always ends the page. The back button first steps back through the WebView
     * history and finishes only when there is nothing left to go back to.
     */
    private fun initView() {
        iconClose.setOnClickListener {
            finish()
        }

        backButton.setOnClickListener {
            if(webView.canGoBack()) webView.goBack()
            else finish()
        }
    }

    /**
     * 初始化 WebView 设置。
     */
    private fun initWebSetting() {
        val cookieManager = CookieManager.getInstance()
        // Cookies from other sites are accepted for this one WebView, so embedded ad content can
        // keep its own cookies.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView.apply {
            // The safeBrowsingEnabled setting exists only from API 26, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                settings.safeBrowsingEnabled = true
            }
            requestFocusFromTouch()
            val webSettings = settings
            webSettings.javaScriptEnabled = true
            //支持缩放
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = false
            //不加载缓存内容
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            //设置dom 存储
            webSettings.domStorageEnabled = true
            //允许访问文件
            webSettings.allowFileAccess = true
            webSettings.loadWithOverviewMode = true
            // In compatibility mode, some HTTP content may load inside an HTTPS page.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webViewClient = object: WebViewClient(){
                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Only addresses with this exact prefix are passed to another app through
                    // ACTION_VIEW.
                    if (url.startsWith("weixin://wap/pay?")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No app here handles the link, so it is dropped.
                        }
                    }
                    // This returns true for every address, so the WebView itself never loads a URL
                    // that reaches this callback.
                    return true
                }

                // The request-based callback hands its URL to the String overload, so one rule
                // holds whichever one the platform calls.
                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return shouldOverrideUrlLoading(view, request.url.toString())
                }

                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError) {
                    // Any certificate error cancels the load. The safe call covers a null handler.
                    handler?.cancel()
                }

            }


            webChromeClient = object : WebChromeClient(){
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    // The raw page title goes through setTitle, which decides whether to show it.
                    setTitle(title)
                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                }
            }
        }
    }

    private fun setTitle(title: String) {
        if (title.isEmpty() || title.startsWith("http") || title.startsWith("www."))
            titleView.text = ""
        else titleView.text = title
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.apply {
            // Cache, history and child views are cleared before destroy, because the WebView
            // cannot be used after destroy.
            clearCache(true)
            clearHistory()
            removeAllViews()
            destroy()
        }
    }
}
