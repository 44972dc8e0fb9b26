/*
 * Shows each provider as a rounded, center-cropped image in a RecyclerView list. Glide loads each
 * image from a URL built from the app id and the provider id. Tapping an image hands that provider
 * to the callback the caller supplied, and the caller decides what a selection means.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.provider.Provider

class ImageProviderAdapter(private val context: Context,
                           private val providers : List<Provider>,
                           private val appId: Int,
                           private val imageProviderInterface: ImageProviderInterface) : RecyclerView.Adapter<ImageProviderAdapter.ColorViewHolder>() {
    override fun getItemCount(): Int {
        return providers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_busisness, parent, false)
        return ColorViewHolder(v)
    }

    /**
     * Binds by position. For example, appId 3 and provider id 7 give a path ending in
     * providerImages/3/7.jpeg. A gray placeholder shows until the image arrives.
     */
    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val provider = providers[position]
        val imagen = ("https://images.example/providerImages/"+appId+"/"+provider.id+".jpeg")
        Log.d("ImageProviderAdapter", "Imagen: $imagen")
        Glide.with(holder.iv.context)
            .load(imagen)
            .centerCrop()
            .transform(RoundedCorners(25))
            .placeholder(ColorDrawable(Color.GRAY))
            .into(holder.iv)
        // The listener is replaced on every bind, so a recycled holder always reports the provider
        // at its current position.
        holder.iv.setOnClickListener {
            imageProviderInterface.onSelect(provider)
        }
    }

    class ColorViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val iv : ImageView

        init {
            iv = view.findViewById<View>(R.id.image) as ImageView
        }
    }
}
