/*
 * Sets up a WebView with JavaScript, DOM storage, database and file access enabled, and sends each
 * link the page navigates to through the redirect handlers. A URL goes to RedirectFactory, then
 * process, then open; when open returns true an external activity has been launched and the
 * WebView skips the load, otherwise the page loads normally. Certificate errors are shown to the
 * user in a dialog, and the chosen button decides whether loading goes on.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.annotation.TargetApi
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.renvatro.android.smartpanicsNG.R

class WebViewBase(val mWebView: WebView) {

    init {
        // This client is replaced a few lines down by MyAppWebViewClient, which is the one in
        // effect.
        mWebView.webViewClient = WebViewClient()
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.allowContentAccess = true
        mWebView.settings.databaseEnabled = true
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.allowFileAccess = true
        mWebView.settings.allowContentAccess = true
        mWebView.webViewClient = MyAppWebViewClient()
        mWebView.webChromeClient = WebChromeClient()
        // Hardware layer from KitKat on, software layer on older versions.
        mWebView.setLayerType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null)
    }

    fun loadUrl(url: String) {
        mWebView.loadUrl(url)
    }

    private fun checkUrl(url: String): Boolean {
        // A new handler is built for each URL, so the url and number fields it stores are never
        // shared between links.
        return RedirectFactory.getRedirect(url).process(url).open(mWebView.context)
    }

    inner class MyAppWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            val builder = AlertDialog.Builder(mWebView.context)
            var message = mWebView.context.getString(R.string.ssl_error)
            // Only the primary error picks the text; codes not listed keep the generic ssl_error
            // message.
            when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> message = mWebView.context.getString(R.string.ssl_not_yet_valid)
                SslError.SSL_EXPIRED -> message = mWebView.context.getString(R.string.ssl_expired)
                SslError.SSL_IDMISMATCH -> message = mWebView.context.getString(R.string.ssl_id_mismatch)
                SslError.SSL_UNTRUSTED -> message = mWebView.context.getString(R.string.ssl_untrusted)
            }
            // The question is appended to whichever message was chosen, so the dialog always ends
            // by asking whether to continue.
            message += mWebView.context.getString(R.string.ssl_question)

            builder.setTitle(mWebView.context.getString(R.string.ssl_error))
            builder.setMessage(message)
            // Loading stays paused until one of the two buttons calls proceed or cancel on the
            // handler.
            builder.setPositiveButton(mWebView.context.getString(R.string.continue_txt)) { _, _ -> handler.proceed() }
            builder.setNegativeButton(mWebView.context.getString(R.string.cancel)) { _, _ -> handler.cancel() }
            val dialog = builder.create()
            dialog.show()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return checkUrl(url)
        }

        /**
         * Overload used from API 24; both overloads go through checkUrl, so links behave the same
         * on every version.
         */
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return checkUrl(request.url.toString())
        }

    }

}
