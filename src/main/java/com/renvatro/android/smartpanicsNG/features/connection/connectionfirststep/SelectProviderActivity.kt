/*
 * Lets the user pick one provider from a list passed in as JSON, and returns the choice to the
 * caller as JSON. onCreate parses the extras, builds the adapter with a selection callback, then
 * calls findAndInitViews. findAndInitViews must run after the adapter exists, because it attaches
 * that adapter to the RecyclerView.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.provider.Provider
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity

class SelectProviderActivity : RenvaTroActivity() {

    companion object {
        val EXTRA_ITEMS = "extra_items"
        val EXTRA_PAIS = "extra_pais"
        val EXTRA_PROVIDER = "extra_provider"
    }

    private lateinit var recyclerview: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var imageProviderAdapter: ImageProviderAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_provider)

        // Recibir datos del intent
        val items = intent.extras?.getString(EXTRA_ITEMS)

        // getInt gives 0 when the extras exist but the key is absent. The value is null only when
        // there are no extras at all, and the !! below then throws.
        val pais = intent.extras?.getInt(EXTRA_PAIS)

        // Convertir el string en una lista de proveedores
        val type = object : TypeToken<List<Provider>>() {}.type
        // A null or missing items string makes fromJson return null, which then fails at the !! on
        // the next call.
        val providers = Gson().fromJson<List<Provider>>(items, type)

        imageProviderAdapter = ImageProviderAdapter(this, providers!!, pais!!, object : ImageProviderInterface {
            override fun onSelect(provider: Provider) {

                val gson = Gson()
                val item = gson.toJson(provider)

                val intent = Intent()
                intent.putExtra(EXTRA_PROVIDER, item)
                setResult(RESULT_OK, intent)
                finish()
            }


        } )

        findAndInitViews()
    }

    override fun findAndInitViews() {
        linearLayoutManager = LinearLayoutManager(this)
        recyclerview = findViewById(R.id.recyclerview)
        recyclerview.layoutManager = linearLayoutManager
        recyclerview.adapter = imageProviderAdapter
    }
}
