/*
 * Lets the user pick state filters from a list and returns the choice to the calling screen. The
 * caller passes the available entries and the already chosen positions as JSON strings in the
 * STATES and SELECTED_FILTERS extras. onCreate decodes both with Gson before findAndInitViews
 * builds the list, so that order must hold. The accept button sends the adapter's sorted positions
 * back as JSON under SELECTED_FILTERS with RESULT_OK and closes the screen.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.lang.reflect.Type;
import java.util.List;

public class FiltroEstadoMovilesCuentaActivity extends RenvaTroActivity {

    final static String TAG = "FiltroEstadoMovilesCuentaActivity";

    public final static String STATES = "STATES";
    public final static String SELECTED_FILTERS = "SELECTED_FILTERS";

    RecyclerView listView;
    EstadoMovilCuentaAdapter adapter;

    List<MovilFiltroEstado> list;
    List<Integer> selected;

    AppCompatButton filterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_estado_moviles_cuenta);

        Log.d(TAG, "onCreate");

        setBackgroundImage();

        // The TypeToken keeps the generic element type, so Gson builds MovilFiltroEstado objects
        // instead of generic maps.
        Type listType = new TypeToken<List<MovilFiltroEstado>>() {}.getType();
        String json = getIntent().getStringExtra(STATES);
        list = new Gson().fromJson(json, listType);

        Type selectedType = new TypeToken<List<Integer>>() {}.getType();
        String jsonSelected = getIntent().getStringExtra(SELECTED_FILTERS);
        // Gson returns null for a null string. A missing SELECTED_FILTERS extra would therefore
        // leave selected null, and the loop in findAndInitViews would throw, so the extra must
        // hold at least an empty JSON array.
        selected = new Gson().fromJson(jsonSelected, selectedType);

        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        listView = findViewById(R.id.listMoviles);

        LinearLayoutManager layoutManager = new LinearLayoutManager(FiltroEstadoMovilesCuentaActivity.this);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);

        adapter = new EstadoMovilCuentaAdapter(FiltroEstadoMovilesCuentaActivity.this, list);
        // Marks the incoming positions before the adapter is attached, so the first drawing
        // already shows them checked.
        for (var item : selected) {
            adapter.setSelectedIndex(item, true);
        }
        listView.setAdapter(adapter);

        filterButton = findViewById(R.id.buttonAccept);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adapter != null) {
                    Intent intent = new Intent();
                    // Positions, not the entries themselves, are returned; for example choosing
                    // the first and third rows yields "[0,2]".
                    String encodedSelected = new Gson().toJson(adapter.getSelectedIndexes());
                    intent.putExtra(SELECTED_FILTERS, encodedSelected);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
