/*
 * Looks up the row's tv_item_type TextView once per holder so that binding can reuse it; it is
 * null if the layout lacks that id.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvatro.android.smartpanicsNG.R

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tv_item_type: TextView? =
        itemView.findViewById(R.id.tv_item_type)

}
