/*
 * Opens the dialer with the number from a tel: link filled in, leaving the user to place the call.
 */
package com.renvatro.android.smartpanicsNG.features.webview

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Clase encargada de los redirecciones para abrir telefono
 */

class TelephoneRedirect : RedirectContract {

    var number = ""

    override fun process(url: String): RedirectContract {
        number = url.removePrefix("tel:").removePrefix("//")
        return this
    }

    override fun open(context: Context): Boolean {
        var result = false
        try {
            val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:$number"))
            context.startActivity(intent)
            // Any exception from startActivity skips this line, so open returns false and the
            // WebView handles the link.
            result = true
        } catch (e: Exception) {
        }
        return result
    }

}
