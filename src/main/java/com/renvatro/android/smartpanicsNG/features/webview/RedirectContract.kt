/*
 * Handlers take a URL through process, then open; true means the link was handled outside the
 * WebView.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context

interface RedirectContract {

    fun process(url: String): RedirectContract

    fun open(context: Context): Boolean

}
