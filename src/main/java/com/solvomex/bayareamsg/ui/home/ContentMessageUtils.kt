/*
 * Prepares a WebView to show one article. It sets the WebView's settings, installs a client,
 * registers a JavaScript bridge built from the article's image sources, and only then loads the
 * article wrapped in a full page. When the page finishes, the client's injected script ties each
 * image's click to the bridge's openImage. Link taps leave the WebView and go to an outside
 * activity.
 */
package com.solvomex.bayareamsg.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface
import java.util.regex.Pattern

/**
 * Shows an article's HTML (Content.content) in the article page's WebView: scaled to the screen
 * width, images open in the photo browser when tapped, links open in the browser.
 */
object ContentMessageUtils {

    /**
     * Must match both the name given to addJavascriptInterface and the window object that the
     * injected script calls.
     */
    private const val JS_NAME = "imageListner"

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun initContent(content: Content, webView: WebView, mViewModel: ContentViewModel) {
        val settings = webView.settings
        settings.textZoom = 100
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.allowFileAccess = false
        settings.defaultTextEncodingName = "utf-8"
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every finished load, so every image in the article's HTML gets a
                // click handler that passes its src to the bridge.
                view?.loadUrl(
                    "javascript:(function(){" +
                            "var imgs = document.getElementsByTagName(\"img\");" +
                            "for(var i=0;i<imgs.length;i++){" +
                            "  imgs[i].onclick=function(){window.$JS_NAME.openImage(this.src);}" +
                            "}" +
                            "})()"
                )
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView handle an empty URL itself.
                if (url.isNullOrEmpty() || view == null) return false
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // runCatching swallows the failure when no app can open the link. True is returned
                // either way, so the WebView itself never follows a non-empty link.
                runCatching { view.context.startActivity(intent) }
                return true
            }
        }
        val html = content.content ?: ""
        // Registered before the load, so the bridge exists when the finish script runs; it gets
        // the image list parsed from the same HTML that is shown.
        webView.addJavascriptInterface(MJavascriptInterface(webView.context, imagePaths(html)), JS_NAME)
        val page = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1, " +
                "minimum-scale=1, maximum-scale=1, user-scalable=no'/>" +
                "<style>img{max-width:100%;height:auto;}</style></head>" +
                "<body>" + html + "</body></html>"
        // A null content becomes an empty body, and the bridge then gets an empty image list.
        webView.loadDataWithBaseURL("", page, "text/html", "utf-8", null)
    }

    /** The src of every image in [html], in order. */
    private fun imagePaths(html: String): ArrayList<String> {
        val list = ArrayList<String>()
        // The match is case-insensitive, and the src value may be quoted or bare, ending at a
        // quote, a space or '>'. Both <IMG class="a" src='x.jpg'> and <img src=y.png> match,
        // giving "x.jpg" and "y.png".
        val matcher = Pattern.compile(
            "<img\\b[^>]*\\bsrc\\s*=\\s*['\"]?([^'\"\\s>]+)", Pattern.CASE_INSENSITIVE
        ).matcher(html)
        while (matcher.find()) {
            matcher.group(1)?.let { list.add(it) }
        }
        return list
    }
}
