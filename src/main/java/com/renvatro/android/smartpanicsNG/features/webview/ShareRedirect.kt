package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context
import android.content.Intent

import com.renvatro.android.smartpanicsNG.R

class ShareRedirect : RedirectContract {

    var url = ""

    override fun process(url: String): RedirectContract {
        this.url = url.removePrefix("share://")
        return this
    }

    override fun open(context: Context): Boolean {
        var result = false
        val waIntent = Intent(Intent.ACTION_SEND)
        waIntent.putExtra(Intent.EXTRA_TEXT, url)
        waIntent.type = "text/plain"
        try {
            // The chooser is titled with the app name; if startActivity throws, result stays false
            // and the WebView loads the URL instead.
            context.startActivity(Intent.createChooser(waIntent, context.getString(R.string.app_name)))
            result = true
        } catch (e: Exception) {
        }
        return result
    }
}
