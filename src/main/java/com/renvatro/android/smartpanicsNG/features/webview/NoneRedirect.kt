/*
 * Fallback redirect: open returns false, so the WebView loads the link itself.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context

class NoneRedirect : RedirectContract {

    override fun process(url: String): RedirectContract {
        return this
    }

    override fun open(context: Context): Boolean {
        return false
    }

}
