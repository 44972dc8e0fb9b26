/*
 * Lets the user pick vehicles from a list and returns the choice to the calling screen. The caller
 * passes JSON in two extras: DEVICES, decoded into list, and SELECTED_FILTERS, decoded into
 * selected. Each selected entry wraps a vehicle with a visibility value that stands for its
 * checked state. The adapter is given that same selected list, so row taps and the all, none and
 * accept buttons all read and change one shared list. Accept sends the whole list back as JSON
 * under SELECTED_FILTERS with RESULT_OK, including unchosen entries.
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
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilSeleccionado;

import java.lang.reflect.Type;
import java.util.List;

public class FiltroMovilesCuentaActivity extends RenvaTroActivity {

    final static String TAG = "FiltroMovilesCuentaActivity";

    public final static String DEVICES = "DEVICES";
    public final static String SELECTED_FILTERS = "SELECTED_FILTERS";

    RecyclerView listView;
    MovilCuentaAdapter adapter;

    List<Movil> list;
    /**
     * Shared with the adapter. Each entry's visibility is VISIBLE when chosen and INVISIBLE when
     * not.
     */
    List<MovilSeleccionado> selected;

    AppCompatButton filterButton;
    AppCompatButton allButton;
    AppCompatButton noneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_moviles_cuenta);

        Log.d(TAG, "onCreate");

        setBackgroundImage();

        Type listType = new TypeToken<List<Movil>>() {}.getType();
        String json = getIntent().getStringExtra(DEVICES);
        list = new Gson().fromJson(json, listType);

        Type selectedType = new TypeToken<List<MovilSeleccionado>>() {}.getType();
        String jsonSelected = getIntent().getStringExtra(SELECTED_FILTERS);
        selected = new Gson().fromJson(jsonSelected, selectedType);

        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        listView = findViewById(R.id.listMoviles);

        LinearLayoutManager layoutManager = new LinearLayoutManager(FiltroMovilesCuentaActivity.this);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(layoutManager);

        // The rows come from selected, not from list; list is used here only for its size in the
        // all and none buttons.
        adapter = new MovilCuentaAdapter(FiltroMovilesCuentaActivity.this, selected);
        listView.setAdapter(adapter);

        allButton = findViewById(R.id.buttonAll);
        noneButton = findViewById(R.id.buttonNone);

        filterButton = findViewById(R.id.buttonAccept);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adapter != null) {
                    Intent intent = new Intent();
                    // The adapter changes the entries of selected in place, so serializing it here
                    // picks up every toggle made on the screen.
                    String encodedSelected = new Gson().toJson(selected);
                    intent.putExtra(SELECTED_FILTERS, encodedSelected);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });


        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Walks positions 0 to list.size() minus 1 in selected, so selected must hold at
                // least as many entries as list, or get throws IndexOutOfBoundsException.
                for (var i = 0; i < list.size(); i++) {
                    selected.get(i).setVisibility(View.VISIBLE);
                }
                // The entries were changed directly rather than through the adapter, so the
                // adapter must be told to redraw.
                adapter.notifyDataSetChanged();
            }
        });

        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same walk as the all button, but clears every check mark.
                for (var i = 0; i < list.size(); i++) {
                    selected.get(i).setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });


    }
}
