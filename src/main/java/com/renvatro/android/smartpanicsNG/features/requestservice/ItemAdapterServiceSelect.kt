/*
 * Lists accounts by name. Tapping a row starts RequestServiceFormActivity, with that account's id
 * in the "idCuenta" extra.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta

class ItemAdapterServiceSelect(
    val items: ArrayList<InfoCuenta>,
    val context: Context
) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_request_service_select, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder's TextView is nullable, so a row layout without tv_item_type keeps no text
        // instead of crashing.
        holder.tv_item_type?.setText(items[position].nombre)

        holder.itemView.setOnClickListener {
            val myintent = Intent(context, RequestServiceFormActivity::class.java)
            // The id is read from items at the position captured when this row was bound.
            myintent.putExtra("idCuenta", items[position].id)
            // The given context may not be an Activity (the caller passes applicationContext), and
            // starting an activity from such a context needs FLAG_ACTIVITY_NEW_TASK.
            myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myintent)
        }
    }

}
