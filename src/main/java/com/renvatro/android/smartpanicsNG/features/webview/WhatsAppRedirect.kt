/*
 * Opens wa.me and api.whatsapp.com links with an ACTION_VIEW intent, letting the system choose the
 * app that handles them.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context
import android.content.Intent
import android.net.Uri

class WhatsAppRedirect : RedirectContract {

    var url = ""

    override fun process(url: String): RedirectContract {
        // The URL is kept whole, because the web link itself is what the intent opens.
        this.url = url
        return this
    }

    override fun open(context: Context): Boolean {
        var result = false
        try {
            val waIntent = Intent(Intent.ACTION_VIEW)
            waIntent.data = Uri.parse(url)
            context.startActivity(waIntent)
            result = true
        } catch (e: Exception) {
        }
        // False when startActivity throws, which lets the WebView load the link itself.
        return result
    }
}
