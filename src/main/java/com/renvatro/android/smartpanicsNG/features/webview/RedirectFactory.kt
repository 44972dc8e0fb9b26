/*
 * Picks a redirect handler by matching the URL's scheme or host text; anything unmatched gets a
 * handler that lets the WebView load it.
 */
package com.renvatro.android.smartpanicsNG.features.webview

/**
 * Clase encargada de nuevas inplementaciones para link what whatsapp y llamadas
 */

class RedirectFactory {
    companion object {
        fun getRedirect(url: String): RedirectContract {
            // The first matching branch wins, so a tel: URL containing wa.me still dials; the
            // other checks use contains, so the text may appear anywhere in the URL.
            return when {
                url.startsWith("tel:") -> TelephoneRedirect()
                url.contains("wa.me") -> WhatsAppRedirect()
                url.contains("api.whatsapp.com") -> WhatsAppRedirect()
                url.contains("share://") -> ShareRedirect()
                url.contains("skype") -> SkypeRedirect()
                else -> NoneRedirect()
            }
        }
    }
}
