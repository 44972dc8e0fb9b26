/*
 * Opens a skype link by handing a skype: URI to whatever app handles that scheme.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context
import android.content.Intent
import android.net.Uri

class SkypeRedirect : RedirectContract {

    var number = ""

    override fun process(url: String): RedirectContract {
        number = url.removePrefix("skype://")
        return this
    }

    override fun open(context: Context): Boolean {
        var result = false
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("skype:$number")
            context.startActivity(intent)
            // Reached only when startActivity returns, so any launch failure reports false.
            result = true
        } catch (e: Exception) {
        }
        return result
    }

}
