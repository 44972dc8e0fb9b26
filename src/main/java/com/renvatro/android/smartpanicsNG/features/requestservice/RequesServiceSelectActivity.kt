/*
 * Lets the user pick an account for a service request. It builds a search URL from the server's ip
 * and port plus a path and filter chosen by the "typeAcount" extra, then fetches the list with the
 * AWCC user token. A successful response is parsed into ListaCuentasResult rows and shown through
 * ItemAdapterServiceSelect. A failed or unparseable response shows a retry layout, whose button
 * repeats the same request.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta
import com.renvatro.android.smartpanicsNG.domain.awcc.ListaCuentasResult
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener
import com.renvatro.android.smartpanicsNG.utils.Util

class RequesServiceSelectActivity : RenvaTroActivity() {
    private val TAG: String = RequesServiceSelectActivity::class.java.simpleName
    private lateinit var recyclerview: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Nullable because these views are found only in findAndInitViews; until then the ?. calls on
     * them do nothing.
     */
    private var reintentarLayout: RelativeLayout? = null
    private var reintentarButton: AppCompatButton? = null


    /**
     * Replaced on each successful load and handed straight to the new adapter.
     */
    private var tempList: ArrayList<InfoCuenta> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.request_service_select)
        val textViewConfig = findViewById<TextView>(R.id.textViewConfig)

        val myIntent = getIntent()
        val typeAcount = myIntent.getStringExtra("typeAcount")

        // Gives ip + ":" + port, for example port 8080 gives the ip followed by ":8080"; each
        // branch below appends a path to it.
        val url = RenvaTroApplication.getAppServerData().port.toString()
            .let { RenvaTroApplication.getAppServerData().ip + ":" + it }
        var urlHistory: String = url


        // equals with ignoreCase true returns false for a null extra, so an unknown or missing
        // type matches no branch and the URL stays the bare host plus the timestamp parameter.
        if (typeAcount.equals("fixes", true)) {
            textViewConfig.text =
                getString(R.string.request_service_label_text) + " - " + getString(R.string.awcc_technical_service_accounts_fixes_label_txt)
            // Fixed accounts use the dealer search, with a JSON filter and a separate ascending
            // sort by name.
            urlHistory += "/rest/search/cuentaByDealerAwcc?filter="
            val vehiculoFixFilter =
                "[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]"
            val vehiculoFixSort =
                "[{\"property\":\"cue_cnombre\",\"direction\":\"ASC\"}]"
            // The sort value is added as its own query parameter.
            urlHistory += vehiculoFixFilter + "&" +
                    "sort=" + vehiculoFixSort
        }

        if (typeAcount.equals("mobiles", true)) {
            textViewConfig.text =
                getString(R.string.request_service_label_text) + " - " + getString(R.string.awcc_technical_service_accounts_mobiles_label_txt)
            // The mobiles search adds only a filter, with no sort parameter.
            urlHistory += "/Rest/search/vehicle?filter="
            val vehiculoFixFilter = "[{\"property\":\"tip_nTipo:NOTININT\",\"value\":\"3\"}]"
            urlHistory += vehiculoFixFilter
        }

        if (typeAcount.equals("video", true)) {
            textViewConfig.text =
                getString(R.string.request_service_label_text) + " - " + getString(R.string.multi_video)
            // The video query already carries its own "?" and paging, and asks for up to 1000 rows
            // in one page.
            urlHistory += "/rest/search/m_cuentas_video_links?page=1&start=0&limit=1000"
        }



        // Appended to every variant, after any filter or paging.
        urlHistory += Util.getTimeStampParam(false)

        getData(urlHistory)
        findAndInitViews()
        // Attached after findAndInitViews, because the button is only looked up there; the retry
        // reuses the URL built above.
        reintentarButton?.setOnClickListener { getData(urlHistory) }
    }

    override fun onResume() {
        super.onResume()
        setBackgroundImage()
    }

    override fun findAndInitViews() {

        linearLayoutManager = LinearLayoutManager(this)
        recyclerview = findViewById(R.id.rv_items_list)
        recyclerview.layoutManager = linearLayoutManager

        reintentarLayout = findViewById<RelativeLayout>(R.id.layoutReintentarDispositivos)
        reintentarButton = findViewById<AppCompatButton>(R.id.buttonReintentarDispositivos)

    }

    /**
     * Hides any earlier retry layout, then runs the GET asynchronously. The result decides whether
     * the list or the retry layout is shown.
     */
    private fun getData(url: String) {
        reintentarLayout?.let { it.visibility = View.GONE }

        val awccUserToken = RenvaTroApplication.getAppContext().awccUserToken
        val request =
            HttpGetRequest(url, awccUserToken, object : HttpRequestListener {

                override fun onRequestFinished(result: Boolean, response: String) {
                    Log.d(TAG, "result is: $result\nresponse is: $response")

                    if (result) {
                        try {
                            val gson = Gson()
                            // Gson gives null rows if the field is absent, and casting null to the
                            // non-null ArrayList throws. That, like malformed JSON, lands in the
                            // catch and shows the retry layout.
                            tempList =
                                (gson.fromJson<ListaCuentasResult>(
                                    response,
                                    ListaCuentasResult::class.java
                                ).rows) as ArrayList<InfoCuenta>
                            // A new adapter is set on each successful load, replacing the previous
                            // list.
                            findViewById<RecyclerView>(R.id.rv_items_list).adapter =
                                ItemAdapterServiceSelect(tempList, applicationContext)
                        } catch (Ex: Exception) {
                            Ex.printStackTrace()
                            reintentarLayout?.let { it.visibility = View.VISIBLE }
                        }
                    } else {
                        reintentarLayout?.let { it.visibility = View.VISIBLE }
                    }
                }

                override fun onProgressUpdated(progress: Int) {

                }
            })
        // The request URL is written to the app log before the request runs.
        ReadWriteLog().writeOnLog("$TAG - Accounts URL: $url")
        request.execute()
    }

}
