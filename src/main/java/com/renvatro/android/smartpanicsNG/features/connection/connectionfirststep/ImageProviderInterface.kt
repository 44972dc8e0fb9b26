/*
 * Callback through which the image list reports the provider a user tapped.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep

import com.renvatro.android.smartpanicsNG.domain.provider.Provider

interface ImageProviderInterface {
    fun onSelect(provider: Provider)
}
